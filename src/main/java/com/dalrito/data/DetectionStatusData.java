/*
 * Describes whether and when a member needs a detection test. The detect_mode and next_detect_date
 * strings arrive through Gson and are turned here into a flag and epoch milliseconds, while the
 * member, sort, long-date and Last_Inspection_Date fields are set locally.
 * haveUpdateInspectionDate compares the stored inspection date with Variable.GatDate().
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetectionStatusData implements Serializable {
    @SerializedName("detect_mode")
    public String detect_mode = "0";
    @SerializedName("next_detect_date")
    public String next_detect_date = "";

    public String Member_Account = "";
    public String Member_Code = "";
    public long sort = 0;
    /**
     * Separate from next_detect_date: a stored millisecond value that getNextDetectDateMillis
     * neither reads nor writes.
     */
    public long Next_Detect_Date = 0;
    public String Last_Inspection_Date = "";


    public void setDetect_mode(String detect_mode) {
        this.detect_mode = detect_mode;
    }

    public void setNext_detect_date(String next_detect_date) {
        this.next_detect_date = next_detect_date;
    }

    public String getDetect_mode() {
        return detect_mode;
    }

    public boolean IsNeedDetect() {
        // Any non-zero integer means detection is needed, so "2" gives true and "0" gives false; a
        // non-numeric string throws NumberFormatException.
        if(Integer.valueOf(detect_mode) != 0){
            return true;
        }
        return false;
    }

    public String getNext_detect_date() {
        return next_detect_date;
    }

    public long getNextDetectDateMillis() {
        if(!next_detect_date.contentEquals("")) {
            // The date is parsed as midnight in the device's default time zone. An empty or
            // unparseable date falls back to the current time, so the detection looks due now.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = null;
            try {
                d = format.parse(next_detect_date);
                return d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }

    public void setMember_Account(String account) {
        Member_Account = account;
    }

    public void setMember_Code(String code) {
        Member_Code = code;
    }

    public void setSort(Long Sort) {
        sort = Sort;
    }

    public void setNext_Detect_Date(Long Next_Detect_Date) {
        this.Next_Detect_Date = Next_Detect_Date;
    }

    public String getMember_Account() {
        return Member_Account;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public long getSort() {
        return sort;
    }

    public long getNext_Detect_Date() {
        return Next_Detect_Date;
    }

    public void setLast_Inspection_Date(String date){
        Last_Inspection_Date = date;
    }

    public boolean haveUpdateInspectionDate() {
        String date = Variable.GatDate();
        // This is an exact string match, so the stored date must use the same format that
        // Variable.GatDate() returns.
        if(Last_Inspection_Date.contentEquals(date)) {
            return true;
        }
        return false;
    }
}
