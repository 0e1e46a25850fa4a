/*
 * Carries the summary of one detection result: a training code, a numeric score, an age as text,
 * per-category correct rates, a member code and a detect mode. It is a plain Serializable holder
 * with no logic. Gson maps the five annotated fields to the keys named in @SerializedName and
 * writes the other fields under their own names.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordSampleInfoData implements Serializable{
    @SerializedName("training_code")
    private long training_code;
    /**
     * The score is the only numeric result here; the age and all the rates are stored as text.
     */
    @SerializedName("detect_mmse")
    private int detect_mmse;//測試分數
    @SerializedName("detect_brain_age")
    private String detect_brain_age;// 測試年齡
    @SerializedName("reaction_correct_rate")
    private String reaction_correct_rate;// 反應檢測的正確率
    @SerializedName("memory_correct_rate")
    private String memory_correct_rate;// 記憶檢測的正確率
    /**
     * The attention and coordination rates and Member_Code start as empty strings, while the
     * reaction and memory rates start as null. A getter can therefore return either "" or null
     * when nothing was set.
     */
    private String attention_correct_rate = "";// 專注檢測的正確率
    private String coordination_correct_rate = "";// 肢體協調的正確率
    private String Member_Code = "";
    private int detect_mode = 0;

    public RecordSampleInfoData() {
    }

    public void setTraining_code(long training_code) {
        this.training_code = training_code;
    }

    public void setDetect_mmse(int detect_mmse) {
        this.detect_mmse = detect_mmse;
    }

    public void setDetect_brain_age(String detect_brain_age) {
        this.detect_brain_age = detect_brain_age;
    }

    public void setReaction_correct_rate(String reaction_correct_rate) {
        this.reaction_correct_rate = reaction_correct_rate;
    }

    public void setMemory_correct_rate(String memory_correct_rate) {
        this.memory_correct_rate = memory_correct_rate;
    }

    public void setAttention_correct_rate(String attention_correct_rate) {
        this.attention_correct_rate = attention_correct_rate;
    }

    public void setCoordination_correct_rate(String coordination_correct_rate) {
        this.coordination_correct_rate = coordination_correct_rate;
    }

    public void setMember_Code(String member_Code) {
        Member_Code = member_Code;
    }

    public void setDetect_mode(int detect_mode) {
        this.detect_mode = detect_mode;
    }

    public long getTraining_code() {
        return training_code;
    }

    public int getDetect_mmse() {
        return detect_mmse;
    }

    public String getDetect_brain_age() {
        return detect_brain_age;
    }

    public String getReaction_correct_rate() {
        return reaction_correct_rate;
    }

    public String getMemory_correct_rate() {
        return memory_correct_rate;
    }

    public String getAttention_correct_rate() {
        return attention_correct_rate;
    }

    public String getCoordination_correct_rate() {
        return coordination_correct_rate;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public int getDetect_mode() {
        return detect_mode;
    }
}
