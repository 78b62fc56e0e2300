/*
 * An end-to-end test of the disk browser used to save a viewed file. The test makes one folder in
 * the user's personal space through RequestController, opens the screen on a cache file, and steps
 * into and out of that folder while counting breadcrumbs. It then saves into the folder and checks
 * with the stub backend. openFirstFolder wraps the layout passes that a row click needs.
 */
package com.alranix.trunk.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.res.DirectoryRes;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveFileDiskActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void browsesTheDiskWithCrumbsAndSavesIntoAFolder() throws Exception {
        int personal = rule.backend.personalSpaceOf(rule.login("wx-disk"));
        // An anonymous callback can only write through a final reference, so a one-slot array
        // holds the response or the error. Waiting for a non-null slot covers both outcomes.
        final Object[] made = new Object[1];
        RequestController.INSTANCE.makeDir(personal, 0, 1, "资料", new HttpCallback() {
            @Override
            public void onSuccess(ESResponse result) {
                made[0] = result;
            }

            @Override
            public void onException(Throwable t) {
                made[0] = t;
            }
        });
        BackendRule.await(() -> made[0] != null);
        // The new folder's node id comes from the first directory entry in the response. Its file
        // list is checked at the end.
        int folder = ((DirectoryRes) ((ESResponse) made[0]).data).dir.get(0).nid;
        File file = new File(app.getCacheDir(), "plan.txt");
        assertTrue(file.createNewFile());

        final SaveFileDiskActivity activity = Robolectric.buildActivity(SaveFileDiskActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, SaveFileDiskActivity.class)).setup().get();
        // The crumb view's first child holds one view per path level: one at the root and two
        // inside a folder.
        final ViewGroup crumbs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cv_crumb_view)).getChildAt(0);
        // The only entry at the root is the folder just made.
        BackendRule.await(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        assertEquals(1, crumbs.getChildCount());

        openFirstFolder(activity);
        assertEquals(2, crumbs.getChildCount());
        // Back goes up one level and drops a crumb instead of closing the screen. Idling the main
        // looper lets the list and crumbs refresh.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, crumbs.getChildCount());
        assertFalse(activity.isFinishing());

        openFirstFolder(activity);
        activity.findViewById(R.id.tv_save_here).performClick();
        BackendRule.await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The file lands in the folder's node, not in the root.
        assertTrue(rule.backend.filesIn(personal, folder).containsKey("plan.txt"));

        // Without a file URI, the toolbar's right title simply closes the screen.
        SaveFileDiskActivity cancelled = Robolectric.buildActivity(SaveFileDiskActivity.class,
                new Intent(app, SaveFileDiskActivity.class)).setup().get();
        cancelled.toolbar.getRightTitle().performClick();
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Rows have view holders only after the looper has run a layout pass, so the first idle must
     * come before findViewHolderForAdapterPosition; before layout, that call returns null. The
     * second idle lets the click's effects run.
     */
    void openFirstFolder(SaveFileDiskActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
