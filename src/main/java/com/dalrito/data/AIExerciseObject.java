/*
 * Plain holder of one AI exercise's kind, JSON payload, package name and two training flags.
 */
package com.dalrito.data;

import com.dalrito.library.Parameter;

public class AIExerciseObject {
    public Parameter.dalriTo KIND;
    public String json = "";
    public String packageName = "";
    public Boolean isTraining = false;
    public Boolean StartTraining = false;

    public AIExerciseObject() {

    }
}
