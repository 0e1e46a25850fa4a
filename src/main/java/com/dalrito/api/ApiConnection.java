/*
 * Carries every server exchange the app makes. Each request method builds a form, mostly from
 * Variable.NowSystem and Variable.UserDB, and passes it to post together with a Reply subclass.
 * That Reply either calls the caller's listener or writes the result into local tables and
 * Variable or Global state. post picks an asynchronous or a blocking call by the calling thread,
 * and handle turns the HTTP outcome into exactly one of success, repeat, fail or
 * networkOrServerFailed on the main thread. init must run first, because post reports every call
 * as a network failure while the client is null. Several replies read or overwrite shared objects
 * such as Variable.UserDB and Variable.RecordDBAPI, so whatever is loaded in them when a call
 * starts decides what is sent or stored.
 */
package com.dalrito.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrito.data.CoursePathCSVData;
import com.dalrito.data.DailyData;
import com.dalrito.data.DetectionStatusData;
import com.dalrito.data.ExerciseServiceData;
import com.dalrito.data.MemberData;
import com.dalrito.data.OfflineCourseData;
import com.dalrito.data.PersonalData;
import com.dalrito.data.RecordData;
import com.dalrito.data.RecordDetectData;
import com.dalrito.data.RecordSampleInfoData;
import com.dalrito.data.SODABillingData;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.soda.health.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company server's API: R.string.api_url + ApiConstant.API_URL + an endpoint of ApiConstant.
 * Every call POSTs form fields and reads a JSON reply {"status":"success"|"fail"|"repeat",
 * "error_id":"...","data":...}. onRequestFail means the server answered with an error,
 * onNetworkOrServerFailed an IO error, a status other than 2xx or a reply that cannot be read.
 * Account, member code, area name and member name travel ApiEncrypt-encrypted.
 * Listeners always run on the main thread. Called on the main thread, a request runs on OkHttp's
 * threads; called from a worker thread (an IntentService), it runs on that thread, which then
 * waits until the listener has run, so the service does not end while its call is still open.
 */
public class ApiConnection {
    private static final String TAG = "ApiConnection";

    /**
     * Application context set by init. Replies use it to open their own SODABillingDB, UserDB and
     * SerialDB handles, and getAppVersion uses it for the package name; it stays null until init.
     */
    private static Context appContext;
    /**
     * R.string.api_url followed by ApiConstant.API_URL. post appends the endpoint constant to it
     * directly, with no separator added.
     */
    private static String apiUrl;
    /**
     * Shared by all calls and built only on the first init, so later init calls keep the same
     * timeouts and connection pool. post treats null as meaning init never ran.
     */
    private static OkHttpClient client;
    /**
     * Maps reply JSON onto the data classes. It is used only inside Reply methods, which run on
     * the main thread.
     */
    private static final Gson gson = new Gson();

    /** The two failures that the listeners below share. */
    public interface OnFailListener {
        /**
         * Called when the server answered 2xx with a status other than success, and for repeat
         * unless the Reply overrides it. The argument is error_id, or message when error_id is
         * absent, or "" when both are missing.
         */
        void onRequestFail(String error);
        /**
         * Called for an IO error, a code outside 200–299, a body that is not JSON, or a success
         * reply whose data cannot be parsed. The text is short and meant for logs, not for users.
         */
        void onNetworkOrServerFailed(String error);
    }

    public interface OnGetMemberListener extends OnFailListener {
        /**
         * The list is not empty here, because getMember sends an empty result to onRequestNoUser
         * instead.
         */
        void onRequestSuccess(ArrayList<MemberData> memberList);
        /**
         * Also chosen when data is missing or is not an array, since toMembers then returns an
         * empty list.
         */
        void onRequestNoUser();
    }

    public interface OnGetUserListener extends OnFailListener {
        void onRequestSuccess(PersonalData personalData);
    }

    /**
     * Not an OnFailListener: get_member_service folds fail, repeat and network failures into the
     * single onFailure.
     */
    public interface OnGetMemberServiceListener {
        void onResponse(boolean hasService);
        void onFailure();
    }

    public interface OnSetBilling_Contract extends OnFailListener {
        void onRequestSuccess();
        /**
         * A repeat status comes here instead of reaching onRequestFail, because
         * setBilling_Contract overrides Reply.repeat.
         */
        void onRequestRepeat(String error_id);
    }

    public interface OnGetAppVersionListener extends OnFailListener {
        /**
         * url is the reply's android_url. It is given only when the server's version_code is
         * greater than the one the caller passed.
         */
        void needUpdate(String url);
        void isNewest();
    }

    public interface OnGetAiOfflineCourse extends OnFailListener {
        /**
         * An absent data array gives an empty list, not a failure.
         */
        void onRequestSuccess(ArrayList<CoursePathCSVData> list);
    }

    public interface OnSetAiOfflineCourse extends OnFailListener {
        void onRequestSuccess();
    }

    public interface OnSetAiTrainingDay extends OnFailListener {
        void onRequestSuccess();
    }

    public interface OnGetAiTrainingDay extends OnFailListener {
        /**
         * Carries no data: getAiTrainingDay publishes its result through Global.IsSodaFinish and,
         * when asked, through Parameter.
         */
        void onRequestSuccess();
    }

    public interface OnDetectionStatus extends OnFailListener {
        void onRequestSuccess(DetectionStatusData data);
    }

