/*
 * Registers the app's Glide module so the generated GlideApp entry point exists, with scanning of
 * manifest-declared modules switched off.
 */
package com.fenlatia.qipin_app_android.other;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp in this package.
 */
@GlideModule
public final class QipinGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
