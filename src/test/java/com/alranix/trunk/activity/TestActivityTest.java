/*
 * Drives TestActivity's gallery, file, camera, install and test buttons under Robolectric and
 * checks the intent each one starts and how a returned pick becomes a path or URI. One test clicks
 * the buttons in turn on a single activity. It reads each started intent off the shadow before the
 * next click, so the shadow's queue of started activities stays in step with the clicks.
 */
package com.alranix.trunk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alranix.trunk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void buttonsPickAndResolvePaths() throws Exception {
        // FileProvider keeps the roots of the first app it served, from an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // setup() runs the full create, start and resume sequence, so the button views exist
        // before they are clicked.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        File picked = new File(activity.getCacheDir(), "picked.txt");
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test here.
        assertTrue(picked.createNewFile());

        activity.findViewById(R.id.bt_gallary).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), activity.selectedPath);

        activity.findViewById(R.id.bt_file).performClick();
        ShadowActivity.IntentForResult file = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, file.intent.getAction());

        // The camera is told where to write the photo.
        activity.findViewById(R.id.bt_camera).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // selectedUri is set by the camera click itself, before any result comes back, and must
        // equal the EXTRA_OUTPUT URI handed to the camera.
        assertEquals(activity.selectedUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        activity.findViewById(R.id.bt_other).performClick();
        // bt_other starts an ordinary activity rather than one for a result, so it is read with
        // getNextStartedActivity.
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // bt_test is only clicked; it passes as long as the click does not throw.
        activity.findViewById(R.id.bt_test).performClick();
    }
}
