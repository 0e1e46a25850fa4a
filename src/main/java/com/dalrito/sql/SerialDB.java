/*
 * Holds one serial row per account and current API type, and the public fields serve as the record
 * that is written and read. Callers set account, member_index and is_test_website, then call
 * InsertData. SelectUserIDExist looks up the account and, when it finds a row, loads serialID so
 * that Update targets that row. getSerialID reloads the fields and returns the stored
 * member_index, or 1 when there is no row.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.api.ApiConstant;

public class SerialDB extends DataBaseClass {
	private final String DB_name = "Serial";
	private final String DB_ary[] = { "serialID", "account", "member_index",
			"is_test_website" };
	private DataBaseClass dbHelper;
	private SQLiteDatabase Database;

	public int serialID = 0;
	public String account;
	public int member_index;
	public int is_test_website;

	public SerialDB(Context context) {
		super(context);
		dbHelper = new DataBaseClass(context);
		Database = dbHelper.getReadableDatabase();
	}

	public void close() {// 調用此方法時要記得close資料庫
		Database.close();
		dbHelper.close();
	}

	/* Insert or update the serial row */
	public void InsertData() {
		if (SelectUserIDExist(account) == false) {
			ContentValues args = new ContentValues();

			args.put("account", account);
			args.put("member_index", member_index);
			args.put("is_test_website", is_test_website);

			Database.insert(DB_name, null, args);
		} else {
			Update();
		}
	}
	
	/* Data Exist*/
	public boolean SelectUserIDExist(String account) {

		boolean isExist = false;

		// The API type from ApiConstant is joined into the WHERE text, so rows stored under
		// another type are not found. The limit "1" keeps only the first match.
		Cursor cursor = Database.query(DB_name, DB_ary, "account=?"
				+ " AND " + "is_test_website = " + ApiConstant.getNowAPIType(),
				new String[]{String.valueOf(account)}, null, null, null,  "1");

		if (cursor.moveToFirst()) {
			serialID = cursor.getInt(cursor.getColumnIndexOrThrow("serialID"));
			// When a row is found, the caller's is_test_website is overwritten with the stored
			// value, and the Update that follows writes that value back.
			is_test_website = cursor.getInt(cursor.getColumnIndexOrThrow("is_test_website"));
			isExist = true;
		}

		cursor.close();
		return isExist;
	}
	
	/* Updata all column data */
	public void Update() {
		ContentValues args = new ContentValues();

		args.put("serialID", serialID);
		args.put("account", account);
		args.put("member_index", member_index);
		args.put("is_test_website", is_test_website);

		// serialID is whatever SelectUserIDExist or getSerialID last loaded. At its initial 0 the
		// update matches only a row whose serialID is 0.
		Database.update(DB_name, args, "serialID = " + serialID, null);
		args.clear();
	}
	
	/* Select DB Data */
	public int getSerialID(String account){
		Cursor cursor = Database.query(DB_name, DB_ary, "account=?"
				+ " AND " + "is_test_website = " + ApiConstant.getNowAPIType(),
				new String[]{String.valueOf(account)}, null, null, null,  "1");
		int next_serial_number;
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			serialID = cursor.getInt(cursor.getColumnIndexOrThrow("serialID"));
			this.account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
			member_index = cursor.getInt(cursor.getColumnIndexOrThrow("member_index"));
			is_test_website = cursor.getInt(cursor.getColumnIndexOrThrow("is_test_website"));
			next_serial_number = member_index;
		}else{
			// With no row for this account and API type, the method returns 1 and leaves the
			// fields unchanged.
			next_serial_number = 1;
		}
		cursor.close();
		
		return next_serial_number;
	}

	public void setBuild() {
		try {
			// Dropping the table discards every stored serial before CREATE_SERIAL_NUMBER runs,
			// and a NullPointerException at either step is only logged.
			Database.execSQL("DROP TABLE IF EXISTS " + DB_name);
			dbHelper.CREATE_SERIAL_NUMBER();
		} catch (NullPointerException e) {
			Log.e(DB_name, e.toString());
		}
	}

}
