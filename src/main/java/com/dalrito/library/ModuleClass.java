/*
 * Keeps static state for 16 device positions, with a presence flag and a color code for each,
 * shared by every caller. InitDevice parses a comma-separated status string of two-digit fields
 * into presence flags, then CheckDevice sends any missing positions to the current activity. The
 * color setters fill deviceColor, and sendInstruction packs it into eight comma-separated pairs
 * sent through Send_3A. setMultiColor only fills the array, so a later sendInstruction is needed
 * to send its result.
 */
package com.dalrito.library;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class ModuleClass {
    private static final String TAG = "ModuleClass";

    public static int[] deviceExist = new int[16];             //藥具位置狀態
    public static boolean isAllExist = false;                 //模組是否在位
    public static String[] deviceColor = new String[16];

    private static boolean DEBUG_MODE;

    /**
     * Resets the shared static color array to "0" for all users, not state held by this instance.
     */
    public ModuleClass(){
        Arrays.fill(ModuleClass.deviceColor, "0");
    }
    public static void InitDevice(String str)
    {
        if(DEBUG_MODE) Log.d(TAG, str);
        // Each field sets two positions, with its second digit going to the lower index: "10,01"
        // gives deviceExist[0]=0, [1]=1, [2]=1, [3]=0. Positions not covered by a field keep their
        // earlier values.
        String[] array = str.split(",");
        for(int i=0; i<array.length; i++) {
            deviceExist[i*2]=Integer.parseInt(array[i].substring(1,2));
            deviceExist[i*2+1]=Integer.parseInt(array[i].substring(0,1));
        }
        CheckDevice();
    }
    private static void CheckDevice()
    {
        ArrayList<Integer> list = new ArrayList<>();
        // Collects the 1-based numbers of positions whose flag is 0, so zero flags at indexes 0
        // and 3 give the list [1,4].
        for (int j=0; j<ModuleClass.deviceExist.length; j++)
        {
            if (ModuleClass.deviceExist[j] == 0)
                list.add(j + 1);
        }

        String str = "";

        for (int k = 0; k < list.size(); k++)
        {
            if (str.equals(""))
            {
                str += list.get(k);
            }
            else
                str += ("," + list.get(k));
        }

        // With any position missing, the activity receives "CheckDevice-1,4" for the example
        // above; when none is missing, no message is sent.
        if(list.size()>0){
            ModuleClass.isAllExist = false;
            Variable.NowActivity.UpdatedInterface("CheckDevice-" + str);
        }else{
            ModuleClass.isAllExist = true;
        }
    }

    public static void InitDeviceColor(){
        Arrays.fill(ModuleClass.deviceColor, "0");
        if (Variable.DEBUG_MODE) Log.d(TAG, "janet InitDeviceColor");
        sendInstruction();
    }
    public static void setDeviceColor(String color){
        for (int i=0; i<ModuleClass.deviceColor.length; i++)
            ModuleClass.deviceColor[i] = color;
        if (Variable.DEBUG_MODE) Log.d(TAG, "janet setDeviceColor");
        sendInstruction();
    }
    /**
     * position is 1-based, so 3 colors index 2 and every other index gets backColor; a position
     * outside 1..16 leaves all of them backColor.
     */
    public static void setDeviceColor(int position, String color, String backColor){
        for (int i=0; i<ModuleClass.deviceColor.length; i++)
        {
            if(i==position-1)
                ModuleClass.deviceColor[i] = color;
            else
                ModuleClass.deviceColor[i] = backColor;
        }
        sendInstruction();
    }
    public static void setMultiColor(int position, String color, String backColor){
        for (int i=0; i<ModuleClass.deviceColor.length; i++)
        {
            if(i==position-1)
                ModuleClass.deviceColor[i] = color;
            else
                ModuleClass.deviceColor[i] = backColor;
        }
    }
    public static void sendInstruction(){
        String str = "";
        // Each pair writes the higher index first, mirroring InitDevice. Setting position 1 to "A"
        // on a "0" background gives "0A,00,00,00,00,00,00,00": eight pairs joined by seven commas.
        for (int i=0; i<8; i++) {
            str += ModuleClass.deviceColor[2*i+1];
            str += ModuleClass.deviceColor[2*i];
            if (i < 7)  str += ",";
        }

        if (Variable.DEBUG_MODE) Log.d("modulecladd", "1209 janet sendInstruction 3a");
        if (Variable.DEBUG_MODE) Log.d("coordination", "janet str="+str);
        Variable.protocol_App.Send_3A(str);
    }
}
