/*
 * Groups the training codes of one detection session, one per tested category, and turns them into
 * a JSON array for posting. getPostData looks up each stored code, as decimal text, in
 * Variable.RecordDB, then copies nine fields of the returned RecordData into a JSONObject and adds
 * the objects in a fixed order. The code setters must run before getPostData, because unset codes
 * stay 0 and are looked up as "0".
 */
package com.dalrito.data;

import com.dalrito.library.Variable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetectData {
    /**
     * Defaults are empty strings and zeros, so a new object holds no session data until its
     * setters run.
     */
    private String Training_Date = "";
    private long Training_Code = 0;
    private String Member_Code = "";
    private int Detect_mode = 0;
    /**
     * These four fields hold the training codes of the category records, and each getXRecord
     * method passes its value to RecordDB as decimal text.
     */
    private long reaction_timestamp = 0;
    private long attention_timestamp = 0;
    private long coordination_timestamp = 0;
    private long memory_timestamp = 0;
    private int is_finish = 0;
    private int isEnable = 0;
    private int is_upload = 0;

    public RecordDetectData() {
    }

    public void setTraining_Date(String training_Date) {
        Training_Date = training_Date;
    }

    public void setTraining_Code(long training_Code) {
        Training_Code = training_Code;
    }

    public void setMember_Code(String member_Code) {
        Member_Code = member_Code;
    }

    public void setDetect_mode(int detect_mode) {
        Detect_mode = detect_mode;
    }

    public void setReaction_timestamp(long reaction_timestamp) {
        this.reaction_timestamp = reaction_timestamp;
    }

    public void setAttention_timestamp(long attention_timestamp) {
        this.attention_timestamp = attention_timestamp;
    }

    public void setCoordination_timestamp(long coordination_timestamp) {
        this.coordination_timestamp = coordination_timestamp;
    }

    public void setMemory_timestamp(long memory_timestamp) {
        this.memory_timestamp = memory_timestamp;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setIs_upload(int is_upload) {
        this.is_upload = is_upload;
    }

    public String getTraining_Date() {
        return Training_Date;
    }

    public long getTraining_Code() {
        return Training_Code;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public int getDetect_mode() {
        return Detect_mode;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public int getIs_upload() {
        return is_upload;
    }

    /**
     * Detect_mode 1 yields two objects, reaction then memory; any other mode yields four, in the
     * order reaction, attention, coordination, memory. A reader of the array must interpret
     * positions according to the mode.
     */
    public String getPostData(){
        JSONArray mArray = new JSONArray();
        if(this.getDetect_mode() != 1){
            mArray.put(getReactionRecord());
            mArray.put(getAttentionRecord());
            mArray.put(getCoordinationRecord());
            mArray.put(getMemoryRecord());
        }else{
            mArray.put(getReactionRecord());
            mArray.put(getMemoryRecord());
        }

        return mArray.toString();
    }

    public JSONObject getReactionRecord(){
        RecordData data = Variable.RecordDB.getRecordStringByTrainingCode(String.valueOf(reaction_timestamp));
        return getJSONObject(data);
    }

    public JSONObject getAttentionRecord(){
        RecordData data = Variable.RecordDB.getRecordStringByTrainingCode(String.valueOf(attention_timestamp));
        return getJSONObject(data);
    }

    public JSONObject getCoordinationRecord(){
        RecordData data = Variable.RecordDB.getRecordStringByTrainingCode(String.valueOf(coordination_timestamp));
        return getJSONObject(data);
    }

    public JSONObject getMemoryRecord(){
        RecordData data = Variable.RecordDB.getRecordStringByTrainingCode(String.valueOf(memory_timestamp));
        return getJSONObject(data);
    }

    /**
     * The "" prefix turns a null ans_time into the text "null", so that key is always present;
     * org.json instead drops a key whose put value is null, such as a null training_type or
     * ans_level. A JSONException is printed, and the keys added before it are returned.
     */
    private JSONObject getJSONObject(RecordData data){
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("training_type",data.gettraining_type());
            mJSONObject.put("training_date",data.gettraining_date());
            mJSONObject.put("training_time",data.gettraining_time());
            mJSONObject.put("total_number",data.gettotal_number());
            mJSONObject.put("answer_number",data.getanswer_number());
            mJSONObject.put("fraction",data.getfraction());
            mJSONObject.put("difficulty",data.getdifficulty());
            mJSONObject.put("ans_level",data.getans_level());
            mJSONObject.put("ans_time","" + data.getans_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mJSONObject;
    }
}
