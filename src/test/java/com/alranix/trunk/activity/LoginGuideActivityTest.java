/*
 * Tests for the login guide screen, run under Robolectric. Each test launches the screen through
 * launch(), which passes a task id extra that the later tests expect to reappear on the next
 * screen's intent. The first test checks that arriving on the screen clears a stored session and
 * that the row of dots tracks the view pager. The other two tests click the login and register
 * buttons and inspect the toast or the started activity.
 */
package com.alranix.trunk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alranix.trunk.R;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginGuideActivityTest {

    /**
     * The extra of 5 stands for a notification's task id; the third test checks that the login and
     * register buttons pass it on unchanged.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(LoginGuideActivity.class, new Intent().putExtra("notify_task_id", 5)).setup().get();
    }

    /**
     * Reads the resource id that the dot's drawable was inflated from, so a test can tell the
     * selected dot from a normal one without comparing bitmaps.
     */
    private static int dotRes(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void arrivalLogsOutAndDotsFollowThePage() {
        // A stored cookie makes the user look logged in before launch, so the assertion after
        // launch shows that the screen itself cleared the session.
        AppPreferences.getInstance().setUserCookie("passport_id=42");
        Activity guide = launch();
        assertFalse(SessionHelper.isLoggedIn());

        LinearLayout dots = guide.findViewById(R.id.linear_dot);
        // Before any swipe only the first of the three dots is selected. After a jump to page 2
        // the selection moves to the third dot, and the other two go back to normal.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.ic_dot_select, dotRes(dots, 0));
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(R.drawable.ic_dot_normal, dotRes(dots, 0));
        assertEquals(R.drawable.ic_dot_normal, dotRes(dots, 1));
        assertEquals(R.drawable.ic_dot_select, dotRes(dots, 2));
    }

    @Test
    public void wechatButtonStartsWeChatLogin() {
        Activity guide = launch();
        guide.findViewById(R.id.tv_login_by_wx).performClick();
        // no WeChat on this device: WXLogin's registration says so
        assertEquals(guide.getString(R.string.wx_not_installed_tip), ShadowToast.getTextOfLatestToast());
        // With no WeChat client present, the click stops at the toast and starts no activity.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void phoneLoginOpensLoginPageAndRegisterTheRegisterPage() {
        // Each row pairs a button id with the goto_target_page value it must send: 2 for phone
        // login and 1 for register. Each button gets a fresh screen, so a start left by one click
        // cannot be read by the next check.
        int[][] buttons = {{R.id.tv_login_by_phone, 2}, {R.id.tv_register, 1}};
        for (int[] button : buttons) {
            Activity guide = launch();
            guide.findViewById(button[0]).performClick();
            Intent next = shadowOf(guide).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(button[1], next.getIntExtra("goto_target_page", -1));
            assertEquals(5, next.getIntExtra("notify_task_id", -1));
        }
    }
}
