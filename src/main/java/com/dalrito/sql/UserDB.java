/*
 * Keeps member records in a SQLite table named USER and mirrors one record at a time in the public
 * fields, which act as the current row. The lookup methods copy a matching row into those fields,
 * and InsertData and Save write the fields back, matched by User_ID. The list methods return rows
 * as maps, and batch sync from MemberData goes through insertMultipleData, which inserts or
 * updates by Member_Code in one transaction. The constructor opens the database and loads the
 * first non-guest row at once, so the fields are never left unset after construction. Several
 * getters return stored text decrypted through ApiEncrypt or Base64-encoded.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Base64;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends DataBaseClass but also creates a second DataBaseClass as dbHelper, and every query here
 * runs on dbHelper's database. cleanTable calls the inherited CREATE_USER on this instance, while
 * setReBuildUser calls it on dbHelper.
 */
public class UserDB extends DataBaseClass {

    /////////////////////////////////////////////////////////////
    // Data Definition
    /////////////////////////////////////////////////////////////
    public String User_ID;
    /**
     * User_Name may hold encrypted text; getUserName decrypts it, and the literal "guest" marks
     * the placeholder row that most queries skip.
     */
    public String User_Name;
    public String User_Gender;
    public String User_Barcode;
    public String User_Birth;
    public String User_Birth_Month;
    public String User_Birth_Day;
    public String User_Account;
    public String User_Password;
    /**
     * Upload flags are stored as the text "true" or "false". A row with any flag equal to 'false'
     * is returned by SelectUPdateUser, and ClearModifyFlag sets all three back to "true".
     */
    public String Upd_Upload;
    public String Ins_Upload;
    public String Del_Upload;
    /**
     * Holds four dash-joined pairs separated by semicolons; every default written in this class is
     * the all-zero form "0-0;0-0;0-0;0-0".
     */
    public String Average_Score;

    /**
     * Private, unlike the other columns: it is read and written only through setUser_Community,
     * getUserCommunity (raw text) and getUser_Community (decrypted text).
     */
    private String User_Community;
    public int User_Score;
    public String Member_Code;
    /**
     * Starts as "1", and getArea_Member_Id also turns a null or the text "null" into "1" before
     * encoding, so callers never get an encoded null.
     */
    public String Area_Member_Id = "1";
    /**
     * 1 marks an active row and 0 a removed one. DeleteUser writes 0, SelectAllUser returns only
     * rows equal to 1, and setSQLUpdateVal2 sets every row back to 1.
     */
    public int Is_Able = 1;

    public String Sync_Date;
    /**
     * Stored and reloaded like the other columns; setMember_status does not write this field but
     * parses its argument into haveSubject and IsFinish.
     */
    public String member_status;

    /**
     * HEIGHT and WEIGHT are kept as text here, yet SelectAllUser and SelectUPdateUser read them
     * with getInt, so their maps hold numbers, and SQLite gives 0 for text that is not numeric.
     */
    public String HEIGHT = "0";
    public String WEIGHT = "0";
    public int Fraction = 0;

    /**
     * The table name used by the query, insert and update calls; the DROP TABLE and ALTER TABLE
     * statements spell USER out literally, so a rename has to change both.
     */
    private final String DB_name = "USER";
    /**
     * Projection passed to most queries. Columns are read by name through getColumnIndexOrThrow,
     * so order does not matter, but a column missing here makes every such read throw
     * IllegalArgumentException. A new column also needs a setFix method for tables created before
     * it existed.
     */
    private final String[] DB_ary = {"User_ID",
            "User_Name", "User_Gender", "User_Community", "User_Barcode",
            "User_Score", "User_Birth", "User_Birth_Month", "User_Birth_Day",
            "User_Account", "User_Password", "Ins_Upload", "Upd_Upload", "Del_Upload", "Average_Score",
            "Member_Code", "Sync_Date", "member_status", "HEIGHT", "WEIGHT", "Fraction", "Area_Member_Id"
            , "Is_Able"};

    private DataBaseClass dbHelper;
    /**
     * Single handle used for every read and write in this class; it is replaced in setBuildFix and
     * released in close.
     */
    private SQLiteDatabase Database;
    private boolean haveSubject = false;//根據note判斷是否有訓練app 權限
    /**
     * Like haveSubject, set only by setMember_status and only ever to true, so once a note sets
     * it, it stays true for the life of the instance.
     */
    private boolean IsFinish = false;

