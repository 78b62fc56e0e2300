/*
 * Subclass of Glide's RequestOptions whose setters return AppRequestOptions, so option chains stay
 * on this type. Where a final method repeats the base name and parameters, such as sizeMultiplier
 * or priority, it is a covariant override that calls super. Where a base method is overridden to
 * return plain RequestOptions, such as override or fallback, a differently named wrapper like
 * overrideSize does the work and the override points at it. AppRequestBuilder and
 * AppRequestManager copy plain options into this type before calling its setters.
 */
package com.alranix.trunk;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions' methods are overridden by, or forward to, named wrappers. Each wrapper calls the
 * super version and casts the result, so chained calls keep the AppRequestOptions type. A wrapper
 * must call super and never the override, or the pair recurses without end.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Glide calls into override still reach super.override, one hop through overrideSize.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions fallback(int resourceId) {
        return fallbackResource(resourceId);
    }

    /**
     * The no-argument form always turns animation off via dontAnimate(true).
     */
    @Override
    public RequestOptions dontAnimate() {
        return dontAnimate(true);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return setOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions clone() {
        return cloneOptions();
    }

    /**
     * Same signature as the base method with a narrower return type, so this overrides it; the
     * body must say super, or the call would loop back here.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Only true has an effect: false returns these options unchanged, so an earlier dontAnimate is
     * not undone, while true returns the cast result of super.dontAnimate.
     */
    public final AppRequestOptions dontAnimate(boolean dontAnimate) {
        return dontAnimate ? (AppRequestOptions) super.dontAnimate() : this;
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Named apart from onlyRetrieveFromCache because that name is taken by the override above;
     * both end at the super method.
     */
    public final AppRequestOptions setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache){
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions fallbackResource(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * Cloning goes through this one copy path.
     */
    public final AppRequestOptions cloneOptions() {
        return (AppRequestOptions) super.clone();
    }

    public final <T> AppRequestOptions set(Option<T> option, T value){
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions decode(Class<?> resourceClass){
        return (AppRequestOptions) super.decode(resourceClass);
    }

    public final AppRequestOptions downsample(DownsampleStrategy downsampleStrategy){
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation){
        return (AppRequestOptions) super.transform(transformation);
    }

    public final AppRequestOptions applyOptions(RequestOptions options){
        return (AppRequestOptions) super.apply(options);
    }

}
