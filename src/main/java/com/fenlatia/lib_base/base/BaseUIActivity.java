package com.fenlatia.lib_base.base;

/**
 * Base of the app's screens. Everything they use (layout and binding hooks, clicks, toasts, the
 * wait dialog, result callbacks, permissions) comes from BaseActivity.
 */
public abstract class BaseUIActivity extends BaseActivity {
}
