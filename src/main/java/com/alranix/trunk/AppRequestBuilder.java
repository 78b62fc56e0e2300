/*
 * Lets a Glide request chain carry AppRequestOptions-only settings without losing its type. Each
 * app-specific setter first makes sure the builder's requestOptions field holds an
 * AppRequestOptions, copying plain options over when needed. It then sets one flag through that
 * type's wrappers and returns this builder. Instances come from AppRequestManager.asType, and
 * PreviewPagerAdapter chains asFile or asBitmap, loadUrl, these setters and a listener or
 * thumbnail.
 */
package com.alranix.trunk;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Counterpart of AppRequestOptions for RequestBuilder. Overrides forward to named wrappers that
 * call super and cast, so chained calls stay typed as AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Raw return types here match Glide's signatures; the named wrapper still hands back an
     * AppRequestBuilder.
     */
    @Override
    public RequestBuilder apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestBuilder transition(TransitionOptions options) {
        return transitionOptions(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String url) {
        return loadUrl(url);
    }

    @Override
    public RequestBuilder addListener(RequestListener listener) {
        return addRequestListener(listener);
    }

    @Override
    public RequestBuilder clone() {
        return copyBuilder();
    }

    /**
     * Package-private, so only code in com.alranix.trunk, such as AppRequestManager.asType, can
     * build one.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * getMutableOptions decides the branch. When it already yields AppRequestOptions, dontAnimate
     * is set on that object; otherwise requestOptions is copied into a new AppRequestOptions and
     * the flag goes on the copy. Passing false sets nothing, since the options' dontAnimate(false)
     * returns them unchanged, but the second branch still swaps requestOptions for an
     * AppRequestOptions copy.
     */
    public AppRequestBuilder<TranscodeType> applyDontAnimate(boolean dontAnimate) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions) getMutableOptions()).dontAnimate(dontAnimate);
        } else {
            this.requestOptions = new AppRequestOptions().applyOptions(requestOptions).dontAnimate(dontAnimate);
        }
        return this;
    }

    /**
     * Same copy-or-update pattern as applyDontAnimate, applied to the only-retrieve-from-cache flag.
     */
    public AppRequestBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions) getMutableOptions()).setOnlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            this.requestOptions = new AppRequestOptions().applyOptions(requestOptions).setOnlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    /**
     * Same copy-or-update pattern, setting resId as the fallback resource Glide uses for a null
     * model; PreviewPagerAdapter passes 200 for its thumbnail request.
     */
    public AppRequestBuilder<TranscodeType> applyFallback(int resId) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions) getMutableOptions()).fallbackResource(resId);
        } else {
            this.requestOptions = new AppRequestOptions().applyOptions(requestOptions).fallbackResource(resId);
        }
        return this;
    }

    /**
     * Same copy-or-update pattern as applyDontAnimate, applied to skipping the memory cache.
     */
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            this.requestOptions = ((AppRequestOptions) getMutableOptions()).skipMemoryCache(skip);
        } else {
            this.requestOptions = new AppRequestOptions().applyOptions(requestOptions).skipMemoryCache(skip);
        }
        return this;
    }

    /**
     * Each wrapper below calls the super method, never its override, and casts; the cast holds as
     * long as super returns this builder rather than a new RequestBuilder.
     */
    public AppRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> transitionOptions(
            TransitionOptions<?, ? super TranscodeType> options) {
        return (AppRequestBuilder<TranscodeType>) super.transition(options);
    }

    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    public AppRequestBuilder<TranscodeType> addRequestListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * The thumbnail request loads alongside this one, and its result is shown until the main
     * result arrives.
     */
    public AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadUrl(String url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    /**
     * Cloning goes through here, so a copy is an AppRequestBuilder too.
     */
    public AppRequestBuilder<TranscodeType> copyBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
