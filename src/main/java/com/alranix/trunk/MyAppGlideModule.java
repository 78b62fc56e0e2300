package com.alranix.trunk;

import com.bumptech.glide.module.AppGlideModule;

/**
 * All configuration is inherited from Glide's AppGlideModule, and this subclass adds nothing.
 * GeneratedAppGlideModuleImpl registers it with Glide together with AppRequestManagerFactory.
 */
public class MyAppGlideModule extends AppGlideModule {
}
