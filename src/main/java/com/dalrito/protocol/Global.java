/*
 * Keeps process-wide state in static fields: the machine type in use, practice and ownership
 * flags, the current detect page and sound mode, the signed-in account and member code, and the
 * latest result text of four result sets. Each get...String method wraps its stored text with
 * account_ and memberCode_, so setAccount and setMemberCode need to run before a payload is built.
 * setNeedShowDetectToast stores a prompt that DetectStateService produces and asks the current
 * activity to show it 1.5 seconds later. A delayed process kill and an APK install launcher use
 * Android Handler and Intent directly.
 */
package com.dalrito.protocol;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import com.dalrito.library.Variable;

import java.io.File;

public class Global {

    public static final String SODA_APP_ID = "com.soda.health";
    public static final String Me_SODA_APP_ID = "com.dalrito.mesoda";
    public static final String Me_SODA_COMMUNITY_APP_ID = "com.dalrito.mesoda.community";

    public static String MachineMeSODA = "me-soda";
    public static String MachineSODA = "soda";
    /**
     * Starts empty; DetectStateService puts it in place of %$p in its prompts and sends it with
     * the detection-status request, so it needs setting before that service runs.
     */
    public static String MachineType = "";

    public static boolean IsSodaFinish = false;      // 是否練習過腦力寶石機
    public static boolean IsCommunity = false;      // Me Soda的社群
    public static boolean IsUnbuiltCourses = false; // 現在有沒有未建置課程
    public static boolean IsBrainrichFinish = true;  //是否練習過Brainrich
    public static boolean IsSpozFinish = true;       //是否練習過SPOZ
    public static boolean IsKadaFinish = true;       //是否練習過Kada
    public static boolean IsWhiztoysFinish = true;   //是否練習過Whiztoys

    public static boolean HaveSubject = false;          // 有沒有訓練過Me-Soda

    public static boolean haveBrainRich = false;
    public static boolean haveSPOZ = false;
    public static boolean haveKADA = false;
    public static boolean haveWhiztoys = false;
    public static boolean havePermissions = false;

    public static boolean updateCourse = true;          // 是否要去伺服器更新課程

    public static DetectPageType nowDetectPageType = DetectPageType.NotDetect;   // 目前測試頁面狀態
    public static int DetectFrequency = 0;
    public static int presetSPOZ = 0;

    public static SoundPlayType nowSoundPlayType = SoundPlayType.ALL_OPEN;  //目前音效播放狀態


    /**
     * Written together with detectStringMessage only by setNeedShowDetectToast; nothing in this
     * class resets it to false.
     */
    private static boolean needShowDetectToast = false;
    private static String detectStringMessage = "";
    /**
     * Ids 0 to 3 select ALL_OPEN, JUST_ENCOURAGE, JUST_INSTRUCTION and ALL_CLOSE in that order;
     * any other id leaves the current mode as it was.
     */
    public static void setSoundPlayType(int id) {
        switch (id){
            case 0:
                nowSoundPlayType = SoundPlayType.ALL_OPEN;
                break;
            case 1:
                nowSoundPlayType = SoundPlayType.JUST_ENCOURAGE;
                break;
            case 2:
                nowSoundPlayType = SoundPlayType.JUST_INSTRUCTION;
                break;
            case 3:
                nowSoundPlayType = SoundPlayType.ALL_CLOSE;
                break;
        }
    }

