/*
 * Keeps a table of training prescription rows keyed by an integer Training_Item, and mirrors one
 * row at a time in the public int fields. The constructor opens the database and adds any missing
 * default rows for items 0 to 12. Select loads a row into the fields, callers change them, and
 * Save writes all of them back by item, so Select has to run first or Save writes whatever the
 * fields already hold. SelectAll and SelectMode_One return rows as maps sorted by Training_Sort,
 * and setBuildFix drops and recreates the table, then closes the handles.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.library.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 訓練表
 */
public class PrescriptionDB extends DataBaseClass {
	/**
	 * Handle used by every query here; the constructor and setBuildFix also copy it into the
	 * inherited Database field.
	 */
	private SQLiteDatabase db;
	private DataBaseClass dbHelper;
	private final String DB_name = "PRESCRIPTION";

	/**
	 * Column projection passed to every query, so a new column must be added here before any
	 * method can read it.
	 */
	private final String[] DB_ary = new String[] { 
			"Training_Item",
			"Training_Frequency",
			"Training_Time", 
			"Training_Level", 
			"Training_State",
			"Training_Count", 
			"Training_Mode", 
			"Training_Sort", 
			"Training_Change" };

	// 分組模式(0 = 快速反應靈敏度 ; 1 = 注意力與專注度 ; 2 = 聽覺協調性 ; 3 = 訊息記憶力)

	public int Training_Item;
	/**
	 * These fields stay 0 until Select or setSQLUpdateVal2 fills them, and Save writes every one
	 * of them, Training_Item included as the key.
	 */
	public int Training_Frequency;
	public int Training_Time;
	public int Training_Level;
	public int Training_State;
	public int Training_Count;
	public int Training_Mode;
	public int Training_Sort;
	public int Training_Change;

	/**
	 * Opens a second helper next to the inherited one. InitData runs on every construction but
	 * inserts only absent items, so constructing repeatedly never duplicates the defaults.
	 */
	public PrescriptionDB(Context context) {
		super(context);

		dbHelper = new DataBaseClass(context);
		db = dbHelper.getReadableDatabase();
		Database = db;
		InitData();
	}

	/**
	 * Closes both the handle and the helper; afterwards this instance cannot query, so a new
	 * PrescriptionDB must be constructed.
	 */
	public void close() { // 關閉
		db.close();
		dbHelper.close();
	}

	/**
	 * Update only, matched on the current Training_Item field: if no row has that item, nothing is
	 * written and no row is created.
	 */
	public void Save() {
		ContentValues data = new ContentValues();
		data.put("Training_Item", Training_Item);
		data.put("Training_Frequency", Training_Frequency);
		data.put("Training_Time", Training_Time);
		data.put("Training_Level", Training_Level);
		data.put("Training_State", Training_State);
		data.put("Training_Count", Training_Count);
		data.put("Training_Mode", Training_Mode);
		data.put("Training_Sort", Training_Sort);
		data.put("Training_Change", Training_Change);

		db.update(DB_name, data, "Training_Item='" + Training_Item + "'", null);
		data.clear();
	}

	/**
	 * A deleted item from 0 to 12 comes back with its default values the next time a
	 * PrescriptionDB is constructed, because InitData sees it as missing.
	 */
	public void DeleteData(int Item) {
		db.delete(DB_name, "Training_Item='" + Item + "'", null);
	}

	/**
	 * Training_Item is set only on a match. With no match every field keeps its previous value, so
	 * a following Save rewrites the previously loaded item, not the requested one.
	 */
	public void Select(int Item) {
		Cursor cursor = db.query(DB_name, DB_ary, "Training_Item='" + Item + "'", null, null, null, null,null);

		if (cursor.moveToFirst()) {
			Training_Item = Item;
			Training_Frequency = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Frequency"));
			Training_Time = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Time"));
			Training_Level = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Level"));
			Training_State = cursor.getInt(cursor.getColumnIndexOrThrow("Training_State"));
			Training_Count = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Count"));
			Training_Mode = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Mode"));
			Training_Sort = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Sort"));
			Training_Change = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Change"));
		}
		cursor.close();
	}

	/**
	 * Walks rows ordered by Training_Item and rewrites the first five. It takes the item number
	 * from the cursor position rather than the column, so it relies on items 0 to 4 being the five
	 * lowest items. Frequency, Time, Level, State and Count are kept from the row, while Mode,
	 * Sort and Change are reset.
	 */
	public void setSQLUpdateVal2() {
		Cursor cursor = db.query(DB_name, DB_ary, null, null, null, null, "Training_Item", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			if (i < 5) {
				cursor.moveToPosition(i);
				Training_Item = i;
				Training_Frequency = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Frequency"));
				Training_Time = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Time"));
				Training_Level = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Level"));
				Training_State = cursor.getInt(cursor.getColumnIndexOrThrow("Training_State"));
				Training_Count = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Count"));
				// Worked values: positions 0 to 3 get Mode 0 to 3, and position 4 gets 4 - 4 = 0;
				// since i is below 5 here, no other branch is reached.
				Training_Mode = 4 <= i ? i - 4 : i;
				Training_Sort = i;
				Training_Change = 1;
				Save();
			}
		}
		cursor.close();
	}

