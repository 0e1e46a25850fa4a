/*
 * Records offline training results per member in the OfflineCourse table, one row per
 * (Training_Time, Member_Code) pair, with four result columns and an isUpload flag. Callers fill
 * the public fields and call InsertData. It defaults the time key to local midnight and then
 * inserts a new row, or hands the new results to the existing row through Save, which also clears
 * the upload flag. getUnUploadItem returns up to 30 rows still flagged 0, and
 * setUpdateMultipleOfflineCourse marks rows as uploaded inside one transaction. getTodayCourse and
 * getTodayCourseFinish find today's row by Training_Date and either copy its results into
 * Parameter.dailyData or report whether all items are finished.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.OfflineCourseData;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 離線課程資訊(Offline course training data)
 * <p>
 * 離線課程資料表-OfflineCourse
 */

public class OfflineCourseDB extends DataBaseClass {
    /**
     * Column names; getOfflineCourseData looks each up with getColumnIndexOrThrow, so a name that
     * does not match the table throws there.
     */
    private final String Training_Date = "Training_Date";
    private final String Training_Time = "Training_Time";
    private final String Member_Code = "Member_Code";
    private final String Training_reaction = "Training_Reaction";
    private final String Training_attention = "Training_Attention";
    private final String Training_coordination = "Training_Coordination";
    private final String Training_memory = "Training_Memory";
    private final String Is_Upload = "isUpload";
    /**
     * This private handle, opened from dbHelper, is what every query and update in this class
     * uses.
     */
    private SQLiteDatabase Database;
    private DataBaseClass dbHelper;
    private final String DB_name = "OfflineCourse";//DataBase名稱

    /**
     * 訓練日期
     */
    public String TrainingDate = "";
    /**
     * 訓練時間(毫秒)
     */
    public Long TrainingTime;
    /**
     * 學員編號
     */
    public String MemberCode = "";
    /**
     * 反應訓練結果
     */
    public int TrainingReaction = 0;
    /**
     * 注意力能力訓練結果
     */
    public int TrainingAttention = 0;
    /**
     * 協調能力訓練結果
     */
    public int TrainingCoordination = 0;
    /**
     * 記憶能力訓練結果
     */
    public int TrainingMemory = 0;
    /**
     * 是否有上傳資料
     */
    public int IsUpload = 0;


