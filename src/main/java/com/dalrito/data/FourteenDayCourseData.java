/*
 * Holds one dated entry of a member's course, whose Training_Content is a JSON array of DailyData
 * objects. setTrainingContentToDailyData parses that array into the shared static
 * Parameter.dailyData. setDailyDataToTrainingContent builds the same key layout back from a list.
 */
package com.dalrito.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalrito.library.Parameter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourteenDayCourseData implements Serializable {
    @SerializedName("Member_Code")
    public String Member_Code = "";
    @SerializedName("Training_Date")
    public String Training_Date;
    @SerializedName("Training_Sort")
    public int Training_Sort = 0;
    @SerializedName("Training_Content")
    public String Training_Content = "";

    public FourteenDayCourseData(){

    }

    public void setTraining_Date(String date) {
        Training_Date = date;
    }

    public void setTraining_Sort(int sort) {
        Training_Sort = sort;
    }

    public void setMember_Code(String value) {
        Member_Code = value;
    }

    public void setTraining_Content(String content) {
        Training_Content = content;
    }

    /**
     * Only an exact "[]" is taken over; any other content leaves Training_Content unchanged, and
     * null throws.
     */
    public void setPreTraining_Content(String content) {
        if(content.contentEquals("[]")) {
            Training_Content = content;
        }
    }

    public String getTraining_Date() {
        return Training_Date;
    }

    public int getTraining_Sort() {
        return Training_Sort;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public String getTraining_Content() {
        return Training_Content;
    }

    public void setTrainingContentToDailyData() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<DailyData>>(){}.getType();
        // Replaces the shared static list, not a field of this object; a null Training_Content
        // makes Gson return null.
        Parameter.dailyData = gson.fromJson(Training_Content, listType);
    }

    /**
     * Returns the array without assigning it to Training_Content. If a JSONException hits one
     * entry, that entry is still appended with the keys put so far.
     */
    public JSONArray setDailyDataToTrainingContent(ArrayList<DailyData> data) {
        JSONArray array = new JSONArray();
        for(DailyData daily : data) {
            JSONObject object = new JSONObject();
            try {
                object.put("trainingType", daily.getTrainingType());
                object.put("weeksNumber", daily.getWeeksNumber());
                object.put("trainingTime", daily.getTrainingTime());
                object.put("difficulty", daily.getDifficulty());
                object.put("isFinished", daily.getIsFinished());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }

        return array;
    }
}
