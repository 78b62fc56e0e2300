/*
 * Tests the app-update flow against the test backend from BackendRule. Each test publishes a
 * release one version code above the installed build, confirms the update dialog, and waits for
 * the package-installer intent. The download is then checked on disk at FileUtil.getApkPath for
 * that version. The flow is started from two places: SplashActivity at launch for a forced
 * release, and a ToolsPlugin checkUpdate call from a plain activity.
 */
package com.alranix.trunk.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.PluginHost;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /**
     * The installed build's version code; the releases below use build + 1 so they always count as
     * newer.
     */
    int build = AppUtils.getVersionCode(RuntimeEnvironment.getApplication());

    @Before
    public void forgetEarlierTestsFolders() {
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Polls until the activity has started something, using peek so nothing is consumed. It then
     * takes that intent and asserts it carries the APK MIME type.
     */
    static Intent installed(Activity activity) throws Exception {
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    @Test
    public void forcedUpdateAtStartInstallsThenCloses() throws Exception {
        // A forced release (the true flag) whose payload is two bytes, which is the file length
        // checked after the download.
        rule.backend.putRelease("com.alranix.task", "2.0.0", build + 1, "修复", true, new byte[]{7, 7});
        // These singletons persist across tests in one process, so the splash's launch state and
        // the accepted privacy version are set explicitly.
        SelectPicState.getInstance().isAppLaunched = false;
        AppPreferences.getInstance().setPrivacyAcceptedVersion(build);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BackendRule.answer(R.id.tv_confirm);
        installed(splash);
        // The two payload bytes {7, 7} must land at the path derived from version name "2.0.0".
        assertEquals(2, new File(FileUtil.getApkPath("2.0.0")).length());
        // A forced update also finishes the splash after handing off to the installer.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void toolsPluginChecksOnRequest() throws Exception {
        AppCompatActivity activity = BackendRule.activity();
        PluginHost host = new PluginHost(activity);
        // Before any release is published, the check only shows the up-to-date toast.
        host.exec("ToolsPlugin", "checkUpdate", "[]");
        BackendRule.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        rule.backend.putRelease("com.alranix.task", "2.1.0", build + 1, "新功能", false, new byte[]{1});
        host.exec("ToolsPlugin", "checkUpdate", "[]");
        BackendRule.answer(R.id.tv_confirm);
        installed(activity);
        assertTrue(new File(FileUtil.getApkPath("2.1.0")).exists());
    }
}
