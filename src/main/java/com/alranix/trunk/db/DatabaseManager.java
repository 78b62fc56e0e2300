/*
 * Holds one lazily built manager that opens the writable database and hands that same
 * SQLiteDatabase to both DAOs. The DAOs keep the handle they got at construction, so a later
 * openDatabase call replaces only this class's own field.
 */
package com.alranix.trunk.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
  private static DatabaseManager instance;
  private DatabaseHelper dbHelper;
  private SQLiteDatabase database;
  private FileTransferDao fileTransferDao;
  private TaskAlarmDao taskAlarmDao;

  private DatabaseManager() {
    openDatabase();
    fileTransferDao = new FileTransferDao(database);
    taskAlarmDao = new TaskAlarmDao(database);
  }

  public static DatabaseManager getInstance() {
    if (instance == null) {
      instance = new DatabaseManager();
    }
    return instance;
  }

  public void openDatabase() {
    if (dbHelper == null) {
      dbHelper = new DatabaseHelper();
    }
    // The first call creates or upgrades the schema through DatabaseHelper.
    database = dbHelper.getWritableDatabase();
  }

  public FileTransferDao getFileTransferDao() {
    return fileTransferDao;
  }

  public TaskAlarmDao getTaskAlarmDao() {
    return taskAlarmDao;
  }
}
