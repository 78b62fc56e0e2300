/*
 * Keeps task reminders in task_alarm on the database supplied by DatabaseManager, scoped to the
 * passport id that AppPreferences returns at each call. Updates and deletes match task_id together
 * with that id, and the list query returns only that account's rows. Each batch method runs its
 * single-row method in a loop inside one transaction.
 */
package com.alranix.trunk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alranix.trunk.model.TaskAlarm;
import com.alranix.trunk.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class TaskAlarmDao {
  private SQLiteDatabase database;

  public TaskAlarmDao(SQLiteDatabase database) {
    this.database = database;
  }

  public void insertAlarm(TaskAlarm alarm) {
    if (alarm == null) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("task_id", alarm.taskId);
    values.put("time", alarm.time);
    // alarm.taskProperty must be non-null here.
    values.put("task_name", alarm.taskProperty.name);
    // Stored as 1 or 0; queryAlarms maps only 1 back to true.
    values.put("is_remind_later", alarm.isRemindLater ? 1 : 0);
    values.put("passport_id", AppPreferences.getInstance().getPassportId());

    database.insert("task_alarm", null, values);
  }

  /**
   * A null list returns before any transaction starts.
   */
  public void insertAlarms(List<TaskAlarm> alarmList) {
    if (alarmList == null) {
      return;
    }
    database.beginTransaction();
    for (TaskAlarm alarm : alarmList) {
      insertAlarm(alarm);
    }
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  /**
   * Partial update: time is written only when above 0, and task_name only when non-empty, so a
   * time of 0 or an empty name keeps the stored value, while is_remind_later is always
   * overwritten. If no row matches, nothing is inserted.
   */
  public void updateAlarm(TaskAlarm alarm) {
    ContentValues values = new ContentValues();
    if (alarm.time > 0) {
      values.put("time", alarm.time);
    }
    if (!TextUtils.isEmpty(alarm.taskProperty.name)) {
      values.put("task_name", alarm.taskProperty.name);
    }
    values.put("is_remind_later", alarm.isRemindLater);
    String[] whereArgs = { alarm.taskId, AppPreferences.getInstance().getPassportId() };
    database.update("task_alarm", values, "task_id=? and passport_id=?", whereArgs);
  }

  public void updateAlarms(List<TaskAlarm> alarmList) {
    database.beginTransaction();
    for (TaskAlarm alarm : alarmList) {
      updateAlarm(alarm);
    }
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public List<TaskAlarm> queryAlarms() {
    String passportId = AppPreferences.getInstance().getPassportId();
    List<TaskAlarm> list = new ArrayList<>();
    // Puts the latest time first. Because of select *, the columns are found by name with
    // getColumnIndex below rather than by position.
    String sql = "select * from task_alarm where passport_id=? order by time desc";
    String args[] = new String[] { AppPreferences.getInstance().getPassportId() };
    Cursor cursor = database.rawQuery(sql, args);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        String taskName = cursor.getString(cursor.getColumnIndex("task_name"));
        boolean isRemindLater = cursor.getInt(cursor.getColumnIndex("is_remind_later")) == 1;
        list.add(new TaskAlarm(passportId, taskId, time, new TaskAlarm.Property(taskName), isRemindLater));
      }
      cursor.close();
    }
    return list;
  }

  public void deleteAlarm(String taskId) {
    String[] whereArgs = {taskId, AppPreferences.getInstance().getPassportId()};
    // Deletes only within the current account, so a taskId with no matching row deletes nothing.
    database.delete("task_alarm", "task_id=? and passport_id=?", whereArgs);
  }

  public void deleteAlarms(List<TaskAlarm> alarmList) {
    if (alarmList == null) {
      return;
    }
    database.beginTransaction();
    for (TaskAlarm alarm : alarmList) {
      deleteAlarm(alarm.taskId);
    }
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  /**
   * Wipes every alarm of the current account; other accounts' rows stay.
   */
  public void clearAlarms() {
    String[] whereArgs = {AppPreferences.getInstance().getPassportId()};
    database.execSQL("delete from task_alarm where passport_id=?", whereArgs);
  }
}
