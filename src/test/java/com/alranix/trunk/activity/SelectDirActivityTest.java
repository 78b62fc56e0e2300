/*
 * Tests the folder chooser in the save flow against the stub backend. The screen gets a team, node
 * and tree through extras and shows that node's folders. The test checks the empty-name guard on
 * folder creation, creates a folder, and opens it as a second chooser. From both levels it then
 * checks which node the save screen receives.
 */
package com.alranix.trunk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectDirActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void createsOpensAndHandsOnAFolder() throws Exception {
        int personal = rule.backend.personalSpaceOf(rule.login("wx-dir"));
        // Node 0 with tree 1 is the root of the personal space.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDirActivity.class)
                .putExtra("SELECT_TEAM_ID", personal).putExtra("NODE_ID", 0).putExtra("TREE_ID", 1);
        final SelectDirActivity activity = Robolectric.buildActivity(SelectDirActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The loading dialog closes when the first listing has arrived.
        BackendRule.await(() -> !activity.loadingDialog.isShowing());

        activity.findViewById(R.id.tv_create_dir).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming the create dialog with no name gives the "folder name cannot be empty" toast,
        // and no request is made.
        assertEquals("文件夹名不能为空!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_create_dir).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("合同");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The new folder appears as the only row.
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);

        // Runs a layout pass so the first row has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening a folder starts another chooser for that node, not a view of it on the same
        // screen.
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectDirActivity.class.getName(), sub.getComponent().getClassName());
        int folder = sub.getIntExtra("NODE_ID", 0);
        assertTrue(folder > 0);

        final SelectDirActivity subScreen = Robolectric.buildActivity(SelectDirActivity.class, sub).setup().get();
        BackendRule.await(() -> !subScreen.loadingDialog.isShowing());
        subScreen.toolbar.getRightTitle().performClick();
        Intent save = shadowOf(subScreen).getNextStartedActivity();
        assertEquals(SaveFileActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(folder, save.getIntExtra("NODE_ID", -1));
        // The chosen node and tree go to SaveFileActivity.
        assertEquals(1, save.getIntExtra("TREE_ID", -1));

        // Back on the parent without saving there: the parent still saves into its own folder.
        activity.toolbar.getRightTitle().performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("NODE_ID", -1));
    }
}
