/*
 * Stores one detection-session record per Training_Code, a millisecond timestamp, and mirrors the
 * current record in public fields. setInitialize stamps a new code and date and zeroes the values.
 * setUpdateTrainItem, setUpdateFinishDetect and setGiveUpDetect change fields and then call
 * InsertData, which inserts when the code is absent and otherwise rewrites the row through Save.
 * getUnUploadItem lists enabled records not yet uploaded, setFinishUpload marks one as sent, and
 * setAllIsUploadStateToFalse clears every sent flag. getLastDetect loads a member's newest record
 * into the fields and marks it finished and enabled.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.RecordDetectData;
import com.dalrito.library.Variable;

import java.util.ArrayList;

public class RecordDetectDB extends DataBaseClass {
    /**
     * Handle shared by every query here; the constructor also copies it into the inherited
     * Database field.
     */
    private SQLiteDatabase db;
    private DataBaseClass dbHelper;
    private final String DB_name = "RECORD_DETECT";
    /**
     * Projection for every query; getRecordDetectData and getCursor read these columns by name, so
     * a renamed column must match in all three places.
     */
    private final String[] DB_ary = new String[]{
            "Training_Date",//訓練時間（String）
            "Training_Code",//紀錄編號(時間戳記)
            "Member_Code", //存入現在使用者帳號

            "Detect_mode",  //量測模式

            "reaction_timestamp",//快速反應靈敏度的Score
            "attention_timestamp",//注意力與專注度
            "coordination_timestamp",//聽覺協調性
            "memory_timestamp",//訊息記憶力
            "is_finish", //0尚未完成, 1已完成
            "is_enable", //0禁用中, 1啟用中
            "is_upload"   //0尚未上傳, 1已上傳
    };

    public String Training_Date;
    /**
     * Row key for InsertData, Save, SelectExist and setFinishUpload. A code of 0 means no session
     * has been stamped, and getUnUploadItem skips such rows.
     */
    public long Training_Code;
    public String Member_Code;

    public int Detect_mode;
    public long reaction_timestamp;
    public long attention_timestamp;
    public long coordination_timestamp;
    public long memory_timestamp;

    public int is_finish;
    public  int is_enable;
    public int is_upload;

    /**
     * Training_Date and Member_Code stay null here, so setInitialize should run before the first
     * InsertData; otherwise the row is stored under code 0, which getUnUploadItem never returns.
     */
    public RecordDetectDB(Context context) {
        super(context);
        Detect_mode = 0;
        Training_Code = 0;           //紀錄編號(時間戳記)

        reaction_timestamp = 0;      //快速反應靈敏度的Score
        attention_timestamp = 0;    //注意力與專注度
        coordination_timestamp = 0; //聽覺協調性
        memory_timestamp = 0;       //訊息記憶力

        is_finish = 0;
        is_enable = 0;
        is_upload = 0;

        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        Database = db;
    }

    /**
     * Closes both the handle and the helper; this instance cannot query afterwards.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     *  初始化數值
     */
    public void setInitialize(){
        // The date text comes from Variable helpers, and the code is the current time in
        // milliseconds, so two sessions started in the same millisecond get the same code.
        Training_Date = Variable.GatDate() + " " + Variable.GetTime();
        Training_Code = System.currentTimeMillis();

        // Member_Code starts empty; getLastDetect finds rows only by an exact member match, so the
        // caller sets it before saving.
        Member_Code = "";
        Detect_mode = 0;

        reaction_timestamp = 0;      //快速反應靈敏度的Score
        attention_timestamp = 0;    //注意力與專注度
        coordination_timestamp = 0; //聽覺協調性
        memory_timestamp = 0;       //訊息記憶力

        is_finish = 0;
        is_enable = 0;
        is_upload = 0;
    }

    /**
     *  新增紀錄，已存在則更新
     */
    public void InsertData() {
        // Upsert by Training_Code: a new code inserts every field, and an existing code goes
        // through Save, which rewrites the whole row from the fields.
        if(SelectExist(Training_Code) == false){
            ContentValues data = new ContentValues();
            data.put("Training_Date", Training_Date);
            data.put("Training_Code", Training_Code);
            data.put("Member_Code", Member_Code);
            data.put("Detect_mode", Detect_mode);

            data.put("reaction_timestamp",reaction_timestamp);
            data.put("attention_timestamp",attention_timestamp);
            data.put("coordination_timestamp",coordination_timestamp);
            data.put("memory_timestamp",memory_timestamp);
            data.put("is_finish",is_finish);
            data.put("is_enable",is_enable);
            data.put("is_upload",is_upload);
            db.insert(DB_name, null, data);
        }else{
            Save();
        }
    }

    /**
     * 紀錄是否完成初始偵測
     */
    public void setUpdateFinishDetect(){
        //標記為已完成、已啟用
        is_finish = 1;
        // Both flags are set together and saved at once, so the record counts as finished and is
        // listed by getUnUploadItem while is_upload is 0.
        is_enable = 1;
        InsertData();
    }

    /**
     * 放棄測試
     */
    public void setGiveUpDetect(){
        //標記為禁用
        is_enable = 0;
        // Only is_enable is cleared; is_finish keeps its value, and getUnUploadItem stops listing
        // the record.
        InsertData();
    }


    /**
     * Example: setUpdateTrainItem(2, 1500) sets coordination_timestamp to 1500 and upserts. A
     * value outside 0 to 3 changes no field, but the row is still written.
     */
    public void setUpdateTrainItem(int value, long score){
        //更新訓練結束值
        switch (value){
            case 0://快速反應靈敏度
                reaction_timestamp = score;
                break;
            case 1://注意力與專注度
                attention_timestamp = score;
                break;
            case 2://聽覺協調性
                coordination_timestamp = score;
                break;
            case 3://訊息記憶力
                memory_timestamp = score;
                break;
        }
        InsertData();
    }

    /**
     * 獲取尚未上傳的資料
     */
    public ArrayList<RecordDetectData> getUnUploadItem(){
        ArrayList<RecordDetectData> arrayListData = new ArrayList<RecordDetectData>();
        // Bound arguments select rows with is_upload 0, is_enable 1 and a nonzero code; each match
        // is turned into a RecordDetectData in query order.
        Cursor cursor = db.query(DB_name, DB_ary, "is_upload = ? AND is_enable = ? AND Training_Code != ?",
                new String[]{"0","1","0"} , null, null, null,null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                arrayListData.add(getRecordDetectData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayListData;
    }

    /**
     * Sets is_upload back to 0 on every row that has 1, so getUnUploadItem lists those enabled
     * records again.
     */
    public boolean setAllIsUploadStateToFalse(){
        ContentValues data = new ContentValues();
        data.put("is_upload",0);
        long count = db.update(DB_name, data, "is_upload = ?",new String[]{"1"});
        data.clear();
        return (count!=-1)? true:false;
    }

    public void setFinishUpload(long trainingCode){
        // The lookup is limited to one row, and the update runs only when a match exists; an
        // unknown code leaves the table unchanged.
        Cursor cursor = db.query(DB_name,DB_ary,"Training_Code = ?",new String[]{String.valueOf(trainingCode)} , null, null, null, "1");
        if(cursor.moveToFirst()){
            ContentValues data = new ContentValues();
            data.put("is_upload",1);
            db.update(DB_name, data, "Training_Code = ?",new String[]{String.valueOf(trainingCode)});
            data.clear();
        }
        cursor.close();
    }

    /**
     * The code is written into the clause as a bare numeric literal, and the limit of 1 is enough
     * because only presence matters.
     */
    public boolean SelectExist(long Code) {
        boolean isEmpty = false;
        Cursor cursor = db.query(DB_name, DB_ary, "Training_Code = " + Code, null, null, null, null, "1");

        if (cursor.moveToFirst()) {
            isEmpty = true;
        }
        cursor.close();
        return isEmpty;
    }

    /**
     * Newest first: a larger Training_Code is a later millisecond stamp. The returned object is
     * built before setUpdateFinishDetect changes the fields, so it holds the stored flags, while
     * the stored row is then marked finished and enabled. Returns null when the member has no
     * rows.
     */
    public RecordDetectData getLastDetect(String memberCode){
        String orderBy = "Training_Code DESC";
        Cursor cursor = db.query(DB_name, DB_ary, "Member_Code = ?" ,new String[]{memberCode}, null, null, orderBy, null);
        RecordDetectData result = null;

        if (cursor.moveToFirst()) {
            getCursor(cursor);

            result = getRecordDetectData(cursor);

            setUpdateFinishDetect();
        }
        cursor.close();

        return result;
    }

    /**
     * Reads the row the cursor is on without moving it; the caller must position the cursor first.
     */
    public RecordDetectData getRecordDetectData(Cursor cursor){
        RecordDetectData result = new RecordDetectData();
        result.setTraining_Date(cursor.getString(cursor.getColumnIndexOrThrow("Training_Date")));
        result.setTraining_Code(cursor.getLong(cursor.getColumnIndexOrThrow("Training_Code")));
        result.setMember_Code(cursor.getString(cursor.getColumnIndexOrThrow("Member_Code")));
        result.setDetect_mode(cursor.getInt(cursor.getColumnIndexOrThrow("Detect_mode")));

        result.setReaction_timestamp(cursor.getLong(cursor.getColumnIndexOrThrow("reaction_timestamp")));
        result.setAttention_timestamp(cursor.getLong(cursor.getColumnIndexOrThrow("attention_timestamp")));
        result.setCoordination_timestamp(cursor.getLong(cursor.getColumnIndexOrThrow("coordination_timestamp")));
        result.setMemory_timestamp(cursor.getLong(cursor.getColumnIndexOrThrow("memory_timestamp")));
        result.setIs_finish(cursor.getInt(cursor.getColumnIndexOrThrow("is_finish")));
        result.setIsEnable(cursor.getInt(cursor.getColumnIndexOrThrow("is_enable")));
        result.setIs_upload(cursor.getInt(cursor.getColumnIndexOrThrow("is_upload")));
        return result;
    }

    /**
     * Copies the row into the fields, so a later Save or InsertData targets this row's
     * Training_Code.
     */
    public void getCursor(Cursor cursor){
        Training_Date = cursor.getString(cursor.getColumnIndexOrThrow("Training_Date"));
        Training_Code = cursor.getLong(cursor.getColumnIndexOrThrow("Training_Code"));
        Member_Code = cursor.getString(cursor.getColumnIndexOrThrow("Member_Code"));
        Detect_mode = cursor.getInt(cursor.getColumnIndexOrThrow("Detect_mode"));

        reaction_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("reaction_timestamp"));
        attention_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("attention_timestamp"));
        coordination_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("coordination_timestamp"));
        memory_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("memory_timestamp"));

        is_finish = cursor.getInt(cursor.getColumnIndexOrThrow("is_finish"));
        is_enable =  cursor.getInt(cursor.getColumnIndexOrThrow("is_enable"));
        is_upload = cursor.getInt(cursor.getColumnIndexOrThrow("is_upload"));
    }

    /**
     * Update only, matched on Training_Code; if no row has that code nothing is written, so new
     * records go through InsertData.
     */
    public void Save(){
        ContentValues data = new ContentValues();
        data.put("Training_Date", Training_Date);
        data.put("Training_Code", Training_Code);
        data.put("Detect_mode", Detect_mode);
        data.put("Member_Code", Member_Code);
        data.put("reaction_timestamp", reaction_timestamp);
        data.put("attention_timestamp", attention_timestamp);
        data.put("coordination_timestamp", coordination_timestamp);
        data.put("memory_timestamp", memory_timestamp);
        data.put("is_finish", is_finish);
        data.put("is_enable", is_enable);
        data.put("is_upload", is_upload);
        db.update(DB_name, data, "Training_Code = " + Training_Code, null);
        data.clear();
    }

}