    //设定需要Toast的值，1.5秒后通知目前頁面顯示偵測提示
    public static void setNeedShowDetectToast(boolean need, String message) {
        // Flag and message are stored before the post, so the getters already return them when
        // setShowDetectDialog runs; the Handler binds to the calling thread's Looper, and
        // Variable.NowActivity is read when the Runnable runs, not when it is posted.
        needShowDetectToast = need;
        detectStringMessage = message;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Variable.NowActivity.setShowDetectDialog();
            }
        }, 1500);
    }

    public static boolean getNeedShowDetectToast() {
        return needShowDetectToast;
    }

    public static String getDetectStringMessage() {
        return detectStringMessage;
    }

    private static String account_ = "";
    public static void setAccount(String account) {
        account_ = account;
    }

    private static String memberCode_ = "";
    public static void setMemberCode(String memberCode) {
        // With "AB\nCD" the stored code is "ABCD"; a null argument throws before anything is
        // stored.
        memberCode_ = memberCode.replace("\n",""); //刪除回車
    }

    public static String getMemberCode() {
        return memberCode_;
    }

    public static String getAccount() {
        return account_;
    }

    private static String BrainrichText = "";
    private static int BrainrichCount = 0;
    public static void setBrainrichString(String jsonString, int count)
    {
        if(Variable.DEBUG_MODE)
            Log.w("0409", "Brainrich="+jsonString);
        BrainrichCount = count;
        BrainrichText = jsonString;
    }
    /**
     * Concatenates the payload: count goes out as a quoted string and the stored text is inserted
     * unquoted, so it must already be JSON. Count 3, account "a", code "m" and text "[]" give
     * {"count":"3","account":"a","memberCode":"m","data":[]}. The other three getters follow the
     * same layout with their own count and text.
     */
    public static String getBrainrichString()
    {
        return "{" +
                "\"count\":\""+BrainrichCount+"\"," +
                "\"account\":\""+account_+"\"," +
                "\"memberCode\":\""+memberCode_+"\"," +
                "\"data\":"+BrainrichText +
                "}";
    }

    private static String SPOZText = "";
    private static int SPOZCount = 0;
    public static void setSPOZString(String jsonString, int count)
    {
        if(Variable.DEBUG_MODE)
            Log.w("0409", "SPOZ="+jsonString);
        SPOZCount = count;
        SPOZText = jsonString;
    }
    public static String getSPOZString()
    {
        return "{" +
                "\"count\":\""+SPOZCount+"\"," +
                "\"account\":\""+account_+"\"," +
                "\"memberCode\":\""+memberCode_+"\"," +
                "\"data\":"+SPOZText +
                "}";
    }

    private static String KadaText = "";
    private static int KadaCount = 0;
    public static void setKadaString(String jsonString, int count)
    {
        KadaText = jsonString;
        KadaCount = count;
    }
    public static String getKadaString()
    {

        return "{" +
                "\"count\":\""+KadaCount+"\"," +
                "\"account\":\""+account_+"\"," +
                "\"memberCode\":\""+memberCode_+"\"," +
                "\"data\":"+KadaText +
                "}";
    }

    private static String WhiztoysText = "";
    private static int WhiztoysCount = 0;
    public static void setWhiztoysString(String jsonString, int count)
    {
        WhiztoysText = jsonString;
        WhiztoysCount = count;
    }
    public static String getWhiztoysString()
    {
        return "{" +
                "\"count\":\""+WhiztoysCount+"\"," +
                "\"account\":\""+account_+"\"," +
                "\"memberCode\":\""+memberCode_+"\"," +
                "\"data\":"+WhiztoysText +
                "}";
    }


    //強制關閉app的Runnable
    public static Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }

        // Ends the app's own process at once; no lifecycle callbacks run first.
        private void ForceClose() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    //在指定毫秒數後，強制關閉app
    public static void ForceCloseRun_DelaySec(int delay) {
        // delay is in milliseconds, so 3000 closes the app three seconds after the call, on the
        // calling thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(ForceCloseRun, delay);
    }

    //安裝指定路徑的Apk
    public static void startSystemInstallApk(String uri) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The argument is a file path, wrapped as a file Uri and typed as an APK so the system
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(uri)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Variable.NowActivity.startActivity(intent);
    }

    //偵測頁的狀態
    public enum DetectPageType {
        NotDetect,            // 不在偵測頁
        DetectHome,           // 在首頁
        DetectReaction,       // 在反應速測
        DetectMemoryTraining, // 在記憶訓練
        DetectMemory,         // 在記憶測試
        DetectFinish,         // 在完成頁
        CYUTDetect            // CYUT
    }

    public enum SoundPlayType{
        ALL_OPEN,           //全部開啟
        JUST_ENCOURAGE,     //僅鼓勵語音
        JUST_INSTRUCTION,   //僅操作指示
        ALL_CLOSE,          //全部關閉
    }
}
