/*
 * Shared setup and lookups for the alarm and push tests. reset clears static singletons and fixes
 * the passport id and the media duration. alarm and dao build and store alarms for passport p1,
 * and alarmManager exposes what is scheduled. reset must run before each test, since the other
 * helpers reach the singletons it clears.
 */
package com.alranix.trunk.util;

import android.app.AlarmManager;
import android.content.Intent;

import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.db.TaskAlarmDao;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.TaskAlarm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Fresh singletons for each test, which Robolectric's new application would otherwise miss. */
public class AlarmTestSupport {

    public static void reset() {
        // Nulling each static instance field makes the next getInstance build a new object bound
        // to this test's application.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(SelectPicState.class, "instance", null);
        // p1 matches the passport id that alarm gives every TaskAlarm.
        AppPreferences.getInstance().setPassportId("p1");
        // Every media source reports a 1000 ms duration with no preparation delay, so code that
        // plays a sound can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static long now() {
        // Seconds are the unit alarm times use here; for example, now() + 600 is ten minutes
        // ahead.
        return System.currentTimeMillis() / 1000;
    }

    public static TaskAlarm alarm(String taskId, long time, boolean remindLater) {
        // The property's title is 任务 followed by the task id.
        return new TaskAlarm("p1", taskId, time, new TaskAlarm.Property("任务" + taskId), remindLater);
    }

    public static TaskAlarmDao dao() {
        return DatabaseManager.getInstance().getTaskAlarmDao();
    }

    public static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** task_id extra of every alarm the AlarmManager holds, in trigger order. */
    public static List<String> scheduledTaskIds() {
        List<String> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            // Each alarm's PendingIntent keeps the intent it was made from, and that intent's
            // task_id extra names the alarm.
            ids.add(shadowOf(a.operation).getSavedIntent().getStringExtra("task_id"));
        }
        return ids;
    }

    /** The activity intent the AlarmManager would fire for the first scheduled alarm. */
    public static Intent firstAlarmIntent() {
        // peekNextScheduledAlarm leaves the alarm in place, so later checks still see it.
        return shadowOf(alarmManager().peekNextScheduledAlarm().operation).getSavedIntent();
    }
}
