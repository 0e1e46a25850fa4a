package com.dalrito.data;

/**
 * One answer of a game run: whether it was right (1) or wrong (0), how long it took in
 * milliseconds and the level it was asked at. GameActivity collects them per run and CSVFile
 * writes them into the detection history.
 */
public class AnswerStatusData {

    public int Status = 0;
    public int Time = 0;
    public int Level = 0;

    public AnswerStatusData() {
    }

    public void setAnswerStatusData(int status, int time, int level) {
        Status = status;
        Time = time;
        Level = level;
    }

    public int getStatus() {
        return Status;
    }

    public int getTime() {
        return Time;
    }

    public int getLevel() {
        return Level;
    }
}
