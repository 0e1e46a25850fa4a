/*
 * Stores one row of detection scores per member and detect mode in the RECORD_SAMPLE_INFO table,
 * and reads that row back as RecordSampleInfoData. The constructor opens the database into the
 * inherited Database field, which every query here uses. InsertData asks SelectExist whether the
 * pair already has a row, then either inserts it or rewrites it through setUpdate.
 * getMemberRecordSampleInfo maps the first matching row with getRecordDetectData.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.RecordSampleInfoData;

public class RecordSampleInfoDB extends DataBaseClass {
    private final String DB_name = "RECORD_SAMPLE_INFO";

    /**
     * These public strings are the column names used by every insert, query and cursor lookup
     * below, so reassigning one on an instance changes the SQL it sends.
     */
    public String Training_Code = "Training_Code";
    public String Member_Code = "Member_Code";
    public String Detect_mode = "Detect_mode";
    public String reaction_point = "reaction_point";
    public String attention_point = "attention_point";
    public String coordination_point = "coordination_point";
    public String memory_point = "memory_point";
    public String detect_mmse = "detect_mmse";
    public String brain_age = "brain_age";
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;

    public RecordSampleInfoDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        // The methods below read the inherited Database field rather than db, so this assignment
        // must happen before any of them is called.
        Database = db;
    }

    public void close() {// 調用此方法時要記得close資料庫
        db.close();
        dbHelper.close();
    }

    /* Insert DB Column Data */
    public boolean InsertData(RecordSampleInfoData data) {
        long b = -1;
        // Member code plus detect mode acts as the row key: a pair that already exists is updated
        // instead of getting a second row.
        if (SelectExist(data.getMember_Code(), data.getDetect_mode()) == false) {
            ContentValues args = new ContentValues();

            args.put(Training_Code, data.getTraining_code());
            args.put(Member_Code, data.getMember_Code());
            args.put(Detect_mode, data.getDetect_mode());
            args.put(reaction_point, data.getReaction_correct_rate());
            args.put(attention_point, data.getAttention_correct_rate());
            args.put(coordination_point, data.getCoordination_correct_rate());
            args.put(memory_point, data.getMemory_correct_rate());
            args.put(detect_mmse, data.getDetect_mmse());
            args.put(brain_age, data.getDetect_brain_age());

            b = Database.insert(DB_name, null, args);
            args.clear();
        } else {
            b = setUpdate(data);
        }

        // Both branches report through b. An insert yields -1 on failure, while the update branch
        // yields a row count, so a count of 0 still gives true.
        return b != -1;
    }

    public long setUpdate(RecordSampleInfoData data) {
        ContentValues args = new ContentValues();

        // The member code and detect mode are left out of the values because they are the WHERE
        // arguments, so the row keeps its key.
        args.put(Training_Code, data.getTraining_code());
        args.put(reaction_point, data.getReaction_correct_rate());
        args.put(attention_point, data.getAttention_correct_rate());
        args.put(coordination_point, data.getCoordination_correct_rate());
        args.put(memory_point, data.getMemory_correct_rate());
        args.put(detect_mmse, data.getDetect_mmse());
        args.put(brain_age, data.getDetect_brain_age());

       // The int mode is bound as text, e.g. mode 2 becomes "2", the same way SelectExist binds
       // it, so both match the same row.
       long b = Database.update(DB_name,
                args, Member_Code + " = ? and " + Detect_mode + " = ?", new String[]{data.getMember_Code(), String.valueOf(data.getDetect_mode())});
        args.clear();

        return b;
    }

    /* Data Exist */
    public boolean SelectExist(String MemberCode, int Detect_Mode) {
        boolean isExist = false;
        Cursor cursor = Database.query(DB_name,
                null, Member_Code + " = ? and " + Detect_mode + " = ?", new String[]{MemberCode, String.valueOf(Detect_Mode)}, null, null, null);

        isExist = cursor.moveToFirst();

        cursor.close();
        return isExist;
    }

    /* Select DB Column Data */
    public RecordSampleInfoData getMemberRecordSampleInfo(String code, int Detect_Mode) {
        RecordSampleInfoData data = null;
        Cursor cursor = Database.query(DB_name,
                null, Member_Code + " = ? and " + Detect_mode + " = ?", new String[]{code, String.valueOf(Detect_Mode)}, null, null, null);

        // With no match the method returns null, and with several matches only the first row is
        // mapped.
        if (cursor.moveToFirst()) {
            data = getRecordDetectData(cursor);
        }

        cursor.close();
        return data;
    }

    public RecordSampleInfoData getRecordDetectData(Cursor cursor) {
        RecordSampleInfoData data = new RecordSampleInfoData();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must select every column, as the null projection above does.
        data.setTraining_code(cursor.getLong(cursor.getColumnIndexOrThrow(Training_Code)));
        data.setMember_Code(cursor.getString(cursor.getColumnIndexOrThrow(Member_Code)));
        data.setDetect_mode(cursor.getInt(cursor.getColumnIndexOrThrow(Detect_mode)));
        data.setReaction_correct_rate(cursor.getString(cursor.getColumnIndexOrThrow(reaction_point)));
        data.setAttention_correct_rate(cursor.getString(cursor.getColumnIndexOrThrow(attention_point)));
        data.setCoordination_correct_rate(cursor.getString(cursor.getColumnIndexOrThrow(coordination_point)));
        data.setMemory_correct_rate(cursor.getString(cursor.getColumnIndexOrThrow(memory_point)));
        data.setDetect_mmse(cursor.getInt(cursor.getColumnIndexOrThrow(detect_mmse)));
        data.setDetect_brain_age(cursor.getString(cursor.getColumnIndexOrThrow(brain_age)));

        return data;
    }

}
