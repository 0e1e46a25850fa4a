/*
 * Holds one day's offline training progress for a member, with four completion flags for reaction,
 * attention, coordination and memory. The setUpdate methods merge progress so that a finished flag
 * stays finished. Each getJSONObject method renders one flag with its training type and the app
 * name, and IsFinishAll checks that all four are done. The app name is resolved lazily from
 * Variable.ProtectMode.
 */
package com.dalrito.data;

import com.dalrito.library.Variable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCourseData implements Serializable {
    private String appName;
    private String TrainingDate = "";
    private String MemberCode = "";
    private int TrainingReaction = 0;
    private int TrainingAttention = 0;
    private int TrainingCoordination = 0;
    private int TrainingMemory = 0;
    /**
     * A boxed Long with no default, so getTrainingTime returns null until setTrainingTime is
     * called.
     */
    private Long TrainingTime;
    /**
     * Stays 0 until setIsUpload is called; nothing else in this class changes it.
     */
    private int IsUpload = 0;

    public OfflineCourseData() {

    }

    public void setTrainingDate(String date) {
        TrainingDate = date;
    }

    public void setTrainingTime(Long unixTime) {
        TrainingTime = unixTime;
    }

    public void setMemberCode(String code) {
        MemberCode = code;
    }

    public void setTrainingReaction(int reaction) {
        TrainingReaction = reaction;
    }

    public void setTrainingAttention(int attention) {
        TrainingAttention = attention;
    }

    public void setTrainingCoordination(int coordination) {
        TrainingCoordination = coordination;
    }

    public void setTrainingMemory(int memory) {
        TrainingMemory = memory;
    }

    public void setIsUpload(int isUpload) {
        IsUpload = isUpload;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }

    public Long getTrainingTime() {
        return TrainingTime;
    }

    public String getMemberCode() {
        return MemberCode;
    }

    public int getTrainingReaction() {
        return TrainingReaction;
    }

    public int getTrainingAttention() {
        return TrainingAttention;
    }

    public int getTrainingCoordination() {
        return TrainingCoordination;
    }

    public int getTrainingMemory() {
        return TrainingMemory;
    }

    public int getIsUpload() {
        return IsUpload;
    }

    // Only a finished state (1) is taken over; a value of 0 never resets progress.
    public void setUpdateTrainingReaction(int isfinish) {
        if(isfinish == 1)
            TrainingReaction = isfinish;
    }

    /**
     * The same finished-only rule holds for attention here and for coordination and memory below.
     */
    public void setUpdateTrainingAttention(int isfinish) {
        if(isfinish == 1)
            TrainingAttention = isfinish;
    }

    public void setUpdateTrainingCoordination(int isfinish) {
        if(isfinish == 1)
            TrainingCoordination = isfinish;
    }

    public void setUpdateTrainingMemory(int isfinish) {
        if(isfinish == 1)
            TrainingMemory = isfinish;
    }

    public String getAppName() {
        // Resolved once and then cached: ProtectMode 1 gives "me-soda", and 0 or any other value
        // gives "soda". Later changes to ProtectMode do not affect this object. These are the same
        // app names that MemberData.setMember_status looks for.
        if(appName == null) {
            switch (Variable.ProtectMode) {
                case 0:
                    appName = "soda";
                    break;
                case 1:
                    appName = "me-soda";
                    break;
                default:
                    appName = "soda";
                    break;
            }
        }
        return appName;
    }

    public JSONObject getJSONObjectReaction() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("training_type", "reaction");
        object.put("app_name", getAppName());
        // The flag is sent as a string, so "1" rather than the number 1; the other three builders
        // below follow the same layout.
        object.put("is_finished", String.valueOf(TrainingReaction));
        return object;
    }

    public JSONObject getJSONObjectAttention() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("training_type", "attention");
        object.put("app_name", getAppName());
        object.put("is_finished", String.valueOf(TrainingAttention));
        return object;
    }

    public JSONObject getJSONObjectCoordination() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("training_type", "coordination");
        object.put("app_name", getAppName());
        object.put("is_finished", String.valueOf(TrainingCoordination));
        return object;
    }

    public JSONObject getJSONObjectMemory() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("training_type", "memory");
        object.put("app_name", getAppName());
        object.put("is_finished", String.valueOf(TrainingMemory));
        return object;
    }

    public boolean IsFinishAll() {
        // With 0/1 flags the sum reaches 4 only when all four are 1; for example 1+1+1+0 gives 3,
        // so the result is false.
        if(TrainingReaction + TrainingAttention + TrainingCoordination + TrainingMemory == 4)
            return true;

        return false;
    }
}
