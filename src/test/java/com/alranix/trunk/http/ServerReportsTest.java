/*
 * Checks two plugin calls that involve the backend. takeVideo reads a space's video parameters and
 * puts them as extras on the recording activity it starts. collectJsError sends a page error that
 * must appear in the backend's error log. Both tests wait with BackendRule.await because the work
 * happens off the test thread.
 */
package com.alranix.trunk.http;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerReportsTest {
    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void videoRecordingGetsTheSpacesParameters() throws Exception {
        int space = rule.backend.personalSpaceOf(rule.login("wx-video"));
        // Of the three values set, 2 is checked as VIDEO_RECTOR_QUALITY and 30 as
        // VIDEO_RECTOR_MAX_QUALITY. The 0 defaults in getIntExtra would reveal a missing extra.
        rule.backend.setVideoParams(space, 2, 50, 30);
        AppCompatActivity activity = BackendRule.activity();
        new PluginHost(activity).exec("MediaPlugin", "takeVideo", "[" + space + ", 1, 0]");
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, record.getIntExtra("VIDEO_RECTOR_QUALITY", 0));
        assertEquals(30, record.getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 0));
    }

    @Test
    public void jsErrorsReachTheServer() throws Exception {
        new PluginHost(BackendRule.activity()).exec("ToolsPlugin", "collectJsError", "[\"TypeError: x\"]");
        BackendRule.await(() -> rule.backend.errorLogs().contains("TypeError: x"));
    }
}
