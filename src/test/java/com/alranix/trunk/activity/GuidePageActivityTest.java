/*
 * Tests GuidePageActivity: walking its six pages with the next arrows, the page-5 checkbox and
 * fade-in, the skip label's page count, and where start and skip lead. onPage finds a view on the
 * pager's current page by its left offset, since the pager also holds pages on either side. The
 * launch intent's notify_task_id and data must reach the login guide unchanged.
 */
package com.alranix.trunk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    /**
     * Runs the activity through setup so the pager is laid out and page offsets can be compared.
     */
    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(GuidePageActivity.class, intent).setup().get();
    }

    /** The view with this id on the pager's current page. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T onPage(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page sits at currentItem times pager width; for instance item 2 of a 480-wide
            // pager is at left 960. Neighbouring pages share ids, so the offset picks the visible
            // one.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && page.findViewById(id) != null) {
                return (T) page.findViewById(id);
            }
        }
        throw new AssertionError("no view on page " + pager.getCurrentItem());
    }

    @Test
    public void nextArrowsWalkSixPagesThenStartGoesToLoginGuide() {
        Uri data = Uri.parse("alranixtask://open/task?id=3");
        Activity guide = launch(new Intent().putExtra("notify_task_id", 9).setData(data));
        // Launching the guide marks it as shown.
        assertFalse(AppPreferences.getInstance().shouldShowGuidePage());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        TextView skip = guide.findViewById(R.id.tv_skip_guide);
        assertEquals(View.VISIBLE, onPage(pager, R.id.tv_guide_1_3).getVisibility());

        View page5Texts = null;
        for (int page = 1; page < 6; page++) {
            // Here the pager is on index 4. Its next arrow also selects the checkbox, checked by
            // the drawable's resource id before and after the click.
            if (page == 5) {
                ImageView box = onPage(pager, R.id.iv_item_icon);
                assertEquals(R.drawable.ic_checkbox_normal, shadowOf(box.getDrawable()).getCreatedFromResId());
                onPage(pager, R.id.iv_next_page).performClick();
                assertEquals(R.drawable.ic_checkbox_selected, shadowOf(box.getDrawable()).getCreatedFromResId());
            } else {
                if (page == 4) {
                    // While on index 3, the last child is the preloaded index-4 page; its text is
                    // kept so its fade-in can be checked after arriving.
                    page5Texts = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_guide_5_2);
                }
                onPage(pager, R.id.iv_next_page).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            // The label shows the 1-based page number, page + 1.
            assertEquals(guide.getString(R.string.skip_guide_text, page + 1), skip.getText().toString());
        }
        // page 5 faded its texts in when it was reached
        assertEquals(View.VISIBLE, page5Texts.getVisibility());
        assertTrue(page5Texts.getAnimation() != null);

        // Start passes the launch extras and data on to the login guide and finishes the guide.
        onPage(pager, R.id.tv_start).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("notify_task_id", -1));
        assertEquals(data, next.getData());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipGoesToMainWhenLoggedIn() {
        // A passport_id cookie counts as logged in, so skip goes straight to MainActivity.
        AppPreferences.getInstance().setUserCookie("passport_id=42");
        Activity guide = launch(new Intent());
        guide.findViewById(R.id.tv_skip_guide).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
