/*
 * Keeps billing purchase records in the SODABilling table, matched in practice by signature and
 * account. InsertData uses checkIsSame to look for an existing row, then either rewrites it
 * through updateData or inserts a new one; both paths build their values with toContentValues. The
 * lookups return the first matching row as SODABillingData via getData: by account among unexpired
 * records, by pending upload flag, or by signature. setBuild creates the table if it is absent,
 * and the other methods assume it exists.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.SODABillingData;

public class SODABillingDB extends DataBaseClass {
	private final String DB_name = "SODABilling";
	private final String DB_ary[] = { "account", "productId", "purchaseTime",
			"purchaseToken", "signature", "startTimeMillis",
			"expiryTimeMillis", "orderId", "paykind",
			"contract_time", "IsUpload"};
	private DataBaseClass dbHelper;
	private SQLiteDatabase Database;

	private String account = "account";
	private String productId = "productId";
	private String purchaseTime = "purchaseTime";
	private String purchaseToken = "purchaseToken";
	private String signature = "signature";
	private String startTimeMillis = "startTimeMillis";
	private String expiryTimeMillis = "expiryTimeMillis";
	private String orderId = "orderId";
	private String paykind = "paykind";
	private String contract_time = "contract_time";
	private String IsUpload = "IsUpload";

	public SODABillingDB(Context context) {
		super(context);
		dbHelper = new DataBaseClass(context);
		Database = dbHelper.getReadableDatabase();
	}

	public void close() {// 調用此方法時要記得close資料庫
		Database.close();
		dbHelper.close();
	}

	/* Insert or update billing data; true only when a new row was inserted */
	public boolean InsertData(SODABillingData data) {
		boolean b = false;
		// For an existing row the result of updateData is inverted, so a successful rewrite makes
		// InsertData return false.
		if (checkIsSame(data)) {
			if (updateData(data)) {
				b = false;
			} else {
				b = true;
			}
		} else {
			ContentValues args = toContentValues(data);
			// insert returns the new row id, or -1 when SQLite rejects the row, for example a
			// repeated (account, orderId) key under the table setBuild defines.
			long re = Database.insert(DB_name, null, args);
			args.clear();
			if (re == -1) {
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

	public boolean checkIsSame(SODABillingData data) {
		boolean b = false;
		// String.valueOf turns a null signature or account into the text "null", so that text is
		// bound instead of a null argument.
		Cursor cursor = Database.query(DB_name, null,
						signature + " = ? AND " + account + " = ?",
						new String[]{String.valueOf(data.getSignature()), String.valueOf(data.getAccount())},
						null, null, null, null);
		b = cursor.moveToFirst();
		cursor.close();

		return b;
	}

	public boolean updateData(SODABillingData data) {
		ContentValues args = toContentValues(data);

		// update returns the number of rows it changed, so a count of 0 also makes this return
		// true.
		long b = Database.update(DB_name, args, signature + " = ? AND " + account + " = ?",
				new String[]{String.valueOf(data.getSignature()), String.valueOf(data.getAccount())});
		args.clear();
		return b != -1;
	}

	public SODABillingData getLastItem(String id) {
		SODABillingData data = null;

		// Only records whose expiryTimeMillis is at or after the current clock qualify, and DESC
		// ordering puts the latest expiry first. For example, with expiries of 1000 and 5000 and
		// now at 900, the 5000 row is returned.
		long timeMillis = System.currentTimeMillis();
		Cursor cursor = Database.query(DB_name, null, account + " = ? AND " + expiryTimeMillis + " >= ? ",
						new String[]{id, "" + timeMillis}, null, null, expiryTimeMillis + " DESC", null);

		// An account with no unexpired record gives a count of 0, and then null is returned.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = getData(cursor);
		}
		cursor.close();

		return data;
	}

	public SODABillingData getUnUpload() {
		SODABillingData data = null;

		// Rows with IsUpload 0 are the pending ones. There is no ORDER BY, so SQLite decides which
		// pending row comes first.
		Cursor cursor = Database.query(DB_name, null, IsUpload + " = ? ",
						new String[]{"0"}, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = getData(cursor);
		}
		cursor.close();
		return data;
	}

	public SODABillingData getSignatureData(String value) {
		SODABillingData data = null;
		Cursor cursor = Database.query(DB_name, null, signature + " = ? ",
				new String[]{value}, null, null, null, null);
		if (cursor.moveToFirst()) {
			data = getData(cursor);
		}
		cursor.close();
		return data;
	}

	/* Select Data Data */
	private SODABillingData getData(Cursor cursor) {
		// Reads all eleven columns by name, so any cursor passed in must include each of them.
		SODABillingData data = new SODABillingData();

		data.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(this.account)));
		data.setProductId(cursor.getString(cursor.getColumnIndexOrThrow(this.productId)));
		data.setPurchaseTime(cursor.getLong(cursor.getColumnIndexOrThrow(this.purchaseTime)));
		data.setPurchaseToken(cursor.getString(cursor.getColumnIndexOrThrow(this.purchaseToken)));
		data.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(this.signature)));
		data.setStartTimeMillis(cursor.getLong(cursor.getColumnIndexOrThrow(this.startTimeMillis)));
		data.setExpiryTimeMillis(cursor.getLong(cursor.getColumnIndexOrThrow(this.expiryTimeMillis)));
		data.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(this.orderId)));
		data.setPaykind(cursor.getString(cursor.getColumnIndexOrThrow(this.paykind)));
		data.setContract_time(cursor.getString(cursor.getColumnIndexOrThrow(this.contract_time)));
		data.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow(this.IsUpload)));

		return data;
	}

	/**
	 * Every column, including IsUpload and the key columns, goes into the values, so updateData
	 * overwrites the whole matched row with the object's fields.
	 */
	public ContentValues toContentValues(SODABillingData data) {
		ContentValues values = new ContentValues();
		values.put(account, data.getAccount());
		values.put(productId, data.getProductId());
		values.put(purchaseTime, data.getPurchaseTime());
		values.put(purchaseToken, data.getPurchaseToken());
		values.put(signature, data.getSignature());
		values.put(startTimeMillis, data.getStartTimeMillis());
		values.put(expiryTimeMillis, data.getExpiryTimeMillis());
		values.put(orderId, data.getOrderId());
		values.put(paykind, data.getPaykind());
		values.put(contract_time, data.getContract_time());
		values.put(IsUpload, data.getIsUpload());
		return values;
	}

	public void setBuild() {
		// The table key is (account, orderId), while checkIsSame and updateData match on signature
		// and account, so an update touches every row that shares that pair.
		Database.execSQL("CREATE TABLE IF NOT EXISTS " + DB_name + "(" +
				" " + account + " TEXT," +
				" " + productId + " TEXT," +
				" " + purchaseTime + " TEXT," +
				" " + purchaseToken + " TEXT," +
				" " + signature + " TEXT," +
				" " + startTimeMillis + " LONG," +
				" " + expiryTimeMillis + " LONG," +
				" " + orderId + " TEXT," +
				" " + paykind + " TEXT," +
				" " + contract_time + " TEXT," +
				" " + IsUpload + " INT," +
				" PRIMARY KEY (" + account + " , " + orderId + ")" +
				");");

	}

}
