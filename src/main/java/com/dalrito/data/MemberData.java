/*
 * Holds one member's profile as received through Gson, together with status flags taken from a
 * separate JSON status string. setMember_status parses that string and sets haveSubject and
 * IsFinish from the subject entries whose app_name is "soda" or "me-soda", and keeps the parsed
 * JSON so it can be read back as text. The member code and name pass through ApiEncrypt on the way
 * out, through getmember_code_decode and getmember_name_encode.
 */
package com.dalrito.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberData implements Serializable {
    @SerializedName("account")
    private String account;
    @SerializedName("app_name")
    private String app_name;
    @SerializedName("member_code")
    private String member_code;
    @SerializedName("area_name")
    private String area_name;
    @SerializedName("name")
    private String name;
    @SerializedName("member_id")
    private String member_id;
    /**
     * Stored as an int; setsex maps its string argument to 1 or 0.
     */
    @SerializedName("sex")
    private int sex = 0;
    /**
     * Stays 1 when Gson finds no area_member_id key, because Gson builds the object through the
     * no-argument constructor.
     */
    @SerializedName("area_member_id")
    private int area_member_id = 1;
    @SerializedName("weight")
    private String weight;
    @SerializedName("height")
    private String height;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("ins_upload")
    private String ins_upload;
    @SerializedName("upd_upload")
    private String upd_upload;
    @SerializedName("del_upload")
    private String del_upload;
    @SerializedName("edit_type")
    private String edit_type;
    @SerializedName("fraction")
    private int fraction;
    /**
     * Not annotated; only setMember_status fills it, and it stays null until a status string
     * parses as a JSONObject.
     */
    private JSONObject member_status;
    private boolean haveSubject = false;
    private boolean IsFinish = false;

    public MemberData() {
    }

    public String getaccount() {
        return account;
    }

    public void setaccount(String _account) {
        account = _account;
    }

    public String getappname() {
        return app_name;
    }

    public void setapp_name(String value) {
        app_name = value;
    }

    public String getmember_code() { return member_code; }

    public String getmember_code_decode() {
        return ApiEncrypt.decryptData(member_code);
    }

    public void setweight(String value) {
        weight = value;
    }

    public String getweight() {
        return weight;
    }

    public void setheight(String value) {
        height = value;
    }

    public String getheight() {
        return height;
    }

    public void setmember_code(String value) {
        member_code = value;
    }

    public String getmember_name() {
        return name;
    }

    public String getmember_name_encode() {
        // A name whose decryption gives back the same string is encrypted before it is returned.
        // Any other name is returned as stored, so a value that already decrypts to something
        // different is not encrypted twice.
        if(ApiEncrypt.decryptData(name).contentEquals(name)) {
            return ApiEncrypt.encryptData(name);
        }
        else {
            return name;
        }
    }

    public void setmember_name(String value) {
        name = value;
    }

    public String getarea_name() {
        return area_name;
    }

    public void setarea_name(String value) {
        area_name = value;
    }

    /**
     * Reads and writes the same name field as getmember_name and setmember_name.
     */
    public String getname() {
        return name;
    }

    public void setname(String _name) {
        name = _name;
    }

    public int getsex() {
        return sex;
    }

    public void setsex(String _sex) {
        // Only the exact string compared here gives 1; every other value gives 0, and null throws
        // NullPointerException.
        if (_sex.equals("男"))
            setintsex(1);
        else
            setintsex(0);
    }

    public void setintsex(int _sex) {
        sex = _sex;
    }

    public void setArea_member_id(int id) {
        area_member_id = id;
    }

    public int getArea_member_id() {
        return area_member_id;
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String _birthday) {
        birthday = _birthday;
    }

    public String getmember_id() {
        return member_id;
    }

    public void setmember_id(String _member_id) {
        member_id = _member_id;
    }

    public String getins_upload() {
        return ins_upload;
    }

    public void setins_upload(String _ins_upload) {
        ins_upload = _ins_upload;
    }

    public String getupd_upload() {
        return upd_upload;
    }

    public void setupd_upload(String _upd_upload) {
        upd_upload = _upd_upload;
    }

    public String getdel_upload() {
        return del_upload;
    }

    public void setdel_upload(String _del_upload) {
        del_upload = _del_upload;
    }

    public String getedit_type() {
        return edit_type;
    }

    public void setedit_type(String _edit_type) {
        edit_type = _edit_type;
    }

    public int getfraction() {
        return fraction;
    }

    public void setfraction(int _fraction) {
        fraction = _fraction;
    }

    @Override
    public String toString() {
        // Leaves out area_member_id, member_status and the two derived flags.
        return "MemberData{" +
                "account='" + account + '\'' +
                ", app_name=" + app_name +
                ", member_code=" + member_code +
                ", area_name=" + area_name +
                ", name=" + name +
                ", member_id=" + member_id +
                ", sex=" + sex +
                ", weight=" + weight +
                ", height=" + height +
                ", birthday=" + birthday +
                ", ins_upload=" + ins_upload +
                ", upd_upload=" + upd_upload +
                ", del_upload=" + del_upload +
                ", edit_type=" + edit_type +
                ", fraction=" + fraction +
                '}';
    }

    public void setMember_status(String status) {
        // Null or empty input returns early and leaves the earlier status and flags in place.
        if(status == null)  return;
        if(status.contentEquals(""))    return;
        try {
            member_status = new JSONObject(status);
            // A missing subject key or a non-object entry throws into the catch below. Entries
            // already looped over keep their effect, and member_status stays assigned.
            JSONArray array = member_status.getJSONArray("subject");
            for(int i = 0 ; i < array.length() ; i++) {
                JSONObject object = array.getJSONObject(i);
                String appName = object.getString("app_name");
                if(appName.contentEquals("soda") || appName.contentEquals("me-soda")) {
                    // The flags are only ever set to true here, so repeated calls can raise them
                    // but never clear them. For example,
                    // {"subject":[{"app_name":"soda","is_finish":"0"}]} gives haveSubject true and
                    // IsFinish false.
                    haveSubject = true;
                    String isfinish = object.getString("is_finish");
                    if(isfinish.contentEquals("1")) {
                        IsFinish = true;
                    }
                }
            }
        }
        catch (Exception e) {
            // Errors are logged only in debug mode; otherwise they are dropped.
            if(Variable.DEBUG_MODE) {
                Log.e("Error", e.getMessage().toString());
            }
        }
    }

    public String getMember_status() {
        // Returns the parsed object serialized again, not the original string, and "" when nothing
        // has been parsed.
        if(member_status != null) {
            return member_status.toString();
        }
        return "";
    }

    public boolean getHaveSubject() {
        return haveSubject;
    }

    public boolean IsFinish() {
        return IsFinish;
    }
}
