/*
 * Keeps one row per member_id that records where a course CSV file is stored and when it is next
 * due for download. Due rows come from getUnDownloadCourseCSV. insertMultipleData writes a batch
 * of paths in one transaction, inserting or updating each by member_id, and
 * downloadFinishUpdateTimestamps moves a row's due time forward after a download. The constructor
 * opens a helper and a database handle that all queries share until close. setBuild creates the
 * table through CREATE_COURSE_PATH_CSV, which runs on DataBaseClass's static Database field rather
 * than on this handle.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.data.CoursePathCSVData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *從伺服器下載csv檔存放地點db
 */

public class CoursePathCSVDB {

    final static String COURSE_CSV_PATH = "course_csv_path";
    final static String MEMBER_CODE = "member_code";
    final static String MEMBER_ID = "member_id";
    final static String NEXT_UPDATE_TIMESTAMPS = "next_update_timestamps";
    final static String TABLE_NAME = "coursePathCSV";
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;

    /**
     * DataBaseClass.buildDB does not create coursePathCSV. The table comes from setBuild, from
     * setFixDB, or from an upgrade out of version 6 or below.
     */
    public CoursePathCSVDB(Context context){
        dbHelper = new DataBaseClass(context);
         db = dbHelper.getReadableDatabase();
    }

    public void close(){
        db.close();
        dbHelper.close();
    }

