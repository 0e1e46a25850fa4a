/*
 * Keeps one detection-status row per member code in the DETECT_STATUS table, holding when the
 * member was last inspected and when the next detection is due in epoch milliseconds. Callers fill
 * the public fields, for example through setBuildNewData, and then call InsertData. InsertData
 * adds a row, or overwrites the existing one through Save when the member code already has a row.
 * Separate update methods stamp only the last-inspection date or push the next detection three
 * months ahead, and getMemberDetectionStatus reads a row back into a DetectionStatusData.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.DetectionStatusData;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.Calendar;

/**
 * 檢測狀態資訊(Detection status data)
 * <p>
 * 檢測狀態資料表-DETECT_STATUS
 */

public class DetectStatusDB extends DataBaseClass {
    private final String DB_name = "DETECT_STATUS";//DataBase名稱
    private SQLiteDatabase db;
    private DataBaseClass dbHelper;
    /**
     * Column list for reads; getData looks up each of these by name, so a column missing here
     * makes getColumnIndexOrThrow throw.
     */
    private final String DB_ary[] = {"Member_Account", "Member_Code", "sort", "Next_Detect_Date", "Last_Inspection_Date"};
    public String Member_Account;             //會員Id
    public String Member_Code;                //學員Id
    public long sort;                         //排序
    public long Next_Detect_Date = 0;         //下次檢測時間
    public String Last_Inspection_Date = "";  //上次檢測時間

    public DetectStatusDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);

        // The helper's readable database is also stored in Database, the field every query and
        // update below goes through.
        db = dbHelper.getReadableDatabase();
        Database = db;
    }

    /**
     * Closes both the handle and the helper; Database still points at the closed handle, so the
     * instance must not be used afterwards.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    public void setBuildNewData() {
        Member_Account = Variable.NowSystem.account;
        // In community mode the member code comes from the user record; otherwise the account
        // doubles as the member code, so both columns hold the same value.
        Member_Code = Global.IsCommunity ? Variable.UserDB.getMemberCode() : Member_Account;
        Last_Inspection_Date = Variable.GatDate();
    }


    /**
     * Sets the same three fields as setBuildNewData; Next_Detect_Date keeps whatever value the
     * instance already had.
     */
    public void setInitNewData() {
        Member_Account = Variable.NowSystem.account;
        Member_Code = Global.IsCommunity ? Variable.UserDB.getMemberCode() : Member_Account;
        Last_Inspection_Date = Variable.GatDate();
    }


    public void InsertData() {
        ContentValues cv = new ContentValues();
        // Member_Code acts as the key: a second insert for the same member overwrites the existing
        // row instead of duplicating it.
        if (!SelectMemberCodeExist(Member_Code)) {
            cv.put("Member_Account", Member_Account);
            cv.put("Member_Code", Member_Code);
            cv.put("Next_Detect_Date", Next_Detect_Date);
            cv.put("Last_Inspection_Date", Last_Inspection_Date);
            Database.insert(DB_name, null, cv);
        } else {
            Save();
        }
    }

    public void Insert(DetectionStatusData data) {
        ContentValues cv = new ContentValues();
        if (!SelectMemberCodeExist(data.getMember_Code())) {
            cv.put("Member_Account", data.getMember_Account());
            cv.put("Member_Code", data.getMember_Code());
            // Rows created from a DetectionStatusData start with no next date and an empty last
            // date; unlike InsertData, an existing member code is left untouched.
            cv.put("Next_Detect_Date", 0);
            cv.put("Last_Inspection_Date", "");
            Database.insert(DB_name, null, cv);
        }
    }

    public void setUpdateLastInspectionDate(String MemberdCode) {
        ContentValues cv = new ContentValues();
        cv.put("Last_Inspection_Date", Variable.GatDate());
        // Updates every row with this member code; if none matches, nothing changes.
        Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(MemberdCode)});
        cv.clear();
    }

    public void setUpdateNext_Detect_Date(String MemberdCode) {
        ContentValues cv = new ContentValues();
        // The stored value is three months from now, in epoch milliseconds.
        cv.put("Next_Detect_Date", GatThreeMonthDate());
        Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(MemberdCode)});
        cv.clear();
    }

    public DetectionStatusData getMemberDetectionStatus(String Member_Code) {
        DetectionStatusData data = new DetectionStatusData();
        // Limited to one row; when none matches, the DetectionStatusData from its default
        // constructor is returned rather than null.
        Cursor cu = Database.query(DB_name, DB_ary, "Member_Code = ?", new String[]{String.valueOf(Member_Code)},
                null, null, null, "1");
        try {
            if (cu.moveToFirst()) {
                data = getData(cu);
            }
        } finally {
            cu.close();
        }
        return data;
    }

    private boolean SelectMemberCodeExist(String Member_Code) {
        Cursor cu = Database.query(DB_name, DB_ary, "Member_Code = ?", new String[]{String.valueOf(Member_Code)}, null, null, null);
        boolean isExist = cu.moveToFirst();
        cu.close();
        return isExist;
    }

    private void Save() {
        ContentValues cv = new ContentValues();
        cv.put("Member_Account", Member_Account);
        cv.put("Member_Code", Member_Code);
        cv.put("Next_Detect_Date", Next_Detect_Date);
        cv.put("Last_Inspection_Date", Last_Inspection_Date);
        // The row is chosen by the current Member_Code field, so that field must be set before
        // saving; the key column is written back unchanged.
        Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(Member_Code)});
        cv.clear();
    }

    private DetectionStatusData getData(Cursor cu) {
        DetectionStatusData data = new DetectionStatusData();
        data.setMember_Account(cu.getString(cu.getColumnIndexOrThrow("Member_Account")));
        data.setMember_Code(cu.getString(cu.getColumnIndexOrThrow("Member_Code")));
        data.setSort(cu.getLong(cu.getColumnIndexOrThrow("sort")));
        data.setNext_Detect_Date(cu.getLong(cu.getColumnIndexOrThrow("Next_Detect_Date")));
        data.setLast_Inspection_Date(cu.getString(cu.getColumnIndexOrThrow("Last_Inspection_Date")));
        return data;
    }

    public long GatThreeMonthDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add pins the day of month: three months after a 31st that lands in a 30-day
        // month gives the 30th.
        calendar.add(Calendar.MONTH, 3);
        return calendar.getTimeInMillis();
    }
}
