/*
 * Tests for the save-file screen that receives a file shared from another app. start launches the
 * screen with the given intent and waits for its first load. sharedFile makes an empty cache file
 * to share. The first test walks the storage permission, the guard against saving with no folder
 * chosen, the folder pick through SelectDirActivity and the final upload. The second test checks
 * which teams the team picker offers and which team the screen picks by default.
 */
package com.alranix.trunk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.res.InitDataRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveFileActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    Application app = RuntimeEnvironment.getApplication();

    /**
     * setClass points whatever share or view intent the test built at SaveFileActivity. The
     * controller is returned so a test can deliver a new intent to the same instance later.
     */
    ActivityController<SaveFileActivity> start(Intent intent) throws Exception {
        final ActivityController<SaveFileActivity> controller =
                Robolectric.buildActivity(SaveFileActivity.class, intent.setClass(app, SaveFileActivity.class)).setup();
        final SaveFileActivity activity = controller.get();
        // The screen counts as loaded once either right icon is visible; tests start only after
        // that.
        BackendRule.await(() -> activity.findViewById(R.id.iv_right1).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.iv_right2).getVisibility() == View.VISIBLE);
        return controller;
    }

    File sharedFile() throws Exception {
        File file = new File(app.getCacheDir(), "notes.txt");
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test here.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void savesASharedFileIntoTheFolderPicked() throws Exception {
        // The personal space id of a freshly logged-in user is where the file should end up.
        int personal = rule.backend.personalSpaceOf(rule.login("wx-save"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile()));
        ActivityController<SaveFileActivity> controller = start(share);
        SaveFileActivity activity = controller.get();
        assertEquals("notes.txt", ((TextView) activity.findViewById(R.id.tv_file_name)).getText().toString());

        // A denied permission offers the app's settings.
        activity.toolbar.getRightTitle().performClick();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Permissions are requested through a headless fragment tagged "RxPermissions". Calling
        // its result callback directly with a denial stands in for the system dialog.
        activity.getFragmentManager().findFragmentByTag("RxPermissions")
                .onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
        // Clears the settings start so the next check sees only what the following click starts.
        shadow.clearNextStartedActivities();

        // Saving before a folder is picked is refused.
        shadowOf(app).grantPermissions(permissions);
        activity.toolbar.getRightTitle().performClick();
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals("请选择保存位置", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_sava_directory).performClick();
        Intent pickDir = shadow.getNextStartedActivityForResult().intent;
        // The folder picker is opened for the personal space, which is the default team for a new
        // user.
        assertEquals(personal, pickDir.getIntExtra("SELECT_TEAM_ID", -1));
        final SelectDirActivity dirs = Robolectric.buildActivity(SelectDirActivity.class, pickDir).setup().get();
        BackendRule.await(() -> !dirs.loadingDialog.isShowing());
        // The folder screen's right title starts SaveFileActivity with the chosen node. Passing
        // that intent through newIntent delivers it to the same save screen instead of a new one.
        dirs.toolbar.getRightTitle().performClick();
        controller.newIntent(shadowOf(dirs).getNextStartedActivity());

        activity.toolbar.getRightTitle().performClick();
        BackendRule.await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Node 0 is the root of the personal space.
        assertTrue(rule.backend.filesIn(personal, 0).containsKey("notes.txt"));
    }

    @Test
    public void teamFilterKeepsTheTeamsListedForThisAppType() throws Exception {
        // Teams A and B are created with the same third argument and C with another. Only the
        // office sort list of A then C decides what the filter keeps.
        int passport = rule.login("wx-teams");
        int a = rule.backend.createTeam(passport, "团队A", 1);
        int b = rule.backend.createTeam(passport, "团队B", 1);
        int c = rule.backend.createTeam(passport, "团队C", 2);
        rule.backend.setOfficeSort(passport, a + "," + c);
        // The last visit is a team that the filter leaves out: the first team stands as the current one.
        BackendRule.Result visit = new BackendRule.Result();
        RequestController.INSTANCE.getDirList(b, 0, 1, visit);
        visit.await();
        SaveFileActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sharedFile()))).get();
        assertEquals("团队A", ((TextView) activity.findViewById(R.id.tv_current_team_name)).getText().toString());

        activity.findViewById(R.id.relative_other_team).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        List<String> names = new ArrayList<>();
        // The cast is unchecked. The picker's TEAM_LIST extra holds the filtered teams in sort
        // order, so B never appears.
        for (InitDataRes.Team team : (List<InitDataRes.Team>) pick.intent.getSerializableExtra("TEAM_LIST")) {
            names.add(team.name);
        }
        assertEquals("[团队A, 团队C]", names.toString());

        // Picking C fills the other-team row and shows its check icon.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SELECT_TEAM_ID", c));
        assertEquals("团队C", ((TextView) activity.findViewById(R.id.tv_other_team_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_right3).getVisibility());
        // Tapping the current-team row switches the target back, so the folder picker then opens
        // for A, not C.
        activity.findViewById(R.id.relative_current_team).performClick();
        activity.findViewById(R.id.tv_sava_directory).performClick();
        assertEquals(a, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("SELECT_TEAM_ID", -1));
    }
}
