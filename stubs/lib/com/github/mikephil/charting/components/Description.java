package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only what GameDetectResultsActivity calls, written from that caller.
 * The caption drawn in the chart's corner.
 */
public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text != null ? text : "";
    }

    public String getText() {
        return text;
    }
}
