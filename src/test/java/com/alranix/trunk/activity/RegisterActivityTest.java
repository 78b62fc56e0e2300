/*
 * Tests for the registration screen against the stub backend that BackendRule provides. FIELDS
 * gives the order of the five inputs, and fill writes values into them in that order. The first
 * test fills one field per step and checks which validation toast the register button shows. The
 * second test sends a code, registers with the code the backend recorded, and then finds the same
 * number refused.
 */
package com.alranix.trunk.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /**
     * The order is phone, verify code, user name, password and confirm password. fill and the step
     * table both index into this array.
     */
    static final int[] FIELDS = {R.id.et_phone, R.id.et_verify_code, R.id.et_username, R.id.et_password, R.id.et_confirm_password};

    /**
     * values needs at least five entries, one per field. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(Activity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void checksFieldsInOrder() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("注册", activity.toolbar.getTitle().toString());
        // Each step changes one field and leaves the earlier ones as set. The toast always names
        // the first check that still fails, so the table follows the screen's checking order.
        // Example: a 7-digit number fails the phone format check; a 21-character name fails the
        // length check; "abcdef" fails the letters-plus-digits rule; and "abc123" then "abc124"
        // fails only at the confirm match.
        String[][] steps = { // field, its new text, the toast
                {"0", "", activity.getString(R.string.error_null_phone)},
                {"0", "2380000", activity.getString(R.string.error_invalid_phone)},
                {"0", "13800000000", activity.getString(R.string.error_invalid_verify_code)},
                {"1", "123456", "姓名不能为空"},
                {"2", "abcdefghijklmnopqrstu", "姓名需小于20个字符"},
                {"2", "张三", activity.getString(R.string.error_null_password)},
                {"3", "abcdef", "密码为6位以上英文数字混合"},
                {"3", "abc123", "请确认密码"},
                {"4", "abc124", "两次密码输入不一致"}};
        for (String[] step : steps) {
            ((EditText) activity.findViewById(FIELDS[Integer.parseInt(step[0])])).setText(step[1]);
            // The register button has the id bt_login.
            activity.findViewById(R.id.bt_login).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sendsCodeRegistersAndRefusesTheNumberAgain() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView send = activity.findViewById(R.id.tv_get_verify_code);
        fill(activity, "13800000001", "", "", "", "");
        send.performClick();
        BackendRule.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button shows a resend countdown.
        assertTrue(send.getText().toString().startsWith("重新发送("));

        // The verify code is the one the stub backend recorded for that number, so this
        // registration goes through.
        fill(activity, "13800000001", rule.backend.sentCode("13800000001"), "张三", "abc123", "abc123");
        activity.findViewById(R.id.bt_login).performClick();
        BackendRule.await(activity::isFinishing);
        // Registration ends the screen with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView sendAgain = again.findViewById(R.id.tv_get_verify_code);
        fill(again, "13800000001", "", "", "", "");
        sendAgain.performClick();
        BackendRule.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the button enabled, and no countdown starts.
        assertTrue(sendAgain.isEnabled());
        again.findViewById(R.id.tv_terms).performClick();
        assertEquals(WebViewDetailActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
