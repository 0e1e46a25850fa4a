/*
 * Saves and reads rows of the appIdentifier table, which pairs an app_name with an identifier, a
 * course_beginning value, an enable flag, a store URL and a timestamp. The constructor opens a
 * DataBaseClass helper and keeps one SQLiteDatabase handle that the queries use until close
 * releases both. insertData calls appNameIsExists first and then either inserts or hands the
 * object to updateData. toContentValues maps a data object to columns for writing, and setData
 * maps the current cursor row back for getMaxTimestamps and getDesignationApp.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.data.AppIdentifierData;
import com.dalrito.library.Variable;

/**
 * appIdentifier介面實體類別
 */
public class AppIdentifierDB extends DataBaseClass {

    /**
     * Column names shared by the writer and reader mappings; setData uses getColumnIndexOrThrow,
     * so a name missing from the table makes reads throw.
     */
    static final String TABLE_NAME = "appIdentifier";
    static final String app_identifier = "app_identifier";
    static final String app_name = "app_name";
    static final String course_beginning = "course_beginning";
    static final String is_enable = "is_enable";
    static final String store_url = "store_url";
    static final String timestamps = "timestamps";
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;

    public AppIdentifierDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * 新增單筆 appIdentifier,已存在則更新!
     *
     * @param data :要新增的資料
     * @return : false資料新增或更新失敗
     */
    public boolean insertData(AppIdentifierData data) {
        // Existence is decided by app_name alone, so a second insert with the same app_name
        // overwrites the first row instead of adding one.
        boolean isAlready = appNameIsExists(data.getApp_name());
        boolean isOK = true;

        if (isAlready) {
            isOK = updateData(data);
        } else {
            ContentValues cv = toContentValues(data);
            long checkInert = db.insert(TABLE_NAME, null, cv);
            // insert reports failure as -1 rather than by throwing.
            if (checkInert == -1) {
                isOK = false;
            }
            cv.clear();
        }

        return isOK;
    }

    /**
     * 更新appIdentifier資料
     *
     * @param data
     * @return
     */
    public boolean updateData(AppIdentifierData data) {
        ContentValues contentValues = toContentValues(data);
        String[] userID = {data.getApp_name()};
        // update returns the count of changed rows, so a name with no row yields 0 and still
        // counts as success here.
        long checkUpdate = db.update(TABLE_NAME, contentValues, app_name + " = ?", userID);
        contentValues.clear();

        return (checkUpdate != -1);
    }

    /**
     * 應用app剖析代號是否存在db裡!
     *
     * @param appName
     * @return
     */
    public boolean appNameIsExists(String appName) {
        Cursor cursor = db.query(TABLE_NAME, null, app_name + " = ? ", new String[]{appName}, null, null, null, null);
        boolean isExist = cursor.moveToFirst();
        cursor.close();

        if (Variable.DEBUG_MODE) {
            Log.d("1206", "識別碼是否存在 appName=" + appName + " exist=" + isExist);
        }

        return isExist;
    }

    /**
     * 取得有效app介面最新的時間戳!
     * @return
     */
    public long getMaxTimestamps(){
        // Only rows whose is_enable equals "1" qualify, newest timestamps first, so the first row
        // holds the maximum; with no enabled row the method returns 0.
        Cursor cursor = db.query(TABLE_NAME, null, is_enable + " = ? ", new String[]{"1"}, null, null, timestamps + " DESC", null);
        long timestamps = 0;
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            timestamps = setData(cursor).getTimestamps();
        }
        cursor.close();

        return timestamps;
    }

    /**
     *  利用course_beginning取得指定的app介面資料!
     *
     * @param uid
     * @return
     */
    public AppIdentifierData getDesignationApp(String uid){
        AppIdentifierData data = new AppIdentifierData();
        // A fresh object comes back when nothing matches, so callers tell the cases apart by
        // is_exist, which is set to true only on a match; if several rows share the value, the
        // first one returned wins.
        Cursor cursor = db.query(TABLE_NAME, null, course_beginning + " = ? ", new String[]{uid}, null, null, null, null);
        boolean isExist = cursor.moveToFirst();
        if(isExist){
            data = setData(cursor);
            data.setIs_exist(true);
        }
        cursor.close();

        if (Variable.DEBUG_MODE) {
            Log.d("1206", "識別碼是否存在 appName=" + data.getApp_name() + " exist=" + isExist);
        }

        return data;
    }

    /**
     * cursor轉為appIdentifierData!
     * @param cursor
     * @return
     */
    private AppIdentifierData setData(Cursor cursor){
        // Reads the row the cursor is on, so callers must move it to a valid row first.
        AppIdentifierData data = new AppIdentifierData();
        data.setApp_name(cursor.getString(cursor.getColumnIndexOrThrow(app_name)));
        data.setApp_identifier(cursor.getString(cursor.getColumnIndexOrThrow(app_identifier)));
        data.setCourse_beginning(cursor.getString(cursor.getColumnIndexOrThrow(course_beginning)));
        data.setIs_enable(cursor.getString(cursor.getColumnIndexOrThrow(is_enable)));
        data.setStore_url(cursor.getString(cursor.getColumnIndexOrThrow(store_url)));
        data.setTimestamps(cursor.getLong(cursor.getColumnIndexOrThrow(timestamps)));

        return data;
    }


    /**
     * 轉換appIdentifier資料成表單
     *
     * @param data
     * @return
     */
    public ContentValues toContentValues(AppIdentifierData data) {
        ContentValues c = new ContentValues();
        c.put(app_name, data.getApp_name());
        c.put(app_identifier, data.getApp_identifier());
        c.put(course_beginning, data.getCourse_beginning());
        c.put(is_enable, data.getIs_enable());
        c.put(store_url, data.getStore_url());
        c.put(timestamps, data.getTimestamps());
        return c;
    }


}
