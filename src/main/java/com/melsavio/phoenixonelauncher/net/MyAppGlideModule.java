/*
 * Marks the app's Glide module, from which Glide's annotation processor generates the typed
 * request API.
 */
package com.melsavio.phoenixonelauncher.net;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

}
