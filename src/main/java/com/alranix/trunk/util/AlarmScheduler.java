/*
 * Turns task alarms into system alarms that open AlarmNotificationActivity at the alarm time. A
 * single instance holds the AlarmManager. buildPendingIntent gives each task a distinct intent, so
 * scheduling the same task again replaces its alarm, and cancelling finds it.
 */
package com.alranix.trunk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alranix.trunk.activity.AlarmNotificationActivity;
import com.alranix.trunk.model.TaskAlarm;

import java.util.List;

public class AlarmScheduler {

    /**
     * Lazily created; the context from the first getInstance call is kept for every later intent.
     */
    private static AlarmScheduler instance;
    private Context context;
    private AlarmManager alarmManager;

    private AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    public PendingIntent buildPendingIntent(TaskAlarm taskAlarm) {
        Intent intent = new Intent(context, AlarmNotificationActivity.class);
        // PendingIntents are matched on action and component, not extras, and every request code
        // here is 0, so this action is what keeps alarms for different tasks apart.
        intent.setAction("ACTION_" + taskAlarm.passportId + "_" + taskAlarm.taskId);
        intent.putExtra("passport_id", taskAlarm.passportId);
        intent.putExtra("task_id", taskAlarm.taskId);
        intent.putExtra("task_name", taskAlarm.taskProperty == null ? "" : taskAlarm.taskProperty.name);
        intent.putExtra("time", taskAlarm.time);
        Log.i("itper", "time: " + "-----------------" + taskAlarm.time);
        // FLAG_UPDATE_CURRENT swaps in the new extras when an equal PendingIntent exists; a
        // mutability flag is required from Android 12.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void scheduleAlarm(TaskAlarm taskAlarm) {
        Log.i("itper", "setAlarm: " + "-----------------" + taskAlarm.time);
        PendingIntent pendingIntent = buildPendingIntent(taskAlarm);

        // Each call from the API level that brought it: API 23 allows while idle, API 19 is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The time field is in seconds; the 1000L factor converts it to milliseconds in long
            // arithmetic, so 90 becomes 90000. RTC_WAKEUP uses wall-clock time and wakes the
            // device.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, taskAlarm.time * 1000L, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, taskAlarm.time * 1000L, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, taskAlarm.time * 1000L, pendingIntent);
        }
    }

    public void scheduleAlarms(List<TaskAlarm> taskAlarms) {
        Log.i("itper", "setAlarms: " + "-----------------");
        for (TaskAlarm taskAlarm : taskAlarms) {
            scheduleAlarm(taskAlarm);
        }
    }

    public void cancelAlarm(TaskAlarm taskAlarm) {

        PendingIntent pendingIntent = buildPendingIntent(taskAlarm);
        // Cancel matches by intent equality, so it removes the alarm set for the same passport and
        // task.
        alarmManager.cancel(pendingIntent);
    }


    public void cancelAlarms(List<TaskAlarm> taskAlarms) {
        for (TaskAlarm taskAlarm : taskAlarms) {
            cancelAlarm(taskAlarm);
        }
    }
}
