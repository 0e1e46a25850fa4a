/*
 * Carries a member's id, encrypted code and course CSV path, plus a local next-update timestamp,
 * with Gson mapping the three annotated fields. member_id is kept in Base64 form:
 * setMember_Id_decode encodes plain text into it, getMember_id_decode turns it back, and
 * getMember_id returns the stored form.
 */
package com.dalrito.data;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.dalrito.api.ApiEncrypt;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class CoursePathCSVData implements Serializable {
    @SerializedName("member_id")
    public String member_id;
    @SerializedName("member_code")
    public String member_code = "";
    @SerializedName("course_csv_path")
    public String course_csv_path;
    public long nextUpdateTime = 0;

    public void setMember_id(String value) {
        member_id = value;
    }

    public void setMember_code(String value) {
        member_code = value;
    }

    public void setCourse_csv_path(String value) {
        course_csv_path = value;
    }

    public void setNextUpdateTime(long value) {
        nextUpdateTime = value;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_code_decode() {
        return ApiEncrypt.decryptData(member_code);
    }

    /**
     * Despite the name, this stores text and then replaces it with its Base64 encoding, so it must
     * be given plain text; for example "abc" is stored as "YWJj".
     */
    public void setMember_Id_decode(String text) {
        member_id = text;
        member_id = getMember_id_Base64();
    }

    public String getCourse_csv_path() {
        return course_csv_path;
    }

    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    public String getMember_id_Base64() {
        String temp = "";
        try {
            byte[] data = member_id.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output and ends with a newline, and stripping \n leaves
            // one line. A null member_id throws here, and an encoding failure returns "".
            temp = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return temp;
    }

    public String getMember_id_decode() {
        String result = "";
        byte[] enc = Base64.decode(member_id, Base64.DEFAULT);

        try {
            result = new String(enc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the UTF-8 conversion fails, the stored value is returned unchanged.
            result = member_id;
        }
        return result;
    }
}
