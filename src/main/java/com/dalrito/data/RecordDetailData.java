/*
 * Carries the same session-record shape as RecordData. Setters and getters hold one training
 * result, setans_level and setans_time reshape encoded strings, and getDetailData reads per-answer
 * level and time from Variable.RecordDB for indices below answer_number into a {"data":[...]}
 * string. It differs in two ways: setinttraining_type knows four type names, and setans_level
 * sizes its output from its ten-slot arrays and returns all-zero pairs early when the split yields
 * no entries. answer_number bounds the getDetailData loop, so it must be set first.
 */
package com.dalrito.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;

public class RecordDetailData implements Serializable{
    /**
     * One element of the getDetailData array; title_number is the zero-based answer index, and the
     * other two values come from Variable.RecordDB.
     */
    public class DetailData{
        public int title_number;
        public int difficulty;
        public int reaction_time;

        public DetailData(int title_number, int difficulty, int reaction_time) {
            this.title_number = title_number;
            this.difficulty = difficulty;
            this.reaction_time = reaction_time;
        }
    }
    @SerializedName("app_name")
    private String app_name;
    @SerializedName("email")
    private String email;
    @SerializedName("training_type")
    private String training_type;// 此次訓練的類型
    private String training_date;// 此次訓練時的日期
    @SerializedName("fraction")
    private  int fraction;
    private int total_number;
    private int answer_number;
    @SerializedName("highest_fraction")
    private int highest_fraction;
    private int difficulty;
    private int training_time;// 此次訓練的時間
    @SerializedName("frequency")
    private int frequency;
    private String ans_level;
    private String ans_time;
    private String isUpload;

    public String isUpload() {
        return isUpload;
    }
    public void setUpload(String upload) {
        isUpload = upload;
    }

    public String getappname() {
        return app_name;
    }
    public void setappname(String appname) {
        this.app_name = appname;
    }

    public String getemail() {
        return email;
    }
    public void setemail(String email) {
        this.email = email;
    }

    public String gettraining_type() {
        return training_type;
    }
    public void settraining_type(String training_type) {
        this.training_type = training_type;
    }

    // 用文字表示，所以由數字轉換成文字
    public void setinttraining_type(int i) {
        // Values 0, 1 and 2 map to their names; 3 and every other value, negatives included,
        // become "memory".
        if(i == 0)this.training_type = "reaction";
        else if(i == 1)this.training_type = "attention";
        else if(i == 2)this.training_type = "coordination";
        else this.training_type = "memory";
    }

    public void settraining_date(String s) {
        this.training_date = s;
    }
    public String gettraining_date() {
        return training_date;
    }

    public void settotal_number(int i) {
        this.total_number = i;
    }
    public int gettotal_number() {
        return this.total_number;
    }

    public void settraining_time(int i) {
        this.training_time = i;
    }
    public int gettraining_time() {
        return this.training_time;
    }

    public int getanswer_number() {
        return answer_number;
    }
    public void setanswer_number(int i) {
        this.answer_number = i;
    }

    public int getfraction() {
        return fraction;
    }
    public void setfraction(int i) {
        this.fraction = i;
    }

    public int getfrequency() {
        return frequency;
    }
    public void setfrequency(int i) {
        this.frequency = i;
    }

    public int getdifficulty() {
        return difficulty;
    }
    public void setdifficulty(int i) {
        this.difficulty = i;
    }

    /**
     * Same entry format as RecordData.setans_level. Here k is 1-based, and a level of 0 also uses slot 0,
     * so "1-3,2-4,3-250" fills slot 2 with "4,250".
     */
    public void setans_level(String integration) {
        // With ten slots, the number after the first dash must be 0 to 10; a larger one indexes
        // past the end and throws ArrayIndexOutOfBoundsException.
        int intlevel[] = {0,0,0,0,0,0,0,0,0,0};
        int intresult[] = {0,0,0,0,0,0,0,0,0,0};
        //1-1,1,1;2-2,1,1;....;6-7,-1,-1;7-8,-1,-1
        String[] integrations = integration.split(";");

        // split drops trailing empty strings, so this branch runs only when the input is nothing
        // but semicolons. An empty string instead gives one empty entry, which the loop rejects,
        // and the method then writes ten zero pairs from the arrays.
        if(integrations.length == 0){
            ans_level ="0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0";
            return;
        }


        for(int i = 0; i< integrations.length; i++){
            String[] data = integrations[i].split(",");
            // An entry without three comma parts ends parsing; it and all later entries are
            // dropped, while slots already filled keep their values.
            if (data.length < 3)break;
            String[] levels = data[0].split("-");
            String[] results = data[1].split("-");
            String[] timespaces = data[2].split("-");
            // A part that does not split into exactly two pieces on '-' also ends parsing.
            if ((levels.length != 2) || (results.length != 2) || (timespaces.length != 2))break;

            int k = 0;

                // parseInt throws NumberFormatException on a non-numeric piece; nothing catches it
                // here, so ans_level stays unchanged.
                k = Integer.parseInt(levels[1]);
                if (k != 0) k = k - 1;
                int level = Integer.parseInt(results[1]);
                int spacetime = Integer.parseInt(timespaces[1]);

                //結果從1-1,1,5;2-1,-1,-1;3-3,2,3;4-4,1,7變成1,5;-1,-1;2,3;1,7;...
                //將他的format改變成上述格式
                intlevel[k] = level;
                intresult[k] = spacetime;

        }
        String level = "";
        // Every slot is written, so the result always holds ten "level,time;" pairs, and unreached
        // slots appear as "0,0;".
        for(int i = 0; i< intlevel.length; i++){
            level = level + intlevel[i] + "," + intresult[i] + ";";
        }
        this.ans_level = level;
    }
    public String getans_level() {
        return this.ans_level;
    }

