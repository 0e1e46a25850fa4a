/*
 * Keeps the app's persisted settings in one SharedPreferences file named after the package,
 * reached through a single shared instance. Callers get that instance with getInstance and then
 * use paired setters and getters. Each setter opens an editor, puts one or more values and calls
 * commit, which writes synchronously on the calling thread. Each getter reads with a fixed
 * fallback when nothing is stored. A few getters do more than read: getLastOfflineDays keeps a
 * once-per-date counter, and getDualCo_opSetting copies parsed values into
 * Variable.PrescriptionDB.
 */
package com.dalrito.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrito.data.ExerciseServiceData;

public class Config {
    /**
     * Static and set only in the constructor, so it holds whichever context was passed on the
     * first getInstance call for as long as the instance lives.
     */
    private static Context mContext;
    private static Config instance;
    private SharedPreferences preferences;
    /**
     * Each of these strings is the key a value is stored under. Changing one leaves values saved
     * under the old key unreachable, and the matching getter then falls back to its default.
     */
    private String PREFERENCES_ServiceType = "ServiceType";
    private String PREFERENCES_EnableDate = "EnableDate";
    private String PREFERENCES_DeadlineDate = "DeadlineDate";
    private String PREFERENCES_Language = "Language";
    private String PREFERENCES_LanguageItemEn = "LanguageItemEN";
    private String PREFERENCES_LanguageItemJp = "LanguageItemJP";
    private String PREFERENCES_LanguageItem = "LanguageItem";
    private String  PREFERENCES_Have = "havePermissions";
    private String  PREFERENCES_CSV_Vision = "csvVision";
    private String  PREFERENCES_Lang = "Lang";
    private String  PREFERENCES_Unit = "Unit";
    private String  PREFERENCES_AccessToken = "AccessToken";
    private String  PREFERENCES_IdToken = "IdToken";
    private String  PREFERENCES_AccountName = "AccountName";
    private String  PREFERENCES_refreshToken = "refreshToken";
    private String  PREFERENCES_refreshToken_expires_in = "expires_in";
    private String Authorization_AccessToken = "Authorization_AccessToken";
    private String Purchases_subscriptions = "Purchases_subscriptions";
    private String SQL_Update_Table_Val = "SQL_UpdateVal";
    private String PREFERENCES_LOADING_PAGE = "loading_page";
    private String LAST_CHECK_VERSION = "lastCheckVersion";
    private String DualCo_opSetting = "DualCo_opSetting";
    private String PREFERENCES_SpozType = "SPOZType";
    private String PREFERENCES_DalritoTableString = "DalritoTableString";
    private String IsAutoCourse = "IsAutoCourse";
    private String AutoCourseSecond = "AutoCourseSecond";
    private String LastOfflineDays = "LastOfflineDays";
    private String LastOffWifiTime = "LastOffWifiTime";
    private String NextCallDownloadOfflineDays = "NextCallDownloadOfflineDays";
    private String LastUserMemCode = "LastUserMemCode";
    private String LAST_COURSES_ASK = "last_courses_ask";

    /**
     * Fallbacks returned by the getters when a key has never been written.
     */
    private String default_ServiceType = "";
    private String default_EnableDate = "";
    private String default_DeadlineDate = "";
    private String default_Language = "tw";
    private int default_Unit = 1;//measure系統單位
    private int default_LanguageItem_en = 0;
    private int default_LanguageItem_jp = 0;
    private int default_LanguageItem = 0;

    private boolean default_Permissions = false;
    private int default_CSV_Vision = 0;
    private String default_Lang = "";

    private String default_AccessToken = "";
    private String default_IdToken = "";
    private String default_AccountName = "";

    private String default_refreshToken = "";
    private long default_expires_in = 0;

    private String default_Purchases_subscriptions = "";
    private int default_SQL_Update_Val = 0;
    private boolean default_true = true;

    private String default_string = "";

