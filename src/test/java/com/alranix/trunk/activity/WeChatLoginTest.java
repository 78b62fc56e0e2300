/*
 * Checks LoginGuideActivity's WeChat login. With an auth code and a push client id left in
 * SelectPicState, the screen logs in against the backend, opens MainActivity on page 0 and binds
 * the client id to the new passport. A second run with the same code must fail and open nothing.
 */
package com.alranix.trunk.activity;

import android.app.Activity;
import android.content.Intent;

import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Rule
    public BackendRule rule = new BackendRule();

    @Test
    public void codeLogsInBindsPushAndOpensMainOnce() throws Exception {
        SelectPicState.getInstance().wxAuthCode = "wx-code";
        SelectPicState.getInstance().pushClientId = "client-1";
        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        // Waits for the login reply to start an activity; peek leaves the intent queued for the
        // get below.
        BackendRule.await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("goto_target_page", -1));
        int passport = rule.backend.passportIdOfWechat("wx-code");
        // Binding the client id is checked apart from the login, once the MainActivity intent is
        // seen.
        BackendRule.await(() -> rule.backend.clientIdsOf(passport).contains("client-1"));

        // a code is good for one login only
        SelectPicState.getInstance().wxAuthCode = "wx-code";
        Activity again = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        BackendRule.await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed login starts no activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
