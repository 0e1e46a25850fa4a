/*
 * Stores settings for four training items, numbered 0 to 3, in the ENHANCE table, keyed by
 * Training_Item. The constructor seeds any missing item with time 3, level 1 and a priority equal
 * to its item number, so reads normally find all four rows. Callers set the public fields and call
 * InsertData, which inserts a row or falls back to Save to overwrite the row for Training_Item.
 * SelectTime, SelectAll and SelectExist read the table back, and DeleteData removes one item's
 * row.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 強化訓練狀況資訊(Enhance training data)
 * <p>
 * 強化訓練資料表-ENHANCE
 */

public class EnhanceDB extends DataBaseClass {
    //工作項目--0:反應時間、1:注意力、2:協調能力、3:記憶力

    /**
     * 訓練項目 0:反應時間 1:注意力 2:協調能力 3:記憶力
     */
    public int Training_Item;
    /**
     * 訓練時間
     */
    public int Training_Time;
    /**
     * 訓練難度
     */
    public int Training_Level;
    /**
     * 訓練優先順序
     */
    public int Training_Priority;
    private final String DB_name = "ENHANCE";//DataBase名稱
    private SQLiteDatabase db;
    private DataBaseClass dbHelper;
    private final String DB_ary[] = {"Training_Item", "Training_Time", "Training_Level", "Training_Priority"};


    public EnhanceDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);

        db = dbHelper.getReadableDatabase();
        Database = db;
        // Seeding runs on every construction but only inserts items that have no row, so repeating
        // it adds no duplicates.
        InitData();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public void InsertData() {
        ContentValues cv = new ContentValues();
        if (!SelectExist(Training_Item)) {
            cv.put("Training_Item", Training_Item);
            cv.put("Training_Time", Training_Time);
            cv.put("Training_Level", Training_Level);
            cv.put("Training_Priority", Training_Priority);
            Database.insert(DB_name, null, cv);
        } else {
            Save();
        }
    }

    public void Save() {
        ContentValues cv = new ContentValues();
        cv.put("Training_Item", Training_Item);
        cv.put("Training_Time", Training_Time);
        cv.put("Training_Level", Training_Level);
        cv.put("Training_Priority", Training_Priority);
        // The current Training_Item field picks the row and all four current field values replace
        // it; if no row matches, nothing changes.
        Database.update(DB_name, cv, "Training_Item=" + "'" + Training_Item + "'", null);
        cv.clear();
    }

    public void DeleteData(int Training_Item) {
        // A deleted item is recreated with default values by InitData the next time an EnhanceDB
        // is constructed.
        Database.delete(DB_name, "Training_Item=" + "'" + Training_Item + "'", null);
    }

    public int SelectTime(int Training_Item) {
        Cursor cu = Database.query(DB_name, new String[]{"Training_Time"}, "Training_Item=" + "'" + Training_Item + "'", null, null, null, null, "1");
        try {
            if (cu.moveToFirst()) {
                return cu.getInt(cu.getColumnIndexOrThrow("Training_Time"));
            }
            // 3 is returned when the item has no row, the same default time that InitData seeds.
            return 3;
        } finally {
            cu.close();
        }
    }

    public ArrayList<HashMap<String, Object>> SelectAll() {
        Cursor cu = Database.query(DB_name, DB_ary, null, null, null, null, null, null);
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Rows come back in the query's unspecified order; each becomes a map keyed by column name
        // with Integer values.
        for (int i = 0; i < cu.getCount(); i++) {
            cu.moveToPosition(i);
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("Training_Item", cu.getInt(cu.getColumnIndexOrThrow("Training_Item")));
            item.put("Training_Time", cu.getInt(cu.getColumnIndexOrThrow("Training_Time")));
            item.put("Training_Level", cu.getInt(cu.getColumnIndexOrThrow("Training_Level")));
            item.put("Training_Priority", cu.getInt(cu.getColumnIndexOrThrow("Training_Priority")));
            list.add(item);
        }
        cu.close();
        return list;
    }

    public boolean SelectExist(int Training_Item) {
        // Limited to one row, since only presence matters.
        Cursor cu = Database.query(DB_name, this.DB_ary, "Training_Item=" + "'" + Training_Item + "'", null, null, null, null, "1");
        boolean isExiat = cu.moveToFirst();
        cu.close();
        return isExiat;
    }

    private void InitData() {
        // Covers items 0 to 3; because priority starts equal to the item number, item 0 has
        // priority 0.
        for (int i = 0; i < 4; i++) {
            if (!SelectExist(i)) {
                ContentValues cv = new ContentValues();
                cv.put("Training_Item", i);
                cv.put("Training_Time", 3);
                cv.put("Training_Level", 1);
                cv.put("Training_Priority", i);
                Database.insert(DB_name, null, cv);
            }
        }
    }

}