    public OfflineCourseDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        // The readable database opened here is released, together with the helper, by close.
        Database = dbHelper.getReadableDatabase();
    }

    public void close() {
        Database.close();
        dbHelper.close();
    }

    /**
     * Sets HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND to 0. The result is the row key when TrainingTime
     * is unset, so a later call that computes the same value updates that row rather than adding
     * one.
     */
    private long getTodayMillisSecond() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.HOUR_OF_DAY, 0);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.SECOND, 0);
        calendar.set(calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void InsertData() {
        // TrainingTime stays set afterwards, and resetParam does not clear it, so a reused
        // instance keeps targeting the same row until a caller changes the key.
        if (TrainingTime == null)
            TrainingTime = getTodayMillisSecond();
        Boolean isExist = true;
        // A new row takes every field; an existing row goes through Save instead, which keeps the
        // stored date, time and member code.
        if (!SelectExist(MemberCode, TrainingTime)) {
            ContentValues cv = new ContentValues();
            cv.put(Training_Date, TrainingDate);
            cv.put(Training_Time, TrainingTime);
            cv.put(Member_Code, MemberCode);
            cv.put(Training_reaction, TrainingReaction);
            cv.put(Training_attention, TrainingAttention);
            cv.put(Training_coordination, TrainingCoordination);
            cv.put(Training_memory, TrainingMemory);
            cv.put(Is_Upload, IsUpload);
            Database.insert(DB_name, null, cv);
            cv.clear();
        } else {
            Save();
        }
    }

    public boolean SelectExist(String MemberCode, Long time) {
        // time is concatenated into the SQL, so a null Long becomes the text null, and "= null"
        // matches no row.
        Cursor cu = Database.query(DB_name, null, Training_Time + " = " + time + " and " + Member_Code + " = ?", new String[]{String.valueOf(MemberCode)}, null, null, null, "1");
        boolean isExist = false;
        if (cu.moveToFirst()) {
            isExist = true;
            OfflineCourseData data = getOfflineCourseData(cu);
        }
        cu.close();
        return isExist;
    }

    public void Save() {
        // Re-reads the row by the current TrainingTime and MemberCode; nothing is written if no
        // such row exists.
        Cursor cu = Database.query(DB_name, null, Training_Time + " = " + TrainingTime + " and " + Member_Code + " = ?", new String[]{String.valueOf(MemberCode)}, null, null, null, "1");
        if (cu.moveToFirst()) {
            OfflineCourseData data = getOfflineCourseData(cu);
            // Each result is passed to the stored row's setUpdate method rather than assigned, so
            // OfflineCourseData decides how a new value combines with the stored one.
            data.setUpdateTrainingReaction(TrainingReaction);
            data.setUpdateTrainingAttention(TrainingAttention);
            data.setUpdateTrainingCoordination(TrainingCoordination);
            data.setUpdateTrainingMemory(TrainingMemory);
            // Any save resets the row to not uploaded, so getUnUploadItem picks it up again even
            // after an earlier upload.
            data.setIsUpload(0);
            ContentValues cv = getData(data);
            // getData writes every column back, including the keys taken from the re-read row, so
            // the WHERE still matches after the update.
            Database.update(DB_name, cv, Training_Time + " = " + TrainingTime + " and " + Member_Code + " = ?", new String[]{String.valueOf(MemberCode)});
            cv.clear();
        }
        cu.close();
    }

    public ArrayList<OfflineCourseData> getUnUploadItem() {
        ArrayList<OfflineCourseData> UnUploadList = new ArrayList<OfflineCourseData>();
        // At most 30 pending rows per call, in unspecified order; to drain more, callers mark a
        // batch uploaded and call again.
        Cursor cu = Database.query(DB_name, null, Is_Upload + " = 0", null, null, null, null, "30");

        if (cu.moveToFirst()) {
            while (!cu.isAfterLast()) {
                UnUploadList.add(getOfflineCourseData(cu));
                cu.moveToNext();
            }
        }
        cu.close();
        return UnUploadList;
    }

    public boolean getTodayCourseFinish(String memberCode) {
        String today = Variable.GatDate();
        boolean finish = false;
        // Matches on the text date from Variable.GatDate, not on Training_Time, so only rows whose
        // Training_Date string equals it exactly are found.
        Cursor cu = Database.query(DB_name, null, Training_Date + " = '" + today + "' and " + Member_Code + " = ?", new String[]{String.valueOf(memberCode)}, null, null, null, "1");
        if (cu.moveToFirst()) {
            // No row for today means not finished.
            finish = getOfflineCourseData(cu).IsFinishAll();
        }
        cu.close();
        return finish;
    }

    public boolean getTodayCourse(String MemberCode) {


        String today = Variable.GatDate();
        Cursor cu = Database.query(DB_name, null, Training_Date + " = '" + today + "' and " + Member_Code + " = ?", new String[]{String.valueOf(MemberCode)}, null, null, null, "1");
        if (cu.moveToFirst()) {
            OfflineCourseData data = getOfflineCourseData(cu);
            // Positions 0 to 2 take the reaction, attention and coordination results, and every
            // position from 3 up takes the memory result. With no row for today dailyData is left
            // unchanged, and the method returns true either way.
            for (int i = 0; i < Parameter.dailyData.size(); i++) {
                switch (i) {
                    case 0:
                        Parameter.dailyData.get(i).setFinished(data.getTrainingReaction());
                        break;
                    case 1:
                        Parameter.dailyData.get(i).setFinished(data.getTrainingAttention());
                        break;
                    case 2:
                        Parameter.dailyData.get(i).setFinished(data.getTrainingCoordination());
                        break;
                    default:
                        Parameter.dailyData.get(i).setFinished(data.getTrainingMemory());
                }
            }
        }
        cu.close();
        return true;
    }

    public boolean setUpdateMultipleOfflineCourse(ArrayList<OfflineCourseData> data) {

        // A missing or closed handle, or a null or empty list, returns false without starting a
        // transaction.
        if (Database != null && Database.isOpen()) {
            if (data == null || data.isEmpty())
                return false;
            Database.beginTransaction();
            boolean success = true;
            try {
                for (OfflineCourseData d : data) {
                    // Items with no matching row are skipped, so they leave success unchanged.
                    if (SelectExist(d.getMemberCode(), d.getTrainingTime())) {
                        ContentValues cv = new ContentValues();
                        cv.put(Is_Upload, 1);
                        success = Database.update(DB_name, cv, Training_Time + " = " + d.getTrainingTime() + " and " + Member_Code + " = ?", new String[]{String.valueOf(d.getMemberCode())}) != -1;
                        cv.clear();

                    }
                }
                // The updates commit together at endTransaction; an exception skips
                // setTransactionSuccessful, so endTransaction rolls back the whole batch and false
                // is returned.
                Database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                Database.endTransaction();
            }
            return success;
        }
        return false;
    }

    /**
     * Clears the four results and the upload flag; TrainingDate, TrainingTime and MemberCode stay,
     * so the next InsertData targets the same row unless they are changed.
     */
    public void resetParam() {
        TrainingReaction = 0;
        TrainingAttention = 0;
        TrainingCoordination = 0;
        TrainingMemory = 0;
        IsUpload = 0;
    }

    private OfflineCourseData getOfflineCourseData(Cursor cu) {
        OfflineCourseData data = new OfflineCourseData();
        data.setTrainingDate(cu.getString(cu.getColumnIndexOrThrow(Training_Date)));
        data.setTrainingTime(cu.getLong(cu.getColumnIndexOrThrow(Training_Time)));
        data.setMemberCode(cu.getString(cu.getColumnIndexOrThrow(Member_Code)));
        data.setTrainingReaction(cu.getInt(cu.getColumnIndexOrThrow(Training_reaction)));
        data.setTrainingAttention(cu.getInt(cu.getColumnIndexOrThrow(Training_attention)));
        data.setTrainingCoordination(cu.getInt(cu.getColumnIndexOrThrow(Training_coordination)));
        data.setTrainingMemory(cu.getInt(cu.getColumnIndexOrThrow(Training_memory)));
        data.setIsUpload(cu.getInt(cu.getColumnIndexOrThrow(Is_Upload)));
        return data;
    }

    /**
     * Builds values for every column, including the key columns, from data; Save uses it to write
     * the re-read row back.
     */
    private ContentValues getData(OfflineCourseData data) {
        ContentValues cv = new ContentValues();
        cv.put(Training_Date, data.getTrainingDate());
        cv.put(Training_Time, data.getTrainingTime());
        cv.put(Member_Code, data.getMemberCode());
        cv.put(Training_reaction, data.getTrainingReaction());
        cv.put(Training_attention, data.getTrainingAttention());
        cv.put(Training_coordination, data.getTrainingCoordination());
        cv.put(Training_memory, data.getTrainingMemory());
        cv.put(Is_Upload, data.getIsUpload());

        return cv;
    }

}
