/*
 * Tests AlarmReceiver. An intent with task_id and time starts AlarmNotificationActivity carrying
 * those extras, and an empty intent starts nothing. A boot-completed broadcast schedules again
 * only the stored alarms whose time lies ahead. AlarmTestSupport.reset runs first, so the database
 * and scheduler singletons are new for each test.
 */
package com.alranix.trunk.receiver;

import android.app.Application;
import android.content.Intent;

import com.alranix.trunk.activity.AlarmNotificationActivity;
import com.alranix.trunk.util.AlarmTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.alranix.trunk.util.AlarmTestSupport.alarm;
import static com.alranix.trunk.util.AlarmTestSupport.dao;
import static com.alranix.trunk.util.AlarmTestSupport.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmTestSupport.reset();
    }

    @Test
    public void alarmWithExtrasOpensAlarmScreen() {
        // onReceive is called directly, so the started activity can be read straight after it.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("task_id", "7").putExtra("time", 5L));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("task_id"));
        assertEquals(5L, started.getLongExtra("time", 0));

        // With no extras, no activity is started, which shows as a null next activity.
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootReschedulesStoredFutureAlarms() {
        // Times are seconds since the epoch: one alarm lies a minute behind, the other ten minutes
        // ahead.
        dao().insertAlarm(alarm("past", now() - 60, false));
        dao().insertAlarm(alarm("future", now() + 600, false));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast to the receiver before the
        // scheduled alarms are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("future"), AlarmTestSupport.scheduledTaskIds());
    }
}
