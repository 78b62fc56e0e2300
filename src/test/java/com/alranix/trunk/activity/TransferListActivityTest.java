/*
 * Exercises TransferListActivity against a file_transfer table seeded in setUp. The tests cover
 * tab switching between the two kinds of rows, opening files and dropping missing ones, the
 * selection mode that drives the toolbar title and back button, and deleting checked rows. Each
 * test gets a reset database singleton and a newly built activity. The tap helpers idle the main
 * looper first, so the RecyclerView has laid out its rows before a view holder is looked up by
 * position.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.db.DatabaseHelper;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferListActivityTest {
    File pdf;
    TransferListActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Nulls the DatabaseManager singleton so it is built again for this test instead of
        // carrying one over from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        // FileProvider keeps the roots of the first app it served, from an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        pdf = new File(FileUtil.getDownloadDir(), "report.pdf");
        // Only report.pdf exists on disk; the other rows point at a missing path, an empty path or
        // an upload path.
        assertTrue(pdf.createNewFile());
        SQLiteDatabase db = new DatabaseHelper().getWritableDatabase();
        // Rows as the app writes them: passport id and app type of the current account.
        Object[][] rows = {{"report.pdf", "pdf", 3, pdf.getPath(), 0}, {"gone.txt", "txt", 2, "/nowhere/gone.txt", 0},
                {"old.doc", "doc", 1, "", 0}, {"up.jpg", "jpg", 4, "/up.jpg", 1}};
        for (Object[] row : rows) {
            // Three rows carry 0 as the fifth value and one carries 1. The first tab lists the
            // three and top_tab2 lists the one, which gives the counts 3 and 1 asserted below. The
            // tests rely on report.pdf at position 0 and gone.txt at position 1.
            db.execSQL("insert into file_transfer values (?, ?, ?, 10, ?, ?, '', 3)",
                    new Object[]{row[0], row[1], row[2], row[3], row[4]});
        }
        activity = Robolectric.buildActivity(TransferListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferListActivity.class)).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    void tapRow(int position) {
        // Without this idle the adapter's rows may not be bound yet, and
        // findViewHolderForAdapterPosition would return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    void tapCheck(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_check).performClick();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void opensFilesAndDropsMissingOnesPerTab() {
        // All three rows are listed, including the two whose files are missing; a missing one is
        // only dropped when it is tapped.
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the MIME type that matches the pdf extension.
        assertEquals("application/pdf", view.getType());

        tapRow(1);
        // Tapping gone.txt, whose file does not exist, raises a confirm dialog; confirming removes
        // that row, so 3 becomes 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.top_tab2).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void selectionCountsDriveTitleAndBack() {
        tapCheck(0);
        // Checking one row enters selection mode: the title shows the count and the right toolbar
        // button offers select-all.
        assertEquals("已选择1个文件", title());
        assertEquals("全选", activity.toolbar.getRightTitle().getText().toString());
        // In selection mode a row tap toggles it instead of opening it.
        tapRow(1);
        assertEquals("已选择2个文件", title());
        // Null means the row tap started no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Select-all checks all three rows; pressing again clears them, and an empty selection
        // returns the title to the plain list title.
        activity.toolbar.getRightTitle().performClick();
        assertEquals("已选择3个文件", title());
        assertEquals("全不选", activity.toolbar.getRightTitle().getText().toString());
        activity.toolbar.getRightTitle().performClick();
        assertEquals("传输列表", title());

        // Checking and then unchecking the same row also leaves selection mode.
        tapCheck(2);
        tapCheck(2);
        assertEquals("传输列表", title());
        tapCheck(2);
        // With one row checked, the first back tap only leaves selection mode and the activity
        // keeps running; the second one finishes it.
        activity.findViewById(R.id.layout_left_area).performClick();
        assertEquals("传输列表", title());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.layout_left_area).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesCheckedDownloadsWithTheirFilesWhenTicked() throws Exception {
        tapCheck(0);
        activity.findViewById(R.id.bottom_tab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // The file disappears some time after the click returns, so this polls for up to 200 × 10
        // ms = 2 s.
        for (int i = 0; i < 200 && pdf.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(pdf.exists());

        activity.findViewById(R.id.top_tab2).performClick();
        tapCheck(0);
        // No dialog is answered here; the upload row is gone as soon as bottom_tab is clicked.
        activity.findViewById(R.id.bottom_tab).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