    /**
     * Public default for the dual co-op setting: comma-separated numbers, of which
     * getDualCo_opSetting uses only the first two, as training frequency and training time.
     */
    public String DualCo_op = "7,2,1,0,0";
    private String default_String = "";


    private int default_Int = 0;
    private String GMAIL = "gmail";
    private String EMAIL = "email";
    private String PAYKIND = "paykind";
    private String CONTRACT_TIME = "contract_time";
    private String PRODUCT_TOKEN = "product_token";
    private String QRCODE_STR = "qrcodestr";
    private String BILLING_LANGUAGE = "billing_language";

    /**
     * Returned by getSPOZType until a type has been stored.
     */
    private int default_SPOZType = 99;

    private boolean default_boolean_false = false;


    private Config(Context context) {
        mContext = context;
        // Every instance uses the same file name and private mode, so all settings here share one
        // preferences file.
        preferences = mContext.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances. Only the first context
     * passed is kept; later calls return the existing instance and ignore their argument.
     */
    public static synchronized Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;

    }


    public void setLastUserMemCode(String MemCode) {
        // A null code is ignored, leaving the previously stored code in place.
        if (MemCode != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LastUserMemCode, MemCode);
            editor.commit();
        }

    }

    public String getLastUserMemCode() {
        return preferences.getString(LastUserMemCode, default_String);
    }

    public void setNextCallDownloadOfflineDays(long day){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(NextCallDownloadOfflineDays, day);
        editor.commit();
    }

    public long getNextCallDownloadOfflineDays(){
        // The int fallback widens to long, so this returns 0 until a value is stored.
        return preferences.getLong(NextCallDownloadOfflineDays, default_Int);
    }

    /**
     * With isClear true, resets both the stored date and the count to their starting values.
     * Otherwise it only records today's date when it differs from the stored one, and writes the
     * count back unchanged. Because this marks today as seen, calling it before getLastOfflineDays
     * on a new date stops that call from incrementing.
     */
    public void setLastOfflineDays(boolean isClear) {
        String lastTime = preferences.getString(LastOffWifiTime, default_String);
        String date = Variable.GatDate();
        int days = 0;
        if (isClear) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LastOffWifiTime, default_String);
            editor.putInt(LastOfflineDays, 0);
            editor.commit();
        } else {
            if (!lastTime.contentEquals(date)) {
                if (!isClear) {
                    days = preferences.getInt(LastOfflineDays, default_Int);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(LastOffWifiTime, date);
                    editor.putInt(LastOfflineDays, days);
                    editor.commit();
                }
            }
        }
    }


    /**
     * Counts distinct dates on which this is called. When today's string from Variable.GatDate
     * differs from the stored one, the count goes up by one and today is saved. Example: stored
     * date A with count 2, called on date B, returns 3 and stores B and 3; another call on B
     * returns 3 again. Several days without a call still add only one.
     */
    public int getLastOfflineDays() {
        String lastTime = preferences.getString(LastOffWifiTime, default_String);
        String date = Variable.GatDate();
        int days = preferences.getInt(LastOfflineDays, default_Int);

        if (!lastTime.contentEquals(date)) {
            days += 1;
            // These three writes end with today's date and the incremented count.
            // setLastOfflineDays(false) stores the old count, which setLastOfflineHowManyDays then
            // overwrites.
            setLastOfflineDays(false);
            setLastOffWifiTime(date);
            setLastOfflineHowManyDays(days);
        }
        return days;
    }

    public void setLastOffWifiTime(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LastOffWifiTime, value);
        editor.commit();
    }

    public void setLastOfflineHowManyDays(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LastOfflineDays, value);
        editor.commit();
    }

    /**
     * Sets the count to 1 without touching the stored date, so a later getLastOfflineDays on the
     * same date returns 1.
     */
    public void setReLastOfflineDays() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LastOfflineDays, 1);
        editor.commit();
    }

    public String getLastOffWifi() {
        return preferences.getString(LastOffWifiTime, default_String);
    }

    public void setIsAutoCourse(boolean isAutoCourse) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IsAutoCourse, isAutoCourse);
        editor.commit();
    }

    public boolean getIsAutoCourse() {
        // Reads false until setIsAutoCourse stores a value.
        return preferences.getBoolean(IsAutoCourse, default_boolean_false);
    }


    public void setAutoCourseSecond(int second) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AutoCourseSecond, second);
        editor.commit();
    }

    public int getAutoCourseSecond() {
        // Falls back to 10 when no value has been stored.
        return preferences.getInt(AutoCourseSecond, 10);
    }

    //站姿+語音
    public void setVoiceStyle(int style) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under a literal key rather than a field, so the same string must be kept in
        // getVoiceStyle.
        editor.putInt("VoiceStyle", style);
        editor.commit();
    }

    public int getVoiceStyle() {
        return preferences.getInt("VoiceStyle",default_Int);
    }

    //圖文箭頭樣式
    public void setSimplifyStyle(int style) {
        SharedPreferences.Editor editor = preferences.edit();
        // Literal key shared with getSimplifyStyle; both must change together.
        editor.putInt("SimplifyStyle", style);
        editor.commit();
    }

    public int getSimplifyStyle() {
        return preferences.getInt("SimplifyStyle",default_Int);
    }


    public void setDalritoTableString(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_DalritoTableString, value);
        editor.commit();
    }

    public String getDalritoTableString() {
        return preferences.getString(PREFERENCES_DalritoTableString, default_String);
    }

    public void setSPOZType(int type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_SpozType, type);
        editor.commit();
    }

    public int getSPOZType() {
        return preferences.getInt(PREFERENCES_SpozType, default_SPOZType);
    }

    public void setLAST_COURSES_ASK(String set) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_COURSES_ASK, set);
        editor.commit();
    }

    public String getLAST_COURSES_ASK() {
        return preferences.getString(LAST_COURSES_ASK, default_String);
    }

    public void setDualCo_opSetting(String set) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DualCo_opSetting, set);
        editor.commit();
    }

    /**
     * Besides returning the raw string, parses it and overwrites Variable.PrescriptionDB.
     * Frequency and time come from the first two entries, level is reset to 1, and state and count
     * are reset to 0. With the default 7,2,1,0,0 this sets frequency 7 and time 2. Calling it only
     * to read the setting still resets those fields.
     */
    public String getDualCo_opSetting() {
        String val = preferences.getString(DualCo_opSetting, DualCo_op);
        // A stored value with fewer than two entries makes the index access throw
        // ArrayIndexOutOfBoundsException, and a non-numeric entry makes Integer.valueOf throw
        // NumberFormatException.
        String[] blockValue = val.split(",");

        Variable.PrescriptionDB.Training_Frequency = Integer.valueOf(blockValue[0]);
        Variable.PrescriptionDB.Training_Time = Integer.valueOf(blockValue[1]);
        Variable.PrescriptionDB.Training_Level = 1;
        Variable.PrescriptionDB.Training_State = 0;
        Variable.PrescriptionDB.Training_Count = 0;

        return val;
    }

    public void setIsFirstLoadingPage(boolean isLoading) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_LOADING_PAGE, isLoading);
        editor.commit();
    }

    public boolean getIsFirstLoadingPage() {
        // Reads true until setIsFirstLoadingPage stores a value.
        return preferences.getBoolean(PREFERENCES_LOADING_PAGE, default_true);
    }

    public void setLastCheckVersion(String version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_CHECK_VERSION, version);
        editor.commit();
    }

    public String getLastCheckVersion() {
        return preferences.getString(LAST_CHECK_VERSION, default_string);
    }

    public void setBillingLanguage(String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BILLING_LANGUAGE, language);
        editor.commit();
    }

    public String getBillingLanguage() {
        return preferences.getString(BILLING_LANGUAGE, "");
    }

    public void setQrcodestr(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(QRCODE_STR, value);
        editor.commit();
    }

    public String getQrcodestr() {
        return preferences.getString(QRCODE_STR, "");
    }

    public void setProduct_token(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PRODUCT_TOKEN, value);
        editor.commit();
    }

    public String getProduct_token() {
        return preferences.getString(PRODUCT_TOKEN, "");
    }


    public void setGmail(String Gmail) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GMAIL, Gmail);
        editor.commit();
    }

    public String getGmail() {
        return preferences.getString(GMAIL, "");
    }

    public void setContract_time(String time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONTRACT_TIME, time);
        editor.commit();
    }

    public String getContract_time() {
        return preferences.getString(CONTRACT_TIME, "");
    }


    public void setEmail(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMAIL, value);
        editor.commit();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setPaykind(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PAYKIND, value);
        editor.commit();
    }

    public String getPaykind() {
        return preferences.getString(PAYKIND, "");
    }


    /**
     * Writes under any caller-given key in the same file, so an itemName equal to another key
     * here, such as Lang, would overwrite that setting.
     */
    public void setNowUser(String itemName, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(itemName, value);
        editor.commit();
    }

    public String getNowUser(String itemName) {
        // Falls back to the same default as getLang.
        return preferences.getString(itemName, default_Lang);
    }

    public void setLang(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_Lang, value);
        editor.commit();
    }

    public String getLang() {
        return preferences.getString(PREFERENCES_Lang, default_Lang);
    }

    public void setCsvVision(int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_CSV_Vision, val);
        editor.commit();
    }

    /**
     * Reads what setCsvVision stores, 0 if nothing has been stored.
     */
    public int getDefault_CSV_Vision() {
        return preferences.getInt(PREFERENCES_CSV_Vision, default_CSV_Vision);
    }

    public void setHavePermissions(boolean have) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_Have, have);
        editor.commit();
    }

    public boolean getHavePermissions() {
        return preferences.getBoolean(PREFERENCES_Have, default_Permissions);
    }

    public void setLanguage(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_Language, value);
        editor.commit();
    }

    /**
     * Falls back to tw until setLanguage is called. This key is separate from the Lang key used by
     * setLang and getLang.
     */
    public String getLanguage() {
        return preferences.getString(PREFERENCES_Language, default_Language);
    }

    public void setUnit(int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_Unit, val);
        editor.commit();
    }

    public int getUnit() {
        return preferences.getInt(PREFERENCES_Unit, default_Unit);
    }


    /**
     * Picks the key from Variable.SysLanguage. J and E have their own keys and every other
     * language shares one, so a chosen item is remembered per language group. getLanguageItem must
     * run under the same SysLanguage to read back what was stored here.
     */
    public void setLanguageItem(int item) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (Variable.SysLanguage) {
            case 'J':
                editor.putInt(PREFERENCES_LanguageItemJp, item);
                break;
            case 'E':
                editor.putInt(PREFERENCES_LanguageItemEn, item);
                break;
            default:
                editor.putInt(PREFERENCES_LanguageItem, item);
        }
        editor.commit();
    }

    public int getLanguageItem() {
        // Reads the shared key first, then replaces the result for J or E; for any other language
        // the shared value is returned.
        int Item = preferences.getInt(PREFERENCES_LanguageItem, default_LanguageItem);

        switch (Variable.SysLanguage) {
            case 'J':
                Item = preferences.getInt(PREFERENCES_LanguageItemJp, default_LanguageItem_jp);
                break;
            case 'E':
                Item = preferences.getInt(PREFERENCES_LanguageItemEn, default_LanguageItem_en);
                break;
        }
        return Item;
    }


    /**
     * Writes service type, enable date and deadline date together in one commit; data must not be
     * null.
     */
    public void setAI_ExerciseData(ExerciseServiceData data) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_ServiceType, data.service_type);

        editor.putString(PREFERENCES_EnableDate, data.enable_date);
        editor.putString(PREFERENCES_DeadlineDate, data.deadline_date);
        editor.commit();
    }

    public void getAI_ExerciseData() {


        preferences.getString(PREFERENCES_ServiceType, default_ServiceType);
        preferences.getString(PREFERENCES_EnableDate, default_EnableDate);
        preferences.getString(PREFERENCES_ServiceType, default_DeadlineDate);

    }

    /**
     * Overwrites the three keys with empty strings instead of removing them, so the keys stay
     * present in the file.
     */
    public void clearAI_ExerciseData() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_ServiceType, "");
        editor.putString(PREFERENCES_EnableDate, "");
        editor.putString(PREFERENCES_DeadlineDate, "");
        editor.commit();
    }

    public void setAccessToken(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AccessToken, val);
        editor.commit();
    }

    public String getAccessToken() {
        return preferences.getString(PREFERENCES_AccessToken, default_AccessToken);
    }

    public void setIdToken(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_IdToken, val);
        editor.commit();
    }

    public String getIdToken() {
        return preferences.getString(PREFERENCES_IdToken, default_IdToken);
    }

    public void setAccountName(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AccountName, val);
        editor.commit();
    }

    public String getAccountName() {
        return preferences.getString(PREFERENCES_AccountName, default_AccountName);
    }

    public void setAuthorization_AccessToken(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Authorization_AccessToken, val);
        editor.commit();
    }

    public String getAuthorization_AccessToken() {
        return preferences.getString(Authorization_AccessToken, "");
    }

    /**
     * Shares its key with setRefresh_token but leaves the stored expiry as it was.
     */
    public void setRefreshToken(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_refreshToken, val);
        editor.commit();
    }

    public String getRefreshToken() {
        return preferences.getString(PREFERENCES_refreshToken, default_refreshToken);
    }


    /**
     * Stores the token and its expiry value in one commit, so the two are written together.
     * getExpires_in reads the expiry back, or 0 if it was never set.
     */
    public void setRefresh_token(long time, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_refreshToken, val);
        editor.putLong(PREFERENCES_refreshToken_expires_in, time);
        editor.commit();
    }

    public long getExpires_in() {
        return preferences.getLong(PREFERENCES_refreshToken_expires_in, default_expires_in);
    }


    public void setPurchasesSubscriptions(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Purchases_subscriptions, val);
        editor.commit();
    }

    public String getPurchases_subscriptions() {
        return preferences.getString(Purchases_subscriptions, default_Purchases_subscriptions);
    }

    /**
     * Clears sign-in state in one commit: access, id, refresh and authorization tokens, the
     * account name and subscriptions, with expiry set to 0. Entries written by setGmail, setEmail,
     * setPaykind, setContract_time, setProduct_token, setQrcodestr, setBillingLanguage and
     * setLastUserMemCode are left as they are.
     */
    public void setLogout() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCES_AccessToken, "");
        editor.putString(PREFERENCES_IdToken, "");
        editor.putString(PREFERENCES_AccountName, "");
        editor.putString(PREFERENCES_refreshToken, "");
        editor.putString(Authorization_AccessToken, "");
        editor.putLong(PREFERENCES_refreshToken_expires_in, 0);
        editor.putString(Purchases_subscriptions, "");


        editor.commit();
    }

    public void setSQL_Update_Table_Val(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SQL_Update_Table_Val, value);
        editor.commit();
    }

    /**
     * Reads the value written by setSQL_Update_Table_Val, or 0 if it was never set.
     */
    public int getDefault_SQL_Update_Val() {
        return preferences.getInt(SQL_Update_Table_Val, default_SQL_Update_Val);
    }



    public void setVersionCheckSystemSQL(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        // Literal key shared with getVersionCheckSystemSQL, which falls back to 0 until a version
        // is stored.
        editor.putInt("VersionCheckSystemSQL", version);
        editor.commit();
    }

    public int getVersionCheckSystemSQL() {
        return preferences.getInt("VersionCheckSystemSQL", 0);
    }

}
