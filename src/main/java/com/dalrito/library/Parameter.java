/*
 * Keeps process-wide static state for hand-offs from other apps and for daily training lists.
 * Hand-off text, either bare JSON or a link whose JSON follows "//?data=", is stripped by dataJson
 * and parsed by setIntentJsonSameAccount, setJson or encodingAccount, which push the account and
 * member code into Global and, in setJson, can rewrite the stored system record. encodingJson and
 * encodingJsonFromAPI fill dailyData and set two separate cursors: isort is used by getNowItem,
 * getNextItem and setNowItemFinish, and nowDailyData by haveNextDailyData, getNextDailyData,
 * setFinishOneDaily and the summary-text builders. Detection and preset course lists are built
 * from fixed arrays. clear resets the daily list and both cursors, and Init resets the open flags
 * and the stored JSON.
 */
package com.dalrito.library;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.DailyData;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SystemDB;
import com.soda.health.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance members. Every field and method is static, so all callers in the process share
 * one copy of this state.
 */
public class Parameter {

    /**
     * Application package identifiers. Inside this class only AI_Exercise_Specialty is read, and
     * only by goBackAiExercisePackageName.
     */
    public static final String AI_Exercise = "com.dalrito.aiexercise";
    public static final String BrainRich = "com.MemoryBillionaire.CN";


    public static final String AI_Exercise_Specialty = "com.dalrito.aiexercise.community";
    public static final String SPOZ_multiplayer = "com.dalrito.spoz.multiplayer";
    public static final String MeSODA_personal = "com.dalrito.mesoda";//me.soda個人版
    public static final String MeSODA_community = "com.dalrito.mesoda.community";//me.soda社群版
    public static final String BrainRichCommunity = "com.MemoryBillionaire.PR";
    public static final String SPOZ_personal = "com.dalrito.spoz";//SPOZ個人版
    public static final String SPOZ_community = "com.dalrito.spoz.community";//SPOZ社群
    public static final String SODA_health = "com.soda.health";//SODA健康
    public static final String SODA_community = "com.soda40";//SODA社群
    public static final String KadaCommunity = "com.dalrito.kada"; //KADA社群專用
    public static final String WhiztoysCommunity = "com.jimmytai.whiztoys"; //Whiztoys社群專用

    /**
     * Custom-scheme link prefixes that end in "//?data=". dataJson removes exactly the text before
     * the first "//" plus "//?data=", so a link built from one of these prefixes gives back the
     * JSON that follows it.
     */
    public static final String urlSoda = "com.dalrito.soda.training://?data=";
    public static final String urlSpoz = "com.dalrito.spoz.training://?data=";
    public static final String urlMeSoda = "com.dalrito.me-soda.training://?data=";
    public static final String urlBrainRich = "com.dalrito.brainrich.training://?data=";
    public static final String urlSpozCommunity = "com.dalrito.spoz-community.training://?data=";
    public static final String urlMeSodaCommunity = "com.dalrito.me-soda-community.training://?data=";
    public static final String urlBrainRichCommunity = "com.dalrito.brainrich-community.training://?data=";
    public static final String urlKada = "com.dalrito.kada.training://?data=";

    public static final String url_SODA_personal = "market://details?id=com.dalrito.soda";//SODA個人版
    public static final String url_SODA_health = "market://details?id=com.soda.health";//SODA健康
    public static final String url_SODA_community = "market://details?id=com.soda40";//SODA社群

    public static final String url_SPOZ_personal = "https://play.google.com/store/apps/details?id=com.dalrito.spoz";//SPOZ個人版
    public static final String url_SPOZ_community = "https://play.google.com/store/apps/details?id=com.dalrito.spoz.community";//SPOZ社群
    public static final String url_MeSODA_community = "";
    public static final String url_BrainRich = "";
    public static final String url_BrainRich_community = "";

    /**
     * Numeric app codes. They are not one contiguous range, because 51 and 11 lie outside 0 to 6,
     * so compare them by value rather than using them as array positions.
     */
    public static final int AI_EXE = 0;
    public static final int b_Rich = 1;
    public static final int SPOZ_C = 2;
    public static final int SPOZ_P = 3;
    public static final int SODA_C = 4;
    public static final int MeSODA_C = 51;
    public static final int MeSODA_P = 5;
    public static final int SODA_H = 6;
    public static final int b_Rich_C = 11;


