/*
 * Holds one row of a training summary as plain fields with matching getters and setters, and
 * computes nothing. The fields are public, so callers may set them directly instead of using the
 * setters. Each field starts at 0 or an empty string.
 */
package com.dalrito.data;

public class RecordItemData {

    public int Training_Item = 0;
    public String Training_Date = "";
    public int Correct_Number = 0;
    public int Training_Level = 0;
    public int Training_Number = 0;
    public int Training_Time = 0;
    /**
     * The correct rate is kept as preformatted text starting at "0", so callers format it before
     * setting it and get the same text back.
     */
    public String Correct_Rate = "0";

    public RecordItemData() {
    }

    public void setTraining_Date(String training_Date) {
        Training_Date = training_Date;
    }

    public void setCorrect_Number(int correct_Number) {
        Correct_Number = correct_Number;
    }

    public void setCorrect_Rate(String correct_Rate) {
        Correct_Rate = correct_Rate;
    }

    public void setTraining_Item(int training_Item) {
        Training_Item = training_Item;
    }

    public void setTraining_Level(int training_Level) {
        Training_Level = training_Level;
    }

    public void setTraining_Number(int training_Number) {
        Training_Number = training_Number;
    }

    public void setTraining_Time(int training_Time) {
        Training_Time = training_Time;
    }

    public String getTraining_Date() {
        return Training_Date;
    }

    public int getCorrect_Number() {
        return Correct_Number;
    }

    public int getTraining_Item() {
        return Training_Item;
    }

    public int getTraining_Level() {
        return Training_Level;
    }

    public int getTraining_Number() {
        return Training_Number;
    }

    public int getTraining_Time() {
        return Training_Time;
    }

    public String getCorrect_Rate(){
        return Correct_Rate;
    }
}
