package com.alranix.trunk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void create() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto_target_page", 2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        android.webkit.WebView wv = (android.webkit.WebView) c.get().mainView.getChildAt(0);
        System.out.println("URL " + shadowOf(wv).getLastLoadedUrl());
        System.out.println("JS " + shadowOf(wv).getLastEvaluatedJavascript());
    }
}