    //記錄開啟方式
    private static boolean OpenDailyTask = false;
    /**
     * This field is public and also has a setter and getter, so it can change either way. Init
     * does not reset it.
     */
    public static boolean OpenShortcut = false;
    private static boolean sodaOpen = false;

    /**
     * Only this method sets OpenDailyTask to true. Only Init and setFinish set it back to false.
     */
    public static void setFromOtherAppOpen() {
        OpenDailyTask = true;
    }

    public static boolean IsOpenDailyTask() {
        return OpenDailyTask;
    }

    public static void setOpenShortcut(boolean i) {
        OpenShortcut = i;
    }

    public static boolean getOpenShortcut() {
        return OpenShortcut;
    }

    /**
     * Read back by IsUseSODAOpen. Init clears it.
     */
    public static void OpenBySODA(boolean i) {sodaOpen = i;}

    public static boolean IsUseSODAOpen() {return sodaOpen;}

    /** The JSON of a hand-off: the text itself, or what follows "//?data=" in a link. */
    private static String dataJson(String str) {
        // Splits on every "//", but only scheme[0] is used, which is the text before the first
        // "//".
        String[] scheme = str.split("//");
        // Text that begins with "{" counts as bare JSON and is returned unchanged.
        if (str.substring(0, 1).contentEquals("{") || scheme.length <= 0) {
            return str;
        }
        int startIdx = (scheme[0] + "//?data=").length();
        return str.substring(startIdx, str.length());
    }

