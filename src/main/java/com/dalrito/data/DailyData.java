/*
 * Holds one day's training entry, with Gson keys that match those FourteenDayCourseData writes by
 * hand when it rebuilds Training_Content. Gson creates the object through the no-argument
 * constructor, so missing keys keep the field defaults.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyData implements Serializable {
    @SerializedName("trainingType")
    private String trainingType;
    @SerializedName("weeksNumber")
    private int weeksNumber = 1;
    @SerializedName("trainingTime")
    private int trainingTime = 1;
    @SerializedName("difficulty")
    private int difficulty = 1;
    /**
     * An int flag rather than a boolean, 0 until set.
     */
    @SerializedName("isFinished")
    private int isFinished = 0;

    public DailyData() {

    }

    public String getTrainingType() {
        return trainingType;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public int getWeeksNumber() {
        return weeksNumber;
    }

    public void setWeeksNumber(int weeksNumber) {
        this.weeksNumber = weeksNumber;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getIsFinished() {
        return isFinished;
    }

    /**
     * Writes isFinished despite the different name; the matching getter is getIsFinished.
     */
    public void setFinished(int finished) {
        isFinished = finished;
    }
}
