/*
 * Extends RobolectricTestRunner in three steps that must keep this order. The constructor starts
 * the shared stub server. createClassLoaderConfig keeps the server's package outside each test's
 * sandbox class loader. afterTest resets singletons on the sandbox side before the superclass
 * cleanup, and after it checks the server for failures that were set but never reached.
 */
package com.fenlatia.qipin_app_android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against one in-process stubs/server, shared by every test class:
 * the server's package is kept out of the sandbox so tests and the runner see the same instance,
 * and the host settings that AppConfig reads point at it before any app class loads.
 * After each test, the requests still in flight are cancelled, the event bus is replaced and the click
 * guard is let go, so that no answer, event or tap of one test's screens reaches the next test's; a
 * failure that a test set on the server and no request reached fails that test.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Called in the constructor so the server exists before any sandbox loads app classes.
        StubServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without this exclusion, each sandbox would load its own StubServer class with separate
        // static state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // App classes are reached by reflection through the sandbox loader; a direct reference
        // from the runner would resolve to the runner's own copies, not the ones the test ran
        // against.
        ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            // Cancels through OkHttp's dispatcher, which drops queued and running calls alike,
            // whatever their tag.
            Object okGo = sandbox.loadClass("com.lzy.okgo.OkGo").getMethod("getInstance").invoke(null);
            Object client = okGo.getClass().getMethod("getOkHttpClient").invoke(okGo);
            Object dispatcher = client.getClass().getMethod("dispatcher").invoke(client);
            dispatcher.getClass().getMethod("cancelAll").invoke(dispatcher);
            Field bus = sandbox.loadClass("org.greenrobot.eventbus.EventBus").getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the field nulled, the next EventBus.getDefault builds a fresh bus, so
            // subscribers left over from the finished test receive nothing.
            bus.set(null, null);
            Field clicks = sandbox.loadClass("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true); // its re-enabling post is dropped with the test's looper
        } catch (ReflectiveOperationException e) {
            // Wrapping the exception makes a renamed class or field fail the run instead of
            // silently skipping the reset.
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
        // Checked after super.afterTest, so Robolectric's own cleanup has already run when this
        // assertion throws.
        List<String> unused = StubServer.shared().unusedFailures();
        if (!unused.isEmpty()) throw new AssertionError("no request reached the failure set for " + unused);
    }
}
