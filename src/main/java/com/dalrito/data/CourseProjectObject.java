package com.dalrito.data;

import java.util.ArrayList;

/**
 * Summary of today's course across the Dalrito apps: one text per project with whether it is
 * finished, whether anything is left, and the JSON and package name of the next app to open.
 */
public class CourseProjectObject {
    public ArrayList<String> projectItem = new ArrayList<>();
    public ArrayList<Boolean> IsFinish = new ArrayList<>();
    public boolean UnFinish = false;
    public String finalJson = "";
    public String finalNextPageName = "";

    public CourseProjectObject() {

    }
}
