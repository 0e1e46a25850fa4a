/*
 * Holds the profile Gson builds from the login response, each field bound to the JSON key in its
 * @SerializedName; only getters are exposed, so values come from deserialization, and Serializable
 * lets the object be passed as one value.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Personal (non-community) profile returned by the "api/login" request. Sex 1 is male and the
 * birthday reads "yyyy-MM-dd".
 */
public class PersonalData implements Serializable {
    @SerializedName("name")
    private String name;
    /**
     * Stays 0 when the key is absent, since Gson uses the no-argument constructor and keeps this
     * initializer; the String fields stay null instead.
     */
    @SerializedName("sex")
    private int sex = 0;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("member_id")
    private String member_id;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("weight")
    private String weight;
    @SerializedName("height")
    private String height;

    public PersonalData() {
    }

    public String getname() {
        return name;
    }

    public int getsex() {
        return sex;
    }

    public String getbirthday() {
        return birthday;
    }

    public String getmember_id() {
        return member_id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getweight() {
        return weight;
    }

    public String getheight() {
        return height;
    }
}
