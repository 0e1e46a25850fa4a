/*
 * Keeps app-wide settings, such as the login, community, purchase flag and last refresh dates, as
 * SYSTEM rows keyed by VerID and mirrored in public fields. The constructor loads the row with the
 * highest VerID through Select, then runs Update, which resets training state in
 * Variable.PrescriptionDB when the week or day has changed and then saves. Save writes the fields
 * to the row for the current DBVersion and inserts that row when it is missing. Rows from older
 * versions stay in the table, while Select always reads the newest.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;

public class SystemDB extends DataBaseClass {
    private final String DB_name = "SYSTEM";
    private final String DB_ary[] = {"VerID", "lastMAC", "lastUpdate_Week", "account", "password", "community_name",
                                     "community_id", "lastUpdate_Day", "set_timestamps", "is_buy"};
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;
    /**
     * Starts at DBVersion, so with an empty table the first Save takes the update path, changes no
     * row and inserts one.
     */
    public int VerID = DBVersion;
    public String lastMAC;
    public int lastUpdate_Week;
    public String lastUpdate_Day;
    public String account;
    public String password;
    public String community_name;
    public String community_id;
    public long set_timestamps;
    public int is_buy;

    public SystemDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        Database = db;
        Select();
        Update();
    }

    public void close() {// 調用此方法時要記得close資料庫
        db.close();
        dbHelper.close();
        Database = null;
    }

    public void Save() {
        ContentValues args = new ContentValues();

        args.put("VerID", VerID);
        args.put("lastMAC", lastMAC);
        args.put("lastUpdate_Week", lastUpdate_Week);
        args.put("lastUpdate_Day", lastUpdate_Day);
        args.put("account", account);
        args.put("password", password);
        args.put("community_name", community_name);
        args.put("community_id", community_id);
        args.put("set_timestamps", set_timestamps);
        args.put("is_buy", is_buy);

        int rows = 0;
        // Example: with DBVersion 4 and a loaded row of VerID 3, the update is skipped and rows
        // stays 0. A new row with VerID 4 and the loaded values is then inserted, and later
        // Selects read that row.
        if (VerID == DBVersion) {
            rows = Database.update(DB_name, args, "VerID='" + DBVersion + "'", null);
        }
        if (rows == 0) {
            VerID = DBVersion;
            args.put("VerID", DBVersion);
            Database.insert(DB_name, null, args);
        }
        args.clear();
    }

    public void setLogout() {
        // Only the three login strings are blanked before saving; community_id and the other
        // fields keep their values.
        account = "";
        password = "";
        community_name = "";
        Save();
    }

    /**
     * Find the largest VerID
     */
    public void Select() {
        Cursor cursor = Database.query(DB_name, DB_ary, null, null, null, null, "VerID desc");
        if (cursor.moveToFirst()) {
            VerID = cursor.getInt(cursor.getColumnIndexOrThrow("VerID"));
            lastMAC = cursor.getString(cursor.getColumnIndexOrThrow("lastMAC"));
            lastUpdate_Week = cursor.getInt(cursor.getColumnIndexOrThrow("lastUpdate_Week"));
            lastUpdate_Day = cursor.getString(cursor.getColumnIndexOrThrow("lastUpdate_Day"));
            account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
            password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            community_name = cursor.getString(cursor.getColumnIndexOrThrow("community_name"));
            community_id = cursor.getString(cursor.getColumnIndexOrThrow("community_id"));
            set_timestamps = cursor.getLong(cursor.getColumnIndexOrThrow("set_timestamps"));
            is_buy = cursor.getInt(cursor.getColumnIndexOrThrow("is_buy"));
            if (Variable.DEBUG_MODE) Log.d("Asiz", "datakakkou = " + account + " , senri = " + community_id);
        }
        cursor.close();
    }

    /* insert a row for the current version */
    public void UpdateSQLVersion() {
        // Unlike Save, this inserts without checking for an existing row of this version. It
        // stamps the current week and date and stores is_buy as "1".
        VerID = DBVersion;

        ContentValues args = new ContentValues();

        args.put("VerID", VerID);
        args.put("lastMAC", lastMAC);
        args.put("lastUpdate_Week", Variable.GetWeekOfYear());
        args.put("lastUpdate_Day", Variable.GatDate());
        args.put("account", account);
        args.put("password", password);
        args.put("community_name", community_name);
        args.put("community_id", community_id);
        args.put("set_timestamps", set_timestamps);
        args.put("is_buy", "1");
        Database.insert(DB_name, null, args);
    }


    public void Update() {
        int nowWeek = Variable.GetWeekOfYear();
        String nowDate = Variable.GatDate();

        // The weekly check comes first, so a new week skips the daily branch. The weekly branch
        // leaves lastUpdate_Day unchanged, so a later call in the same week still runs the daily
        // branch once.
        if (lastUpdate_Week != nowWeek) {
            if (Variable.DEBUG_MODE) Log.d("Asiz", "刷每周:" + "lastUpdate_Week = " + lastUpdate_Week + " , nowWeek = " + nowWeek);
            // This runs from the constructor, so Variable.PrescriptionDB must already exist.
            // Indexes 0 to 3 are each selected, changed and saved in turn.
            for (int index = 0; index < 4; index++) {
                Variable.PrescriptionDB.Select(index);
                Variable.PrescriptionDB.Training_Count = 0;
                Variable.PrescriptionDB.Training_State = 0;
                Variable.PrescriptionDB.Save();
            }

            lastUpdate_Week = nowWeek;
            Save();

        } else if (!(nowDate.equals(lastUpdate_Day))) {
            if (Variable.DEBUG_MODE) Log.d("Asiz", "刷每日: lastUpdate_Day = " + lastUpdate_Day + " , nowDate = " + nowDate );
            for (int index = 0; index < 4; index++) {
                Variable.PrescriptionDB.Select(index);
                // A prescription's state is reset only while its count is below its frequency. For
                // example, a count of 2 with a frequency of 3 resets the state, while 3 of 3 keeps
                // it.
                if (Variable.PrescriptionDB.Training_Count < Variable.PrescriptionDB.Training_Frequency) {
                    Variable.PrescriptionDB.Training_State = 0;
                    Variable.PrescriptionDB.Save();
                }
            }

            lastUpdate_Day = nowDate;
            Save();
        }
    }

    public String getDecryptCommunityName() {
        String name = "";
        // A null stored name returns "" without calling decryptData.
        if (community_name != null)
            name = ApiEncrypt.decryptData(community_name);
        return name;
    }

}
