package com.alranix.trunk;

import com.alranix.trunk.AppGlideModule;

/**
 * All configuration is inherited from com.alranix.trunk.AppGlideModule, and this subclass adds
 * nothing.
 */
public class MyAppGlideModule extends AppGlideModule {
}
