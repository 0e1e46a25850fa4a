package com.dalrito.data;

/**
 * One row of the appIdentifier table: an app of the Dalrito family, the prefix its course codes
 * begin with, whether it is enabled ("1"), its store address and the time stamp of the row.
 * is_exist is not stored; AppIdentifierDB sets it when a lookup found the row.
 */
public class AppIdentifierData {
    private String app_name = "";
    private String app_identifier = "";
    private String course_beginning = "";
    private String is_enable = "";
    private String store_url = "";
    private long timestamps = 0;
    private boolean is_exist = false;

    public AppIdentifierData() {
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public String getCourse_beginning() {
        return course_beginning;
    }

    public void setCourse_beginning(String course_beginning) {
        this.course_beginning = course_beginning;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public void setIs_enable(String is_enable) {
        this.is_enable = is_enable;
    }

    public String getStore_url() {
        return store_url;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public boolean getIs_exist() {
        return is_exist;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }
}
