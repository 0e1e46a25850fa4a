/*
 * Holds the app's process-wide state as public static fields and offers static helpers used across
 * screens. Screens, database helpers, the current activity, service handles, purchase flags and
 * game constants all live here, so any class reads and writes them without passing objects around.
 * The upload methods read pending rows from the UserDB and RecordDB helpers, turn each into a
 * MemberData or RecordData, and hand it to ApiConnection; the record senders then call back into
 * NowActivity. Several helpers use NowActivity directly, so it must be assigned before they run.
 * The rest are mostly string, number and date conversions, a one-second countdown timer and a
 * single tracked progress dialog.
 */
package com.dalrito.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.MemberData;
import com.dalrito.data.OfflineCourseData;
import com.dalrito.data.RecordData;
import com.dalrito.im.IM_Service;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.CoursePathCSVDB;
import com.dalrito.sql.DetectStatusDB;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.FourteenDayCourseDB;
import com.dalrito.sql.OfflineCourseDB;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.RecordDetectDB;
import com.dalrito.sql.RecordSampleInfoDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Variable {
    public static boolean In_Development_MODE =  true;

    /**
     * window size
     */
    public static int ScreenWidth;

    public static int PaserValue = 0;
    public static int TempleValue = 0;
    public static boolean ProtectFlag = true;
    public static int ProtectMode = 1;

    /**
     * Screen identifiers; NowPage, LastPage and NextPage below each hold one of these values.
     */
    public enum Page {
        LogoActivity,
        BluetoothActivity,
        MainActivity,
        PrescriptionActivity,
        ResultsActivity,
        ResultsActivity1,
        MenuActivity,
        InfoActivity,
        GameActivity,
        GameResultsActivity,
        ApSearchActivity,
        HealthActivity,
        LoginActivity,
        SettingActivity,
        DailyTaskActivity,
        SimplifyActivity,
        FirstGuideActivity,
        SODADetectActivity,
        SODADetectFinishActivity,
        

    }

    /**
     * All three start at LogoActivity, so reading them before any screen assigns them gives that
     * value instead of null.
     */
    public static Page NowPage = Page.LogoActivity;
    public static Page LastPage = Page.LogoActivity;
    public static Page NextPage = Page.LogoActivity;
    /**
     * Null until a screen assigns it. ImageNameToRID, loadingImgToSD, CloseKeyboard,
     * UpdateUserInfo and RecordSend all call methods on it, so each throws NullPointerException if
     * it runs while this is still null.
     */
    public static MRAActivity NowActivity = null;
    /**
     * Gates most Log calls in this class. A few logs run whatever its value: the record list size
     * in the upload methods, the level length in ProceRecordDetailData and the dialog dismissal
     * error.
     */
    public static boolean DEBUG_MODE = false;

    /**
     * Database Variable
     */

    public static SystemDB NowSystem = null;
    /**
     * Each of these fields has the same name as its type. Java then resolves an expression such as
     * UserDB.User_Account in this class to the field, not the class, so those reads go through
     * whatever instance is stored here.
     */
    public static PrescriptionDB PrescriptionDB = null;
    public static RecordDB RecordDB = null;
    public static EnhanceDB enhanceDB = null;
    public static UserDB UserDB = null;
    public static UserDB UserSynchronizeDB = null;
    public static OfflineCourseDB offlineCourseDB = null;
    public static FourteenDayCourseDB fourteenDayCourseDB = null;
    public static CoursePathCSVDB CoursePathCSVDB = null;
    public static DetectStatusDB DetectStatusDB = null;
    public static RecordDetectDB RecordDetectDB = null;
    public static RecordSampleInfoDB recordSampleInfoDB = null;

    public static UserDB UserDBAPI = null;
    public static RecordDB RecordDBAPI = null;
    public static MemberData memberData = null;

    public static Protocol_App protocol_App = null;

    public static Sound sound = null;

    /**
     * copyCoundData resets this to false, and no method in this class sets it to true.
     */
    public static boolean saveApiToUserdb = false;
    public static boolean getCloud = false;
    public static boolean GetMsgFlag = false;
    public static boolean onHousehold = false;

    /**
     * page index
     */
    public static int nowItem = 0;


    public static boolean IsPushError = false;

    /**
     * IM Service
     */
    public static Intent im_ServiceIntent = null;
    public static IM_Service im_Service = null;
    public static boolean IsOpenPlay = false;
    public static boolean IsFirstOpen = false;
    public static int FirstOpenApp = 0;

    /**
     * Accessors for the private dailyCourse field below, which starts as FirstOpen until
     * setDailyTask replaces it.
     */
    public static void setDailyTask (DailyCourse task){ dailyCourse=task; }
    public static DailyCourse getDailyTask (){ return dailyCourse; }
    private static DailyCourse dailyCourse = DailyCourse.FirstOpen;

    /**
     * create service Active Listener
     */
    public static ServiceConnection conn = new ServiceConnection() {
        // Both callbacks only log. The IBinder is not kept, so binding with conn gives the caller
        // no handle to the service.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("ServiceConnection", "------Service Connected-------");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ServiceConnection", "------Service DisConnected-------");
        }
    };


    public static boolean CHECK_AUTOMATIC_SUBSCRIPTION  = false;
    public static boolean IS_CAN_BUY  = true;

    public static boolean IS_NEED_NEW_GOOGLE_TOKEN = false;
    /**
     * Purchase fields, empty strings until assigned elsewhere; no method in this class reads or
     * writes them.
     */
    public static String LAST_PRODUCT_TOKEN = "";
    public static String LAST_GMAIL = "";
    public static String LAST_CONTRACT_TIME = "";
    public static String LAST_START_DAY = "";
    public static String LAST_END_DAY = "";

    public static String PayKind_In_app = "1";
    public static String PayKind_QRCode = "2";

    /**
     * variable
     */
    public static boolean IsFirstGoBluetooth = false;
    public static boolean IsNoUser = false;
    public static boolean IsNoLogin = false;
    public static boolean IsTodayFirstOpen = true;
    public static boolean IsSameAccount = true;
    public static boolean IsAuditMode = false;


    /**
     * Game Variable
     */
    public final static int BIRY_RANGE_MIN = 1820;
    /**
     * Bounds for birth date, height and weight entry. The FEET and INCH pairs cover imperial
     * height input, with inches running 0 to 11 within each foot, and the minimum birth year is
     * the constant just above.
     */
    public final static int BIRM_RANGE_MIN = 1;
    public final static int BIRM_RANGE_MAX = 12;
    public final static int BIRD_RANGE_MIN = 1;
    public final static int HEIGHT_RANGE_MIN = 60;
    public final static int HEIGHT_RANGE_MAX = 250;
    public final static int HEIGHT_RANGE_MIN_FEET = 1;
    public final static int HEIGHT_RANGE_MAX_FEET = 8;
    public final static int HEIGHT_RANGE_MIN_INCH = 0;
    public final static int HEIGHT_RANGE_MAX_INCH = 11;
    public final static int WEIGHT_RANGE_MIN = 13;
    public final static int WEIGHT_RANGE_MAX = 300;

    public final static int MODE_MESODA = 1;
    public final static int MODE_BIGSODA = 0;


    /**
     * Attention game value
     */
    public final static int ReactionMode = 0;
    /**
     * Game mode IDs run 0 to 14 across this block and the next. Codes 0 to 4 line up with
     * getTrainingItem's cases, so MusicMode's 4 maps to "rhythm" there, and FastMemoryMode's 12
     * matches its "fastMemory" case.
     */
    public final static int AttentionMode = 1;
    public final static int CoordinationMode = 2;
    public final static int MemoryMode = 3;
    public final static int MusicMode = 4;
    public final static int ReactionPKMode = 5;
    public final static int AttentionPKMode = 6;
    public final static int DualCo_opMode = 7;


    /**
     * Numbering continues from 8, so these IDs stay distinct from the modes above.
     */
    public final static int GhostCard_Mode = 8;
    public final static int DetectionMode = 9;
    public final static int DetectionMode_New = 10;
    public final static int DetectionMode_dalrito = 11;
    public final static int FastMemoryMode = 12;
    public final static int LeftRightHandDetect_Mode = 13;
    public final static int DigBomb_Mode = 14;



    /**
     * music game value
     */
    public final static int cc = 15;
    /**
     * Sound IDs 15 to 27 follow the last mode ID, and the ready and start sounds below take 28 and
     * 29.
     */
    public final static int dd = 16;
    public final static int ee = 17;
    public final static int ff = 18;
    public final static int gg = 19;
    public final static int aa = 20;
    public final static int bb = 21;
    public final static int cccc = 22;
    public final static int dddd = 23;
    public final static int eeee = 24;
    public final static int ggg = 25;
    public final static int aaa = 26;
    public final static int bbb = 27;

    public final static int ready01 = 28;
    public final static int start01 = 29;
    /**
     * attention game value
     */
    public final static int gameover = 1;
    /**
     * This sound set restarts at 0, so its values overlap the mode IDs above. A number only
     * identifies something within its own set.
     */
    public final static int wrong01 = 2;
    public final static int wrong02 = 3;
    public final static int wrong03 = 4;
    public final static int wrong04 = 5;
    public final static int wrong05 = 6;
    public final static int right01 = 7;
    public final static int right02 = 8;
    public final static int right03 = 9;
    public final static int right04 = 10;
    public final static int right05 = 11;
    public final static int right06 = 12;
    public final static int click = 13;
    public final static int press = 14;
    public final static int start = 0;


    public enum lightSound{
        s29,L1,L2,L3,L4,L5,L6,L7,L8,L9,L10,memoryStart,memoryAnswer
    }
    public enum importantSound{
        s05,s06,s07,s10,s10_1,s11,s12_reaction,s14,s16_Coordination,
        s16,s18,s19_memory,s20,s23
    }
    public enum guideSound{
        s01,s02,s02_next,s03,s03_next,s04,s04_next,s05,s06,
        s10_1,s12,s16_1,s19
    }
    /**
     * Per-category time and difficulty text, empty until assigned elsewhere.
     */
    public static String ATTENTION_TIME = "";
    public static String COORDINATION_TIME = "";
    public static String REACTION_TIME = "";
    public static String LOGIC_TIME = "";
    public static String MEMORY_TIME = "";
    public static String RHYTHM_TIME = "";

    public static String ATTENTION_DIFFICULTY = "";
    public static String COORDINATION_DIFFICULTY = "";
    public static String REACTION_DIFFICULTY = "";
    public static String LOGIC_DIFFICULTY = "";
    public static String MEMORY_DIFFICULTY = "";
    public static String RHYTHM_DIFFICULTY = "";

    /**
     * getSysLanguage overwrites this with 'E', 'J' or 'T'; until that runs it stays 'T'.
     */
    public static Character SysLanguage = 'T'; //T/E/J

    public enum WebPageType{
        CoursePage,
        HealthPage,
        NotWeb,
        IsShortcut,
    }
    /**
     * Starts as NotWeb.
     */
    public static WebPageType webPageType = WebPageType.NotWeb;

    /**
     * get app version name
     *
     * @param context
     * @return
     */
    public static String getSysVersion(Context context) {

        // Stays "0" when the package manager throws NameNotFoundException for this app's own
        // package.
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Looks up PackageInfo for context.getPackageName() and returns its packageName, which on
     * success is the same name it looked up. The result is "0" only when the lookup throws.
     */
    public static String getPackageName(Context context) {

        String packageName = "0";
        try {
            packageName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static String getSysLanguage() {
        // Maps the default locale's language code to a short tag and also stores a one-letter code
        // in SysLanguage. "en" gives "en" and 'E', "ja" gives "jp" and 'J', and every other code,
        // such as "zh" or "fr", gives "tw" and 'T'.
        String language = Locale.getDefault().getLanguage();
        if (Variable.DEBUG_MODE) {
            Log.d("healthy", "language=" + language);
        }
        if(language.equals("en")) {
            SysLanguage = 'E';
            return "en";
        }
        else if(language.equals("ja")){
            SysLanguage = 'J';
            return "jp";
        }
        else {
            SysLanguage = 'T';
            return "tw";
        }
    }

    /**
     * Rewrites four text fields on record from two ';'-separated inputs. Each time entry is
     * "level,millis": "2,1530;3,800" gives Correct_Level "2,3" and Correct_Time "1.5,0.8". Each
     * level entry is "question,correct" at position i. "11,21;12,27" gives Ask_Level with "0,"
     * repeated 21 times then "1," 27 times, and Integration
     * "level-0,question-11,correct-21;level-1,question-12,correct-27". split drops trailing empty
     * strings, so a final ';' adds no extra entry.
     */
    public static void ProceRecordDetailData(RecordDB record, String get_correct_Time, String get_correct_Level){

        String Correct_Time = "";
        String Correct_Level = "";
        String Ask_Level = "";
        String Integration = "";

        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 ans_level="+get_correct_Level);
        }
        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 ans_time="+get_correct_Time);
        }

        // If either input is null, record is left unchanged. Empty strings still get past this
        // check: each splits to a single empty entry, the length checks below skip it, and all
        // four fields end up "".
        if(get_correct_Level==null || get_correct_Time==null)
            return;

        String Correct_Time_Array[] = get_correct_Time.split(";");
        String Correct_Level_Array[] = get_correct_Level.split(";");

        /**
         *  Correct_Time Correct_Level
         */

        for (int i = 0; i < Correct_Time_Array.length; i++) {

            // Time entries that don't have exactly two comma-separated parts are skipped.
            String timedata[] = Correct_Time_Array[i].split(",");
            if(timedata.length!=2) {
                if (Variable.DEBUG_MODE) {
                    Log.d("var", "ProceRecordDetailData error-1");
                }
                continue;
            }
            // The second part is milliseconds, shown in seconds to one decimal: 1530 becomes 1.5.
            // Non-numeric text makes parseFloat throw. String.format uses the default locale's
            // decimal mark.
            float time = Float.parseFloat(timedata[1])/1000f;
            // The separator is decided by the entry's position, so a comma follows every entry
            // except the last one in the input.
            if(i!=Correct_Time_Array.length-1){
                Correct_Time+=String.format("%.1f",time)+",";
                Correct_Level+=timedata[0]+",";
            }else{
                Correct_Time+=String.format("%.1f",time);
                Correct_Level+=timedata[0];
            }
        }

        /**
         *  Integration Ask_Level
         */
        //11,21;12,27;13,32;14,18;15,21;16,20;17,18;18,23;19,31;20,16;
        //level-0,question-11,correct-21;level-1,question-12,correct-27;...

        for (int i = 0; i < Correct_Level_Array.length; i++) {

            // Part 0 is the question count and part 1 the correct count for level i, where i is
            // the entry's position in the input.
            String leveldata[] = Correct_Level_Array[i].split(",");

            // An entry made only of commas splits to a zero-length array, because split drops
            // trailing empty strings, so this check skips it.
            if(leveldata.length!=0){
                Log.d("Variable_T", "length:" + leveldata.length);
                if(leveldata.length>1) {
                    if(Variable.DEBUG_MODE) {
                        Log.e("Variable_T", "leveldata[1]:" + leveldata[1]);
                    }
                    // getStringToInt turns unparsable text into 0, so a non-numeric correct count
                    // adds nothing to Ask_Level, while Integration still records the raw text.
                    int count = getStringToInt(leveldata[1]);
                    for (int q = 0; q < count; q++) {
                        Ask_Level += "" + i + ",";
                    }

                    Integration += "level-" + i + "," + "question-" + leveldata[0] + "," + "correct-" + leveldata[1];
                    if (i != Correct_Level_Array.length - 1) {
                        Integration += ";";
                    }
                }
            }
        }




        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 correct_level="+Correct_Level);
        }
        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 correct_time="+Correct_Time);
        }
        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 ask_level="+Ask_Level);
        }
        if (Variable.DEBUG_MODE) {
            Log.d("variable", "0705 integration="+Integration);
        }
        // All four fields are overwritten together, replacing whatever values the record held
        // before.
        record.Correct_Level = Correct_Level;
        record.Correct_Time = Correct_Time;
        record.Ask_Level = Ask_Level;
        record.Integration = Integration;

    }

    /**
     * Only a false argument starts the member fetch, and it first sets Global.IsCommunity to true.
     * A true argument only resets saveApiToUserdb.
     */
    public static void copyCoundData(boolean isCommuity){
        saveApiToUserdb = false;
        if(!isCommuity) {
            Global.IsCommunity = true;
            ApiConnection.GetMemberAPI();
        }
    }


    /**
     * For each stored user, SelectByMember runs first and getTraingRecordAPI runs right after, one
     * pair per member in list order. A row with no "member_code" value makes toString throw and
     * ends the loop.
     */
    public static void GetCouldRecords() {
        if (Variable.DEBUG_MODE) {
            Log.d("login", "robin GetCouldRecords");
        }

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        arrayList = UserDB.SelectAllUser();

        if (Variable.DEBUG_MODE) {
            Log.d("login", "robin arrayList.size =" + arrayList.size());
        }

        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                UserDB.SelectByMember(arrayList.get(i).get("member_code").toString());
                ApiConnection.getTraingRecordAPI();
            }
        }
    }


    /**
     * Does nothing unless getWifiState reports a connected network. The code sent is Member_Code
     * in community mode and User_Account otherwise. The birthday joins the stored year, month and
     * day with '-' exactly as they are stored, without padding them.
     */
    public static void SendMemberToCloud(Context context) {
        if (Variable.DEBUG_MODE) {
            Log.d("variable", "SendMemberToCloud");
        }

        if (Variable.getWifiState(context)) {
            MemberData member = new MemberData();
            if (Global.IsCommunity) {
                member.setmember_code(UserDB.Member_Code);
            } else {
                member.setmember_code(UserDB.User_Account);
            }

            member.setmember_name(UserDB.User_Name);
            member.setarea_name(UserDB.getUserCommunity());
            member.setsex(UserDB.User_Gender);
            member.setweight(UserDB.WEIGHT);
            member.setheight(UserDB.HEIGHT);
            member.setbirthday(UserDB.User_Birth + "-" + UserDB.User_Birth_Month + "-" + UserDB.User_Birth_Day);
            member.setins_upload(UserDB.Ins_Upload);
            member.setupd_upload(UserDB.Upd_Upload);
            member.setdel_upload(UserDB.Del_Upload);
            if (Variable.DEBUG_MODE) {
                Log.d("Ins_Update", "SendMemberToCloud:" + UserDB.Ins_Upload);
            }
            ApiConnection.SendMemberAPI(member);
        }


    }





    /**
     * Runs the same steps as UserDBSend followed by RecordSend.
     */
    public static void UpdateUserInfo(){
        // Calls recordSendUploadFinish once, after both loops, so NowActivity must be set even
        // when there are no rows to send.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        arrayList = UserDB.SelectUPdateUser();
        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                MemberData member = new MemberData();

                // Each column is read with toString, so a missing column throws
                // NullPointerException and stops the rows that remain.
                member.setmember_code(arrayList.get(i).get("Member_Code").toString());
                member.setmember_name(arrayList.get(i).get("User_Name").toString());
                member.setarea_name(arrayList.get(i).get("User_Community").toString());
                member.setsex(arrayList.get(i).get("User_Gender").toString());
                member.setbirthday(arrayList.get(i).get("User_Birth").toString()+"-"+arrayList.get(i).get("User_Birth_Month").toString()+"-"+arrayList.get(i).get("User_Birth_Day").toString());
                // The app name and the three upload flags are fixed values: insert "false", update
                // and delete "true", whatever the row holds.
                member.setapp_name("soda");
                member.setins_upload("false");
                member.setupd_upload("true");
                member.setdel_upload("true");
                member.setheight(arrayList.get(i).get("HEIGHT").toString());
                member.setweight(arrayList.get(i).get("WEIGHT").toString());
                // NowSystem must be non-null here, because account is read from it for every row.
                member.setaccount(Variable.NowSystem.account);

                if (Variable.DEBUG_MODE) {
                    Log.d("Ins_Update", "UserDBSend: false");
                }
                ApiConnection.SendMemberAPI(member);


                if (Variable.DEBUG_MODE) {
                    Log.d("", "morgan" + member);
                }
            }
        }

        ArrayList<HashMap<String, Object>> arrayList2 = new ArrayList<HashMap<String, Object>>();
        arrayList2 = RecordDB.SelectUPdateUser();

        Log.d("logo", "robin arrayList.recordsize =" + arrayList2.size());

        if (arrayList2.size() != 0) {
            for (int i = 0; i < arrayList2.size(); i++) {
                // These two fields are set on the shared helper for every row, so after the loop
                // they hold the last row's values.
                RecordDB.Correct_Time = (String) arrayList2.get(i).get("Correct_Time");
                RecordDB.Correct_Level = (String) arrayList2.get(i).get("Correct_Level");

                RecordData record = new RecordData();

                // In community mode each record carries that row's Member_Code; otherwise every
                // record carries the current User_Account.
                record.setappname(Global.MachineType);
                if (Global.IsCommunity) {
                    record.setemail(arrayList2.get(i).get("Member_Code").toString());
                } else {
                    record.setemail(UserDB.User_Account);
                }
                // getTrainingItem turns the stored numeric code into the API name, and unknown
                // codes become "reaction".
                record.settraining_type(getTrainingItem(arrayList2.get(i).get("Training_Item").toString()));
                // parseInt throws on non-numeric column text. The exception leaves the method,
                // which skips the remaining rows and the finish callback at the end.
                record.settraining_time(Integer.parseInt(arrayList2.get(i).get("Training_Time").toString()));
                record.settraining_date(arrayList2.get(i).get("Training_Date").toString());
                record.settotal_number(Integer.parseInt(arrayList2.get(i).get("Training_Number").toString()));
                record.setanswer_number(Integer.parseInt(arrayList2.get(i).get("Correct_Number").toString()));
                record.setfraction(Integer.parseInt(arrayList2.get(i).get("Score").toString()));
                record.setdifficulty(Integer.parseInt(arrayList2.get(i).get("Training_Level").toString()));
                // Passes the stored Integration, Correct_Level and Correct_Time columns unchanged;
                // ProceRecordDetailData fills RecordDB fields with the same names.
                record.setans_level(arrayList2.get(i).get("Integration").toString());
                record.setans_time(arrayList2.get(i).get("Correct_Level").toString(), arrayList2.get(i).get("Correct_Time").toString());

                ApiConnection.SendTraingRecordAPI(record);

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Correct_Time=" + RecordDB.Correct_Time);
                }

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Correct_Level=" + RecordDB.Correct_Level);
                }

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Training_Item="+arrayList2.get(i).get("Training_Item").toString());
                }

            }
        }
        NowActivity.recordSendUploadFinish();
    }

    /**
     * Sends every row from SelectUPdateUser as one SendMemberAPI call. Unlike RecordSend, it makes
     * no callback to NowActivity when it is done.
     */
    public static void UserDBSend() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        arrayList = UserDB.SelectUPdateUser();
        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                MemberData member = new MemberData();

                member.setmember_code(arrayList.get(i).get("Member_Code").toString());
                member.setmember_name(arrayList.get(i).get("User_Name").toString());
                member.setarea_name(arrayList.get(i).get("User_Community").toString());
                member.setsex(arrayList.get(i).get("User_Gender").toString());
                member.setbirthday(arrayList.get(i).get("User_Birth").toString()+"-"+arrayList.get(i).get("User_Birth_Month").toString()+"-"+arrayList.get(i).get("User_Birth_Day").toString());
                member.setapp_name("soda");
                member.setins_upload("false");
                member.setupd_upload("true");
                member.setdel_upload("true");
                member.setheight(arrayList.get(i).get("HEIGHT").toString());
                member.setweight(arrayList.get(i).get("WEIGHT").toString());
                member.setaccount(Variable.NowSystem.account);

                if (Variable.DEBUG_MODE) {
                    Log.d("Ins_Update", "UserDBSend: false");
                }
                ApiConnection.SendMemberAPI(member);


                if (Variable.DEBUG_MODE) {
                    Log.d("", "morgan" + member);
                }
            }
        }
    }


    /**
     * Sends every pending record row, then calls recordSendUploadFinish on NowActivity in both
     * branches. The screen therefore gets the callback even when the list is empty.
     */
    public static void RecordSend() {

        ArrayList<HashMap<String, Object>> arrayList2 = new ArrayList<HashMap<String, Object>>();
        arrayList2 = RecordDB.SelectUPdateUser();

        Log.d("logo", "robin arrayList.recordsize =" + arrayList2.size());

        if (arrayList2.size() != 0) {
            for (int i = 0; i < arrayList2.size(); i++) {
                RecordDB.Correct_Time = (String) arrayList2.get(i).get("Correct_Time");
                RecordDB.Correct_Level = (String) arrayList2.get(i).get("Correct_Level");

                RecordData record = new RecordData();

                record.setappname(Global.MachineType);
                if (Global.IsCommunity) {
                    record.setemail(arrayList2.get(i).get("Member_Code").toString());
                } else {
                    record.setemail(UserDB.User_Account);
                }
                record.settraining_type(getTrainingItem(arrayList2.get(i).get("Training_Item").toString()));
                record.settraining_time(Integer.parseInt(arrayList2.get(i).get("Training_Time").toString()));
                record.settraining_date(arrayList2.get(i).get("Training_Date").toString());
                record.settotal_number(Integer.parseInt(arrayList2.get(i).get("Training_Number").toString()));
                record.setanswer_number(Integer.parseInt(arrayList2.get(i).get("Correct_Number").toString()));
                record.setfraction(Integer.parseInt(arrayList2.get(i).get("Score").toString()));
                record.setdifficulty(Integer.parseInt(arrayList2.get(i).get("Training_Level").toString()));
                record.setans_level(arrayList2.get(i).get("Integration").toString());
                record.setans_time(arrayList2.get(i).get("Correct_Level").toString(), arrayList2.get(i).get("Correct_Time").toString());

                ApiConnection.SendTraingRecordAPI(record);

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Correct_Time=" + RecordDB.Correct_Time);
                }

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Correct_Level=" + RecordDB.Correct_Level);
                }

                if (Variable.DEBUG_MODE) {
                    Log.d("logo", "robin 0508 Training_Item="+arrayList2.get(i).get("Training_Item").toString());
                }

            }

            NowActivity.recordSendUploadFinish();
        }else{
            NowActivity.recordSendUploadFinish();
        }
    }

    /**
     * Maps a stored code string to its API name. Only "0" to "4" and "12" have names of their own;
     * any other code, such as "7", gives "reaction", the same as "0". equals is called on the
     * argument, so null throws.
     */
    public static String getTrainingItem(String sqltraining_Item) {

        if (sqltraining_Item.equals("0")) {
            return "reaction";
        } else if (sqltraining_Item.equals("1")) {
            return "attention";
        } else if (sqltraining_Item.equals("2")) {
            return "coordination";
        } else if (sqltraining_Item.equals("3")) {
            return "memory";
        } else if (sqltraining_Item.equals("4")) {
            return "rhythm";
        } else if (sqltraining_Item.equals("12")) {
            return "fastMemory";
        } else {
            return "reaction";
        }

    }

    /**
     * Reverses getTrainingItem for its first five names only. "fastMemory" and any unknown name
     * give 0, so "12" does not come back unchanged.
     */
    public static int getTrainingItemID(String traningItem) {

        if (traningItem.equals("reaction")) {
            return 0;
        } else if (traningItem.equals("attention")) {
            return 1;
        } else if (traningItem.equals("coordination")) {
            return 2;
        } else if (traningItem.equals("memory")) {
            return 3;
        } else if (traningItem.equals("rhythm")) {
            return 4;
        } else {
            return 0;
        }

    }

    /**
     * Send Training Data to Cloud
     *
     * @param record
     */
    public static void SendTraingDataToCloud(RecordDB record) {
        if (Variable.DEBUG_MODE) {
            Log.d("viariable", "SendTraingDataToCloud");
        }
        // Builds a single RecordData from the record's in-memory fields instead of from database
        // rows, and checks no connectivity before sending. Training_Item goes straight to
        // setinttraining_type, while the batch senders map it through getTrainingItem first.
        RecordData r  = new RecordData();
        r.setappname(Global.MachineType);

        // Same email rule as the batch senders: the record's Member_Code in community mode,
        // otherwise the current User_Account.
        if(Global.IsCommunity){
            r.setemail(record.Member_Code);
        }else{
            r.setemail(UserDB.User_Account);
        }

        r.setinttraining_type(record.Training_Item);
        r.settraining_date(record.Training_Date);
        r.settraining_time(record.Training_Time);
        r.settotal_number(record.Training_Number);
        r.setanswer_number(record.Correct_Number);
        r.setfraction(record.Score);
        r.setdifficulty(record.Training_Level);
        r.setans_level(record.Integration);
        r.setans_time(record.Correct_Level, record.Correct_Time);

        if (Variable.DEBUG_MODE) {
            Log.d("quinn", "record =" + record.toString());
        }

        ApiConnection.SendTraingRecordAPI(r);
    }



    /**
     * Returns true for any connected active network, not only Wi-Fi. With no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean getWifiState(Context context) {

        if (Variable.DEBUG_MODE) {
            Log.d("variable", "getWifiState");
        }


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo == null){
            return false;
        }
        else{
            if(networkInfo.isConnected()){
                return true;
            }
            else{
                return false;
            }
        }

    }

    /**
     * Average_Score holds one "sum-count" pair per item, separated by ';'. With "350-4;…", item 0
     * gives 350 / 4 = 87 by integer division. Results above 100 are capped at 100. A null
     * Average_Score throws NullPointerException at the split.
     */
    public static int getAverScore(int item){


        int score ;
        String[] getAver = UserDB.Average_Score.split(";");
        if (Variable.DEBUG_MODE) {
            Log.d("variabel","getAverScore UserDB.Average_Score=" + UserDB.Average_Score);
        }

        if (Variable.DEBUG_MODE) {
            Log.d("variabel","getAverScore UserDB.User_ID=" + UserDB.User_ID);
        }
        if (Variable.DEBUG_MODE) {
            Log.d("variabel","getAverScore UserDB.Member_Code=" + UserDB.Member_Code);
        }

        // An item index past the last entry returns 0 instead of failing.
        if(getAver.length == 0 || getAver.length <= item)
            return 0;

        String[] getAver02 = getAver[item].split("-");

        if(getAver02.length != 2)
            return 0;

        // A zero sum or a zero count returns 0; the zero-count check keeps the division below from
        // dividing by zero.
        if(Integer.parseInt(getAver02[0]) == 0)
            return 0;

        if(Integer.parseInt(getAver02[1]) == 0)
            return 0;

        score = Integer.parseInt(getAver02[0]) / Integer.parseInt(getAver02[1]);
        if(score > 100){
            score = 100;
        }
        return  score;

    }

    /**
     * Adds score to the item's sum and 1 to its count, so "350-4" with score 90 becomes "440-5".
     * Null, missing or malformed entries leave Average_Score unchanged.
     */
    public static void setAverScore(int item, int score) {


        if(UserDB.Average_Score == null)
            return;

        String[] getAver = UserDB.Average_Score.split(";");
        if (getAver.length == 0 || getAver.length <= item)
            return;

        String[] getAver02 = getAver[item].split("-");

        if (getAver02.length != 2)
            return;

        getAver[item] = (Integer.parseInt(getAver02[0]) + score) + "-" + (Integer.parseInt(getAver02[1]) + 1);

        // The rebuild always reads entries 0 to 3 and ends with ';'. The string therefore needs at
        // least four entries, and any entries after the fourth are dropped.
        UserDB.Average_Score = getAver[0] + ";" + getAver[1] + ";" + getAver[2] + ";" + getAver[3] + ";";

        if (Variable.DEBUG_MODE) {
            Log.d("variable", "robin UserDB.Average_Score=" + UserDB.Average_Score);
        }
    }

    /**
     * Resolves against the fixed package "com.dalrito.bodycharger", not the running app's package.
     * getIdentifier returns 0 when no drawable has that name.
     */
    public static int ImageNameToRID(String imageName) {
        return Variable.NowActivity.getResources().getIdentifier(imageName, "drawable", "com.dalrito.bodycharger");
    }


    /**
     * Celcius Value to Fahrenheit Value
     *
     * @param value
     * @return
     */
    public static double CelciusToFahrenheit(double value) {

        // 37.0 gives 37 × 1.8 + 32, which is just above 98.6 in floating point; SetDecimalPlace
        // rounds it to one place, giving 98.6.
        return SetDecimalPlace(value * 1.8 + 32, 1);
    }


    /**
     * Encode HEX(ASCII) to ASCII
     *
     * @param transfer
     * @return
     */
    public static String HexToASII(String transfer) {

        // Reads two hex digits at a time as one char code, so "4142" gives "AB". Input shorter
        // than two characters returns null, not "". With an odd length above two, the final
        // substring runs past the end and throws, and non-hex digits make parseInt throw.
        String output = "";
        if (transfer.length() < 2)
            return null;
        for (int i=0; i<transfer.length(); ) {
            output += (char) Integer.parseInt(transfer.substring(i, i + 2), 16);
            i = i + 2;
        }

        return output;
    }

    /**
     * Encode ASCII to HEX
     *
     * @param s
     * @return
     */
    public static String StringToHex(String s) {

        StringBuffer sb = new StringBuffer();
        char[] ch = s.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            // toHexString does not pad, so a char below 0x10 is padded here to two digits. One
            // above 0xFF gives three or four, so only chars up to 0xFF round-trip through
            // HexToASII. "AB" gives "4142".
            String hexString = Integer.toHexString(ch[i]);
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            sb.append(hexString);
        }

        String result = sb.toString();

        return result;

    }

    /**
     * 設定小數位數
     *
     * @param calue         要轉換的值
     * @param round_setting 要保留幾位小數
     */
    public static double SetDecimalPlace(double calue, int round_setting) {

        double result = 0;

        // Rounds with a Locale.ROOT NumberFormat without grouping, which rounds half-even, then
        // parses the text back. 98.76 at one place gives "98.8" and then 98.8. Double.valueOf
        // accepts only plain '.' notation, which this format produces.
        NumberFormat decimal_place = NumberFormat.getInstance(Locale.ROOT);
        decimal_place.setGroupingUsed(false);
        decimal_place.setMaximumFractionDigits(round_setting);
        result = Double.valueOf(decimal_place.format(calue));

        return result;
    }

    /**
     * Splits seconds into minutes and seconds, each padded to at least two digits: 125 gives
     * "02:05". Minutes are not capped at 59, so 3600 gives "60:00" and 6000 gives "100:00".
     */
    public static String getTimerString(int time) {

        String timerStr;
        int min, sec = 0;
        min = time / 60;
        sec = time % 60;
        timerStr = SetIntegerPlace(min, 2) + ":" + SetIntegerPlace(sec, 2);
        return timerStr;
    }

    /**
     * Joins the elements with commas and no trailing comma: {"a","b"} gives "a,b", and an empty
     * array gives "".
     */
    public static String StringAryToString(String[] ary) {
        String str = "";

        for (int i = 0; i < ary.length; i++) {
            str += ary[i];
            if (i < ary.length - 1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * Any parse failure, including null or non-numeric text, gives 0. StringToInt below falls back
     * to 1 instead.
     */
    public static int getStringToInt(String input){
        int result = 0;
        try {
            result = Integer.parseInt(input);
        }catch (Exception e){
            if (Variable.DEBUG_MODE) {
                Log.e("Variable_T", e.getMessage().toString());
            }
        }
        return result;
    }

    /**
     * Has no fallback: an empty or non-numeric element throws NumberFormatException, and a null
     * array throws NullPointerException.
     */
    public static int[] StringAryToIntAry(String[] ary) {
        int len = ary.length;
        int[] Iary = new int[len];
        for (int i = 0; i < len; i++) {
            Iary[i] = Integer.parseInt(ary[i]);
        }
        return Iary;
    }

    /**
     * Returns an empty array for null, for a zero-length array, or when the first element is "",
     * even if later elements hold numbers. Otherwise empty elements become 0: {"1.5","","2"} gives
     * {1.5, 0, 2}.
     */
    public static float[] StringAryToFloatAry(String[] ary) {
        float[] Iary = {};
        if(ary==null || ary.length<=0 || ary[0].equals("")) {
            return Iary;
        }

        int len = ary.length;
        Iary = new float[len];
        for (int i = 0; i < len; i++) {
            Iary[i] = ary[i].equals("") ? 0 : Float.parseFloat(ary[i]);
        }
        return Iary;
    }


    /**
     * Pads with leading zeros to at least SetPlace digits and never truncates: 7 with 2 gives
     * "07", and 123 with 2 gives "123". It uses the default locale's number format.
     */
    public static String SetIntegerPlace(int calue, int SetPlace) {

        String result = "";

        NumberFormat decimal_place = NumberFormat.getInstance();
        decimal_place.setGroupingUsed(false);                             //取消千分位符號”，”
        decimal_place.setMinimumIntegerDigits(SetPlace);
        result = decimal_place.format(calue);

        return result;
    }

    /**
     * 取得目前日期 yyyy-MM-dd
     *
     * @return
     */
    public static String GatDate() {

        String result = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; month and day are then zero-padded to two
        // digits, and the year is printed as is.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        result = year + "-" + SetIntegerPlace(month, 2) + "-" + SetIntegerPlace(day, 2);

        if (Variable.DEBUG_MODE) {
            Log.d("Date", "Date++++++++++" + result);
        }
        return result;
    }

    /**
     * 取得目前時間 HH:mm:ss
     *
     * @return
     */
    public static String GetTime() {

        String result = "";
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23, so the result is a 24-hour clock: 9:05:03 pm gives "21:05:03".
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        result = SetIntegerPlace(hour, 2) + ":" + SetIntegerPlace(min, 2) + ":" + SetIntegerPlace(sec, 2);

        return result;
    }

    /**
     * 取得第幾周
     *
     * @return
     */
    public static int GetWeekOfYear() {

        // Week numbering follows the default locale's first day of the week and its minimum days
        // in the first week, so the same day can give different numbers under different locales.
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Encodes the bitmap to PNG in memory (PNG is lossless, so the quality argument of 100 has no
     * effect), then writes it to name.png in a fixed folder under external storage. The folder is
     * not created here: if it is missing, createNewFile throws IOException, which is only printed.
     */
    public static void saveMerchandiseImgToSD(Bitmap bm, String name) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Temp Monitor App/" + name + ".png");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the same path that saveMerchandiseImgToSD writes, through NowActivity's
     * ContentResolver, and the try-with-resources closes the stream. A missing file raises
     * FileNotFoundException, which the catch handles, so the result is null; decodeStream also
     * returns null for data it can't decode.
     */
    public static Bitmap loadingImgToSD(String name) {
        Bitmap bitmap = null;
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Temp Monitor App/" + name + ".png");
        ContentResolver cr = NowActivity.getContentResolver();
        try (InputStream is = cr.openInputStream(Uri.fromFile(file))) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Falls back to 1, not 0, when the text is not a number.
     */
    public static int StringToInt(String value) {
        int intValue = 1;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            intValue = 1;
        }
        return intValue;
    }

    /**
     * Treats time as milliseconds since the epoch and formats it in the default time zone.
     */
    public static String longToString(long time, String format) {
        Date date = new Date(time);
        return dateToString(date, format);
    }

    /**
     * First truncates time to the fields that format keeps (through longToDate), then adds add
     * minutes, because the field used is Calendar.MINUTE. With "yyyy-MM-dd" and 90, the time
     * becomes 01:30 of that day and prints as that date alone. If longToDate returns null, setTime
     * throws.
     */
    public static String longAddMonth(long time, String format, int add) {
        Date date = longToDate(time, format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, add);
        return dateToString(calendar.getTime(), format);
    }

    /**
     * Formats and then re-parses the value, so fields missing from format are dropped: with
     * "yyyy-MM-dd" the result is midnight of that day in the default time zone. Returns null if
     * format can't parse its own output.
     */
    public static Date longToDate(long time, String format) {
        Date date = new Date(time);
        return stringToDate(dateToString(date, format), format);
    }

    /**
     * An invalid pattern throws from the constructor, which sits outside the try, so the catch
     * covers only format(). A null date throws NullPointerException, which is not caught.
     */
    public static String dateToString(Date data, String format) {
        String dateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            dateString = sdf.format(data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            dateString = "";
        }
        return dateString;
    }

    /**
     * Returns null on ParseException. SimpleDateFormat is lenient by default, so an out-of-range
     * field such as month 13 rolls over into the next year instead of failing.
     */
    public static Date stringToDate(String strTime, String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = sdf.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    public static long stringToLong(String strTime, String formatType) {
        // date starts as null and stays null when parsing fails, so a bad string returns 0L.
        Date date = null;
        // Uses Locale.ROOT, so month and day names parse the same way on every device; the other
        // date helpers here use the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.ROOT);
        try {
            date = sdf.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0L;
        } else {
            long l = date.getTime();
            return l;
        }
    }


    public static long dateToLong(Date date) {
        return date.getTime();
    }


    public static Long changeDateToMillis(String dataStr){
        long timeStemp = 0;
        // The time part uses hyphens as well, matching yyyy-MM-dd HH-mm-ss. Text with colons in
        // the time fails to parse and gives 0.
        String pattern = "yyyy-MM-dd HH-mm-ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            Date messageTime = simpleDateFormat.parse(dataStr);
            timeStemp = messageTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStemp;
    }

    public static String changeMillisToDate(String messageCreateTime) {
        // returns the current time; the argument is not used
        messageCreateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                Calendar.getInstance().getTime()).toString();
        return messageCreateTime;
    }

    public static String getContractTime(String courseName) {
        // Removes the fixed course-name prefix, then looks only at the first remaining character:
        // '1' gives "1", '6' gives "6", 'c' gives "12", and anything else gives "0". A suffix
        // starting "12" still gives "1". If only the prefix is passed, the string is empty and
        // charAt(0) throws.
        String ContractTime = courseName.replace("com.dalrito.mesoda.course.","");
        switch (ContractTime.charAt(0)) {
            case '1':
                ContractTime="1";
                break;
            case '6':
                ContractTime="6";
                break;
            case 'c':
                ContractTime="12";
                break;
            default:
                ContractTime="0";
                break;
        }
        return ContractTime;
    }

    /**
     * hideSoftInputFromWindow only hides the keyboard and never shows it. The
     * isActive check limits it to times when an input method is active.
     */
    public static void CloseKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        InputMethodManager imm = (InputMethodManager) NowActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(NowActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Timer
     */
    private static Runnable runnable = new Runnable() {

        // Decrements CountDown and then posts itself again, so it repeats every second until
        // removed. Nothing stops it at zero, so CountDown keeps going below zero until TimerStop
        // or TimerPause runs.
        @Override
        public void run() {
            CountDown--;
            TimerLoop.postDelayed(runnable, 1000);
        }
    };

    /**
     * Each call posts another copy of runnable. Two calls without a pause in between start two
     * chains, and CountDown then drops by two each second. removeCallbacks removes every pending
     * post of runnable.
     */
    public static void TimerStart() {
        if (Variable.DEBUG_MODE) {
            Log.d("Casey", "TimerStart:" + Variable.CountDown);
        }
        TimerLoop.postDelayed(runnable, 1000);
    }

    /**
     * Stop sets CountDown to zero. Pause keeps the value, so a later TimerStart resumes the count
     * from where it left off.
     */
    public static void TimerStop() {
        CountDown = 0;
        TimerLoop.removeCallbacks(runnable);
    }

    public static void TimerPause() {
        TimerLoop.removeCallbacks(runnable);
    }

    /**
     * new Handler() binds to the looper of the thread that initializes this class. That thread
     * therefore needs a looper, normally the main thread; otherwise the constructor throws and
     * class initialization fails.
     */
    public static Handler TimerLoop = new Handler();
    /**
     * Decreases by one each second while the timer runs; callers set it before TimerStart.
     */
    public static int CountDown = 0;

    /**
     * The single tracked dialog; null when none is showing.
     */
    private static ProgressDialog pDialog = null;

    /**
     * Only one dialog is tracked. A second call dismisses the first dialog before replacing the
     * reference.
     */
    public static void setStartingRun(String message, boolean setIndeterminate, boolean setCancelable, Activity activity) {
        setCompletingRun();
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(setIndeterminate);
        pDialog.setCancelable(setCancelable);
        pDialog.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * for example after its activity has gone. The catch logs it, and the reference is cleared
     * either way.
     */
    public static void setCompletingRun() {
        try {
            if (pDialog != null) {
                pDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e("Variable", e.getMessage());
        }
        pDialog = null;
    }



    public static void closeLockEditCopy(EditText v){
        // block the copy/paste action mode on this field
        v.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Returning false from onCreateActionMode cancels the selection action mode, so the
            // cut, copy and paste toolbar never opens for this field.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        // Stops the full-screen extract editor, which has its own text actions, from opening in
        // landscape. setImeOptions replaces any IME options set earlier instead of adding to them.
        v.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }





    /**
     * Swaps the one matching package name for its alternative only when getLaunchIntentForPackage
     * finds a launch intent for the alternative. In every other case, the name passed in is
     * returned unchanged.
     */
    public static String checkSpoz(String packageName, PackageManager packageManager){
        if (packageName.contentEquals("com.dalrito.spoz.community")) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.dalrito.spoz.multiplayer");
            if(launchIntent == null){
                return packageName;
            }
            else {
                return "com.dalrito.spoz.multiplayer";
            }
        }
        return packageName;
    }

    /**
     * Returns a JSON array string with one object per course entry whose member code maps to a
     * non-empty member id; other entries are left out, and an empty list gives "[]". Each object
     * holds the training day as yyyy-MM-dd, the member code under "email", the member_id, and a
     * daily_training array whose four entries are always in the order reaction, attention,
     * coordination, memory.
     */
    public static String getUpLoadJson(ArrayList<OfflineCourseData> list){
        JSONArray jsonArray = new JSONArray();
        for(OfflineCourseData offlineCourseData : list){
            JSONObject jsonObject = new JSONObject();
            String date = longToString(offlineCourseData.getTrainingTime(),"yyyy-MM-dd");

            try {
                String memberId = UserDB.getMemberId_By_MemberCode(offlineCourseData.getMemberCode());
                if(memberId.length()>0){
                    jsonObject.put("date",date);
                    jsonObject.put("email",offlineCourseData.getMemberCode());
                    jsonObject.put("member_id",memberId);
                    JSONArray dailyTraining = new JSONArray();
                    dailyTraining.put(offlineCourseData.getJSONObjectReaction());
                    dailyTraining.put(offlineCourseData.getJSONObjectAttention());
                    dailyTraining.put(offlineCourseData.getJSONObjectCoordination());
                    dailyTraining.put(offlineCourseData.getJSONObjectMemory());
                    jsonObject.put("daily_training",dailyTraining);
                    jsonArray.put(jsonObject);
                }

            } catch (JSONException e) {
                // The object is added to the array only after all its puts succeed, so an entry
                // that throws JSONException is printed and left out, and the loop continues.
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }


    public enum DailyCourse {
        FirstOpen,//開啟APP
        None,//沒事做
        Play,//玩遊戲
        PauseGame,//暫停遊戲
        NextItem,//下一項
        Finish,//當天課表完成
        Unlink,//要求連接斷開
        Course,//進課表
        HomeClose,//Home鍵關閉
        CloseApp,//關閉APP
    }

}
