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
 * Every single-letter method of RequestOptions is overridden to forward to a named wrapper. Each
 * wrapper calls the super version and casts the result, so chained calls keep the
 * AppRequestOptions type. A wrapper must call super and never the override, or the pair recurses
 * without end.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions a() {
        return cloneOptions();
    }

    @Override
    public RequestOptions a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions a(Option option, Object value) {
        return set(option, value);
    }

    /**
     * The raw Transformation is handed to transform, which declares Transformation<Bitmap>. Any
     * other transformation type passes through here unchecked.
     */
    @Override
    public RequestOptions a(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions a(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return fallbackResource(resourceId);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions b(Key key) {
        return signature(key);
    }

    @Override
    public RequestOptions b(Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    public RequestOptions b(boolean dontAnimate) {
        return dontAnimate(dontAnimate);
    }

    @Override
    public RequestOptions c(boolean isUseCache) {
        return setUseCache(isUseCache);
    }

    /**
     * Cloning goes through cloneOptions, so Object.clone and the explicit copy give the same kind
     * of result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public RequestOptions d() {
        return typedD();
    }

    @Override
    public RequestOptions e() {
        return typedE();
    }

    @Override
    public RequestOptions f() {
        return typedF();
    }

    @Override
    public RequestOptions g() {
        return typedG();
    }

    @Override
    public RequestOptions h() {
        return typedH();
    }

    @Override
    public RequestOptions i() {
        return typedI();
    }

    /**
     * Each cast below holds only if the parent method returns an AppRequestOptions, meaning this
     * object or a copy of the same class.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.a(skipMemoryCache);
    }

    public final AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) super.b(dontAnimate);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.b(diskCacheStrategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    public final AppRequestOptions setUseCache(boolean isUserCache){
        return (AppRequestOptions) super.c(isUserCache);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public final AppRequestOptions fallbackResource(int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.b(key);
    }

    /**
     * This one copy path serves both clone and a().
     */
    public final AppRequestOptions cloneOptions() {
        return (AppRequestOptions) super.a();
    }

    public final <T> AppRequestOptions set(Option<T> option, T value){
        return (AppRequestOptions) super.a(option, value);
    }

    public final AppRequestOptions decode(Class<?> resourceClass){
        return (AppRequestOptions) super.b(resourceClass);
    }

    public final AppRequestOptions downsample(DownsampleStrategy downsampleStrategy){
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    public final AppRequestOptions typedD(){
        return (AppRequestOptions) super.d();
    }

    public final AppRequestOptions typedE(){
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions typedF(){
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions typedG(){
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation){
        return (AppRequestOptions) super.a(transformation);
    }

    public final AppRequestOptions applyOptions(RequestOptions options){
        return (AppRequestOptions) super.a(options);
    }

    public final AppRequestOptions typedH(){
        return (AppRequestOptions) super.h();
    }

    public final AppRequestOptions typedI(){
        return (AppRequestOptions) super.i();
    }
}
