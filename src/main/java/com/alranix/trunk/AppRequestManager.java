/*
 * Makes each builder from this Glide request manager an AppRequestBuilder and its default options
 * an AppRequestOptions. as(Class) is redirected to asType, which constructs the builder. The typed
 * as and load methods cast super's results, relying on super creating its builders through
 * as(Class). GlideHelper.getRequestManager returns this type, so callers can chain the
 * app-specific setters directly.
 */
package com.alranix.trunk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    /**
     * @param glide    The {@link Glide} to use.
     * @param lifecycle The lifecycle to register the manager to listen to lifecycle events for.
     */
    public AppRequestManager(Glide glide,
                      Lifecycle lifecycle,
                      RequestManagerTreeNode treeNode,
                      Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The only place that constructs an AppRequestBuilder directly. as(Class) is routed here.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> asType(
            Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Returns a Drawable builder for url, cast from super.load; for other result types call
     * asBitmap or asFile first.
     */
    public AppRequestBuilder<Drawable> load(String url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    /**
     * Options passed here are wrapped when needed, so whatever this method stores as the manager's
     * defaults is an AppRequestOptions.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

}