    /////////////////////////////////////////////////////////////
    // Constructor / Destructor
    /////////////////////////////////////////////////////////////
    public UserDB(Context context){
        // The superclass is built from the same context, but queries go through the separate
        // helper created next.
        super(context);
        dbHelper = new DataBaseClass(context);
        // All later inserts, updates, drops and ALTER statements also go through this handle.
        Database = dbHelper.getReadableDatabase();
        if(Variable.DEBUG_MODE) Log.d("userdb", "new UserDB");
        // Loads the first non-guest row, or the guest defaults, so every field has a value as soon
        // as the constructor returns.
        Select();
    }
    @Override
    public void close()
    {
        // The database is closed before its helper. After this the instance has no open handle, so
        // further queries need one opened again, as setBuildFix does.
        Database.close();
        dbHelper.close();
    }
    /**
     * Resets only the in-memory fields; nothing is written. The defaults differ from Select's
     * guest branch: User_Name and Member_Code become empty, HEIGHT and WEIGHT "0" rather than
     * "150" and "50", and User_Gender is left as it was.
     */
    public void setClear()
    {
        User_Name = "";
        User_Community = "";
        User_Barcode = "";
        User_Score = 0;

        User_ID = "0";
        Member_Code = "";
        Area_Member_Id = "1";
        Is_Able = 1;

        User_Birth = "2000";
        User_Birth_Month = "01";
        User_Birth_Day = "01";
        User_Account = "null";
        User_Password = "null";
        Upd_Upload = "true";
        Ins_Upload = "true";
        Del_Upload = "true";
        Average_Score = "0-0;0-0;0-0;0-0";
        Sync_Date = "2018-01-01 09:00:00";
        member_status = "";
        HEIGHT = "0";
        WEIGHT = "0";
        Fraction = 0;
    }
    public void Select()
    {
        if(Variable.DEBUG_MODE) Log.d("userdb", "Select");
        // Limit "1" with no order, so which non-guest row comes back is up to SQLite's row order.
        // The guest filter is a literal in the SQL, so a member whose stored name is exactly guest
        // is never loaded here.
        Cursor cursor = Database.query(DB_name, DB_ary, "User_Name != 'guest'",
                null, null, null, "1");
        // A hit copies every column into the fields; a miss falls through to the placeholder guest
        // values below.
        if(cursor.moveToFirst())
        {
            User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
            User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
            User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
            User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
            User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
            User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
            User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
            Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
            Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
            Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
            Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
            Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
            Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
            Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
            Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
            member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

            HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
            WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
            Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));
        }
        else
        {
            // Guest defaults used when the table has no non-guest row. Member_Code becomes
            // "no_data" rather than empty, which lets callers tell this case from a reset by
            // setClear.
            User_Name = "guest";
            User_Community = "";
            User_Barcode = "null";
            User_Score = 0;

            User_ID = "0";
            Member_Code = "no_data";
            Area_Member_Id = "1";
            Is_Able = 1;

            User_Birth = "2000";
            User_Birth_Month = "01";
            User_Birth_Day = "01";
            User_Account = "null";
            User_Password = "null";
            Upd_Upload = "true";
            Ins_Upload = "true";
            Del_Upload = "true";
            Average_Score = "0-0;0-0;0-0;0-0";
            Sync_Date = "2018-01-01 09:00:00";
            member_status = "";
            HEIGHT = "150";
            WEIGHT = "50";
            Fraction = 0;
        }
        // Closed after the fields are copied, since the cursor values are read directly from it.
        cursor.close();
    }

    /**
     * Builds one map per active, non-guest row, keyed by column name, in the order SQLite returns
     * them.
     */
    public ArrayList<HashMap<String, Object>> SelectAllUser()
    {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        // Only Is_Able = 1 rows are fetched; rows whose Is_Able is NULL, as added by setFixIs_Able
        // on an older table, are left out too. The empty order string applies no ordering.
        Cursor cursor = Database.query(DB_name, DB_ary, "Is_Able = 1",
                null, null, null, "", null);
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            // The guest row is dropped in Java rather than in the SQL. A row whose User_Name is
            // NULL makes contentEquals throw NullPointerException.
            String UserName = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));

            // skip default guest
            if (UserName.contentEquals("guest")) {
                continue;
            }

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("User_ID", cursor.getString(cursor.getColumnIndexOrThrow("User_ID")));
            data.put("User_Name", cursor.getString(cursor.getColumnIndexOrThrow("User_Name")));
            data.put("User_Gender", cursor.getString(cursor.getColumnIndexOrThrow("User_Gender")));
            data.put("User_Community", cursor.getString(cursor.getColumnIndexOrThrow("User_Community")));

            data.put("User_Barcode", cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode")));

            // User_Score is read as text here, so this map holds a String while Is_Able, HEIGHT,
            // WEIGHT and Fraction below hold Integers.
            data.put("User_Score", cursor.getString(cursor.getColumnIndexOrThrow("User_Score")));
            data.put("User_Birth", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth")));
            data.put("User_Birth_Month", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month")));
            data.put("User_Birth_Day", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day")));
            data.put("User_Account", cursor.getString(cursor.getColumnIndexOrThrow("User_Account")));
            data.put("User_Password", cursor.getString(cursor.getColumnIndexOrThrow("User_Password")));
            data.put("Ins_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload")));
            data.put("Upd_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload")));
            data.put("Del_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload")));
            data.put("Average_Score", cursor.getString(cursor.getColumnIndexOrThrow("Average_Score")));

            data.put("Member_Code", cursor.getString(cursor.getColumnIndexOrThrow("Member_Code")));
            data.put("Area_Member_Id", cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id")));
            data.put("Is_Able", cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able")));
            data.put("Sync_Date", cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date")));
            data.put("member_status", cursor.getString(cursor.getColumnIndexOrThrow("member_status")));

            data.put("HEIGHT", cursor.getInt(cursor.getColumnIndexOrThrow("HEIGHT")));
            data.put("WEIGHT", cursor.getInt(cursor.getColumnIndexOrThrow("WEIGHT")));
            data.put("Fraction", cursor.getInt(cursor.getColumnIndexOrThrow("Fraction")));

            arrayList.add(data);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Returns every User_ID in table order, including the guest row and rows with Is_Able = 0.
     */
    public ArrayList<String> GetAllUserID()
    {
        Cursor cursor = Database.query(DB_name, DB_ary, null,
                null, null, null, null, null);
        ArrayList<String> item = new ArrayList<String>();
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            item.add(cursor.getString(cursor.getColumnIndexOrThrow("User_ID")));
        }
        cursor.close();
        return item;
    }
    /**
     * dataCase is pasted into the SQL as a column name and only item is bound, so dataCase must be
     * one of the USER column names. Returns true and fills the fields when a row matches; on a
     * miss the fields keep their earlier values.
     */
    public boolean SelectFromData(String dataCase, String item)
    {
        Cursor cursor = Database.query(DB_name, DB_ary, dataCase + "=?",
                new String[]{String.valueOf(item)}, null, null, null, "1");
        boolean ret = false;
        if(cursor.moveToFirst())
        {
            do
            {
                ret = true;
                User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
                User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
                User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
                User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
                User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
                User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
                User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
                User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
                User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
                User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
                User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
                Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
                Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
                Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
                Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
                Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
                Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
                Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
                Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
                member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

                HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
                WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
                Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            }while(cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Loads the non-guest row of the current community, Variable.NowSystem.community_name, with
     * the highest User_ID under SQLite's ordering of that column; with no match the fields are
     * left as they were.
     */
    public void SelectLastUser(){

        Cursor cursor = Database.query(DB_name, DB_ary, "User_Community =? AND User_Name != 'guest'",
                new String[]{String.valueOf(Variable.NowSystem.community_name)}, null, null, "User_ID DESC", "1");
        if(cursor.moveToFirst())
        {
            do
            {
                User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
                User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
                User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
                User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
                User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
                User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
                User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
                User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
                User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
                User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
                User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
                Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
                Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
                Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
                Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
                Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
                Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
                Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
                Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
                member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

                HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
                WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
                Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            }while(cursor.moveToNext());
        }

        cursor.close();
    }

    //社區
    public void SelectCommunityUser_GoCourse(String member){

        // No limit is set, but only the first row is copied; if no row has this Member_Code the
        // fields keep their earlier values.
        Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code =?",
                new String[]{String.valueOf(member)}, null, null, null, null);
        if(cursor.moveToFirst())
        {
            User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
            User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
            User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
            User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
            User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
            User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
            User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
            Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
            Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
            Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
            Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
            Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
            Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
            Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
            Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
            member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

            HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
            WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
            Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));
        }

        cursor.close();
    }

    /**
     * The argument is matched against User_Account, not User_Community, and the highest User_ID
     * among non-guest matches wins.
     */
    public void SelectPersonalUser(String community){

        Cursor cursor = Database.query(DB_name, DB_ary, "User_Account =? AND User_Name != 'guest'",
                new String[]{String.valueOf(community)}, null, null, "User_ID DESC", "1");
        if(cursor.moveToFirst())
        {
            do
            {
                User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
                User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
                User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
                User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
                User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
                User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
                User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
                User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
                User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
                User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
                User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
                Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
                Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
                Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
                Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
                Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
                Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
                Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
                Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
                member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

                HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
                WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
                Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            }while(cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Inserts the fields as a new row when User_ID is not yet stored, otherwise hands off to Save,
     * so calling it twice with the same User_ID updates instead of adding a second row.
     */
    public void InsertData()
    {
        if(Variable.DEBUG_MODE) Log.d("userdb", "InsertData");

        if(Variable.DEBUG_MODE)
        {
            Log.d("UserDB", "============ Insert user Data ============");
            Log.d("UserDB", "User_ID = " + User_ID);
            Log.d("UserDB", "User_Name = " + User_Name);
            Log.d("UserDB", "User_Gender = " + User_Gender);
            Log.d("UserDB", "User_Community = " + User_Community);
            Log.d("UserDB", "User_Barcode = " + User_Barcode);
            Log.d("UserDB", "User_Score = " + User_Score);
            Log.d("UserDB", "User_Birth = " + User_Birth);
            Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
            Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
            Log.d("UserDB", "User_Account = " + User_Account);
            Log.d("UserDB", "User_Password = ***");
            Log.d("UserDB", "Average_Score = " + Average_Score);
            Log.d("UserDB", "Member_Code = " + Member_Code);
            Log.d("UserDB", "Sync_Date = " + Sync_Date);
            Log.d("UserDB", "Fraction = " + Fraction);
            Log.d("UserDBTrace", "===================================");
        }

        // The check uses the current User_ID field, so it must be set before this call; a row with
        // a different User_ID but the same Member_Code still counts as new.
        if(SelectUserIDExist(User_ID) == false)
        {
            ContentValues values = new ContentValues();
            values.put("User_ID", User_ID);
            values.put("User_Name", User_Name);
            values.put("User_Gender", User_Gender);
            values.put("User_Community", User_Community);
            values.put("User_Barcode", User_Barcode);
            values.put("User_Score", User_Score);
            values.put("User_Birth", User_Birth);
            values.put("User_Birth_Month", User_Birth_Month);
            values.put("User_Birth_Day", User_Birth_Day);
            values.put("User_Account", User_Account);
            values.put("User_Password", User_Password);
            values.put("Ins_Upload", Ins_Upload);
            values.put("Upd_Upload", Upd_Upload);
            values.put("Del_Upload", Del_Upload);
            values.put("Average_Score", Average_Score);
            values.put("Member_Code", Member_Code);
            values.put("Area_Member_Id", Area_Member_Id);
            values.put("Is_Able", Is_Able);
            values.put("Sync_Date", Sync_Date);
            values.put("member_status", member_status);

            values.put("HEIGHT", HEIGHT);
            values.put("WEIGHT", WEIGHT);
            values.put("Fraction", Fraction);
            // Every column in DB_ary is written, including the three upload flags as they stand in
            // the fields.
            Database.insert(DB_name, null, values);
        }
        else
        {
            if(Variable.DEBUG_MODE) Log.d("UserDB", "====User_ID is exist");
            // The update path logs a different set of fields but writes the same columns.
            Save();
        }

    }

    /**
     * communityID is not used. GetUserNumber already adds one to the last stored User_ID, and one
     * more is added here: with a last row of "5", GetUserNumber gives 6 and this returns "7"; on
     * an empty table it returns "2".
     */
    public String GetUserID(String communityID)
    {
        int userNum = GetUserNumber();

        if (Variable.DEBUG_MODE) {
            Log.d("userdb", "dev0926 usercount="+userNum);
        }

        String id = String.format("%d", userNum+1);
        return id;
    }

    /**
     * True when at least one row has this User_ID; the limit of 1 stops the scan at the first hit.
     */
    public boolean SelectUserIDExist(String userID)
    {
        Cursor cursor = Database.query(DB_name, DB_ary, "User_ID=?",
                new String[]{String.valueOf(userID)}, null, null, null, "1");
        boolean retValue = cursor.moveToFirst();
        cursor.close();
        return retValue;
    }

    /**
     * 要用Member_Code
     */
    public void SelectCourseMember(String memberCode) {
        // Matches the code either exactly or with one trailing newline, so "A12" also finds a row
        // stored as "A12\n"; the fields are then loaded from that row, whose Member_Code keeps the
        // newline.
        String memberCodeTemp = memberCode + "\n";
        Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code=? or Member_Code=?",
                new String[]{String.valueOf(memberCode), memberCodeTemp}, null, null, null, "1");

        if(cursor.moveToFirst())
        {
            User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
            User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
            User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
            User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
            User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
            User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
            User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
            Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
            Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
            Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
            Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
            Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
            Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
            Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
            Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
            member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

            HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
            WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
            Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            if (Variable.DEBUG_MODE) {
                Log.d("UserDB", "SelectByMember found Member_Code="+memberCode);
            }
        } else {
            if (Variable.DEBUG_MODE) {
                Log.d("UserDB", "SelectByMember not found Member_Code="+memberCode);
            }
        }

        cursor.close();
    }
    /**
     * Exact match only, unlike SelectCourseMember; with no match the fields keep their earlier
     * values and only a debug log records the miss.
     */
    public void SelectByMember(String memberCode) {
        Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code=?",
                new String[]{String.valueOf(memberCode)}, null, null, null, "1");

        if(cursor.moveToFirst())
        {
            do
            {
                User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
                User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
                User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
                User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
                User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
                User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
                User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
                User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
                User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
                User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
                User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));
                Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
                Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
                Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
                Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));
                Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
                Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
                Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
                Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
                member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

                HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
                WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
                Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            }while(cursor.moveToNext());

            if (Variable.DEBUG_MODE) {
                Log.d("UserDB", "SelectByMember found Member_Code="+memberCode);
            }
        } else {
            if (Variable.DEBUG_MODE) {
                Log.d("UserDB", "SelectByMember not found Member_Code="+memberCode);
            }
        }

        cursor.close();
    }
    /**
     * Counts every row in the community, including the guest row and rows with Is_Able = 0.
     */
    public int GetCommunityNumber(String community)
    {
        Cursor cursor = Database.query(DB_name, DB_ary, "User_Community=?",
                new String[]{String.valueOf(community)}, null, null, null, null);
        int retValue = cursor.getCount();
        cursor.close();
        return retValue;
    }
    /**
     * Reads the User_ID of the last row in SQLite's returned order and adds one. For a last row
     * "5" this gives 6, for an empty table 1; a User_ID that is not a whole number makes parseInt
     * throw NumberFormatException.
     */
    public int GetUserNumber()
    {
        int retValue = 0;
        Cursor cursor = Database.query(DB_name, DB_ary, null,
                null, null, null, "", null);

        if(cursor.getCount() > 0){
            // With no order clause, "last" means last in the order SQLite returns, not the largest
            // User_ID.
            cursor.moveToLast();
            retValue = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("User_ID")));
        }
        retValue++;

        cursor.close();
        return retValue;
    }

    /**
     * Plain row count of the whole table, guest and removed rows included.
     */
    public int GetUserNumber2()
    {
        int retValue = 0;
        Cursor cursor = Database.query(DB_name, DB_ary, null,
                null, null, null, null, null);
        retValue = cursor.getCount();
        cursor.close();
        return retValue;
    }


    /**
     * Overwrites every column of all rows whose User_ID equals the field; if no row has that
     * User_ID nothing is written and no row is added, which is why InsertData checks first.
     */
    public void Save()
    {
        if(Variable.DEBUG_MODE) Log.d("userdb", "Save");

        if(Variable.DEBUG_MODE)
        {
            Log.d("UserDB", "============ Save user Data ============");
            Log.d("UserDB", "User_ID = " + User_ID);
            Log.d("UserDB", "User_Name = " + User_Name);
            Log.d("UserDB", "User_Gender = " + User_Gender);
            Log.d("UserDB", "User_Community = " + User_Community);
            Log.d("UserDB", "User_Barcode = " + User_Barcode);
            Log.d("UserDB", "User_Score = " + User_Score);
            Log.d("UserDB", "User_Birth = " + User_Birth);
            Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
            Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
            Log.d("UserDB", "User_Account = " + User_Account);
            Log.d("UserDB", "User_Password = ***");
            Log.d("UserDB", "Average_Score = " + Average_Score);
            Log.d("UserDB", "Member_Code = " + Member_Code);
            Log.d("UserDB", "Sync_Date = " + Sync_Date);
            Log.d("UserDB", "member_status = " + member_status);
            Log.d("UserDBTrace", "===================================");
        }

        ContentValues values = new ContentValues();
        values.put("User_ID", User_ID);
        values.put("User_Name", User_Name);
        values.put("User_Gender", User_Gender);
        values.put("User_Community", User_Community);
        values.put("User_Barcode", User_Barcode);
        values.put("User_Score", User_Score);
        values.put("User_Birth", User_Birth);
        values.put("User_Birth_Month", User_Birth_Month);
        values.put("User_Birth_Day", User_Birth_Day);
        values.put("User_Account", User_Account);
        values.put("User_Password", User_Password);
        values.put("Ins_Upload", Ins_Upload);
        values.put("Upd_Upload", Upd_Upload);
        values.put("Del_Upload", Del_Upload);
        values.put("Average_Score", Average_Score);
        values.put("Member_Code", Member_Code);
        values.put("Area_Member_Id", Area_Member_Id);
        values.put("Is_Able", Is_Able);
        values.put("Sync_Date", Sync_Date);
        values.put("member_status", member_status);

        values.put("HEIGHT", HEIGHT);
        values.put("WEIGHT", WEIGHT);
        values.put("Fraction", Fraction);

        String whereArgs = "User_ID=?";

        // User_ID is also among the written values, so this call cannot move a row to a new
        // User_ID; the where clause already fixes it to the same value.
        Database.update(DB_name, values, whereArgs, new String[]{String.valueOf(User_ID)});
        values.clear();
    }
    /**
     * Collects the Score column of every row whose Training_Item equals idx, in cursor order; idx
     * is placed in the SQL as a quoted literal rather than a bound argument.
     */
    public ArrayList<Integer> SelectScore(int idx)
    {
        String[] select = {"Score"};
        Cursor cursor = Database.query(DB_name, select, "Training_Item='" + idx + "'",
                null, null, null, null, null);
        ArrayList<Integer> num = new ArrayList<Integer>();
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            num.add(cursor.getInt(cursor.getColumnIndexOrThrow("Score")));
        }
        return num;
    }
    public ArrayList<String> SelectDateSize()
    {
        String[] select = {"Training_Date"};
        // The first argument true makes this a DISTINCT query, so each Training_Date appears once,
        // newest first, and at most 90 are returned.
        Cursor cursor = Database.query(true, DB_name, select, null,
                null, null, null, "Training_Date DESC", "90");
        ArrayList<String> date = new ArrayList<String>();
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            date.add(cursor.getString(cursor.getColumnIndexOrThrow("Training_Date")));
        }
        return date;
    }
    /**
     * Returns one map for a date and item. When active is 0 the raw score is scaled by
     * Training_Time using a factor chosen by idx; any other active value returns the raw score.
     */
    public HashMap<String, Object> SelectDate(String date, int idx, int active)
    {
        Cursor cursor = Database.query(DB_name, DB_ary, "Training_Date=? and Training_Item='" + idx +"'",
                new String[]{String.valueOf(date)}, null, null, null, "1");

        HashMap<String, Object> sel = new HashMap<String, Object>();

        if(cursor.moveToFirst())
        {
            do
            {
                int time = cursor.getInt(cursor.getColumnIndexOrThrow("Training_Time"));
                int score = cursor.getInt(cursor.getColumnIndexOrThrow("Score"));
                if(active == 0)
                {
                    switch (idx)
                    {
                        case 0:
                            // Items 0 and 1 use score times time times 60 over 100: score 80 with
                            // time 3 gives 80 * 180 / 100 = 144.
                            score = (int)((float)score * ((float)time * 60) / 100);
                            break;
                        case 1:
                            score = (int)((float)score * ((float)time * 60) / 100);
                            break;
                        case 2:
                            // Item 2 multiplies by time times 1.35 and item 3 by time times 1.68:
                            // score 80 with time 3 gives 324 and 403 (403.2 truncated by the int
                            // cast). An idx outside 0 to 3 is left unscaled.
                            score = (int)((float)score * ((float)time * 1.35F));
                            break;
                        case 3:
                            score = (int)((float)score * ((float)time * 1.68F));
                            break;
                    }
                }
                sel.put("Training_Level", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Level")));
                sel.put("Training_Time", time);
                sel.put("Training_Number", cursor.getInt(cursor.getColumnIndexOrThrow("Training_Number")));
                sel.put("Correct_Number", cursor.getInt(cursor.getColumnIndexOrThrow("Correct_Number")));
                sel.put("Correct_Time", cursor.getString(cursor.getColumnIndexOrThrow("Correct_Time")));
                sel.put("Score", score);
            }while(cursor.moveToNext());
        }
        else
        {
            // With no row for that date and item, fixed defaults are returned: level 1, time 3 and
            // zeros, so callers always get all six keys.
            sel.put("Training_Level", 1);
            sel.put("Training_Time", 3);
            sel.put("Training_Number", 0);
            sel.put("Correct_Number", 0);
            sel.put("Correct_Time", "");
            sel.put("Score", 0);
        }
        return sel;
    }
    /**
     * Returns a list of four lists, one per item index 0 to 3, each with one map per date in the
     * order given, so datas.get(item).get(dateIndex) is that day's record. active is passed as 1,
     * so scores are unscaled.
     */
    public ArrayList<ArrayList<HashMap<String, Object>>> SelectRecord(ArrayList<String> date)
    {
        ArrayList<ArrayList<HashMap<String, Object>>> datas = new ArrayList<ArrayList<HashMap<String, Object>>>();
        for(int i=0; i<4; i++)
        {
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            for(int j=0; j<date.size(); j++)
            {
                data.add(j, SelectDate(date.get(j), i, 1));
            }
            datas.add(data);
        }
        return datas;
    }
    public boolean UserNameSameCheck(String UserName) {

        // Compares against the stored text exactly, so the argument must be in the same form as
        // the stored User_Name, which getUserName may decrypt.
        Cursor mCursor = Database.query(DB_name, DB_ary, "User_Name = ?", new String[]{String.valueOf(UserName)}, null, null, null);
        if(mCursor.getCount() > 0)
        {
            mCursor.close();
            return true;
        }
        else
        {
            mCursor.close();
            return false;
        }
    }
    /**
     * Drops the whole table, blanks the fields and recreates an empty USER table, so every row,
     * removed ones included, is lost. Always returns true.
     */
    public boolean cleanTable() {

        Database.execSQL("DROP TABLE IF EXISTS USER");
        setClearParam();
        CREATE_USER();

        return true;
    }
    /**
     * Blanks most fields but keeps Area_Member_Id "1", Is_Able 1 and HEIGHT and WEIGHT "0", so
     * those never read as empty after a reset.
     */
    public void setClearParam()
    {
        User_ID = "";
        User_Name = "";
        User_Gender = "";
        User_Community = "";
        User_Barcode = "";
        User_Score = 0;
        User_Birth = "";
        User_Account = "";
        User_Password = "";

        User_Birth_Month = "";
        User_Birth_Day = "";
        Ins_Upload = "";
        Upd_Upload = "";
        Del_Upload = "";
        Average_Score = "";

        Area_Member_Id = "1";
        Is_Able = 1;

        Member_Code  = "";
        Sync_Date  = "";
        member_status  = "";

        HEIGHT  = "0";
        WEIGHT  = "0";
        Fraction = 0;
    }
    /** The ids the server gave the member with this code. */
    public void setServerIds(String memberCode, String userId, String areaMemberId) {
        // Changes User_ID and Area_Member_Id on every row with this Member_Code. The in-memory
        // fields are not touched, so SelectByMember is needed to see the new ids.
        ContentValues values = new ContentValues();
        values.put("User_ID", userId);
        values.put("Area_Member_Id", areaMemberId);
        Database.update(DB_name, values, "Member_Code=?", new String[]{memberCode});
    }

    /**
     * Sets all three upload flags to "true" in the fields and in the row with the current User_ID,
     * which takes that row out of SelectUPdateUser's results.
     */
    public void ClearModifyFlag() {
        Ins_Upload = "true";
        Upd_Upload = "true";
        Del_Upload = "true";
        ContentValues values = new ContentValues();
        values.put("Ins_Upload", Ins_Upload);
        values.put("Upd_Upload", Upd_Upload);
        values.put("Del_Upload", Del_Upload);

        String whereArgs = "User_ID=?";

        Database.update(DB_name, values, whereArgs, new String[]{String.valueOf(User_ID)});
        values.clear();
    }
    public ArrayList<HashMap<String, Object>> SelectUPdateUser() {

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        // A row is pending when any one of the three flags is the text 'false'; guest and removed
        // rows are included when flagged.
        Cursor cursor = Database.query(DB_name, DB_ary, "Ins_Upload='false' or Upd_Upload='false' or Del_Upload= 'false'",
                null, null, null, null, null);

        // The count is read once for the log; the loop below reads getCount on each pass.
        long temp = cursor.getCount();

        if(Variable.DEBUG_MODE)
            Log.d("", "kakkoucursor＝"+temp);
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            HashMap<String, Object> temphash = new HashMap<String, Object>();
            // The maps use the same keys and value types as SelectAllUser: User_Score as text,
            // Is_Able, HEIGHT, WEIGHT and Fraction as integers.
            temphash.put("User_ID", cursor.getString(cursor.getColumnIndexOrThrow("User_ID")));
            temphash.put("User_Name", cursor.getString(cursor.getColumnIndexOrThrow("User_Name")));
            temphash.put("User_Gender", cursor.getString(cursor.getColumnIndexOrThrow("User_Gender")));
            temphash.put("User_Community", cursor.getString(cursor.getColumnIndexOrThrow("User_Community")));

            temphash.put("User_Barcode", cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode")));

            temphash.put("User_Score", cursor.getString(cursor.getColumnIndexOrThrow("User_Score")));
            temphash.put("User_Birth", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth")));
            temphash.put("User_Birth_Month", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month")));
            temphash.put("User_Birth_Day", cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day")));
            temphash.put("User_Account", cursor.getString(cursor.getColumnIndexOrThrow("User_Account")));
            temphash.put("User_Password", cursor.getString(cursor.getColumnIndexOrThrow("User_Password")));
            temphash.put("Ins_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload")));
            temphash.put("Upd_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload")));
            temphash.put("Del_Upload", cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload")));
            temphash.put("Average_Score", cursor.getString(cursor.getColumnIndexOrThrow("Average_Score")));

            temphash.put("Member_Code", cursor.getString(cursor.getColumnIndexOrThrow("Member_Code")));
            temphash.put("Area_Member_Id", cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id")));
            temphash.put("Is_Able", cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able")));
            temphash.put("Sync_Date", cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date")));
            temphash.put("member_status", cursor.getString(cursor.getColumnIndexOrThrow("member_status")));

            temphash.put("HEIGHT", cursor.getInt(cursor.getColumnIndexOrThrow("HEIGHT")));
            temphash.put("WEIGHT", cursor.getInt(cursor.getColumnIndexOrThrow("WEIGHT")));
            temphash.put("Fraction", cursor.getInt(cursor.getColumnIndexOrThrow("Fraction")));

            arrayList.add(temphash);
            if(Variable.DEBUG_MODE) Log.d("", "temphashmap"+temphash);
        }
        if(Variable.DEBUG_MODE) Log.d("", "arrayList size＝"+ arrayList.size());
        return arrayList;
    }

    /**
     * 刪除成員
     */
    public void DeleteUser() {
        // Removal only sets Is_Able to 0 and keeps the row, so GetAllUserID and GetUserNumber2
        // still see it. Every row sharing the current Member_Code is affected, and the Is_Able
        // field is left unchanged.
        ContentValues values = new ContentValues();
        values.put("Is_Able", 0);

        String whereArgs = "Member_Code=?";
        Database.update(DB_name, values, whereArgs, new String[]{String.valueOf(Member_Code)});
    }

    public void setMember_status(String note) {
        // A null or empty note returns early and leaves haveSubject and IsFinish as they were.
        if(note == null ) {
            return;
        }
        else {
            if (note.contentEquals("")) {
                return ;
            } else {
                try {
                    // The note must be a JSON object with a "subject" array. Each element needs
                    // app_name, and matching elements need is_finish, or getString throws.
                    JSONObject jsonRootObject = new JSONObject(note);

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("subject");

                    //Iterate the jsonArray of JSONObjects
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String app_name = jsonObject.getString("app_name");

                        if (app_name.contentEquals("soda")
                                || app_name.contentEquals("me-soda")) {

                            // Set for either of the two accepted app names. With several matching
                            // elements, IsFinish becomes true if any one of them has is_finish
                            // "1".
                            haveSubject = true;
                            // is_finish==1測試完成
                            String is_finish = jsonObject.getString("is_finish");
                            if (is_finish.contentEquals("1")) {
                                IsFinish = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Variable.DEBUG_MODE) {
                        Log.e("Error", e.getMessage().toString());
                    }
                }
            }
        }
    }
    /**
     * Returns the stored member_status text, not anything parsed by setMember_status.
     */
    public String getMember_status() {
        return member_status.toString();
    }
    public boolean getHaveSubject() {
        return haveSubject;
    }
    public boolean IsFinish() {
        return IsFinish;
    }
    public void setLogout() {
        // Wipes and recreates the table first, so the guest row inserted at the end is the only
        // row left.
        cleanTable();
        User_Name = "guest";
        // Uses the same gender text that toContentValues writes when getsex() is not 1.
        User_Gender = "女";
        User_Community = "";
        User_Barcode = "null";

        User_Score = 0;
        User_ID = "0";
        Member_Code = "0";
        Area_Member_Id = "1";
        Is_Able = 1;

        User_Birth = "1940";
        User_Birth_Month = "01";
        User_Birth_Day = "01";
        User_Account = "";
        User_Password = "";
        // The upload flags are empty rather than "false", so SelectUPdateUser does not pick up the
        // guest row.
        Upd_Upload = "";
        Ins_Upload = "";
        Del_Upload = "";
        Average_Score = "0-0;0-0;0-0;0-0";
        Sync_Date = "2018-01-01 09:00:00";
        member_status = "";

        WEIGHT = "60";
        HEIGHT = "150";
        Fraction = 0;
        // The table is empty after cleanTable, so SelectUserIDExist finds no row and this takes
        // the insert branch.
        InsertData();
    }

    /**
     * 重設
     */
    public void setSQLUpdateVal2() {
        // Loads each row into the fields, forces Is_Able to 1 and saves it back by User_ID,
        // re-enabling every row. The fields end up holding the last row's values.
        Cursor cursor = Database.query(DB_name, DB_ary, null,
                null, null, null, null, null);
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            User_ID = cursor.getString(cursor.getColumnIndexOrThrow("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndexOrThrow("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndexOrThrow("User_Gender"));
            User_Community = cursor.getString(cursor.getColumnIndexOrThrow("User_Community"));
            User_Barcode = cursor.getString(cursor.getColumnIndexOrThrow("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndexOrThrow("User_Score"));
            User_Account = cursor.getString(cursor.getColumnIndexOrThrow("User_Account"));
            User_Password = cursor.getString(cursor.getColumnIndexOrThrow("User_Password"));
            User_Birth = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth"));
            User_Birth_Month = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor.getColumnIndexOrThrow("User_Birth_Day"));

            Ins_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Ins_Upload"));
            Upd_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Upd_Upload"));
            Del_Upload = cursor.getString(cursor.getColumnIndexOrThrow("Del_Upload"));
            Average_Score = cursor.getString(cursor.getColumnIndexOrThrow("Average_Score"));

            Member_Code  = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
            Area_Member_Id  = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
            Is_Able  = cursor.getInt(cursor.getColumnIndexOrThrow("Is_Able"));
            Sync_Date  = cursor.getString(cursor.getColumnIndexOrThrow("Sync_Date"));
            member_status  = cursor.getString(cursor.getColumnIndexOrThrow("member_status"));

            HEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("HEIGHT"));
            WEIGHT  = cursor.getString(cursor.getColumnIndexOrThrow("WEIGHT"));
            Fraction  = cursor.getInt(cursor.getColumnIndexOrThrow("Fraction"));

            // Overrides the value just read, so rows removed by DeleteUser or holding NULL after
            // setFixIs_Able both come back as 1.
            Is_Able = 1;
            Save();
        }
    }

    public void setReBuildUser() {
        // Same drop and recreate as cleanTable, but the in-memory fields are left untouched.
        Database.execSQL("DROP TABLE IF EXISTS USER");
        dbHelper.CREATE_USER();
    }

    /**
     * 複數資料評估資料 儲存
     */
    public boolean insertMultipleData(ArrayList<MemberData> memberList) {
        // Returns false without touching the table when the handle is missing or closed, or the
        // list is null or empty.
        if (Database != null && Database.isOpen() &&
                memberList != null && !memberList.isEmpty()) {
            // All inserts and updates commit together at endTransaction. A thrown exception skips
            // setTransactionSuccessful, so nothing from this call is kept.
            Database.beginTransaction();
            boolean isAllSuccess = true;

            try {
                for (MemberData member : memberList) {
                    // 檢查資料是否已存在
                    if (memberExists(member.getmember_code())) {
                        // 資料已存在,執行更新
                        boolean updateResult = updateData(member);
                        if (!updateResult) {
                            isAllSuccess = false;
                        }
                    } else {
                        // 資料不存在,執行插入
                        ContentValues cv = toContentValues(member, false);
                        // insert returns -1 on failure. The loop goes on and the transaction still
                        // commits, so the result can be false even though the other rows were
                        // saved.
                        long result = Database.insert(DB_name, null, cv);
                        if (result == -1) {
                            isAllSuccess = false;
                        }
                        cv.clear();
                    }
                }
                // Reached once every member was processed without an exception, even if some
                // inserts reported -1.
                Database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                isAllSuccess = false;
            } finally {
                Database.endTransaction();
            }
            // True only when no insert reported -1, no update reported failure and no exception
            // occurred.
            return isAllSuccess;
        }
        return false;
    }

    /**
     * 更新單筆資料
     */
    public boolean updateData(MemberData memberData) {
        // Rows are matched by Member_Code, so all rows sharing that code get the same values.
        String whereClause = "Member_Code = ?";
        String[] whereArgs = {memberData.getmember_code()};

        // With isUpdate true the upload flags, Average_Score, Sync_Date, member_status and Is_Able
        // are left out, so those stored columns keep their values.
        ContentValues values = toContentValues(memberData, true);
        long result = Database.update(DB_name, values, whereClause, whereArgs);

        values.clear();
        return result != -1;
    }

    /**
     * Maps a MemberData onto USER columns. isUpdate decides whether the columns that only a new
     * row needs are included.
     */
    public ContentValues toContentValues(MemberData mem, boolean isUpdate) {
        ContentValues cv = new ContentValues();
        cv.put("User_ID", mem.getmember_id());
        cv.put("User_Name", mem.getmember_name());
        // getsex() equal to 1 gives one gender text; every other value, 0 included, gives the
        // other.
        if (mem.getsex() == 1) {
            cv.put("User_Gender", "男");
        } else {
            cv.put("User_Gender", "女");
        }
        // The community always comes from the current system setting, not from the member record.
        cv.put("User_Community", Variable.NowSystem.community_name);//com_area_name
        cv.put("User_Barcode", "null");
        // The same getfraction value is written to both User_Score and Fraction.
        cv.put("User_Score", mem.getfraction());

        // The birthday has parts separated by "-"; a missing month or day is stored as empty text.
        // For example, "1950-03-07" gives "1950", "03" and "07".
        String[] birthday = mem.getbirthday().split("\\-");
        cv.put("User_Birth", birthday[0]);
        cv.put("User_Birth_Month", birthday.length > 1 ? birthday[1] : "");
        cv.put("User_Birth_Day", birthday.length > 2 ? birthday[2] : "");

        cv.put("User_Account", mem.getaccount());
        cv.put("User_Password", "");


        if(!isUpdate) {
            cv.put("Ins_Upload", mem.getins_upload());
            cv.put("Upd_Upload", mem.getupd_upload());
            cv.put("Del_Upload", mem.getdel_upload());
            cv.put("Average_Score", "0-0;0-0;0-0;0-0");
            cv.put("Sync_Date", "2018-01-01 09:00:00");
            // member_status is written only when the member supplies non-empty text; otherwise the
            // new row leaves the column unset.
            if(!mem.getMember_status().contentEquals("")) {
                cv.put("member_status", mem.getMember_status());
            }
            cv.put("Is_Able", 1);
        }

        cv.put("Member_Code", mem.getmember_code());
        // String.valueOf stores the area id as text, matching the String field Area_Member_Id.
        cv.put("Area_Member_Id", String.valueOf(mem.getArea_member_id()));

        cv.put("HEIGHT", mem.getheight());
        cv.put("WEIGHT", mem.getweight());
        cv.put("Fraction", mem.getfraction());

        return cv;
    }

    /**
     * Returns the Base64 of the first matching row's Area_Member_Id with padding kept, or empty
     * text when no row matches. For "12" this gives "MTI=".
     */
    public String getMemberId_By_MemberCode(String memberCode) {
        String area_member_id = "";

        // A null projection fetches all columns, so this works even on a table that lacks some
        // DB_ary columns.
        Cursor cursor = Database.query(DB_name, null,
                "Member_Code" + " = ? ", new String[]{memberCode}, null, null, null, null);

        if (cursor.moveToFirst()) {
            area_member_id = cursor.getString(cursor.getColumnIndexOrThrow("Area_Member_Id"));
            if(Variable.DEBUG_MODE) Log.d("202108", "Area_Member_Id" + area_member_id);
            area_member_id = getBase64HaveSign(area_member_id);
        }

        cursor.close();
        return area_member_id;
    }

    /**
     * 檢查會員資料是否存在
     */
    public boolean memberExists(String memberCode) {
        // True when at least one row has this Member_Code; insertMultipleData relies on it to
        // choose between update and insert.
        Cursor cursor = Database.query(DB_name, null,
                "Member_Code" + " = ? ", new String[]{memberCode}, null, null, null, null);

        boolean exists = cursor.moveToFirst();
        cursor.close();
        if(Variable.DEBUG_MODE)
            Log.d("1206", "會員是否存在 memberCode="+memberCode+" exist="+exists);
        return exists;
    }

    /**
     * 取出目前儲存的最大 Member_Code
     */
    public int getMaxMemberCode() {
        // Takes the top Member_Code under SQLite's ordering of that column and, on an empty table,
        // leaves number at 1.
        Cursor cu = Database.query(DB_name, DB_ary, null, null, null, null,
                "Member_Code DESC", "1");

        int number = 1;

        if (cu.getCount() > 0) {
            cu.moveToFirst();

            String lastMember_Code = cu.getString(cu.getColumnIndexOrThrow("Member_Code"));

            // Stored codes are the decrypted account text followed by a number. The prefix is
            // removed and the rest parsed, so with prefix "abc" and top code "abc7" this returns
            // 8; a remainder that is not a whole number throws NumberFormatException.
            String Encrypt = ApiEncrypt.decryptData(Variable.NowSystem.account);

            lastMember_Code = lastMember_Code.replace(Encrypt, "");

            number = Integer.valueOf(lastMember_Code) + 1;
        }
        return number;
    }

    /**
     * Joins the decrypted account prefix with the next number, so the example above gives "abc8".
     * Nothing is reserved, and two calls without an insert in between return the same code.
     */
    public String getLatestMemberCode() {
        String Encrypt = ApiEncrypt.decryptData(Variable.NowSystem.account);
        String latestMemberCode = Encrypt + getMaxMemberCode();
        return latestMemberCode;
    }

    /**
     * The guest placeholder is returned as is. Otherwise the stored name is decrypted, and when
     * decryptData returns empty text the stored value is returned unchanged.
     */
    public String getUserName() {
        // user_name 指的是 所有成員的user_name欄位，所以前面做一個判斷
        if(User_Name.contentEquals("guest"))
        {
            return User_Name;
        }
        // 解密
        String userName = ApiEncrypt.decryptData(User_Name);

        // 檢查
        if(userName.contentEquals(""))
        {
            return User_Name;
        }

        // 回傳
        return userName;
    }

    public String getMemberCode() {
        // Outside community mode the stored code is returned without decryption.
        if(!Global.IsCommunity) {//目前是personal用
            return Member_Code;
        }
        // 解密
        String memberCode = ApiEncrypt.decryptData(Member_Code);

        // 檢查
        if(memberCode.contentEquals(""))
        {
            return Member_Code;
        }

        // 回傳
        return memberCode;
    }

    /**
     * Returns the stored Member_Code exactly as it is kept in the table, without the decryption
     * getMemberCode applies.
     */
    public String getMemberCode_encryptData() {
        return Member_Code;
    }
    /**
     * 轉換成 base64, utf-8, 沒有換行char
     */
    private String getBase64(String text) {
        // Stays empty only if the encoding step throws, which UTF-8 does not, since every Java
        // platform must support it.
        String code = "";

        try {
            // "UTF-8"： UTF-8也是一种国际标准编码，全球通用的。
            byte[] bytes = text.getBytes("UTF-8");
            // Base64.DEFAULT adds line breaks, including a trailing one, which the final replace
            // removes.
            code = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Padding is dropped, so "12" gives "MTI" here where getBase64HaveSign gives "MTI=".
            code = code.replace("=","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return code.replace("\n","");
    }

    // 轉換成 base64, 保留補位的 "="
    private String getBase64HaveSign(String text) {
        // Same encoding as getBase64 but keeps the "=" padding, so "1" gives "MQ==" instead of
        // "MQ".
        String code = "";
        try {
            // "UTF-8"： UTF-8也是一种国际标准编码，全球通用的。
            byte[] bytes = text.getBytes("UTF-8");
            code = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return code.replace("\n","");
    }

    /**
     * Sets only the field; Save or InsertData must run for the change to reach the table.
     */
    public void setUser_Community(String community) {
        User_Community = community;
    }

    /**
     * Returns the stored community text as kept in the table.
     */
    public String getUserCommunity() {
        return User_Community;
    }

    /**
     * Returns the decrypted community, or the stored text when decryptData returns empty text.
     */
    public String getUser_Community() {
        // 解密
        String userCommunity = ApiEncrypt.decryptData(User_Community);

        // 檢查
        if(userCommunity.contentEquals(""))
        {
            return User_Community;
        }

        // 回傳
        return userCommunity;
    }

    /**
     * Repairs the field in place before encoding, so a null or "null" Area_Member_Id becomes "1"
     * in the field as well, and the caller gets "MQ".
     */
    public String getArea_Member_Id() {
        if(Area_Member_Id == null) {
            Area_Member_Id = "1";
        }
        else if(Area_Member_Id.contentEquals("null")) {
            Area_Member_Id = "1";
        }
        return getBase64(Area_Member_Id);
    }

    /**
     * Base64 of the stored Member_Code, padding and line breaks removed.
     */
    public String getPersonalMember_Code() {
        return getBase64(Member_Code);
    }

    /**
     * Builds a MemberData from the current fields for upload. The insert flag is fixed at "false"
     * and the other two at "true", and the account comes from the current system rather than
     * User_Account.
     */
    public MemberData getMemberData() {
        MemberData mem = new MemberData();
        mem.setmember_code(Member_Code);
        mem.setmember_name(User_Name);
        mem.setarea_name(User_Community);
        mem.setsex(User_Gender);

        // Joins the three birthday parts with "-", the reverse of the split in toContentValues:
        // "1950", "03" and "07" give "1950-03-07".
        String birth = User_Birth + "-" + User_Birth_Month + "-" + User_Birth_Day;
        mem.setbirthday(birth);
        mem.setapp_name("soda");
        mem.setins_upload("false");
        mem.setupd_upload("true");
        mem.setdel_upload("true");

        mem.setheight(HEIGHT);
        mem.setweight(WEIGHT);

        mem.setaccount(Variable.NowSystem.account);

        return mem;
    }

    /**
     * Opens a fresh handle, adds any of the four later columns that an older table lacks, then
     * closes it, so the instance needs a new handle before further queries.
     */
    public void setBuildFix(Context context) {
        dbHelper = new DataBaseClass(context);
        Database = dbHelper.getReadableDatabase();

        // Each step runs whether or not the previous one failed, since each catches its own error.
        setFixHEIGHT();
        setFixWEIGHT();
        setFixArea_Member_Id();
        setFixIs_Able();

        close();
    }
    /**
     * ALTER TABLE fails with an SQLiteException when the column already exists; it is caught and
     * logged, so running this on a current table changes nothing.
     */
    private void setFixHEIGHT() {
        try {
            String sql = "ALTER TABLE USER ADD COLUMN HEIGHT TEXT";
            Database.execSQL(sql);
        } catch (SQLiteException e) {
            Log.e("USER", "HEIGHT is exist, " + e.getMessage());
        }
    }
    /**
     * Same pattern for WEIGHT; rows that already existed get NULL in the new column.
     */
    private void setFixWEIGHT() {
        try {
            String sql = "ALTER TABLE USER ADD COLUMN WEIGHT TEXT";
            Database.execSQL(sql);
        } catch (SQLiteException e) {
            Log.e("USER", "WEIGHT is exist, " + e.getMessage());
        }
    }
    /**
     * Existing rows get NULL here, which getArea_Member_Id later reports as "1".
     */
    private void setFixArea_Member_Id() {
        try {
            String sql = "ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT";
            Database.execSQL(sql);
        } catch (SQLiteException e) {
            Log.e("USER", "Area_Member_Id is exist, " + e.getMessage());
        }
    }
    /**
     * Existing rows get NULL, which Is_Able = 1 does not match, so they stay out of SelectAllUser
     * until setSQLUpdateVal2 sets them to 1.
     */
    private void setFixIs_Able() {
        try {
            String sql = "ALTER TABLE USER ADD COLUMN Is_Able INT";
            Database.execSQL(sql);
        } catch (SQLiteException e) {
            Log.e("USER", "Is_Able is exist, " + e.getMessage());
        }
    }
    /**
     * Removes every row but keeps the table and its columns, unlike cleanTable and setReBuildUser;
     * the in-memory fields are not changed.
     */
    public void deleteAll() {
        Database.execSQL("delete from "+ DB_name);
    }
}
