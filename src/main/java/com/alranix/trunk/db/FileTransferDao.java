/*
 * Writes and reads transfer records in file_transfer on the database supplied by DatabaseManager.
 * Inserts stamp each row with the current passport id and app type id, and getRecords filters on
 * those same two values plus the group, so rows are listed only while that account and app type
 * are current. When the app type id is 3, both insert methods return without writing. Deletes
 * match on file_time alone.
 */
package com.alranix.trunk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alranix.trunk.MyApplication;
import com.alranix.trunk.model.FileInfo;
import com.alranix.trunk.model.TransferFile;
import com.alranix.trunk.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class FileTransferDao {
  private SQLiteDatabase database;

  public FileTransferDao(SQLiteDatabase database) {
    this.database = database;
  }

  public void insertFile(TransferFile file) {
    if (MyApplication.getInstance().getAppTypeId() == 3) {
      return; // app type 3 keeps no transfer records
    }
    if (file == null) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put("file_name", file.name);
    values.put("file_suffix", file.suffix);
    values.put("file_time", file.time);
    values.put("file_size", file.size);
    values.put("file_path", file.path);
    values.put("file_group", file.group);
    // The owner comes from global state at insert time, not from the TransferFile.
    values.put("passport_id", AppPreferences.getInstance().getPassportId());
    values.put("app_type", MyApplication.getInstance().getAppTypeId());

    database.insert("file_transfer", null, values);
  }

  /**
   * Inserts the whole list in one transaction. Each row takes the fileGroup argument rather than a
   * group from the FileInfo, and the passport and app type ids are read once before the loop.
   */
  public void insertFiles(List<FileInfo> list,int fileGroup){
	  if (MyApplication.getInstance().getAppTypeId() == 3) {
	      return; // app type 3 keeps no transfer records
	    }
	    if (list == null) {
	      return;
	    }
	    String passportId = AppPreferences.getInstance().getPassportId();
	    int appTypeId = MyApplication.getInstance().getAppTypeId();
	    database.beginTransaction();
	    for(FileInfo f : list){
	    	ContentValues values = new ContentValues();
	    	values.put("file_name", f.name);
	        values.put("file_suffix", f.suffix);
	        values.put("file_time", f.time);
	        values.put("file_size", f.size);
	        values.put("file_path", f.path);
	        values.put("file_group", fileGroup);
	        values.put("passport_id", passportId);
	        values.put("app_type", appTypeId);
	        database.insert("file_transfer", null, values);
	    }
	    database.setTransactionSuccessful();
	    database.endTransaction();
  }

  /**
   * The current account's and app type's records of one group (0 downloads, 1 uploads), newest
   * first.
   */
  public List<TransferFile> getRecords(int fileGroup) {
    List<TransferFile> files = new ArrayList<>();
    // The column order here fixes the cursor indices 0 to 5 read below, which follow the
    // TransferFile constructor's argument order.
    Cursor cursor = database.query("file_transfer",
        new String[]{"file_name", "file_suffix", "file_time", "file_size", "file_path", "file_group"},
        "file_group = ? and passport_id = ? and app_type = ?",
        new String[]{String.valueOf(fileGroup), AppPreferences.getInstance().getPassportId(),
            String.valueOf(MyApplication.getInstance().getAppTypeId())},
        null, null, "file_time desc");
    try {
      while (cursor.moveToNext()) {
        files.add(new TransferFile(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
            cursor.getLong(3), cursor.getString(4), cursor.getInt(5)));
      }
    } finally {
      cursor.close();
    }
    return files;
  }

  /**
   * A record is keyed by its time.
   */
  public void deleteRecord(long time) {
    // Removes every row with exactly this file_time, whatever its account, app type or group.
    database.delete("file_transfer", "file_time = ?", new String[]{String.valueOf(time)});
  }

  /**
   * All deletes share one transaction. endTransaction in finally commits only if the loop finished
   * and otherwise rolls every delete back. A null list or a null element throws.
   */
  public void deleteRecords(List<Long> times) {
    database.beginTransaction();
    try {
      for (Long time : times) {
        deleteRecord(time);
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