    /**
     * 取得下次更新時間早於指定時間的資料!
     * @param nowTimestamps : 現在時間
     */
    public ArrayList<CoursePathCSVData> getUnDownloadCourseCSV(long nowTimestamps) {
        ArrayList<CoursePathCSVData> list = new ArrayList<>();

        //只要過期就濾出來直接下載~不一定是過期一天!(有可能過期1個月)
        Cursor cursor = db.query(TABLE_NAME, null, NEXT_UPDATE_TIMESTAMPS + " < ? ", new String[]{String.valueOf(nowTimestamps)}, null, null, null, null);
        // Strict less-than: with now at 1000, a row due at 999 is returned and one due at 1000 is
        // not.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(getCoursePathCSVData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


    /**
     * 有存在就更新時間,不存在在新增該課程!
     * @param datas
     * @param nextUpdateTimestamps;下次更新日期
     * @return : false資料新增失敗
     */
    public boolean insertMultipleData(ArrayList<CoursePathCSVData> datas, long nextUpdateTimestamps) {
        // A closed handle or a null or empty list returns false with no write.
        if((db!=null&&db.isOpen())&&(datas!=null&&!datas.isEmpty())){
            // The whole batch commits together. A row that fails with -1 only clears the returned
            // flag and keeps the other rows. An exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row, and the flag is cleared.
            db.beginTransaction();
            boolean isInsertSuccessful = true;
            try {
                for (CoursePathCSVData data:datas){
                    // The lookup uses the same value that is written as member_id, the primary
                    // key, so a member_id repeated within one batch is inserted once and then
                    // updated, instead of failing the insert.
                    boolean isExits = CoursePathCSVExits(data.getMember_id_decode());
                    if(!isExits){
                        //不存在做新增!
                        ContentValues values = toContentValues(data,nextUpdateTimestamps);
                        long status = db.insert(TABLE_NAME,null,values);
                        if(status == -1){
                            isInsertSuccessful = false;
                        }
                        values.clear();
                    }else{
                        //存在所以更新
                        if(!updateData(data,nextUpdateTimestamps)){
                            isInsertSuccessful = false;
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                isInsertSuccessful = false;
            } finally {
                db.endTransaction();
            }

            return isInsertSuccessful;
        }
        return false;
    }

    /**
     *  判斷是否存在db
     * @param memberId
     * @return
     */
    public boolean CoursePathCSVExits(String memberId) {
        Cursor cursor = db.query(TABLE_NAME, null, MEMBER_ID + " = ? ", new String[]{memberId}, null, null, null, null);
        boolean isExists = cursor.moveToFirst();
        cursor.close();
        return isExists;
    }

    /**
     *  更新DB的csv路徑與下次更新時間
     * @param data 資料庫內容
     * @param nextUpdateTimestamps:下次課程更新時間
     * @return
     */
    public boolean updateData(CoursePathCSVData data,long nextUpdateTimestamps) {
        ContentValues values = new ContentValues();
        values.put(COURSE_CSV_PATH,data.getCourse_csv_path());
        values.put(NEXT_UPDATE_TIMESTAMPS,nextUpdateTimestamps);

        // A memberId with no row changes nothing, returns 0 and still counts as success.
        long status = db.update(TABLE_NAME, values, MEMBER_ID + " = ?" , new String[]{data.getMember_id_decode()});
        values.clear();

        return status != -1;
    }




    /**
     * 下載結束後更新下次更新時間,傳入時間為0或早於現在時改設為14天後
     * @param memberId 案件代號
     * @param timestamps;csv下次更新時間
     */
    public void downloadFinishUpdateTimestamps(String memberId,long timestamps){

        // Example: passing 0, or any time before now, stores now plus 14 calendar days at the same
        // clock time; a later time is stored unchanged.
        Calendar today = Calendar.getInstance();
        long todayTimestamps = today.getTimeInMillis();
        if(timestamps ==0 || timestamps<todayTimestamps){
            today.add(Calendar.DAY_OF_YEAR, 14);
            timestamps = today.getTimeInMillis(); //14天後
        }

        ContentValues values = new ContentValues();
        values.put(NEXT_UPDATE_TIMESTAMPS,timestamps);

        // status is the number of rows changed and is logged every time; an unknown memberId
        // changes nothing and gives 0.
        int status = db.update(TABLE_NAME, values, MEMBER_ID + " = ?" , new String[]{memberId});
        Log.d("202110","downloadFinishUpdateTimestamps update error:"+status);
        values.clear();
    }

    /**
     * 取得指定下次更新時間!
     * @param memberId
     * @return
     */
    public long getNextUpdateTimestamps(String memberId){
        Cursor cursor = db.query(TABLE_NAME,null,"member_id = ?",new String[]{memberId},null,null,null);
        long nextUpdateTimestamps =0;
        // Returns 0 when memberId has no row.
        if(cursor.moveToFirst()){
            nextUpdateTimestamps = getCoursePathCSVData(cursor).getNextUpdateTime();
        }
        //關閉cursor
        cursor.close();
        return nextUpdateTimestamps;
    }

    public ContentValues toContentValues(CoursePathCSVData data,long nextUpdateTimestamps) {
        // Writes all four columns; the due time comes from the argument, not from data.
        ContentValues c = new ContentValues();
        c.put(MEMBER_CODE, data.getMember_code());
        c.put(MEMBER_ID,data.getMember_id_decode());
        c.put(COURSE_CSV_PATH,data.getCourse_csv_path());
        c.put(NEXT_UPDATE_TIMESTAMPS,nextUpdateTimestamps);
        return c;
    }

    public CoursePathCSVData getCoursePathCSVData(Cursor cursor){
        CoursePathCSVData data = new CoursePathCSVData();
        data.setMember_code(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_CODE)));
        data.setMember_Id_decode(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_ID)));
        data.setCourse_csv_path(cursor.getString(cursor.getColumnIndexOrThrow(COURSE_CSV_PATH)));
        data.setNextUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow(NEXT_UPDATE_TIMESTAMPS)));

        return data;
    }


    /**
     * 建立coursePathCSV資料表
     * @param context
     */
    public void setBuild(Context context){
        // Replaces the dbHelper field with a new helper and closes it, so a later close() closes
        // that helper while db stays the handle opened in the constructor. The CREATE call needs
        // DataBaseClass.Database to have been set by onCreate, onUpgrade or setFixDB earlier in
        // the process.
        dbHelper = new DataBaseClass(context);
        dbHelper.CREATE_COURSE_PATH_CSV();
        dbHelper.close();
    }
}