	/**
	 * Builds one map of boxed Integers per row, keyed by column name. With the defaults the order
	 * is items 0 to 4 (sort 0 to 4), then item 12 (sort 5), then 5 to 8 (70 to 73), then 9 to 11
	 * (99 to 101). An empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> SelectAll() {
		Cursor cursor = db.query(DB_name, DB_ary, null, null, null, null, "Training_Sort ASC", null);

		ArrayList<HashMap<String, Object>> recordset = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			HashMap<String, Object> list = new HashMap<String, Object>();
			list.put("Training_Item", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Item")));
			list.put("Training_Frequency", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Frequency")));
			list.put("Training_Time", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Time")));
			list.put("Training_Level", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Level")));
			list.put("Training_State", cursor.getInt(cursor.getColumnIndexOrThrow("Training_State")));
			list.put("Training_Count", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Count")));
			list.put("Training_Mode", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Mode")));
			list.put("Training_Sort", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Sort")));
			list.put("Training_Change", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Change")));
			recordset.add(list);
		}

		cursor.close();
		return recordset;
	}

	/**
	 * Same as SelectAll but skips rows whose Mode is 6; with the defaults that drops items 9, 10
	 * and 11.
	 */
	public ArrayList<HashMap<String, Object>> SelectMode_One() {
		Cursor cursor = db.query(DB_name, DB_ary, "Training_Mode!='6'", null, null, null, "Training_Sort ASC", null);

		ArrayList<HashMap<String, Object>> recordset = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			HashMap<String, Object> list = new HashMap<String, Object>();
			list.put("Training_Item", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Item")));
			list.put("Training_Frequency", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Frequency")));
			list.put("Training_Time", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Time")));
			list.put("Training_Level", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Level")));
			list.put("Training_State", cursor.getInt(cursor.getColumnIndexOrThrow("Training_State")));
			list.put("Training_Count", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Count")));
			list.put("Training_Mode", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Mode")));
			list.put("Training_Sort", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Sort")));
			list.put("Training_Change", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Change")));
			recordset.add(list);
		}

		cursor.close();
		return recordset;
	}

	/**
	 * True when at least one row carries this item; InitData uses it to decide whether to insert.
	 */
	public boolean SelectExist(int Item) {
		boolean isExist = false;
		Cursor cursor = db.query(DB_name, DB_ary, "Training_Item='" + Item + "'", null, null, null, null, null);

		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * Inserts defaults only for absent items and never changes existing rows. Each item has a Sort
	 * value, which fixes its place in the sorted lists, and a Mode value, which SelectMode_One
	 * filters on.
	 */
	private void InitData() {
		for (int i = 0; i <5; i++) {
			if (!SelectExist(i)) {
				ContentValues data = new ContentValues();
				data.put("Training_Item", i);
				data.put("Training_Frequency", 7);
				// Items 0 and 1 start with Time 1; every other default row starts with 2.
				if(i==0 || i==1){
					data.put("Training_Time", 1);
				}else{
					data.put("Training_Time", 2);			
				}
				data.put("Training_Level", 1);
				data.put("Training_State", 0);
				data.put("Training_Count", 0);
				// Within this loop only i = 4 takes the first branch, giving Mode 0; items 0 to 3
				// get Mode equal to their number.
				data.put("Training_Mode", 4 <= i ? i - 4 : i);
				data.put("Training_Sort", i);
				data.put("Training_Change", 1);
				db.insert(DB_name, null, data);
			}
		}

		// Items 5 to 8 get Mode 5 and Sort 70 to 73, placing them after item 12 (Sort 5) in sorted
		// results.
		ContentValues data = new ContentValues();
		if (!SelectExist(5)) {
			data.put("Training_Item", 5);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 5);
			data.put("Training_Sort", 70);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(6)) {
			data.put("Training_Item", 6);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 5);
			data.put("Training_Sort", 71);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(7)) {
			data.put("Training_Item", 7);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 5);
			data.put("Training_Sort", 72);
			data.put("Training_Change", 2);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(8)) {
			data.put("Training_Item", 8);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 5);
			data.put("Training_Sort", 73);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(9)) {
			data.put("Training_Item", 9);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			// Items 9 to 11 use Mode 6, the value SelectMode_One leaves out, and Sort 99 to 101,
			// which puts them last.
			data.put("Training_Mode", 6);
			data.put("Training_Sort", 99);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(10)) {
			data.put("Training_Item", 10);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 6);
			data.put("Training_Sort", 100);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(11)) {
			data.put("Training_Item", 11);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 6);
			data.put("Training_Sort", 101);
			data.put("Training_Change", 0);
			db.insert(DB_name, null, data);
		}

		data = new ContentValues();
		if (!SelectExist(12)) {
			data.put("Training_Item", 12);
			data.put("Training_Frequency", 7);
			data.put("Training_Time", 2);
			data.put("Training_Level", 1);
			data.put("Training_State", 0);
			data.put("Training_Count", 0);
			data.put("Training_Mode", 3);
			// Sort 5 places item 12 directly after items 0 to 4 in SelectAll and SelectMode_One.
			data.put("Training_Sort", 5);
			data.put("Training_Change", 3);
			db.insert(DB_name, null, data);
		}
	}

	/**
	 * Zeroes State and Count for items 0 to 4. Because Select loads each row first, the other
	 * columns are written back unchanged.
	 */
	public void resetData() {
		for (int i = 0; i < 5; i++) {
			Select(i);
			Training_State = 0;
			Training_Count = 0;
			Save();
		}
	}

	public void setDualCo(Config dc){
	}

	/**
	 * 重建訓練表
	 */
	public void setBuildFix(Context context){
		// Releases the current handles before opening fresh ones, so the drop below runs on a
		// newly opened connection.
		close();
		dbHelper = new DataBaseClass(context);
		db = dbHelper.getReadableDatabase();
		Database = db;

		// The table is dropped with all its rows. InitData is not called here, so default rows are
		// added again by InitData the next time a PrescriptionDB is constructed.
		db.execSQL("DROP TABLE IF EXISTS PRESCRIPTION");
		dbHelper.CREATE_PRESCRIPTION();
		// Leaves this instance closed; construct a new one to use the rebuilt table.
		close();
	}

}
