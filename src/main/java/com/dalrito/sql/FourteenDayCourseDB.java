/*
 * Caches a 14-day training course per member code in the FourteenDayCourse table, one row per day
 * number (Training_Sort 1 to 14) holding that day's content as a string. getTodayOfflineCourse
 * maps any day count onto that range and hands the matching row to setTrainingContentToDailyData.
 * If the member has no row for that day, it loads the preset course through Parameter and writes
 * it to all 14 days through InsertData. InsertData inserts a row or, for an existing (sort,
 * member) pair, replaces only the content via Save.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.DailyData;
import com.dalrito.data.FourteenDayCourseData;
import com.dalrito.library.Parameter;

import java.util.ArrayList;

/**
 * 離線課程資訊(Fourteen-day course training data)
 * <p>
 * 課程資料表-FourteenDayCourse
 */

public class FourteenDayCourseDB extends DataBaseClass {
    private final String Training_Date = "Training_Date";
    private final String Training_Sort = "Training_Sort";
    private final String Member_Code = "Member_Code";
    private final String Training_Content = "Training_Content";
    /**
     * This private handle, opened from dbHelper, is what every query and update in this class
     * uses.
     */
    private SQLiteDatabase Database;
    private DataBaseClass dbHelper;
    private final String DB_name = "FourteenDayCourse";//DataBase名稱

    /**
     * 訓練日期
     */
    public String TrainingDate = "";
    /**
     * 訓練序號
     */
    public int TrainingSort = 0;
    /**
     * 學員編號
     */
    public String MemberCode = "";
    /**
     * 離線課程內容
     */
    public String TrainingContent = "";


    public FourteenDayCourseDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        Database = dbHelper.getReadableDatabase();
    }

    public void close() {
        Database.close();
        dbHelper.close();
    }

    /**
     * Rows need a member code and a sort number; an existing (sort, member) row is updated.
     */
    public void InsertData(FourteenDayCourseData data) {
        // Rows with an empty member code or a sort of 0 are silently dropped; a null member code
        // throws here when contentEquals is called on it.
        if (!data.getMember_Code().contentEquals("")) {
            if (data.getTraining_Sort() != 0) {
                if (!SelectExist(data.getMember_Code(), data.getTraining_Sort())) {
                    ContentValues cv = new ContentValues();
                    cv.put(Training_Date, data.getTraining_Date());
                    cv.put(Training_Sort, data.getTraining_Sort());
                    cv.put(Member_Code, data.getMember_Code());
                    cv.put(Training_Content, data.getTraining_Content());
                    Database.insert(DB_name, null, cv);
                    cv.clear();
                } else {
                    Save(data);
                }
            }
        }
    }

    public boolean SelectExist(String MemberCode, int Sort) {
        // Sort is an int and is concatenated into the WHERE text; the member code is bound as an
        // argument.
        Cursor cu = Database.query(DB_name, null, Training_Sort + " = " + Sort + " and " + Member_Code + " = ?", new String[]{String.valueOf(MemberCode)}, null, null, null);
        boolean isExist = cu.moveToFirst();
        cu.close();
        return isExist;
    }

    public void Save(FourteenDayCourseData data) {
        ContentValues cv = new ContentValues();
        cv.put(Training_Content, data.getTraining_Content());
        // Only Training_Content changes; Training_Date on the stored row keeps its first-inserted
        // value.
        Database.update(DB_name, cv, Training_Sort + " = " + data.getTraining_Sort() + " and " + Member_Code + " = ?", new String[]{String.valueOf(data.getMember_Code())});
        cv.clear();
    }

    /**
     * 透過離線訓練日期序號來取得訓練指令。離線訓練為14天，故如果日期例如為第16天，則會扣除14天，取得第2天的課程。
     * <p>
     * trainingSort 離線訓練日期序號
     */
    public void getTodayOfflineCourse(String memberCode, int trainingSort) {
        // Wraps day numbers past 14 back onto the course: day 16 gives 2, day 28 gives 14. Day 0
        // is treated as day 1. Negative values pass through unchanged.
        if (trainingSort > 14) {
            // The -1 and +1 keep results in 1 to 14 rather than 0 to 13: day 29 gives 28 % 14 + 1
            // = 1.
            int remainder = (trainingSort - 1) % 14 + 1;
            trainingSort = remainder;
        } else if (trainingSort == 0) {
            trainingSort++;
        }

        Cursor cu = Database.query(DB_name, null, Training_Sort + " = " + trainingSort + " and " + Member_Code + " = ?", new String[]{String.valueOf(memberCode)}, null, null, null);
        if (cu.moveToFirst()) {
            FourteenDayCourseData data = getDate(cu);
            // The method returns nothing, so the row's content reaches callers only through what
            // setTrainingContentToDailyData does.
            data.setTrainingContentToDailyData();
        } else {
            // Runs before setGeneratedCourseBySelf so that whatever it sets is in place when that
            // method reads Parameter.dailyData.
            Parameter.setPresetCourse();
            setGeneratedCourseBySelf(memberCode);
        }
        cu.close();
    }

    /**
     * 如果本地端沒有14日課程資料，使用預設14天課程，並存入本地端資料庫
     */
    private void setGeneratedCourseBySelf(String memberCode) {
        // tmp refers to the same list object as Parameter.dailyData, not a copy.
        ArrayList<DailyData> tmp = Parameter.dailyData;
        int MAX_TRAINING_DAYS = 14;
        for (int i = 0; i < MAX_TRAINING_DAYS; i++) {
            FourteenDayCourseData data = new FourteenDayCourseData();
            data.setMember_Code(memberCode);
            data.setTraining_Sort(i + 1);
            // Every day is built from the same list, tmp; days that already exist are overwritten
            // through InsertData's Save path, and an empty memberCode stores nothing.
            data.setTraining_Content(data.setDailyDataToTrainingContent(tmp).toString());
            InsertData(data);
        }
    }

    private FourteenDayCourseData getDate(Cursor cu) {
        FourteenDayCourseData data = new FourteenDayCourseData();
        data.setTraining_Date(cu.getString(cu.getColumnIndexOrThrow(Training_Date)));
        data.setTraining_Sort(cu.getInt(cu.getColumnIndexOrThrow(Training_Sort)));
        data.setMember_Code(cu.getString(cu.getColumnIndexOrThrow(Member_Code)));
        data.setTraining_Content(cu.getString(cu.getColumnIndexOrThrow(Training_Content)));
        return data;
    }

    public void setBuild() {
        // Table creation is delegated to the helper's CREATE_FOURTEEN_DAY_COURSE.
        dbHelper.CREATE_FOURTEEN_DAY_COURSE();
    }
}
