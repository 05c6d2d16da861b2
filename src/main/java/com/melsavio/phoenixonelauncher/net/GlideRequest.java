/*
 * Covariant overrides of five RequestBuilder option methods: each calls the superclass and narrows
 * the result, so a chain of these calls keeps the app's request type.
 */
package com.melsavio.phoenixonelauncher.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

/**
 * Typed RequestBuilder created by GlideRequests.as(). The option methods below return this type so
 * a chain stays a GlideRequest. The casts hold because each call returns this request or a clone
 * of it, and clone() keeps the runtime class.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so requests can be created only from inside this package.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Sets a fixed target size in pixels, so the image is decoded at width by height rather
        // than at the size of the target view.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses what the disk cache keeps for this load, for example DiskCacheStrategy.ALL or
        // DiskCacheStrategy.NONE.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        // Turns off the transition when the resource is shown, so the image replaces the
        // placeholder at once.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Drawable shown while the load runs.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // Receives onResourceReady or onLoadFailed for this request, which lets a caller react to
        // the outcome before or instead of the target.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }
}