    //所有回答的時間
    public void setans_time(String times, String levels) {
        // Matches times and levels by position into "time,level;" pairs; for example, "120,90"
        // with "3,2" gives "120,3;90,2;". When the two lists differ in length, nothing is written
        // and the old ans_time remains.
        String[] temptime = times.split(",");
        String[] templevel = levels.split(",");
        if((temptime.length != 0) && (temptime.length != 0) && (temptime.length == templevel.length)){
            this.ans_time = "";
            for(int i = 0; i< temptime.length; i++){
                this.ans_time = this.ans_time + temptime[i] + "," + templevel[i] + ";";
            }
        }
    }
    public String getans_time() {
        return this.ans_time;
    }

    /**
     * Debug text without frequency; toPrint appends it. Both start with the prefix "RecordData{".
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("RecordData{");
        sb.append(", isUpload=");
        sb.append(isUpload);
        sb.append(", email=");
        sb.append(email);
        sb.append(", app_name='");
        sb.append(app_name);
        sb.append(", total_number=");
        sb.append(total_number);
        sb.append(", training_type");
        sb.append(training_type);
        sb.append(", training_date=");
        sb.append(training_date);
        sb.append(", training_time=");
        sb.append(training_time);
        sb.append(", answer_number=");
        sb.append(answer_number);
        sb.append(", fraction=");
        sb.append(fraction);
        sb.append(", difficulty=");
        sb.append(difficulty);
        sb.append(", ans_level=");
        sb.append(ans_level);
        sb.append(", ans_time=");
        sb.append(ans_time);
        sb.append('}');
        return sb.toString();
    }

    public String toPrint() {
        final StringBuffer sb = new StringBuffer("RecordData{");
        sb.append(", isUpload=");
        sb.append(isUpload);
        sb.append(", email=");
        sb.append(email);
        sb.append(", app_name='");
        sb.append(app_name);
        sb.append(", total_number=");
        sb.append(total_number);
        sb.append(", training_type");
        sb.append(training_type);
        sb.append(", training_date=");
        sb.append(training_date);
        sb.append(", training_time=");
        sb.append(training_time);
        sb.append(", answer_number=");
        sb.append(answer_number);
        sb.append(", fraction=");
        sb.append(fraction);
        sb.append(", difficulty=");
        sb.append(difficulty);
        sb.append(", ans_level=");
        sb.append(ans_level);
        sb.append(", ans_time=");
        sb.append(ans_time);
        sb.append(", frequency=");
        sb.append(frequency);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Concatenates the Gson output of one DetailData per index from 0 to answer_number minus 1
     * between "{"data":[" and "]}". The level and time for each index are read from
     * Variable.RecordDB. For answer_number 2 the result holds two objects joined by one comma; for
     * 0 or less it is {"data":[]}. The result is logged when Variable.DEBUG_MODE is set.
     */
    public String getDetailData(){
        Gson gson = new Gson();
        String theJson = "{" + '"'+  "data" + '"' +":[";
        for(int i = 0; i < this.answer_number; i++){
            DetailData data = new DetailData(i, Variable.RecordDB.getCorrect_Level(i), Variable.RecordDB.getCorrect_Time(i));
            String mJson = gson.toJson(data);
            theJson += mJson;
            if(i != this.answer_number -1){
                theJson += ",";
            }
        }
        String theEnd = "]}";
        theJson += theEnd;

        if(Variable.DEBUG_MODE)Log.d("record","morgan jsonObject=" + theJson);

        return theJson;
    }
}
