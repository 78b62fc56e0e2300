/*
 * Tests the alarm screen. Most tests store and schedule an alarm through AlarmHelper and open the
 * screen with the intent that AlarmTestSupport takes from the scheduled alarm; others build an
 * intent with the same extras by hand. The tests cover name text size, vibration and ringing,
 * close, complete, remind-later rescheduling, postpone and name taps by login state, a second
 * alarm arriving as a new intent, and the write-back on destroy. AlarmTestSupport.reset runs
 * before every test.
 */
package com.alranix.trunk.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.TaskAlarm;
import com.alranix.trunk.util.AlarmHelper;
import com.alranix.trunk.util.AlarmTestSupport;
import com.alranix.trunk.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.alranix.trunk.util.AlarmTestSupport.alarm;
import static com.alranix.trunk.util.AlarmTestSupport.dao;
import static com.alranix.trunk.util.AlarmTestSupport.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmTestSupport.reset();
    }

    /** Stores and schedules the alarm, and opens the screen with the intent its PendingIntent holds. */
    private AlarmNotificationActivity fire(TaskAlarm alarm) {
        AlarmHelper.addAlarm(app, alarm);
        // Opening the screen with the scheduled alarm's own intent tests the extras that
        // AlarmHelper actually puts in it.
        return Robolectric.buildActivity(AlarmNotificationActivity.class, AlarmTestSupport.firstAlarmIntent()).setup().get();
    }

    private static float sp(TextView view) {
        // Converts the pixel text size back to sp: 54 px at a scaled density of 3.0 is 18 sp.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void scheduledAlarmRingsUntilClosed() {
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        TextView name = activity.findViewById(R.id.tv_task_name);
        assertEquals("任务7", name.getText().toString());
        // A short name must be shown at 18 sp; the 55-character name in the long-name test must be
        // shown at 16.
        assertEquals(18f, sp(name), 0.01f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_single_alarm).getVisibility());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertRinging(activity, true);

        activity.findViewById(R.id.iv_close).performClick();

        assertFalse(shadowOf(vibrator).isVibrating());
        assertRinging(activity, false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOpensWithoutTheRingWhenNoPlayerCanBeMade() {
        // Every source gets no media info, so the player cannot be prepared; the screen must still
        // vibrate and leave alarmPlayer null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        assertTrue(shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).isVibrating());
        assertRinging(activity, false);
    }

    private static void assertRinging(AlarmNotificationActivity activity, boolean playing) {
        // The private field is read by name, so renaming alarmPlayer breaks these tests when they
        // run, not when they compile.
        Object player = org.robolectric.util.ReflectionHelpers.getField(activity, "alarmPlayer");
        if (playing) {
            assertTrue(((android.media.MediaPlayer) player).isPlaying());
        } else {
            assertNull(player);
        }
    }

    @Test
    public void longNameIsSmallerAndFurtherAlarmsShowTheList() {
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 55; i++) {
            longName.append('长');
        }
        // Built with the TaskAlarm constructor directly so the property can carry the 55-character
        // name.
        TaskAlarm first = new TaskAlarm("p1", "1", now() + 60, new TaskAlarm.Property(longName.toString()));
        ActivityController<AlarmNotificationActivity> controller = Robolectric.buildActivity(
                AlarmNotificationActivity.class, alarmIntent(first)).setup();
        assertEquals(16f, sp((TextView) controller.get().findViewById(R.id.tv_task_name)), 0.01f);

        // The second alarm reaches the same activity through onNewIntent; with two alarms the list
        // shows both and the single-alarm view is hidden.
        controller.newIntent(alarmIntent(alarm("2", now() + 60, false)));

        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.rl_single_alarm).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private Intent alarmIntent(TaskAlarm alarm) {
        // These extra keys must match the ones the activity reads, because this intent bypasses
        // AlarmHelper.
        return new Intent(app, AlarmNotificationActivity.class).putExtra("passport_id", alarm.passportId)
                .putExtra("task_id", alarm.taskId).putExtra("task_name", alarm.taskProperty.name)
                .putExtra("time", alarm.time);
    }

    @Test
    public void completeDeletesTheAlarm() {
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        activity.findViewById(R.id.tv_complete).performClick();

        assertTrue(dao().queryAlarms().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remindLaterStoresAndReschedulesInFifteenMinutes() {
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        activity.findViewById(R.id.tv_remind_later).performClick();
        // Remind-later opens a popup; tapping tv_later_minute in it must store and schedule the
        // alarm 15 minutes after now.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_later_minute).performClick();

        // now() is in seconds and the trigger time is in milliseconds: with now() at 1000, the
        // stored time must be 1900 ± 2 and the trigger 1,900,000 ± 2000 ms.
        long expected = now() + 15 * 60;
        TaskAlarm stored = dao().queryAlarms().get(0);
        assertTrue(stored.isRemindLater);
        assertEquals(expected, stored.time, 2);
        assertEquals(expected * 1000, AlarmTestSupport.alarmManager().peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        assertFalse(popup.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postponeOpensDeadlinePageWhenLoggedIn() {
        // A non-empty cookie makes the user count as logged in, and the empty cookie in the next
        // test as logged out.
        AppPreferences.getInstance().setUserCookie("sid=1");
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        activity.findViewById(R.id.tv_postpone).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TYPE_GT_NOTIFICATION", next.getAction());
        assertEquals("7", SelectPicState.getInstance().notifyTaskId);
        // Postpone must set notifyProc to 100002, while the logged-out name tap must set 100001.
        assertEquals(100002, SelectPicState.getInstance().notifyProc);
    }

    @Test
    public void taskNameOpensLoginGuideWhenLoggedOut() {
        AppPreferences.getInstance().setUserCookie("");
        AlarmNotificationActivity activity = fire(alarm("7", now() + 60, false));

        activity.findViewById(R.id.tv_task_name).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100001, SelectPicState.getInstance().notifyProc);
    }

    @Test
    public void alarmsLeftAreWrittenBackOnDestroy() {
        // The controller is built but not yet set up, so the extra row, 900 s ahead with true, is
        // stored before the screen opens with its alarm 60 s ahead.
        ActivityController<AlarmNotificationActivity> controller = Robolectric.buildActivity(
                AlarmNotificationActivity.class, alarmIntent(alarm("7", now() + 60, false)));
        dao().insertAlarm(alarm("7", now() + 900, true));

        controller.setup().destroy();

        // The first row read back must carry the intent's time and a false remind-later flag, not
        // the values of the row inserted earlier.
        TaskAlarm stored = dao().queryAlarms().get(0);
        assertFalse(stored.isRemindLater);
        assertEquals(now() + 60, stored.time, 2);
    }
}