    //判斷資訊帳號一樣
    public static boolean setIntentJsonSameAccount(String str) {
        boolean status = true;
        String js = dataJson(str);

        // Stored before parsing, so getJson returns this text even when it is not valid JSON.
        myJSON = js;
        try {
            JSONObject jsonObj = new JSONObject(js);

            //社群
            Global.setMemberCode(jsonObj.getString("memberCode"));

            String account = jsonObj.getString("account");
            // Select runs before db.account is read, so the comparison uses the stored row.
            SystemDB db = new SystemDB(Variable.NowActivity);
            db.Select();
            // Payloads that carry this fixed account value skip the comparison entirely, so status
            // stays true.
            if (!account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                if (Global.IsCommunity) {
                    if (!account.contentEquals(db.account)) {
                        status = false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Never returns false, and a JSONException is only logged. In community mode, with an account
     * that differs from the stored one, the local data is switched to the new account before
     * returning.
     */
    public static boolean setJson(String str) {
        if (Variable.DEBUG_MODE)
            Log.w("Momo", "get json:" + str);
        String js = dataJson(str);

        // Stored before parsing, as in setIntentJsonSameAccount, so getJson reflects this call
        // even on a parse failure.
        myJSON = js;
        if (Variable.DEBUG_MODE)
            Log.w("Momo", "setJson js:" + myJSON);
        try {
            JSONObject jsonObj = new JSONObject(js);

            //社群
            Global.setMemberCode(jsonObj.getString("memberCode"));

            String account = jsonObj.getString("account");

            SystemDB db = new SystemDB(Variable.NowActivity);
            db.Select();
            if (!account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                if (Global.IsCommunity) {
                    Global.setAccount(account);
                    if (!Global.getAccount().contentEquals(db.account)) {
                        //讓資料庫可以存資訊帳號的資料
                        if (Global.IsCommunity) {
                            // Drops the member rows kept for the previous account. Then NowSystem
                            // takes the new account, with password and community fields blanked,
                            // and is saved.
                            Variable.UserDB.cleanTable();
                            Variable.NowSystem.account = Global.getAccount();
                            Variable.NowSystem.password = "";
                            Variable.NowSystem.community_name = "";
                            Variable.NowSystem.community_id = "";
                            Variable.NowSystem.Save();
                        } else {
                            Variable.NowSystem.account = Global.getAccount();
                            Variable.NowSystem.password = "";
                            Variable.NowSystem.community_name = "";
                            Variable.NowSystem.community_id = Global.getMemberCode();
                            Variable.NowSystem.Save();

                        }
                    }
                }

            } else {
                // With the fixed account value, Global takes the account already stored in the
                // system table instead of the incoming one.
                Global.setAccount(db.account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the JSON part of the last setJson or setIntentJsonSameAccount input, or "" after
     * Init.
     */
    public static String getJson() {
        return myJSON;
    }

    //套用其他APP帶來的帳號與會員代碼(療程用)
    /**
     * Reads the same hand-off JSON as setIntentJsonSameAccount and setJson and makes its account
     * and member code the current ones: the guest account keeps the stored account, the member
     * row with that code is selected into UserDB and becomes the course member. Returns false
     * when the JSON cannot be read or carries no account.
     */
    public static boolean encodingAccount(String str) {
        String js = dataJson(str);

        try {
            JSONObject jsonObj = new JSONObject(js);
            String account = jsonObj.getString("account");
            // The member code is set before the empty-account check, so a false return still
            // leaves Global holding the new member code.
            Global.setMemberCode(jsonObj.getString("memberCode"));
            if (account.contentEquals("")) {
                return false;
            }

            if (!account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                Global.setAccount(account);
            } else {
                Global.setAccount(Variable.NowSystem.account);
            }

            //選擇療程的會員
            Variable.UserDB.SelectCourseMember(Global.getMemberCode());
            // Makes getMemCode return this member code instead of falling back to the account.
            setCourseMemCode(Global.getMemberCode());
            if (Variable.DEBUG_MODE)
                Log.w("Momo", "encodingAccount member:" + Variable.UserDB.Member_Code);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //設定療程資訊的會員代碼(療程檢測)
    private static String memCode = "";

    /**
     * Neither Init nor clear resets memCode, so a code set here lasts until this method is called
     * again.
     */
    public static void setCourseMemCode(String code) {
        memCode = code;
    }

    /**
     * An empty memCode falls back to Global's account. For example, before any setCourseMemCode
     * call, the account is returned.
     */
    public static String getMemCode() {
        if (memCode.contentEquals("")) {
            return Global.getAccount();
        } else
            return memCode;
    }

    private static String myJSON = "";

    private static String urlDaily = "";

    /**
     * A non-empty url is stored as given. An empty one is built from the api_url resource, the
     * daily path from ApiConstant and a member code. Community mode uses Global's member code
     * after ApiEncrypt.decryptData, and other modes use UserDB's member code. The built path needs
     * Variable.NowActivity to be set.
     */
    public static void setUrlDaily(String url) {
        if (url.contentEquals("")) {
            if (Global.IsCommunity) {
                url = Variable.NowActivity.getString(R.string.api_url) + ApiConstant.getDailyTackURL() + ApiEncrypt.decryptData(Global.getMemberCode());
                if (Variable.DEBUG_MODE)
                    Log.w("0409", "url:" + url);
            } else {
                url = Variable.NowActivity.getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getMemberCode();
            }
        }
        urlDaily = url;
    }

    public static String getUrlDaily() {
        return urlDaily;
    }

    /**
     * Resets sodaOpen, OpenDailyTask and myJSON only. OpenShortcut, memCode, urlDaily and the
     * daily cursors keep their values.
     */
    public static void Init() {
        sodaOpen = false;
        OpenDailyTask = false;
        myJSON = "";
    }

    /**
     * Replaces dailyData with a new empty list rather than emptying the old one. Any reference
     * already obtained from getDailyData still sees the old items.
     */
    public static void clear() {
        isort = 0;
        nowDailyData = 0;
        dailyData = new ArrayList<DailyData>();
        Init();
    }

    //判斷每日訓練娛樂包資料
    public static boolean encodingJson(String ijson) {
        try {
            Gson gson = new Gson();

            JSONObject json = new JSONObject(ijson);
            JSONArray item = json.getJSONArray("data");
            ArrayList<DailyData> datas = new ArrayList<DailyData>();

            datas = gson.fromJson(item.toString(), new TypeToken<ArrayList<DailyData>>() {
            }.getType());
            dailyData = datas;

            // Puts both cursors on the first unfinished item. For isFinished flags [1,1,0,0],
            // isort and nowDailyData both become 2. If every item is finished, isort ends at the
            // list size and nowDailyData keeps its previous value.
            isort = 0;
            for (DailyData temp : datas) {
                if (temp.getIsFinished() == 0) {
                    nowDailyData = isort;
                    break;
                }
                isort++;
            }
        } catch (JSONException e) {
            if (Variable.DEBUG_MODE)
                Log.w("Momo", "encodingJson error:" + e.getMessage().toString());
            e.printStackTrace();
            // The fallback reads each field with defaults but leaves isort and nowDailyData as
            // they were before this call.
            encodingJsonManual(ijson);
        }
        return true;
    }

    /**
     * Unlike encodingJson, this takes a bare JSON array, not an object wrapping "data". It sets
     * the cursors the same way.
     */
    public static void encodingJsonFromAPI(String ijson) {
        Gson gson = new Gson();
        ArrayList<DailyData> datas = (ArrayList<DailyData>) gson.fromJson(ijson, new TypeToken<ArrayList<DailyData>>() {
        }.getType());
        dailyData = datas;

        isort = 0;
        for (DailyData temp : datas) {
            if (temp.getIsFinished() == 0) {
                nowDailyData = isort;
                break;
            }
            isort++;
        }
    }

    /**
     * A missing or non-integer key gives 0 instead of failing the whole item.
     */
    private static int checkInt32(JSONObject item, String key) {
        int number = 0;
        try {
            number = item.getInt(key);
        } catch (JSONException e) {
            number = 0;
            e.printStackTrace();
        }
        return number;
    }

    /**
     * A missing key gives "", so DailyData never gets a null training type from this helper.
     */
    private static String checkString(JSONObject item, String key) {
        String value = "";
        try {
            value = item.getString(key);
        } catch (JSONException e) {
            value = "";
            e.printStackTrace();
        }

        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * A missing or non-boolean key gives false.
     */
    private static boolean checkBoolean(JSONObject item, String key) {
        boolean result = false;
        try {
            result = item.getBoolean(key);
            return result;
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    //前一個是Training type
    //後一個是isFinished
    public static void BuildTeatMessage() {
        // Appends four items to dailyData without clearing it or moving either cursor. Their
        // finished flags are 1, 1, 0, 0, so on an empty list getNowItem would then return
        // "coordination" at index 2.
        String str_training_type[] = {"reaction", "attention", "coordination", "memory"};
        int finished[] = {1, 1, 0, 0};

        for (int index = 0; index < str_training_type.length; index++) {
            DailyData daily = new DailyData();
            daily.setDifficulty(1);
            daily.setTrainingType(str_training_type[index]);
            daily.setFinished(finished[index]);
            daily.setTrainingTime(1);
            daily.setWeeksNumber(1);
            dailyData.add(daily);
        }
    }

    /**
     * Keeps the caller's list itself, so later finish marks change the caller's DailyData objects.
     * The cursors are not touched.
     */
    public static void setDailyDate(ArrayList<DailyData> intent) {
        dailyData = intent;
    }

    /**
     * Appends four unfinished items, each with training time 2, to whatever dailyData already
     * holds, without resetting the cursors.
     */
    public static void setBuildParamDaily() {
        String[] training = {"reaction", "attention", "coordination", "memory"};

        for (int index = 0; index < 4; index++) {
            DailyData daily = new DailyData();
            //項目,幾星期,療程數,幾個難度,是否已經做過(0=沒做,1=有做)
            daily.setTrainingType(training[index]);
            daily.setWeeksNumber(1);
            daily.setTrainingTime(2);
            daily.setDifficulty(1);
            daily.setFinished(0);
            dailyData.add(daily);
        }
    }

    /**
     * Public and shared. encodingJsonManual, setFinishOneDaily and setCourseFinishDaily change
     * this list in place, while clear, setDailyDate, setPresetCourse and the Gson parsers swap in
     * another list.
     */
    public static ArrayList<DailyData> dailyData = new ArrayList<DailyData>();
    /**
     * Cursor for haveNextDailyData, getNextDailyData, setFinishOneDaily and the summary-text
     * builders. It can reach dailyData.size(), which means nothing is left.
     */
    private static int nowDailyData = 0;
    /**
     * Separate cursor for getNowItem, getNextItem and setNowItemFinish. It is not kept in step
     * with nowDailyData except where encodingJson sets both.
     */
    private static int isort = 0;

    public static int getDailyDataSize() {
        return dailyData.size();
    }

    public static ArrayList<DailyData> getDailyData() {
        return dailyData;
    }

    public enum DailyState {
        NextItem, Finish, Loading, STOP, OPEN
    }

    //取得下一個每日訓練大項
    public static DailyData getNextItem() {
        // Moves forward only while another index exists, so on the last index isort stays put.
        // getNowItem may still move it, even backwards. For example, with flags [0,1,0] and isort
        // 0, isort becomes 1; item 1 is finished, so the scan returns index 0 and isort goes back
        // to 0.
        if (isort + 1 < dailyData.size()) {
            isort += 1;
        }
        return getNowItem();
    }

    //取得目前的每日訓練大項
    public static DailyData getNowItem() {
        // Returns the item at isort if it is unfinished. Otherwise it scans from index 0 for the
        // first unfinished item and moves isort there. It returns null, with isort unchanged, when
        // the list is empty or everything is finished.
        DailyData daily = null;
        try {
            daily = dailyData.get(isort);
            if (daily.getIsFinished() == 0) {
                return daily;
            }
        } catch (IndexOutOfBoundsException e) {
            // An isort past the end is only logged, and the scan below still runs.
            Log.e("20210106", e.getMessage());
        }

        daily = null;
        int index = 0;
        for (DailyData temp : dailyData) {
            if (temp.getIsFinished() == 0) {
                isort = index;
                daily = temp;
                break;
            }
            index++;
        }

        if (daily == null) {
            //代表已結束所有訓練內容
            return null;
        }
        return daily;
    }

    //目前的每日訓練大項結束
    public static boolean setNowItemFinish() {
        // Marks nothing as finished. It only recomputes isort as the first unfinished index, or
        // the list size when all are finished, so the caller must set the item's flag beforehand.
        // For example, flags [1,1,0] give isort 2.
        try {
            isort = 0;
            for (DailyData temp : dailyData) {
                if (temp.getIsFinished() == 0) {
                    break;
                }
                isort++;
            }
        } catch (IndexOutOfBoundsException e) {
            isort = 0;
        }
        return true;
    }

    /**
     * Maps reaction, attention, coordination and memory to 0 to 3. "logical" and any unrecognized
     * text also give 0.
     */
    public static int getTrainingType(String item) {
        int trainType = 0;

        if (item.contentEquals("reaction")) {
            trainType = 0;
            if (Variable.DEBUG_MODE)
                Log.d("Momo", item + " TrainingType:" + trainType);
        } else if (item.contentEquals("attention")) {
            trainType = 1;
            if (Variable.DEBUG_MODE)
                Log.d("Momo", item + " TrainingType:" + trainType);
        } else if (item.contentEquals("coordination")) {
            trainType = 2;
            if (Variable.DEBUG_MODE)
                Log.d("Momo", item + " TrainingType:" + trainType);
        } else if (item.contentEquals("memory")) {
            trainType = 3;
            if (Variable.DEBUG_MODE)
                Log.d("Momo", item + " TrainingType:" + trainType);
        } else if (item.contentEquals("logical")) {
            trainType = 0;
        }
        return trainType;
    }

    /**
     * Each field is read on its own with defaults, so one missing field does not drop the item.
     * The list is emptied in place only after "data" is found. A bad element later on leaves the
     * items added before it.
     */
    private static void encodingJsonManual(String ijson) {
        try {
            JSONObject json = new JSONObject(ijson);

            JSONArray item = json.getJSONArray("data");
            dailyData.clear();
            for (int index = 0; index < item.length(); index++) {
                DailyData daily = new DailyData();
                JSONObject obj = item.getJSONObject(index);

                daily.setTrainingType(checkString(obj, "trainingType"));
                daily.setWeeksNumber(checkInt32(obj, "weeksNumber"));
                daily.setTrainingTime(checkInt32(obj, "trainingTime"));
                daily.setDifficulty(checkInt32(obj, "difficulty"));
                daily.setFinished(checkInt32(obj, "isFinished"));
                dailyData.add(daily);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE) {
                Log.w("Momo", "encodingJsonManual error:" + e.getMessage().toString());
            }
        }
    }

    /**
     * Compares the cursor with the size only. Finished flags after the cursor are not checked
     * here; getNextDailyData skips them.
     */
    public static boolean haveNextDailyData() {
        if (Variable.DEBUG_MODE)
            Log.w("Momo", "dailyData size:" + dailyData.size());
        if (Variable.DEBUG_MODE)
            Log.w("Momo", "nowDailyData:" + nowDailyData);
        return (dailyData.size() > nowDailyData);
    }

    /**
     * Scans from nowDailyData, skips finished items and leaves the cursor on the first unfinished
     * one. If none is found, the cursor moves to the size so haveNextDailyData turns false.
     * Example: flags [1,1,0,0] with cursor 1 return index 2 and set the cursor to 2. All flags at
     * 1 with four items return null and set the cursor to 4.
     */
    public static DailyData getNextDailyData() {
        int nowSize = dailyData.size();
        if (Variable.DEBUG_MODE)
            Log.d("Momo", "daily Data size:" + nowSize);
        DailyData tempData = null;
        for (int index = nowDailyData; index < nowSize; index++) {
            tempData = dailyData.get(index);
            //已經做過的訓練就不再做
            if (tempData.getIsFinished() != 0) {
                tempData = null;
                continue;
            } else {
                if (Variable.DEBUG_MODE)
                    Log.d("Momo", "daily Data Training Type:" + tempData.getTrainingType());
                nowDailyData = index;
                break;
            }
        }
        if (tempData == null) {
            nowDailyData = nowSize;
        }
        return tempData;
    }

    /**
     * Marks the item at the cursor finished, then advances the cursor by one. At the end of the
     * list it does nothing. Call getNextDailyData first, or this marks whatever item the cursor
     * happens to point at.
     */
    public static void setFinishOneDaily() {
        if (Variable.DEBUG_MODE)
            Log.w("Momo", "FinishOneDaily");
        if (nowDailyData < dailyData.size())
            dailyData.get(nowDailyData++).setFinished(1);
    }

    /**
     * Marks by position and leaves both cursors alone. Indexes at or past the size are ignored,
     * but a negative index reaches ArrayList.get, which throws.
     */
    public static void setCourseFinishDaily(int index) {
        if (dailyData == null) return;
        if (index < dailyData.size()) {
            dailyData.get(index).setFinished(1);
        }
    }

    /**
     * Clears only OpenDailyTask. The other open flags and myJSON stay as they are.
     */
    public static void setFinish() {
        OpenDailyTask = false;
    }

    public static String goBackAiExercisePackageName() {
        return AI_Exercise_Specialty;
    }

    /**
     * Lists the unfinished items from the cursor onward. The first one uses the
     * unFinish_Daily_Next text and each later one is appended using unFinish_Daily_Item. "%1$d" is
     * replaced as literal text by String.replace, not by String.format. Returns "" when nothing is
     * left.
     */
    public static String getUnFinishItem(Context content) {
        String item = "";
        String translate = content.getResources().getString(R.string.unFinish_Daily_Next);
        String sbuName = content.getResources().getString(R.string.unFinish_Daily_Item);
        for (int index = nowDailyData; index < dailyData.size(); index++) {
            DailyData daily = dailyData.get(index);
            if (daily.getIsFinished() == 0) {
                if (item.contentEquals("")) {
                    item = translate.replace("%1$d", getTrainingTypeName(content, daily.getTrainingType()));
                } else {
                    item += sbuName.replace("%1$d", getTrainingTypeName(content, daily.getTrainingType()));
                }
            }
        }

        return item;
    }

    /**
     * Lists the finished items before the cursor, using the same two templates and literal "%1$d"
     * replacement. Returns "" when the cursor is 0.
     */
    public static String getFinishItem(Context content) {
        String item = "";
        String translate = content.getResources().getString(R.string.unFinish_Daily_Next);
        String sbuName = content.getResources().getString(R.string.unFinish_Daily_Item);
        for (int index = 0; index < nowDailyData; index++) {
            DailyData daily = dailyData.get(index);
            if (daily.getIsFinished() != 0) {
                if (item.contentEquals("")) {
                    item = translate.replace("%1$d", getTrainingTypeName(content, daily.getTrainingType()));
                } else {
                    item += sbuName.replace("%1$d", getTrainingTypeName(content, daily.getTrainingType()));
                }
            }
        }

        return item;
    }

    /**
     * Five known types map to their own string resources, with "rhythm" using info_music. Any
     * other text falls back to the reaction name, so the initial "0" is always overwritten.
     */
    public static String getTrainingTypeName(Context content, String item) {
        if (Variable.DEBUG_MODE)
            Log.d("apiconnect", "type:" + item);
        String nameStr = "0";
        if (item.contentEquals("reaction"))
            nameStr = content.getResources().getString(R.string.info_reaction);
        else if (item.contentEquals("attention"))
            nameStr = content.getResources().getString(R.string.info_attention);
        else if (item.contentEquals("coordination"))
            nameStr = content.getResources().getString(R.string.info_coordination);
        else if (item.contentEquals("memory"))
            nameStr = content.getResources().getString(R.string.info_memory);
        else if (item.contentEquals("rhythm"))
            nameStr = content.getResources().getString(R.string.info_music);
        else
            nameStr = content.getResources().getString(R.string.info_reaction);
        return nameStr;
    }

    public static ArrayList<DailyData> detectionData = new ArrayList<DailyData>();
    /**
     * Index of the detection item in progress. getNowDetectionData sets it and setDetectionFinish
     * reads it.
     */
    private static int DetectionLocal = 0;

    /**
     * Replaces detectionData with four fresh unfinished items and resets DetectionLocal to 0. The
     * index-aligned arrays give training times 1, 1, 2, 3 and difficulties 1, 1, 5, 1.
     */
    public static void setDetectionInit() {
        DetectionLocal = 0;
        detectionData = new ArrayList<DailyData>();
        String[] str_training_type = {"reaction", "attention", "coordination", "memory"};
        int timeNum[] = {1, 1, 2, 3};
        int difficulty[] = {1, 1, 5, 1};
        for (int index = 0; index < str_training_type.length; index++) {
            DailyData daily = new DailyData();
            daily.setTrainingType(str_training_type[index]);
            daily.setWeeksNumber(1);
            daily.setTrainingTime(timeNum[index]);
            daily.setDifficulty(difficulty[index]);
            daily.setFinished(0);

            detectionData.add(daily);
        }
    }

    /**
     * Same as setDetectionInit, except that the training times are 2, 2, 2, 3.
     */
    public static void setDetectionNewInit() {
        DetectionLocal = 0;
        detectionData = new ArrayList<DailyData>();
        String[] str_training_type = {"reaction", "attention", "coordination", "memory"};
        int timeNum[] = {2, 2, 2, 3};
        int difficulty[] = {1, 1, 5, 1};
        for (int index = 0; index < str_training_type.length; index++) {
            DailyData daily = new DailyData();
            daily.setTrainingType(str_training_type[index]);
            daily.setWeeksNumber(1);
            daily.setTrainingTime(timeNum[index]);
            daily.setDifficulty(difficulty[index]);
            daily.setFinished(0);

            detectionData.add(daily);
        }
    }

    public static ArrayList<DailyData> getDetectionData() {
        return detectionData;
    }

    /**
     * Returns the first unfinished detection item and copies its index into both DetectionLocal
     * and Variable.nowItem. Returns null when all are finished, leaving DetectionLocal at its last
     * value.
     */
    public static DailyData getNowDetectionData() {
        int index = 0;
        for (DailyData detection : detectionData) {
            if (detection.getIsFinished() == 0) {
                DetectionLocal = index;
                Variable.nowItem = DetectionLocal;
                return detection;
            }
            index++;
        }
        return null;
    }

    /**
     * Marks the item at DetectionLocal, so call it after getNowDetectionData. On an empty
     * detectionData, ArrayList.get throws.
     */
    public static void setDetectionFinish() {
        detectionData.get(DetectionLocal).setFinished(1);
    }

    public static ArrayList<DailyData> presetCourseData = new ArrayList<DailyData>();

    /**
     * Builds four unfinished items (times 1, 1, 2, 2, all difficulty 1) and points dailyData at
     * this same list. Finish marks made through dailyData therefore show in presetCourseData. The
     * cursors are not reset.
     */
    public static void setPresetCourse() {
        presetCourseData = new ArrayList<DailyData>();
        String[] str_training_type = {"reaction", "attention", "coordination", "memory"};
        int timeNum[] = {1, 1, 2, 2};
        int difficulty[] = {1, 1, 1, 1};
        for (int index = 0; index < str_training_type.length; index++) {
            DailyData daily = new DailyData();
            daily.setTrainingType(str_training_type[index]);
            daily.setWeeksNumber(1);
            daily.setTrainingTime(timeNum[index]);
            daily.setDifficulty(difficulty[index]);
            daily.setFinished(0);
            presetCourseData.add(daily);
        }
        dailyData = presetCourseData;
    }

    public static boolean IsDetectionMode = false;
    public static boolean IsNewDetectionMode = false;


    public static void MidwayPause() {
    }

    public enum dalriTo {brainrich, brainrich_community, soda, me_soda, me_soda_community, spoz_community, spoz,spoz_multiplayer, kada,whiztoys}
}
