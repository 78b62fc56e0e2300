/*
 * A factory for Glide's RequestManagerRetriever whose build method passes its four arguments
 * unchanged to the AppRequestManager constructor.
 */
package com.alranix.trunk;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Makes Glide.with return an AppRequestManager, as GlideHelper's cast needs.
 */
public class AppRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // Nothing is cached here, so each call to build makes a new manager.
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
