/*
 * Stores training results per member in a single SQLite table, with the public fields acting as
 * one working record. InsertData writes those fields as a new row, or hands off to Save, which
 * averages them with the stored row for the same member, date and item and rewrites that row. The
 * query methods read rows back as maps, lists, string arrays or RecordData objects, and
 * SelectByTraining_Date loads a row into the fields for getRecordData, getCorrect_Level and
 * getCorrect_Time. On a merge, Score is turned into a capped per-item percentage by
 * calculateScore, and SelectDate in mode 0 multiplies a stored score by the same per-item factor,
 * so those two formulas must change together. The constructor opens the database that every method
 * uses through the inherited Database field, so close must run once the object is finished with.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.data.RecordData;
import com.dalrito.data.RecordItemData;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RecordDB extends DataBaseClass {
    /**
     * Table name passed to every query, insert, update and delete here; cleanTable spells the same
     * name out in its SQL, so a rename must touch both.
     */
    private final String DB_name = "RECORD";
    /**
     * Projection passed to most queries; each getColumnIndexOrThrow lookup below throws
     * IllegalArgumentException if its column is not among the columns the cursor returns.
     */
    private final String[] DB_ary = new String[]{"Training_Date", "Training_Item", "Training_Level", "Training_Time", "Training_Number", "Correct_Number", "Correct_Time", "Score", "Ask_Level", "Correct_Level", "Correct_Rate", "Integration ", "UpLoad", "Training_Code", "Reaction_Time", "Member_Code"};
    /**
     * Working record: InsertData and Save write these fields, SelectByTraining_Date fills them
     * from a row, and Save overwrites several of them in place with merged values.
     */
    public String Ask_Level;
    public String Correct_Level;
    public String Correct_Rate;
    /**
     * Comma-separated list of per-answer times; Save rebuilds it with one decimal each, and
     * getCorrect_Time indexes into it.
     */
    public String Correct_Time;
    public int Correct_Number;
    public int Reaction_Time;
    public int Score;
    public int Training_Item;
    public int Training_Level;
    public int Training_Time;
    public int Training_Number;
    public Long Training_Code;
    /**
     * Saved as a row column, sent as the answer level in RecordData, and never parsed by this
     * class.
     */
    public String Integration;
    /**
     * Rows whose column holds the text "false" are returned by SelectUPdateUser; ClearUploadFlag
     * sets it to "true".
     */
    public String UpLoad;
    public String Member_Code;
    public String Training_Date;
    /**
     * Separate helper built from the same context as the superclass; its database is the one all
     * queries use.
     */
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;

    public RecordDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        // getReadableDatabase normally returns the same writable database that getWritableDatabase
        // would, which is what lets the insert, update and delete calls below write through it.
        db = dbHelper.getReadableDatabase();

        // Every method goes through the inherited Database field rather than db, so this
        // assignment must happen before any query.
        Database = db;
    }

    @Override
    public void close() {
        // Closes the database before its helper; no method of this object can query after this.
        db.close();
        dbHelper.close();
    }

    /**
     * Inserts the fields exactly as they are when this member has no row for Training_Date and
     * Training_Item. Otherwise Save merges them with the stored row and rewrites Score through
     * calculateScore.
     */
    public void InsertData() {
        // Dumps the incoming fields so they can be compared with the values logged at the end,
        // which differ only when Save merged them.
        if (Variable.DEBUG_MODE) {
            Log.d("Asiz", "janet ============ 原始分數 ============");
            Log.d("Asiz", "janet Training_Date = " + Training_Date);
            Log.d("Asiz", "janet Training_Item = " + Training_Item);
            Log.d("Asiz", "janet Training_Level = " + Training_Level);
            Log.d("Asiz", "janet Training_Time = " + Training_Time);
            Log.d("Asiz", "janet Training_Number = " + Training_Number);
            Log.d("Asiz", "janet Correct_Number = " + Correct_Number);
            Log.d("Asiz", "janet Correct_Time = " + Correct_Time);
            Log.d("Asiz", "janet Score = " + Score);
            Log.d("Asiz", "janet Ask_Level = " + Ask_Level);
            Log.d("Asiz", "janet Correct_Level = " + Correct_Level);
            Log.d("Asiz", "janet Correct_Rate = " + Correct_Rate);
            Log.d("Asiz", "janet Integration = " + Integration);
            Log.d("Asiz", "janet Training_Code = " + Training_Code);
            Log.d("Asiz", "===================================");
        }
        // The existence check and the merge in Save both match rows by member, date and item.
        if (!SelectExist(Member_Code, Training_Date, Training_Item)) {

            // A first result for this member, date and item is stored as given: Score is written
            // raw here, without calculateScore.
            ContentValues Insert_value = new ContentValues();
            Insert_value.put("Training_Date", Training_Date);
            Insert_value.put("Training_Item", Training_Item);
            Insert_value.put("Training_Level", Training_Level);
            Insert_value.put("Training_Time", Training_Time);
            Insert_value.put("Training_Number", Training_Number);
            Insert_value.put("Correct_Number", Correct_Number);
            Insert_value.put("Correct_Time", Correct_Time);
            Insert_value.put("Score", Score);
            Insert_value.put("Ask_Level", Ask_Level);
            Insert_value.put("Correct_Level", Correct_Level);
            Insert_value.put("Correct_Rate", Correct_Rate);
            Insert_value.put("Integration", Integration);
            Insert_value.put("UpLoad", UpLoad);
            Insert_value.put("Training_Code", Training_Code);
            Insert_value.put("Reaction_Time", Reaction_Time);
            Insert_value.put("Member_Code", Member_Code);
            Database.insert(DB_name, null, Insert_value);
        } else {
            Save();
        }
        // After a merge these show the averaged values, because Save overwrites the fields
        // themselves.
        if (Variable.DEBUG_MODE) {
            Log.d("Asiz", "============ 處理後分數 ============");
            Log.d("Asiz", "Training_Date = " + Training_Date);
            Log.d("Asiz", "Training_Item = " + Training_Item);
            Log.d("Asiz", "Training_Level = " + Training_Level);
            Log.d("Asiz", "Training_Time = " + Training_Time);
            Log.d("Asiz", "Training_Number = " + Training_Number);
            Log.d("Asiz", "Correct_Number = " + Correct_Number);
            Log.d("Asiz", "Correct_Time = " + Correct_Time);
            Log.d("Asiz", "Score = " + Score);
            Log.d("Asiz", "Ask_Level = " + Ask_Level);
            Log.d("Asiz", "Correct_Level = " + Correct_Level);
            Log.d("Asiz", "Correct_Rate = " + Correct_Rate);
            Log.d("Asiz", "Integration = " + Integration);
            Log.d("Asiz", "Training_Code = " + Training_Code);
            Log.d("Asiz", "Reaction_Time = " + Reaction_Time);
        }
    }

    /**
     * Merges the current fields into the stored row for the same member, date and item and
     * rewrites that row; InsertData only calls it after SelectExist found such a row. If none
     * matched, SelectDate's defaults (level 1, time 3, zero counts, empty times) would be averaged
     * in instead. The fields keep the merged values afterwards.
     */
    public void Save() {
        // Mode 0 returns the stored Score converted back to a raw score, so it averages with the
        // raw current Score on equal terms; e.g. item 0, time 3, stored 50 gives 50 * 180 / 100 =
        // 90.
        HashMap<String, Object> HashTemp = SelectDate(Training_Date, Training_Item, 0, Member_Code);
        // The stored row is matched by member, date and item. Each integer field becomes the
        // truncated mean of the stored and current value, e.g. levels 3 and 4 give 3.
        Training_Level = (Training_Level + Integer.parseInt(HashTemp.get("Training_Level").toString())) / 2;
        Training_Time = (Training_Time + Integer.parseInt(HashTemp.get("Training_Time").toString())) / 2;
        Training_Number = (Training_Number + Integer.parseInt(HashTemp.get("Training_Number").toString())) / 2;
        Correct_Number = (Correct_Number + Integer.parseInt(HashTemp.get("Correct_Number").toString())) / 2;
        Score = (Score + Integer.parseInt(HashTemp.get("Score").toString())) / 2;
        float[] LastTime = Variable.StringAryToFloatAry(HashTemp.get("Correct_Time").toString().split(","));
        if (Variable.DEBUG_MODE) {
            Log.d("1", "lastAry++" + LastTime);
        }
        float[] NewTime = Variable.StringAryToFloatAry(Correct_Time.split(","));
        // sum collects the merged time list; ttt2 counts surplus entries of the longer list
        // already consumed, shifting the pair index past them.
        String sum = "";
        int ttt2 = 0;
        // Average each answer time with the stored one; surplus entries of the longer list are averaged in pairs
        for (int i = 0; i < Correct_Number; i++) {
            if (!sum.equals(""))
                sum += ",";
            if (i < LastTime.length && i < NewTime.length) {
                // Locale.US keeps a dot as the decimal separator, so the comma-joined list still
                // splits on commas and parses with Float.parseFloat on any device locale.
                sum += String.format(Locale.US, "%.1f", (LastTime[i] + NewTime[i]) / 2);
            } else {
                if (LastTime.length > NewTime.length) {
                    sum += String.format(Locale.US, "%.1f", (LastTime[i + ttt2] + LastTime[i + ttt2 + 1]) / 2);
                    ttt2++;
                } else if (LastTime.length < NewTime.length) {
                    sum += String.format(Locale.US, "%.1f", (NewTime[i + ttt2] + NewTime[i + ttt2 + 1]) / 2);
                    ttt2++;
                }
            }
        }
        Correct_Time = sum;
        // Uses the already averaged Score and Training_Time, so the percentage reflects the merged
        // session.
        Score = calculateScore();
        ContentValues Update_value = new ContentValues();
        Update_value.put("Training_Date", Training_Date);
        Update_value.put("Training_Item", Training_Item);
        Update_value.put("Training_Level", Training_Level);
        Update_value.put("Training_Time", Training_Time);
        Update_value.put("Training_Number", Training_Number);
        Update_value.put("Correct_Number", Correct_Number);
        Update_value.put("Correct_Time", Correct_Time);
        Update_value.put("Score", Score);
        Update_value.put("Ask_Level", Ask_Level);
        Update_value.put("Correct_Level", Correct_Level);
        Update_value.put("Correct_Rate", Correct_Rate);
        Update_value.put("Integration", Integration);
        Update_value.put("Correct_Rate", Correct_Rate);
        Update_value.put("UpLoad", UpLoad);
        Update_value.put("Training_Code", Training_Code);
        Update_value.put("Reaction_Time", Reaction_Time);
        Update_value.put("Member_Code", Member_Code);
        // Same member, date and item key as SelectExist and SelectDate, so the update rewrites
        // exactly the row that was read.
        Database.update(DB_name, Update_value, "Training_Date=? and Training_Item=? and Member_Code=?", new String[]{String.valueOf(Training_Date), String.valueOf(Training_Item), String.valueOf(Member_Code)});
        Update_value.clear();
    }

    /**
     * Deletes by date and item only, so the matching rows of every member are removed.
     */
    public void DeleteData(String Key_Date, int trainingItem) {
        Database.delete(DB_name, "Training_Date=? and Training_Item=?", new String[]{String.valueOf(Key_Date), String.valueOf(trainingItem)});
    }

    /**
     * Lists a subset of columns from every row of a member; a stored code with a trailing newline
     * also matches. An empty result leaves the cursor after the last row at once, giving an empty
     * list.
     */
    public ArrayList<RecordItemData> getMemberCode(String uid) {
        ArrayList<RecordItemData> list = new ArrayList<>();
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Member_Code = ? or Member_Code = ?", new String[]{String.valueOf(uid), uid + "\n"}, null, null, null, null);
        SelectCursor.moveToFirst();
        while (!SelectCursor.isAfterLast()) {
            RecordItemData record = new RecordItemData();

            record.Training_Item = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Item"));
            record.Training_Date = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date"));
            record.Training_Level = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Level"));
            record.Training_Time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Time"));
            record.Training_Number = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Number"));
            record.Correct_Number = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number"));
            record.Correct_Rate = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate"));
            list.add(record);
            SelectCursor.moveToNext();
        }

        return list;
    }

    /**
     * Returns the columns of the first row matched for the member, or an empty map when there are
     * none; callers must cope with missing keys.
     */
    public HashMap<String, Object> getMemberCodeRecord(String uid) {
        HashMap<String, Object> HashTemp;

        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Member_Code = ? or Member_Code = ?", new String[]{String.valueOf(uid), uid + "\n"}, null, null, null, null);

        HashTemp = new HashMap<>();

            if (SelectCursor.getCount() > 0) {
                SelectCursor.moveToFirst();
                if (!SelectCursor.isAfterLast()) {
                    int time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Time"));
                    int score = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Score"));
                    HashTemp.put("Training_Level", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Level")));
                    HashTemp.put("Training_Time", time);
                    HashTemp.put("Training_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Number")));
                    HashTemp.put("Correct_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
                    HashTemp.put("Correct_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
                    HashTemp.put("Score", score);
                    HashTemp.put("Ask_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Ask_Level")));
                    HashTemp.put("Correct_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")));
                    HashTemp.put("Correct_Rate", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate")));
                    HashTemp.put("Integration", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));
                }
            }

        return HashTemp;
    }

    /**
     * Filters on User_ID rather than Member_Code as the other queries do, and collects each row's
     * Correct_Number in cursor order.
     */
    public ArrayList<Integer> SelectScore(int TrainingItem, String Uid) {
        Cursor SelectCursor = Database.query(DB_name,
                new String[]{"Correct_Number"}, "Training_Item=? and User_ID=?"
                , new String[]{String.valueOf(TrainingItem), String.valueOf(Uid)}, null, null, null, null);
        ArrayList<Integer> scorelist = new ArrayList<>();
        for (int i = 0; i < SelectCursor.getCount(); i++) {
            SelectCursor.moveToPosition(i);
            scorelist.add(SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
        }
        return scorelist;
    }

    /**
     * Returns at most 90 dates for the member, ordered by the text of Training_Date descending; a
     * date with rows for several items appears once per row.
     */
    public ArrayList<String> SelectDateSize(String uid) {
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Member_Code=?", new String[]{String.valueOf(uid)}, null, null, "Training_Date" + " DESC", "90");
        ArrayList<String> TextDate = new ArrayList<>();
        for (int i = 0; i < SelectCursor.getCount(); i++) {
            SelectCursor.moveToPosition(i);
            TextDate.add(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date")));
        }
        SelectCursor.close();
        return TextDate;
    }

    /**
     * Reads the one row keyed by date, item and member, or returns defaults when there is none.
     * Mode 0 converts Score for Save; any other mode leaves Score as stored.
     */
    public HashMap<String, Object> SelectDate(String SelectDate, int TrainingItem, int mode, String uid) {
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Training_Date=? and Training_Item=? and Member_Code=?"
                , new String[]{String.valueOf(SelectDate), String.valueOf(TrainingItem), String.valueOf(uid)}, null, null, null, "1");
        HashMap<String, Object> HashTemp = new HashMap<>();
        if (SelectCursor.moveToFirst()) {
            int time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Time"));
            int score = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Score"));
            // Mode 0 turns the stored percentage back into a raw score
            if (mode == 0) {
                // Each factor is the denominator calculateScore divides by, so this multiplies the
                // percentage back; e.g. item 1, time 3, stored 50 gives 90. Items other than 0 to
                // 3 keep the stored value.
                if (TrainingItem == 0 || TrainingItem == 1)
                    score = (int) (score * (time * 60F) / 100F);
                else if (TrainingItem == 2)
                    score = (int) (score * (time * 1.35F));
                else if (TrainingItem == 3)
                    score = (int) (score * (time * 1.68F));
            }

            HashTemp.put("Training_Level", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Level")));
            HashTemp.put("Training_Time", time);
            HashTemp.put("Training_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Number")));
            HashTemp.put("Correct_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
            HashTemp.put("Correct_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
            HashTemp.put("Score", score);
            HashTemp.put("Ask_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Ask_Level")));
            HashTemp.put("Correct_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")));
            HashTemp.put("Correct_Rate", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate")));
            HashTemp.put("Integration", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));
        } else {
            // Defaults include no Correct_Rate key, so a caller reading it from a missing row gets
            // null.
            HashTemp.put("Training_Level", 1);
            HashTemp.put("Training_Time", 3);
            HashTemp.put("Training_Number", 0);
            HashTemp.put("Correct_Number", 0);
            HashTemp.put("Correct_Time", "");
            HashTemp.put("Score", 0);
            HashTemp.put("Ask_Level", "");
            HashTemp.put("Correct_Level", "");
            HashTemp.put("Integration", "");
        }
        SelectCursor.close();
        return HashTemp;
    }

    /**
     * Takes the first row for the date regardless of member or item. When none matches, item and
     * level are 99 and Correct_Rate is the integer 0 rather than a string.
     */
    public HashMap<String, Object> SelectRecordFromDate(String SelectDate) {
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Training_Date=?", new String[]{String.valueOf(SelectDate)}, null, null, null, null);
        HashMap<String, Object> HashTemp = new HashMap<>();

        if (SelectCursor.moveToFirst()) {
            int time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Time"));
            int score = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Score"));

            HashTemp.put("Training_Item", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Item")));
            HashTemp.put("Training_Level", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Level")));
            HashTemp.put("Training_Time", time);
            HashTemp.put("Training_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Number")));
            HashTemp.put("Correct_Number", SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
            HashTemp.put("Correct_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
            HashTemp.put("Ask_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Ask_Level")));
            HashTemp.put("Correct_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")));
            HashTemp.put("Correct_Rate", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate")));
            HashTemp.put("Integration", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));
            HashTemp.put("Score", score);
        } else {
            HashTemp.put("Training_Item", 99);
            HashTemp.put("Training_Level", 99);
            HashTemp.put("Training_Time", 3);
            HashTemp.put("Training_Number", 0);
            HashTemp.put("Correct_Number", 0);
            HashTemp.put("Correct_Time", "");
            HashTemp.put("Score", 0);
            HashTemp.put("Ask_Level", "");
            HashTemp.put("Correct_Level", "");
            HashTemp.put("Correct_Rate", 0);
            HashTemp.put("Integration", "");
        }
        SelectCursor.close();
        return HashTemp;
    }

    /**
     * Every date of the member, unordered and without a row limit, with one entry per row.
     */
    public ArrayList<String> GetDateDataFromUid(String uid) {
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Member_Code=?", new String[]{String.valueOf(uid)}, null, null, null, null);
        ArrayList<String> TextDate = new ArrayList<>();
        for (int i = 0; i < SelectCursor.getCount(); i++) {
            SelectCursor.moveToPosition(i);
            TextDate.add(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date")));
        }
        return TextDate;
    }

    /**
     * Builds five lists, one per item 0 to 4, each aligned with TextDate by index. Mode 1 keeps
     * Score as stored, and a date without a row for an item still gets SelectDate's defaults, so
     * every list has TextDate.size() entries; three dates cost fifteen queries.
     */
    public ArrayList<ArrayList<HashMap<String, Object>>> SelectRecord(ArrayList<String> TextDate, String uid) {
        ArrayList<ArrayList<HashMap<String, Object>>> LastData = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ArrayList<HashMap<String, Object>> Data = new ArrayList<>();
            for (int j = 0; j < TextDate.size(); j++) {
                Data.add(j, SelectDate(TextDate.get(j), i, 1, uid));
            }
            LastData.add(Data);
        }
        return LastData;
    }

    /**
     * Keys on date, item and member, reads at most one row, and closes the cursor before returning.
     */
    public boolean SelectExist(String uid, String Date, int TrainingItem) {
        // Parameter order is uid, date, item, unlike SelectDate, which takes uid last; InsertData
        // passes them in this order.
        Cursor SelectCursor = Database.query(DB_name,
                DB_ary, "Training_Date=? and Training_Item=? and Member_Code=?", new String[]{String.valueOf(Date), String.valueOf(TrainingItem), String.valueOf(uid)}, null, null, null, "1");
        boolean exist = SelectCursor.moveToFirst();
        SelectCursor.close();
        return exist;
    }

    /**
     * Returns the correct rate as a truncated whole percentage and Correct_Number, both as
     * strings; e.g. a stored rate of 0.856 gives "85". Both stay "0" when no row has this code.
     */
    public String[] getRecordByTrainingCode(String Training_Code) {
        String[] Data = new String[]{"0", "0"};
        Cursor SelectCursor = Database.query(DB_name, DB_ary, "Training_Code = ?", new String[]{Training_Code}, null, null, null, null);
        if (SelectCursor.moveToFirst()) {
            Data[0] = String.valueOf((int) (SelectCursor.getFloat(SelectCursor.getColumnIndexOrThrow("Correct_Rate")) * 100));
            Data[1] = String.valueOf(SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
        }
        return Data;
    }

    /**
     * Builds the upload payload from the first row with this code; with no match the RecordData
     * comes back as newly constructed, with nothing set.
     */
    public RecordData getRecordStringByTrainingCode(String Training_Code) {
        Cursor SelectCursor = Database.query(DB_name, DB_ary, "Training_Code = ?", new String[]{Training_Code}, null, null, null, null);
        RecordData Data = new RecordData();
        if (SelectCursor.moveToFirst()) {
            Data.setappname(Global.MachineType);
            // In community mode the row's own member code is sent as the email; otherwise the
            // account of the current user is used.
            if (Global.IsCommunity)
                Data.setemail(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Member_Code")).toString());
            else
                Data.setemail(Variable.UserDB.User_Account);
            Data.settraining_type(Variable.getTrainingItem(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Item"))));
            // Numeric columns are read as text and parsed, so a null or non-numeric value throws
            // NumberFormatException.
            Data.settraining_time(Integer.parseInt(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Time"))));
            Data.settraining_date(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date")));
            Data.settotal_number(Integer.parseInt(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Number"))));
            Data.setanswer_number(Integer.parseInt(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Number"))));
            Data.setfraction(Integer.parseInt(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Score"))));
            Data.setdifficulty(Integer.parseInt(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Level"))));
            Data.setans_level(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));
            Data.setans_time(SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")), SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
        }
        return Data;
    }

    /**
     * Turns the raw Score into a percentage of the per-item maximum for Training_Time, capped at
     * 100 and truncated. Items 0 and 1 divide by minutes * 60 and scale by 100: Score 90 at time 3
     * gives 50, Score 300 gives 166, capped to 100. Items other than 0 to 3 keep Score unchanged.
     * A time of 0 makes a positive score infinite, capped to 100, while 0 / 0 is NaN, which the
     * int cast turns into 0.
     */
    public int calculateScore() {
        float score = Score;
        if (Variable.DEBUG_MODE)
            Log.d("Asiz", "sum = " + score);
        if (Training_Item == 0 || Training_Item == 1)
            score = score / (Training_Time * 60f) * 100f;
        else if (Training_Item == 2)
            score = score / (Training_Time * 1.35f);
        else if (Training_Item == 3)
            score = score / (Training_Time * 1.68f);

        if (score > 100)
            score = 100;
        return (int) score;
    }

    /**
     * Drops the table with all its rows and recreates it through the inherited CREATE_RECORD.
     */
    public void cleanTable() {
        Database.execSQL("DROP TABLE IF EXISTS RECORD");
        CREATE_RECORD();
    }

    /**
     * Every row and every column, each read as a string, for bulk export.
     */
    public ArrayList<HashMap<String, Object>> SelectAllRecord() {
        ArrayList<HashMap<String, Object>> Data = new ArrayList<>();
        Cursor SelectCursor = Database.query(DB_name, DB_ary, null, null, null, null, null, null);
        for (int i = 0; i < SelectCursor.getCount(); i++) {
            SelectCursor.moveToPosition(i);
            HashMap<String, Object> InputItem = new HashMap<>();

            InputItem.put("Training_Date", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date")));
            InputItem.put("Training_Item", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Item")));
            InputItem.put("Training_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Level")));
            InputItem.put("Training_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Time")));
            InputItem.put("Training_Number", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Number")));
            InputItem.put("Correct_Number", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
            InputItem.put("Correct_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
            InputItem.put("Score", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Score")));
            InputItem.put("Ask_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Ask_Level")));
            InputItem.put("Correct_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")));
            InputItem.put("Correct_Rate", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate")));
            InputItem.put("Integration", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));
            InputItem.put("UpLoad", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("UpLoad")));
            InputItem.put("Training_Code", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Code")));
            InputItem.put("Reaction_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Reaction_Time")));
            InputItem.put("Member_Code", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Member_Code")));
            Data.add(InputItem);
        }
        SelectCursor.close();
        return Data;
    }

    /**
     * Rows not yet uploaded, matched on the literal text 'false'; the maps leave out Ask_Level,
     * Correct_Rate and UpLoad.
     */
    public ArrayList<HashMap<String, Object>> SelectUPdateUser() {
        ArrayList<HashMap<String, Object>> Data = new ArrayList<>();

        Cursor SelectCursor = Database.query(DB_name, DB_ary, "UpLoad " + "=" + "'" + "false" + "'", null, null, null, null, null);
        if (Variable.DEBUG_MODE) {
            Log.d("", "kakkoucursor＝" + SelectCursor.getCount());
        }
        for (int i = 0; i < SelectCursor.getCount(); i++) {

            SelectCursor.moveToPosition(i);
            HashMap<String, Object> InputItem = new HashMap<>();

            InputItem.put("Member_Code", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Member_Code")));
            InputItem.put("Training_Item", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Item")));
            InputItem.put("Training_Code", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Code")));
            InputItem.put("Training_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Time")));
            InputItem.put("Training_Number", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Number")));
            InputItem.put("Correct_Number", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Number")));
            InputItem.put("Score", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Score")));
            InputItem.put("Training_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Level")));
            InputItem.put("Reaction_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Reaction_Time")));
            InputItem.put("Training_Date", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date")));
            InputItem.put("Correct_Level", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Level")));
            InputItem.put("Correct_Time", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time")));
            InputItem.put("Integration", SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration")));

            Data.add(InputItem);
            if (Variable.DEBUG_MODE) {
                Log.d("", "testjyaga" + InputItem);
            }
        }

        return Data;
    }


    /**
     * Reads the num-th entry of the comma-separated Correct_Level field, 0 past the end; an empty
     * field splits to one empty element, so index 0 reaches Integer.parseInt("") and throws
     * NumberFormatException.
     */
    public int getCorrect_Level(int num) {
        String[] level = Correct_Level.split(",");
        if (level.length == 0 || level.length <= num)
            return 0;
        else
            return Integer.parseInt(level[num]);
    }

    /**
     * Reads the field, not the table, so it reflects whatever InsertData, Save or
     * SelectByTraining_Date last left there.
     */
    public int getCorrect_Time(int num) {
        String[] time = Correct_Time.split(",");
        // An index past the end of the list returns 0. A time that Save averaged, such as
        // "1250.0", is read back truncated.
        if (time.length == 0 || time.length <= num)
            return 0;
        else
            return (int) Float.parseFloat(time[num]);
    }

    /**
     * Marks every row carrying the current Training_Code as uploaded, so SelectUPdateUser stops
     * returning it. A null code becomes the text "null" through String.valueOf, so it matches only
     * a row whose code is that text.
     */
    public void ClearUploadFlag() {
        try {
            ContentValues Update_value = new ContentValues();
            Update_value.put("UpLoad", "true");
            Database.update(DB_name, Update_value, "Training_Code=?", new String[]{String.valueOf(Training_Code)});
            Update_value.clear();
        } catch (NullPointerException e) {
            Log.e(DB_name, e.getMessage());
        }
    }

    /**
     * Loads the first row with this date, of any member or item, into the fields; with no match
     * the fields stay unchanged. Ask_Level and Correct_Level are not read, so they keep their
     * earlier values.
     */
    public void SelectByTraining_Date(String Date) {
        try {
            Cursor SelectCursor = Database.query(DB_name,
                    DB_ary, "Training_Date  =  ?", new String[]{String.valueOf(Date)}, null, null, null, "1");
            if (SelectCursor.moveToFirst()) {
                Training_Date = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Training_Date"));
                Training_Item = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Item"));
                Training_Level = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Level"));
                Training_Time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Time"));
                Training_Number = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Training_Number"));
                Correct_Number = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Correct_Number"));
                Correct_Time = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Time"));
                Score = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Score"));
                Correct_Rate = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Correct_Rate"));
                Integration = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Integration"));
                UpLoad = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("UpLoad"));
                Training_Code = SelectCursor.getLong(SelectCursor.getColumnIndexOrThrow("Training_Code"));
                Reaction_Time = SelectCursor.getInt(SelectCursor.getColumnIndexOrThrow("Reaction_Time"));
                Member_Code = SelectCursor.getString(SelectCursor.getColumnIndexOrThrow("Member_Code"));
            }
            SelectCursor.close();
        } catch (NullPointerException e) {
            Log.e(DB_name, e.getMessage());
        }

    }

    /**
     * Same payload as getRecordStringByTrainingCode but built from the fields, so it pairs with
     * SelectByTraining_Date or with a finished InsertData.
     */
    public RecordData getRecordData() {
        RecordData Data = new RecordData();
        Data.setappname(Global.MachineType);
        if (Global.IsCommunity)
            Data.setemail(Member_Code);
        else
            Data.setemail(Variable.UserDB.User_Account);
        Data.settraining_type(Variable.getTrainingItem(String.valueOf(Training_Item)));
        Data.settraining_time(Training_Time);
        Data.settraining_date(Training_Date);
        Data.settotal_number(Training_Number);
        Data.setanswer_number(Correct_Number);
        Data.setfraction(Score);
        Data.setdifficulty(Training_Level);
        Data.setans_level(Integration);
        Data.setans_time(Correct_Level, Correct_Time);
        return Data;
    }
}