    public interface OnDetectionTraining extends OnFailListener {
        void onRequestSuccess(RecordSampleInfoData data);
    }

    public interface OnReplyTimestampsListener extends OnFailListener {
        /**
         * memberList is null when the reply has no member array, and empty when the array is
         * empty, so callers can tell the two apart.
         */
        void onRequestSuccess(String timestamps, String api_type, ArrayList<MemberData> memberList);
    }

    /**
     * Must run before any request. It may be called again: apiUrl and appContext are refreshed
     * each time, but the client is built once.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        apiUrl = context.getString(R.string.api_url) + ApiConstant.API_URL;
        if (client == null) {
            // Connecting may take up to 15 s and each read up to 30 s before OkHttp raises an
            // IOException, which reaches the listener as onNetworkOrServerFailed.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    //==============================================================================================
    // Members
    //==============================================================================================

    /** The community's members; the stored members are refreshed as LoginActivity does. */
    public static void GetMemberAPI() {
        // The stored-members path of the login. Only success and no-user move the login on; both
        // failures are only logged.
        getMember(new OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberList) {
                // Writes USER and SERIAL and starts one record download per stored member before
                // the activity is told that login succeeded.
                storeMembers(memberList);
                if (Variable.NowActivity != null) Variable.NowActivity.setLoginSuccess();
            }

            @Override
            public void onRequestNoUser() {
                // Lets the activity tell an account with no members apart from a normal login; the
                // login still goes on.
                Variable.IsNoUser = true;
                if (Variable.NowActivity != null) Variable.NowActivity.setLoginSuccess();
            }

            @Override
            public void onRequestFail(String msg) {
                // setLoginSuccess is not called on failure, so the login screen stays where it
                // was.
                Log.w(TAG, "GetMemberAPI: " + msg);
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                Log.w(TAG, "GetMemberAPI: " + msg);
            }
        });
    }

    public static void getMemberAPI(OnGetMemberListener listener) {
        getMember(listener);
    }

    public static void getMember(final OnGetMemberListener listener) {
        // The account goes encrypted and the password as stored. app_name is Global.MachineType,
        // the same value the other member calls send.
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("password", text(Variable.NowSystem.password))
                .add("app_name", text(Global.MachineType));
        post(ApiConstant.GET_MEMBER, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                // A missing data field does not fail the call: optJSONArray gives null, toMembers
                // gives an empty list, and the listener gets onRequestNoUser.
                ArrayList<MemberData> list = toMembers(reply.optJSONArray("data"));
                if (list.isEmpty()) listener.onRequestNoUser();
                else listener.onRequestSuccess(list);
            }
        });
    }

    /** The personal account; it is stored as GetSystemTable does and the login goes on. */
    public static void GetUserAPI() {
        // The personal-edition login: the account comes back as one PersonalData. It is written
        // into both SYSTEM and USER before the records are fetched.
        getUserAPI(new OnGetUserListener() {
            @Override
            public void onRequestSuccess(PersonalData data) {
                Variable.NowSystem.account = data.getEmail();
                Variable.NowSystem.community_name = data.getname();
                Variable.NowSystem.password = data.getPassword();
                // In this edition community_id holds the member_id; LoginPreferences later copies
                // it from this SYSTEM row.
                Variable.NowSystem.community_id = data.getmember_id();
                Variable.NowSystem.Save();
                Variable.UserDB.User_Name = data.getname();
                // sex 1 is stored as "男"; any other value is stored as "女".
                Variable.UserDB.User_Gender = data.getsex() == 1 ? "男" : "女";
                // The birthday is split on "-": "1990-05-12" gives year "1990", month "05" and day
                // "12". A bare "1990" leaves month and day as "".
                String[] birth = data.getbirthday().split("\\-");
                Variable.UserDB.setUser_Community("");
                Variable.UserDB.User_Barcode = "null";
                Variable.UserDB.User_Score = 0;
                Variable.UserDB.User_ID = data.getmember_id();
                // User_ID and Member_Code both take member_id, so the personal account is keyed
                // like a community member.
                Variable.UserDB.Member_Code = data.getmember_id();
                Variable.UserDB.User_Birth = birth[0];
                Variable.UserDB.User_Birth_Month = birth.length > 1 ? birth[1] : "";
                Variable.UserDB.User_Birth_Day = birth.length > 2 ? birth[2] : "";
                Variable.UserDB.User_Account = data.getEmail();
                Variable.UserDB.User_Password = data.getPassword();
                Variable.UserDB.Upd_Upload = "";
                Variable.UserDB.Ins_Upload = "";
                Variable.UserDB.Del_Upload = "";
                // Fixed starting values, the same ones storeMembers writes for community members.
                Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
                Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
                Variable.UserDB.member_status = "";
                Variable.UserDB.WEIGHT = data.getweight();
                Variable.UserDB.HEIGHT = data.getheight();
                // Writes the USER row from the fields set above. getTraingRecordAPI then reads
                // Variable.UserDB, so it has to come after these assignments.
                Variable.UserDB.InsertData();
                getTraingRecordAPI();
                // The login is reported as done while the record download is still running;
                // records arrive later through their own reply.
                if (Variable.NowActivity != null) Variable.NowActivity.setLoginSuccess();
            }

            @Override
            public void onRequestFail(String msg) {
                Log.w(TAG, "GetUserAPI: " + msg);
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                Log.w(TAG, "GetUserAPI: " + msg);
            }
        });
    }

    public static void getUserAPI(final OnGetUserListener listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("email", text(Variable.NowSystem.account))
                .add("password", text(Variable.NowSystem.password))
                .add("app_name", text(Global.MachineType));
        // A data field that is missing or not an object throws JSONException, which handle reports
        // as onNetworkOrServerFailed.
        post(ApiConstant.GET_MEMBER_P, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                JSONObject data = reply.getJSONObject("data");
                listener.onRequestSuccess(gson.fromJson(data.toString(), PersonalData.class));
            }
        });
    }

    /** Sends a new, changed or deleted member; once the server took it, its upload flags clear. */
    public static void SendMemberAPI(MemberData member) {
        // Encrypted once and captured, so the reply looks up the same key that was sent whether
        // the member held it plain or encrypted.
        final String memberCode = encrypted(member.getmember_code());
        // A member without its own account is sent under the logged-in account.
        String account = member.getaccount() != null ? member.getaccount() : Variable.NowSystem.account;
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(account))
                .add("app_name", member.getappname() != null ? member.getappname() : "soda")
                .add("member_code", memberCode)
                .add("area_name", encrypted(member.getarea_name()))
                .add("name", member.getmember_name() != null ? member.getmember_name_encode() : "")
                .add("sex", String.valueOf(member.getsex()))
                .add("weight", text(member.getweight()))
                .add("height", text(member.getheight()))
                .add("birthday", text(member.getbirthday()))
                .add("ins_upload", text(member.getins_upload()))
                .add("upd_upload", text(member.getupd_upload()))
                .add("del_upload", text(member.getdel_upload()))
                .add("area_member_id", String.valueOf(member.getArea_member_id()))
                .add("edit_type", member.getedit_type() != null ? member.getedit_type() : editType(member));
        // No listener: failures are only logged, and the member's upload flags are left as they
        // were.
        post(ApiConstant.SET_MEMBER, form, new Reply() {
            @Override
            void success(JSONObject reply) throws JSONException {
                // A handle of its own: selecting into the shared UserDB objects would change the
                // current member.
                UserDB db = new UserDB(appContext);
                // Only a member still present in USER is updated; for any other member the reply
                // is dropped.
                if (db.memberExists(memberCode)) {
                    // the ids the server gave the member, stored as the member download stores them
                    JSONObject data = reply.getJSONObject("data");
                    // A data field missing or without these keys throws JSONException, which
                    // handle logs as an unreadable reply; the flags then stay set.
                    db.setServerIds(memberCode, data.getString("member_id"), String.valueOf(data.getInt("area_member_id")));
                    db.SelectByMember(memberCode);
                    // Acts on the row that SelectByMember just loaded into this handle, so the
                    // order of these two calls matters.
                    db.ClearModifyFlag();
                }
                db.close();
            }
        });
    }

    /** Pending members and records go up (nothing else is kept apart for a later sync). */
    public static void getSyncDataAPI() {
        // Returns without sending when either table or the current activity is missing.
        if (Variable.UserDB == null || Variable.RecordDB == null || Variable.NowActivity == null) return;
        Variable.UserDBSend();
        Variable.RecordSend();
    }

    /** Member changes since the given timestamps. */
    public static void getReplyTimestamps(String account, String timestamps, final OnReplyTimestampsListener listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(account))
                .add("timestamps", text(timestamps));
        post(ApiConstant.GET_REPLY_TIME, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                JSONObject data = reply.getJSONObject("data");
                JSONArray members = data.optJSONArray("member");
                // Missing fields fall back to timestamps "0" and api_type "", so the listener
                // never gets null strings.
                listener.onRequestSuccess(data.optString("timestamps", "0"), data.optString("api_type", ""),
                        members == null ? null : toMembers(members));
            }
        });
    }

    //==============================================================================================
    // Training records
    //==============================================================================================

    /** The records of the member now loaded in Variable.UserDB, stored unless already present. */
    public static void getTraingRecordAPI() {
        // Records are requested and stored under Member_Code in the community edition, and under
        // the user's account otherwise.
        final String email = Global.IsCommunity ? Variable.UserDB.Member_Code : Variable.UserDB.User_Account;
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("email", text(email))
                .add("app_name", text(Global.MachineType));
        // Read at call time: the member loaded in Variable.UserDB when this runs is the one whose
        // records are requested.
        post(ApiConstant.GET_TRAINING_RECORDS, form, new Reply() {
            @Override
            void success(JSONObject reply) throws JSONException {
                JSONArray data = reply.optJSONArray("data");
                // With no data or no RecordDBAPI nothing is stored, and no failure is reported.
                if (data == null || Variable.RecordDBAPI == null) return;
                for (int i = 0; i < data.length(); i++) {
                    // A non-object entry throws JSONException: records stored before it stay, the
                    // rest are skipped, and the failure is logged.
                    storeRecord(email, data.getJSONObject(i));
                }
            }
        });
    }

    /** Sends a record and then its per-answer details; once the server took it, its flag clears. */
    public static void SendTraingRecordAPI(RecordData record) {
        // getDetailData reads Variable.RecordDB, which the caller overwrites right after this call.
        String detail;
        // A throwing getDetailData does not stop the record: it goes up with an empty data array
        // as its details.
        try {
            detail = record.getDetailData();
        } catch (RuntimeException e) {
            detail = "{\"data\":[]}";
        }
        // Copied into finals so that clearRecordFlag and the nested details request still have
        // them after this method returns.
        final String email = text(record.getemail());
        final String trainingDate = text(record.gettraining_date());
        final String trainingType = text(record.gettraining_type());
        final String appName = text(record.getappname());
        final String details = detail;
        // highest_fraction is sent the same value as fraction.
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("app_name", appName)
                .add("email", email)
                .add("training_type", trainingType)
                .add("training_date", trainingDate)
                .add("fraction", String.valueOf(record.getfraction()))
                .add("total_number", String.valueOf(record.gettotal_number()))
                .add("answer_number", String.valueOf(record.getanswer_number()))
                .add("highest_fraction", String.valueOf(record.getfraction()))
                .add("difficulty", String.valueOf(record.getdifficulty()))
                .add("training_time", String.valueOf(record.gettraining_time()))
                .add("frequency", String.valueOf(record.getfrequency()))
                .add("ans_level", text(record.getans_level()))
                .add("ans_time", text(record.getans_time()));
        // The details go only after the server has taken the record. On failure the record's flag
        // stays set and no details are sent.
        post(ApiConstant.SET_TRAINING_RECORDS, form, new Reply() {
            @Override
            void success(JSONObject reply) {
                // The record's flag is cleared before the details are posted, so the details'
                // outcome does not affect it.
                clearRecordFlag(email, trainingDate);
                FormBody.Builder detailForm = new FormBody.Builder()
                        .add("app_name", appName)
                        .add("email", email)
                        .add("training_type", trainingType)
                        .add("training_date", trainingDate)
                        .add("data", details);
                // Its reply is ignored; a failure here is only logged by Reply's defaults.
                post(ApiConstant.SET_TRAINING_DETAILS, detailForm, new Reply() {
                    @Override
                    void success(JSONObject reply) {
                    }
                });
            }
        });
    }

    //==============================================================================================
    // Plans and contracts
    //==============================================================================================

    /** The account's plans; an unexpired one of this app sets Global.HaveSubject and is kept. */
    public static void get_member_service(String account, final Config config, final OnGetMemberServiceListener listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(account))
                .add("app_name", text(Global.MachineType));
        // No failure listener is passed: fail and networkOrServerFailed are overridden, and repeat
        // reaches fail through Reply's default, so all three end in onFailure.
        post(ApiConstant.GetMemberService, form, new Reply() {
            @Override
            void success(JSONObject reply) {
                JSONArray data = reply.optJSONArray("data");
                // An absent data array is read as an empty list, which leaves hasService false.
                ArrayList<ExerciseServiceData> list = data == null ? new ArrayList<ExerciseServiceData>()
                        : gson.<ArrayList<ExerciseServiceData>>fromJson(data.toString(),
                        new TypeToken<ArrayList<ExerciseServiceData>>() {}.getType());
                boolean hasService = false;
                for (ExerciseServiceData d : list) {
                    // Only plans of the two app names whose deadline is still ahead count. One
                    // that expired a millisecond ago is skipped.
                    if ((d.getApp_name().contentEquals(Global.MachineSODA) || d.getApp_name().contentEquals(Global.MachineMeSODA))
                            && d.getDeadlineDateLong() > System.currentTimeMillis()) {
                        hasService = true;
                        // Each valid plan is inserted into SODABillingDB. With several valid
                        // plans, config keeps the last one in list order.
                        config.setAI_ExerciseData(d);
                        SODABillingDB db = new SODABillingDB(appContext);
                        db.InsertData(d.getSODABillingData());
                        db.close();
                    }
                }
                // Set only on success; on a failure Global.HaveSubject keeps its previous value.
                Global.HaveSubject = hasService;
                listener.onResponse(hasService);
            }

            @Override
            void fail(String error) {
                listener.onFailure();
            }

            @Override
            void networkOrServerFailed(String message) {
                listener.onFailure();
            }
        });
    }

    /** Registers a purchase filled into Config by the billing code. */
    public static void putBilling_Contract(String startDate, String endDate, String orderId, Config config) {
        // Passes the purchase fields from config with the given dates and order id. Each outcome
        // runs setCompletingRun, but only success touches the billing table and the activity.
        setBilling_Contract(startDate, endDate, config.getEmail(), config.getGmail(), config.getProduct_token(),
                config.getContract_time(), config.getQrcodestr(), config.getPaykind(), config.getBillingLanguage(),
                orderId, new OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {
                        SODABillingDB db = new SODABillingDB(appContext);
                        // Only the first row that getUnUpload returns is marked uploaded, and only
                        // when it exists.
                        SODABillingData unUpload = db.getUnUpload();
                        if (unUpload != null) {
                            unUpload.setIsUpload(1);
                            db.updateData(unUpload);
                        }
                        db.close();
                        Variable.setCompletingRun();
                        // SuccessfulContractUpdate runs after setCompletingRun, and only when an
                        // activity is registered.
                        if (Variable.NowActivity != null) Variable.NowActivity.SuccessfulContractUpdate();
                    }

                    @Override
                    public void onRequestFail(String error_id) {
                        Variable.setCompletingRun();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg) {
                        Variable.setCompletingRun();
                    }

                    @Override
                    public void onRequestRepeat(String error_id) {
                        Variable.setCompletingRun();
                    }
                });
    }

    public static void setBilling_Contract(String startDate, String endDate, String email, String gmail, String productToken,
                                           String contractTime, String qrcode, String paykind, String language,
                                           String orderId, final OnSetBilling_Contract listener) {
        // Every field passes through text or encrypted, so a null config value is sent as "".
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("app_name", text(Global.MachineType))
                .add("start_date", text(startDate))
                .add("end_date", text(endDate))
                .add("email", text(email))
                .add("gmail", text(gmail))
                .add("product_token", text(productToken))
                .add("contract_time", text(contractTime))
                .add("qrcode", text(qrcode))
                .add("paykind", text(paykind))
                .add("language", text(language))
                .add("order_id", text(orderId));
        post(ApiConstant.SET_BILLING_CONTRACT, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) {
                listener.onRequestSuccess();
            }

            // Without this override a repeat would reach onRequestFail through Reply's default.
            @Override
            void repeat(String error) {
                listener.onRequestRepeat(error);
            }
        });
    }

    //==============================================================================================
    // App version
    //==============================================================================================

    public static void getAppVersion(final int versionCode, final OnGetAppVersionListener listener) {
        // app_name is the package name here, not Global.MachineType; it is "" before init, and
        // post then fails the call in any case.
        FormBody.Builder form = new FormBody.Builder()
                .add("version_code", String.valueOf(versionCode))
                .add("app_name", appContext != null ? appContext.getPackageName() : "");
        post(ApiConstant.GET_APP_VERSION, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                JSONObject data = reply.getJSONObject("data");
                // The check is strictly greater: local 12 with server 13 asks for an update, while
                // server 12 or lower counts as newest.
                if (data.getInt("version_code") > versionCode) listener.needUpdate(data.getString("android_url"));
                else listener.isNewest();
            }
        });
    }

    //==============================================================================================
    // Daily courses
    //==============================================================================================

    public static void getAiOfflineCourse(Context context, String appName, final OnGetAiOfflineCourse listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("app_name", text(appName));
        post(ApiConstant.GET_AI_OFFLINE_COURSE, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) {
                JSONArray data = reply.optJSONArray("data");
                // An absent data array is passed on as an empty list.
                ArrayList<CoursePathCSVData> list = data == null ? new ArrayList<CoursePathCSVData>()
                        : gson.<ArrayList<CoursePathCSVData>>fromJson(data.toString(),
                        new TypeToken<ArrayList<CoursePathCSVData>>() {}.getType());
                listener.onRequestSuccess(list);
            }
        });
    }

    /** Offline training progress, one entry per member and day. */
    public static void SetAiOfflineCourse(Context context, String appName, ArrayList<OfflineCourseData> items,
                                          final OnSetAiOfflineCourse listener) {
        // One JSON object per item, sent as a single data field instead of one request per item.
        JSONArray data = new JSONArray();
        try {
            for (OfflineCourseData item : items) {
                JSONObject o = new JSONObject();
                // Each member code goes through encrypted, as in the member calls.
                o.put("member_code", encrypted(item.getMemberCode()));
                o.put("training_date", item.getTrainingDate());
                o.put("training_time", item.getTrainingTime());
                JSONArray list = new JSONArray();
                // The four training objects are always added in this order: reaction, attention,
                // coordination, memory.
                list.put(item.getJSONObjectReaction());
                list.put(item.getJSONObjectAttention());
                list.put(item.getJSONObjectCoordination());
                list.put(item.getJSONObjectMemory());
                o.put("training_list", list);
                data.put(o);
            }
        } catch (JSONException e) {
            // The loop stops at the first JSONException, and the objects built before it are still
            // sent.
            Log.e(TAG, "SetAiOfflineCourse: " + e.getMessage());
        }
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("app_name", text(appName))
                .add("data", data.toString());
        post(ApiConstant.SET_AI_OFFLINE_COURSE, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) {
                listener.onRequestSuccess();
            }
        });
    }

    /** Marks one training of today's course done for the member now in Variable.UserDB. */
    public static void setAiTrainingDay(String appName, String trainingType, final OnSetAiTrainingDay listener) {
        // The member comes from courseMember, and the date is whatever Variable.GatDate returns at
        // call time.
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("member_code", encrypted(courseMember()))
                .add("app_name", text(appName))
                .add("training_type", text(trainingType))
                .add("training_date", Variable.GatDate());
        post(ApiConstant.SetAITrainingRecords, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) {
                listener.onRequestSuccess();
            }
        });
    }

    /**
     * Today's course of the member now in Variable.UserDB (callers select the course member into
     * it first; MainActivity sets Parameter's course member only after this call). Global.IsSodaFinish becomes true when every training
     * of it is finished; with loadCourse the list also becomes Parameter's daily course (at the
     * entry points; after a game only the finish state is refreshed). The listener may be null.
     */
    public static void getAiTrainingDay(String trainingType, final boolean loadCourse, final OnGetAiTrainingDay listener) {
        // Unlike setAiTrainingDay, the app name is not passed in: ProtectMode 0 sends "soda" and
        // any other value sends "me-soda".
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("member_code", encrypted(courseMember()))
                .add("app_name", Variable.ProtectMode == 0 ? "soda" : "me-soda")
                .add("training_type", text(trainingType))
                .add("training_date", Variable.GatDate());
        post(ApiConstant.GetAITrainingRecords, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) {
                JSONArray data = reply.optJSONArray("data");
                ArrayList<DailyData> list = data == null ? new ArrayList<DailyData>()
                        : gson.<ArrayList<DailyData>>fromJson(data.toString(),
                        new TypeToken<ArrayList<DailyData>>() {}.getType());
                // True only for a non-empty list where every entry has getIsFinished() == 1.
                // Entries [1, 1, 0] give false, and an empty list also gives false.
                boolean finished = !list.isEmpty();
                for (DailyData d : list) {
                    if (d.getIsFinished() != 1) finished = false;
                }
                Global.IsSodaFinish = finished;
                // Parameter gets the raw array only when loadCourse is set and data is present; an
                // empty array is passed on too.
                if (loadCourse && data != null) Parameter.encodingJsonFromAPI(data.toString());
                // The listener is told only after Global.IsSodaFinish and the course have been
                // updated, so it can read both.
                if (listener != null) listener.onRequestSuccess();
            }
        });
    }

    //==============================================================================================
    // Detection
    //==============================================================================================

    public static void getDetectionStatus(String email, String appName, final OnDetectionStatus listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(Variable.NowSystem.account))
                .add("email", text(email))
                .add("app_name", text(appName));
        post(ApiConstant.GET_DETECTION_STATUS, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                // Missing or non-object data throws JSONException, which reaches the listener as
                // onNetworkOrServerFailed.
                JSONObject data = reply.getJSONObject("data");
                listener.onRequestSuccess(gson.fromJson(data.toString(), DetectionStatusData.class));
            }
        });
    }

    /** The latest detection result; it carries the member code and mode that RecordSampleInfoDB keys on. */
    public static void getDetectionTraining(String account, final String memberCode, final String detectMode,
                                            final OnDetectionTraining listener) {
        // The member code is sent as given, not through encrypted like the other member codes.
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(account))
                .add("member_code", text(memberCode))
                .add("detect_mode", text(detectMode));
        post(ApiConstant.GET_DETECTION_TRAINING_UPLOAD, form, new Reply(listener) {
            @Override
            void success(JSONObject reply) throws JSONException {
                JSONObject data = reply.getJSONObject("data");
                RecordSampleInfoData info = gson.fromJson(data.toString(), RecordSampleInfoData.class);
                // Both are set from the request after parsing, so they match what was asked
                // whatever the reply carries.
                info.setMember_Code(memberCode);
                info.setDetect_mode(Variable.StringToInt(detectMode));
                listener.onRequestSuccess(info);
            }
        });
    }

    /** Uploads a finished detection; once the server took it, the row is marked uploaded. */
    public static void setDetectionTrainingUpload(String email, String memberCode, final RecordDetectData data) {
        // The same email, encrypted, fills both account and email.
        FormBody.Builder form = new FormBody.Builder()
                .add("account", encrypted(email))
                .add("email", encrypted(email))
                .add("member_code", text(memberCode))
                .add("training_code", String.valueOf(data.getTraining_Code()))
                .add("training_date", text(data.getTraining_Date()))
                .add("detect_mode", String.valueOf(data.getDetect_mode()))
                .add("data", text(data.getPostData()));
        post(ApiConstant.SET_DETECTION_TRAINING_UPLOAD, form, new Reply() {
            @Override
            void success(JSONObject reply) {
                // The row is found by its training code. Without a success it stays unmarked, and
                // the failure is only logged.
                Variable.RecordDetectDB.setFinishUpload(data.getTraining_Code());
            }
        });
    }

    //==============================================================================================
    // Helpers
    //==============================================================================================

    /** The value as the server keeps it: encrypted, whether it came plain or encrypted. */
    private static String encrypted(String value) {
        // Null and "" both become "". A value that ApiEncrypt already recognises as encoded is
        // passed through, so a code is never encrypted twice.
        if (value == null || value.contentEquals("")) return "";
        return ApiEncrypt.getDataHaveEncode(value) ? value : ApiEncrypt.encryptData(value);
    }

    /** The community member code, or the account in the personal edition (as MainActivity pairs them). */
    private static String courseMember() {
        // Reads Variable.UserDB or NowSystem at call time, so callers must load the course member
        // before calling.
        return Global.IsCommunity ? Variable.UserDB.Member_Code : Variable.NowSystem.account;
    }

    private static String text(String value) {
        // FormBody.Builder.add does not accept null values, so every optional field goes through
        // this.
        return value == null ? "" : value;
    }

    /** Which change the flags mark ("false" = still to upload); a plain resend counts as an update. */
    private static String editType(MemberData member) {
        // The delete flag is checked first: a member with both ins_upload and del_upload still
        // "false" is sent as "delete".
        if ("false".equals(member.getdel_upload())) return "delete";
        if ("false".equals(member.getins_upload())) return "insert";
        return "update";
    }

    /** member_status is a JSON object, which MemberData takes as text through setMember_status. */
    private static ArrayList<MemberData> toMembers(JSONArray array) throws JSONException {
        ArrayList<MemberData> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // member_status is taken out of the object before Gson maps it, and set back as text
            // afterwards. This changes the objects of the array passed in.
            Object status = o.remove("member_status");
            MemberData member = gson.fromJson(o.toString(), MemberData.class);
            // A JSON null status leaves the member's status unset.
            if (status != null && status != JSONObject.NULL) member.setMember_status(status.toString());
            list.add(member);
        }
        return list;
    }

    /** Stores the members into USER as LoginActivity does, then fetches each member's records. */
    private static void storeMembers(ArrayList<MemberData> members) {
        // The plain account, which is stripped from each decrypted member code to leave its
        // numeric index.
        String account = ApiEncrypt.decryptData(Variable.NowSystem.account);
        int memberIndex = 0;
        for (MemberData tmp : members) {
            Variable.UserDB.User_Name = tmp.getmember_name();
            Variable.UserDB.User_Gender = tmp.getsex() == 1 ? "男" : "女";
            String[] birthday = tmp.getbirthday().split("\\-");
            Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
            Variable.UserDB.User_Barcode = "null";
            Variable.UserDB.User_Score = tmp.getfraction();
            Variable.UserDB.User_ID = tmp.getmember_id();
            String code = encrypted(tmp.getmember_code());
            // With account "userA" and decrypted code "userA12", what remains is "12", so the
            // index is 12.
            int index = Variable.StringToInt(ApiEncrypt.decryptData(code).replace(account, ""));
            // memberIndex ends as the highest index among the members, and is 0 when the list is
            // empty.
            if (memberIndex < index) memberIndex = index;
            Variable.UserDB.Member_Code = code;
            Variable.UserDB.User_Birth = birthday[0];
            Variable.UserDB.User_Birth_Month = birthday.length > 1 ? birthday[1] : "";
            Variable.UserDB.User_Birth_Day = birthday.length > 2 ? birthday[2] : "";
            Variable.UserDB.User_Account = tmp.getaccount();
            // Member rows carry no password; the account comes from each member.
            Variable.UserDB.User_Password = "null";
            Variable.UserDB.Upd_Upload = tmp.getupd_upload();
            Variable.UserDB.Ins_Upload = tmp.getins_upload();
            Variable.UserDB.Del_Upload = tmp.getdel_upload();
            Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
            Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
            Variable.UserDB.member_status = tmp.getMember_status();
            Variable.UserDB.WEIGHT = tmp.getweight();
            Variable.UserDB.HEIGHT = tmp.getheight();
            Variable.UserDB.Fraction = tmp.getfraction();
            Variable.UserDB.Area_Member_Id = String.valueOf(tmp.getArea_member_id());
            Variable.UserDB.InsertData();
        }
        // One SERIAL row records the account, the API site type and the highest member index,
        // written after all member rows.
        SerialDB serial = new SerialDB(appContext);
        serial.account = Variable.NowSystem.account;
        serial.is_test_website = ApiConstant.getNowAPIType();
        serial.member_index = memberIndex;
        serial.InsertData();
        serial.close();
        // Each stored member is selected into Variable.UserDB in turn and its records are
        // requested. post builds the form before it returns, so moving UserDB on to the next
        // member does not change a request already made.
        for (HashMap<String, Object> row : Variable.UserDBAPI.SelectAllUser()) {
            Variable.UserDB.SelectByMember(row.get("Member_Code").toString());
            // After the loop Variable.UserDB holds the last row that SelectAllUser returned.
            getTraingRecordAPI();
        }
    }

    /** One downloaded record into RECORD, through RecordDBAPI; a record already there stays as it is. */
    private static void storeRecord(String memberCode, JSONObject o) {
        String date = o.optString("training_date");
        // Keyed on member, date and training item; a record already there is left unchanged.
        if (Variable.RecordDBAPI.SelectExist(memberCode, date, Variable.getTrainingItemID(o.optString("training_type")))) return;
        // The shared RecordDBAPI object is filled and inserted each time, so the fields of the
        // previous record are overwritten.
        com.dalrito.sql.RecordDB record = Variable.RecordDBAPI;
        record.Member_Code = memberCode;
        record.Training_Date = date;
        record.Training_Item = Variable.getTrainingItemID(o.optString("training_type"));
        record.Training_Level = o.optInt("difficulty");
        record.Training_Time = o.optInt("training_time");
        record.Training_Number = o.optInt("total_number");
        record.Correct_Number = o.optInt("answer_number");
        record.Score = o.optInt("fraction");
        // 8 correct answers out of 10 give "0.8"; a total of 0 gives "0.0" instead of a division
        // by zero.
        record.Correct_Rate = String.valueOf(record.Training_Number == 0 ? 0f
                : (float) record.Correct_Number / record.Training_Number);
        record.Correct_Time = "";
        record.Correct_Level = "";
        record.Ask_Level = "";
        record.Integration = "";
        Variable.ProceRecordDetailData(record, o.optString("ans_time"), o.optString("ans_level"));
        record.Reaction_Time = 0;
        // Training_Code is the record's date in milliseconds, or the current time if the date
        // cannot be parsed.
        record.Training_Code = dateToMillis(date);
        // "true" marks the row as already on the server, unlike the "false" that editType reads as
        // still to upload.
        record.UpLoad = "true";
        record.InsertData();
    }

    /** Clears the upload flag of the row the record came from (a member's date is unique). */
    private static void clearRecordFlag(String memberCode, String trainingDate) {
        if (Variable.RecordDBAPI == null) return;
        // Cleared first so that a value left from an earlier row cannot pass the check below when
        // the select finds nothing.
        Variable.RecordDBAPI.Training_Code = null;
        Variable.RecordDBAPI.Member_Code = null;
        Variable.RecordDBAPI.SelectByTraining_Date(trainingDate);
        // The row is cleared only when the select found one. In the community edition its member
        // must also match; in the personal edition the date alone decides.
        if (Variable.RecordDBAPI.Training_Code != null
                && (!Global.IsCommunity || memberCode.contentEquals(text(Variable.RecordDBAPI.Member_Code)))) {
            Variable.RecordDBAPI.ClearUploadFlag();
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with a new formatter on each call. Text it cannot parse gives
     * the current time instead of an error.
     */
    private static long dateToMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /** What a call does with the reply; every method runs on the main thread. */
    private abstract static class Reply {
        /** Told of failures when there is one; otherwise they are logged. */
        private final OnFailListener failures;

        /**
         * For calls without a listener: failures are logged, and repeat ends up in that log as
         * well.
         */
        Reply() {
            this(null);
        }

        /**
         * failures may be null; the default fail and networkOrServerFailed then only log.
         */
        Reply(OnFailListener failures) {
            this.failures = failures;
        }

        /**
         * Runs only for a 2xx reply whose status is success. JSONException here, and Gson's
         * JsonParseException, become networkOrServerFailed in handle.
         */
        abstract void success(JSONObject reply) throws JSONException;

        void fail(String error) {
            if (failures != null) failures.onRequestFail(error);
            else Log.w(TAG, "server refused: " + error);
        }

        /**
         * By default a repeat is treated like any other refusal; only setBilling_Contract
         * overrides it.
         */
        void repeat(String error) {
            fail(error);
        }

        void networkOrServerFailed(String message) {
            if (failures != null) failures.onNetworkOrServerFailed(message);
            else Log.w(TAG, "no reply: " + message);
        }
    }

    /**
     * Picks the path by thread. On the main thread the call is enqueued and this method returns at
     * once. On any other thread it blocks until the listener has run or 60 s have passed.
     */
    private static void post(String endpoint, FormBody.Builder form, final Reply reply) {
        if (client == null) {
            // Goes through deliver, so even this failure reaches the listener later on the main
            // thread and not inside the caller's stack.
            deliver(reply, 0, null, "ApiConnection.init was not called");
            return;
        }
        // The URL is the base followed by the endpoint constant; the form is built here, so later
        // changes to the fields' sources do not affect this call.
        Request request = new Request.Builder().url(apiUrl + endpoint).post(form.build()).build();
        Call call = client.newCall(request);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp's callbacks run on its own threads; deliver moves the result to the
                    // main thread.
                    deliver(reply, 0, null, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read on OkHttp's thread, since reading it on the main thread
                        // would block it; a missing body becomes "".
                        deliver(reply, response.code(), response.body() != null ? response.body().string() : "", null);
                    } catch (IOException e) {
                        deliver(reply, 0, null, String.valueOf(e.getMessage()));
                    } finally {
                        // Closed in all cases so the connection goes back to the pool.
                        response.close();
                    }
                }
            });
            return;
        }
        int code = 0;
        String body = null;
        String error = null;
        // try-with-resources closes the response after the body is read; an IOException leaves
        // code 0 and a null body.
        try (Response response = call.execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        // Released by the main thread once handle has finished, including when it throws.
        final CountDownLatch done = new CountDownLatch(1);
        final int fCode = code;
        final String fBody = body;
        final String fError = error;
        // handle is called directly inside this Runnable, since it is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(reply, fCode, fBody, fError);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // Waits at most 60 s. After that the worker goes on and the listener may still run
            // later; the waiting outcome is not checked.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Posts handle to the main looper, so the Reply runs on the main thread whatever thread
     * produced the result.
     */
    private static void deliver(final Reply reply, final int code, final String body, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handle(reply, code, body, error);
            }
        });
    }

    /**
     * Checks run in a fixed order: transport error, then HTTP code, then JSON, then status. Only
     * the first problem found is reported.
     */
    private static void handle(Reply reply, int code, String body, String error) {
        if (error != null) {
            reply.networkOrServerFailed(error);
            return;
        }
        // For example a 500 reply becomes networkOrServerFailed("HTTP 500") without its body being
        // read.
        if (code < 200 || code >= 300) {
            reply.networkOrServerFailed("HTTP " + code);
            return;
        }
        JSONObject json;
        try {
            // A body that is not a JSON object, including "", is reported as unreadable rather
            // than refused.
            json = new JSONObject(body);
        } catch (JSONException e) {
            reply.networkOrServerFailed("unreadable reply");
            return;
        }
        // A missing status gives "" and lands in the fail branch below.
        String status = json.optString("status");
        if (status.contentEquals("success")) {
            try {
                reply.success(json);
            } catch (JSONException | JsonParseException e) {
                reply.networkOrServerFailed("unreadable reply: " + e.getMessage());
            }
        } else if (status.contentEquals("repeat")) {
            // error_id is "" when absent; the default repeat passes it on to fail.
            reply.repeat(json.optString("error_id"));
        } else {
            // {"status":"fail","error_id":"E1"} gives fail("E1"). Without error_id the message is
            // used, and "" when both are missing.
            reply.fail(json.optString("error_id", json.optString("message")));
        }
    }
}
