/*
 * Creates the app's SQLite schema in quqi_app.db at version 2: a file_transfer table of transfer
 * records and a task_alarm table of reminders, with every row tagged by a passport_id.
 */
package com.alranix.trunk.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alranix.trunk.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

  public DatabaseHelper() {
    super(MyApplication.getInstance(), "quqi_app.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // file transfer record
    db.execSQL("create table file_transfer(file_name string, file_suffix string, file_time integer, " +
        "file_size integer, file_path string, file_group integer, passport_id string, app_type integer)");

    // task alarm
    db.execSQL("create table task_alarm(passport_id string, task_id string, time integer, task_name integer, is_remind_later integer )");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrading from any older version drops both tables and recreates them, so all stored records
    // and alarms are discarded.
    db.execSQL("drop table if exists file_transfer");
    db.execSQL("drop table if exists task_alarm");
    onCreate(db);
  }
}
