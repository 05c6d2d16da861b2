/*
 * Every Glide configuration call is forwarded unchanged to one MyAppGlideModule, which is built
 * with this object and kept for its lifetime. No module classes are excluded, and each call for a
 * request-manager factory returns a new GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melsavio.phoenixonelauncher.net.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of Glide's annotation processor output. Glide looks this class up by
 * name when it starts; it forwards to the app's MyAppGlideModule and supplies the factory that
 * makes GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so any library module Glide finds stays active.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
