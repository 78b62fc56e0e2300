/*
 * Keeps task reminders in the local alarm table and in the system alarm service in step.
 * AlarmScheduler sets or cancels the system alarms, and the task alarm DAO stores the rows. Times
 * are compared in epoch seconds, matching the scheduler, which multiplies by 1000 when it sets an
 * alarm.
 */
package com.alranix.trunk.util;

import android.content.Context;

import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.model.TaskAlarm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmHelper {


    /**
     * 同步本地提醒
     */
    public static void syncAlarms(Context context ,List<TaskAlarm> taskAlarms) {
        // Stored alarms are read first and kept in memory. Once they are cancelled and the table
        // is cleared, this snapshot is the only source of their remind-later entries.
        QuqiLog.log("quqi", "asyncData: --------------------");
        List<TaskAlarm> dbTaskAlarms = DatabaseManager.getInstance().getTaskAlarmDao().queryAlarms();
        if (dbTaskAlarms.size() > 0) {
            QuqiLog.log("quqi", "asyncData: --------------------clear");
            AlarmScheduler.getInstance(context).cancelAlarms(dbTaskAlarms);
            DatabaseManager.getInstance().getTaskAlarmDao().clearAlarms();
        }

        // An empty or null server list stops here, leaving no alarms scheduled or stored.
        if (taskAlarms == null || taskAlarms.size() < 1) {
            return;
        }

        List<TaskAlarm> remindLaterTaskAlarms = new ArrayList<>();
        for (TaskAlarm taskAlarm : dbTaskAlarms) {
            if (taskAlarm.isRemindLater) {
                remindLaterTaskAlarms.add(taskAlarm);
            }
        }

        // The caller's list is changed in place: past entries are removed and their remind-later
        // entries appended.
        Iterator<TaskAlarm> iterator = taskAlarms.iterator();
        // Example: with now at 1000, a server alarm for task A at 900 is dropped, and a stored
        // remind-later alarm for A at 1200 is appended and scheduled instead.
        long currentTime = System.currentTimeMillis() / 1000;
        QuqiLog.log("quqi", "asyncData: currentTime: " + currentTime);
        List<TaskAlarm> remindLaterTaskListItems = new ArrayList<>();
        while (iterator.hasNext()) {
            TaskAlarm originTaskAlarm = iterator.next();

            QuqiLog.log("quqi", "asyncData: originAlarm.time: " + originTaskAlarm.time);
            if (originTaskAlarm.time < currentTime) {
                for (TaskAlarm remindLaterTaskAlarm : remindLaterTaskAlarms) {
                    if (remindLaterTaskAlarm.taskId.equals(originTaskAlarm.taskId)) {
                        remindLaterTaskListItems.add(remindLaterTaskAlarm);
                    }
                }

                iterator.remove();
            }

        }

        for (TaskAlarm remindLaterTaskListItem : remindLaterTaskListItems) {
            QuqiLog.log("quqi", "asyncData: originAlarm.time: " + remindLaterTaskListItem.time);
            taskAlarms.add(remindLaterTaskListItem);
        }

        // The list passed in now holds the future server alarms plus the carried-over remind-later
        // ones; it is both scheduled and stored.
        AlarmScheduler.getInstance(context).scheduleAlarms(taskAlarms);
        DatabaseManager.getInstance().getTaskAlarmDao().insertAlarms(taskAlarms);
    }

    /**
     * 添加一个本地提醒
     */
    public static void addAlarm(Context context, TaskAlarm taskAlarm) {
        long currentTime = System.currentTimeMillis() / 1000;
        // A time already in the past leaves both the system alarms and the table untouched.
        if (taskAlarm.time < currentTime) {
            return;
        }

        AlarmScheduler.getInstance(context).scheduleAlarm(taskAlarm);
        // Deleting by taskId before inserting replaces any stored row for that task.
        DatabaseManager.getInstance().getTaskAlarmDao().deleteAlarm(taskAlarm.taskId);
        DatabaseManager.getInstance().getTaskAlarmDao().insertAlarm(taskAlarm);
    }

    /**
     * 移除一个本地提醒
     */
    public static void removeAlarm(Context context, TaskAlarm taskAlarm) {
        // Cancelling works because buildPendingIntent recreates an equal intent from passportId
        // and taskId.
        AlarmScheduler.getInstance(context).cancelAlarm(taskAlarm);
        DatabaseManager.getInstance().getTaskAlarmDao().deleteAlarm(taskAlarm.taskId);
    }

    /**
     * 更新一个本地提醒
     */
    public static void updateAlarm(Context context, TaskAlarm taskAlarm) {
        // Setting an alarm with an equal PendingIntent replaces the one already set, so no cancel
        // is needed first; unlike addAlarm, no past-time check is made.
        AlarmScheduler.getInstance(context).scheduleAlarm(taskAlarm);
        DatabaseManager.getInstance().getTaskAlarmDao().updateAlarm(taskAlarm);
    }

    /**
     * 重置本地时钟提醒
     */
    public static void resetAlarms(Context context) {
        QuqiLog.log("quqi", "resetAlarm: ----------------------");
        // Cancels every stored alarm and sets again only those still in the future; past entries
        // are skipped in memory but stay in the table.
        List<TaskAlarm> taskAlarms = DatabaseManager.getInstance().getTaskAlarmDao().queryAlarms();
        AlarmScheduler.getInstance(context).cancelAlarms(taskAlarms);

        if (taskAlarms.size() < 1) {
            return;
        }

        Iterator<TaskAlarm> iterator = taskAlarms.iterator();
        long currentTime = System.currentTimeMillis() / 1000;
        while (iterator.hasNext()) {
            TaskAlarm taskAlarm = iterator.next();
            if (taskAlarm.time < currentTime) {
                iterator.remove();
            }
        }

        if (taskAlarms.size() < 1) {
            return;
        }

        AlarmScheduler.getInstance(context).scheduleAlarms(taskAlarms);
    }
}
