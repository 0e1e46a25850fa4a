/*
 * Shows the locally stored members in a list and lets the user switch the active member, edit or
 * delete one, and synchronize the member list with the cloud. onCreate must run InitParmeter,
 * InitIntenerface and InitTouch in that order, after setContentView, so the unit-dependent layout
 * and the ListView exist before the listeners are attached. The work runs on global state in
 * Variable: UserDB is the current member, UserSynchronizeDB is a working record, and NowSystem
 * holds the account. Edits, deletions and finished syncs restart this activity through GoUpdate,
 * which reloads the list. The "SelectFirst" extra then makes the first listed member current.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.MyAlert;
import com.dalrito.base.NewUserDialog;
import com.dalrito.data.MemberData;
import com.dalrito.library.ApSearchAdapter;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SerialDB;

import java.util.ArrayList;
import java.util.HashMap;

import static com.dalrito.api.ApiEncrypt.decryptData;
import static com.dalrito.api.ApiEncrypt.encryptData;
import static com.dalrito.api.ApiEncrypt.getDataHaveEncode;
import static com.dalrito.library.MRAActivity.DetectStates.DailyCheck;
import static com.dalrito.library.Variable.DEBUG_MODE;
import static com.dalrito.library.Variable.NextPage;
import static com.dalrito.library.Variable.NowActivity;
import static com.dalrito.library.Variable.NowSystem;
import static com.dalrito.library.Variable.SendMemberToCloud;
import static com.dalrito.library.Variable.UserDB;
import static com.dalrito.library.Variable.UserDBAPI;
import static com.dalrito.library.Variable.UserSynchronizeDB;
import static com.dalrito.library.Variable.saveApiToUserdb;
import static com.dalrito.protocol.Global.havePermissions;

public class ApSearchActivity extends MRAActivity {

    private String TAG = "ApSearchActivity ==========";
    private String eucaly_str = "ApSearchActivity";
    private boolean eucaly_boo = false;
    /**
     * Set by the first JumpPage call and never cleared, so any later navigation request from this
     * instance is ignored.
     */
    private boolean Jump_Lock = false;
    private ApSearchAdapter adapter;
    private int Dailog_Lock = 0;
    /**
     * Rows of the list as column-name maps ("User_Name", "Area_Member_Id", "Member_Code"). The
     * adapter is built from this same list, so a ListView position indexes it directly.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();

    private ArrayAdapter listAdapter5;
    /**
     * Field initializers run when the activity object is built, so these read the birth fields of
     * whatever member is current in UserDB at that moment.
     */
    private int presetY = Variable.getStringToInt(Variable.UserDB.User_Birth);
    private int positionY = 0;
    private int presetM = Variable.getStringToInt(Variable.UserDB.User_Birth_Month);
    private int positionM = 0;
    private int presetD = Variable.getStringToInt(Variable.UserDB.User_Birth_Day);
    private int positionD = 0;

    /**
     * Number of days in the chosen month; refreshList5 recomputes it.
     */
    private int BIRD_RANGE_MAX = 30; //生日 天
    private int positionYNum = 0;
    private int positionMNum = 0;
    private ArrayList<String> list5;
    private int nowUnit = 0;
    private int presetH_Feet; //英呎
    private int presetH_Inch; //英吋
    private int layoutNewuser = R.layout.item_newuser2;
    private Config config;
    /**
     * Set when a sync starts and cleared only in setUploadFinish, so a second tap on the sync
     * button does nothing until the server has answered.
     */
    private boolean lockSynchronize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG_MODE) Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_wifi);

        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {
        // Records this screen as the current page before anything else is set up.
        NextPage = Variable.Page.ApSearchActivity;
        config = Config.getInstance(this);
        nowUnit = config.getUnit();
        // A unit setting of 0 picks item_newuser2 for the edit dialog; any other value picks
        // item_newuser.
        if (nowUnit == 0) {
            layoutNewuser = R.layout.item_newuser2;
        } else {
            layoutNewuser = R.layout.item_newuser;
        }
    }

    @Override
    public void InitIntenerface() {
        InitListView();
        LayoutScanner(findViewById(R.id.WifiFL));
    }

    public void InitDialogPass() {

    }

    public void InitWidget() {

    }

    @Override
    public void InitTouch() {
        //find list item
        ((ListView) findViewById(R.id.lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Passes the stored name, which showSwitchUser decrypts for the confirmation
                // dialog, and the row position used to look up the member's ids.
                showSwitchUser(arrayList.get(position).get("User_Name").toString(), position);
            }
        });

        //Back
        ((TextView) findViewById(R.id.item_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one member it flags a course update and shows the download
                // progress before leaving; with an empty list it just leaves.
                if (arrayList.size() > 0) {
                    Global.updateCourse = true;
                    Variable.setStartingRun(getString(R.string.DownloadData), false, false, ApSearchActivity.this);
                    GoToMain();
                } else {
                    GoToMain();
                }
            }
        });

        ((ImageView) findViewById(R.id.item_synchronize)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lock is set only when Wi-Fi is available, so the no-Wi-Fi toast path leaves
                // the button usable.
                if (lockSynchronize) return;
                if (Variable.getWifiState(getApplicationContext())) {
                    lockSynchronize = true;

                    Variable.setStartingRun(getString(R.string.synchronization), false, false, ApSearchActivity.this);
                    Variable.UpdateUserInfo();
                } else {
                    Toast.makeText(ApSearchActivity.this, getString(R.string.msg_check_wifi_state), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setBackKeyClick() {
        GoToMain();
    }

    private void showSwitchUser(String name, final int position) {
        MyAlert.showWhetherToSwitchUser(this, decryptData(name));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean isConfirm) {
                if (isConfirm) {

                    Global.updateCourse = true;
                    // Selects the member by Area_Member_Id first. When SelectFromData reports no
                    // match, it falls back to selecting by Member_Code.
                    if (!UserDB.SelectFromData("Area_Member_Id", arrayList.get(position).get("Area_Member_Id").toString())) {
                        UserDB.SelectCourseMember(arrayList.get(position).get("Member_Code").toString());
                    }
                    if (DEBUG_MODE)
                        Log.d(TAG, "janet Variable.UserDB.UserAccount=" + Variable.NowSystem.account);
                    if (DEBUG_MODE)
                        Log.d(TAG, "janet Variable.UserDB.memberCode=" + UserDB.getMemberCode());
                    if (DEBUG_MODE)
                        Log.d(TAG, "janet Variable.UserDB.name=" + UserDB.User_Name);

                    // Once the chosen member is current in UserDB, it starts the daily check and
                    // returns to the main screen.
                    callDetectStatesService(DailyCheck);
                    Variable.setStartingRun(getString(R.string.DownloadData), false, false, ApSearchActivity.this);
                    GoToMain();
                }
            }
        });
    }

    /* Checks whether the name starts with "Avert" */
    public boolean DeString(String data) {
        // Splits the text into single characters only so they can be logged when eucaly_boo is on;
        // the result depends on startsWith alone.
        String[] strarr = data.split("");

        for (int i = 0; i < strarr.length; i++) {
            if (eucaly_boo)
                Log.d(eucaly_str, "strarr[" + i + "] = " + strarr[i]);
        }
        if (data.startsWith("Avert")) {
            return true;
        } else {
            return false;
        }
    }

    //================================= InitListView Start ======================================================
    public void InitListView() {
        ListView lv = (ListView) findViewById(R.id.lv);
        // Reloads the list from UserDB every time the activity is created, which is how GoUpdate's
        // restart shows the latest data.
        arrayList = UserDB.SelectAllUser();
        adapter = new ApSearchAdapter(this, arrayList);
        if (DEBUG_MODE) Log.d("", "kakkoulist" + arrayList);
        lv.setSelector(getResources().getDrawable(R.drawable.item_wifi_selector));
        lv.setAdapter(adapter);
        // With "SelectFirst" set and a non-empty list, the first row's member becomes current by
        // name.
        if (getIntent().getBooleanExtra("SelectFirst", false) && arrayList.size() > 0) {
            UserDB.SelectFromData("User_Name", arrayList.get(0).get("User_Name").toString());
        }

    }

    /***********************************編輯資料*********************************************************/
    private boolean lockEdit = false;

    public void RunEditUser(String oldName, int position) {
        // Blocks a second edit dialog; the flag is cleared when the dialog answers, confirmed or
        // not.
        if (lockEdit) return;
        lockEdit = true;

        // Loads the member into UserSynchronizeDB, the record the dialog edits.
        UserSynchronizeDB.SelectFromData("User_Name", oldName);
        NewUserDialog newUserDialog = new NewUserDialog();

        newUserDialog.showDialogUpdate(ApSearchActivity.this, nowUnit, layoutNewuser, UserSynchronizeDB);
        newUserDialog.setOnDialogClickListener(new NewUserDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(String result, boolean ok) {
                lockEdit = false;
                if (ok) {
                    // An empty name is rejected. This path returns before closeAlertDialog, so the
                    // dialog is not closed here.
                    if (newUserDialog.getUserDB().User_Name.equals("")) {
                        Toast.makeText(ApSearchActivity.this, getString(R.string.msg_modifyname_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The edited record replaces the global current member and is saved, and its
                    // Member_Code is remembered as the last user.
                    UserDB = newUserDialog.getUserDB();
                    UserDB.InsertData();
                    callDetectStatesService(DailyCheck);
                    config.setLastUserMemCode(UserDB.Member_Code);
                    Toast.makeText(ApSearchActivity.this, getString(R.string.msg_modifyuser_success), Toast.LENGTH_SHORT).show();
                    //======= csv ===========
                    if (havePermissions && getHaveReadWritePermissions()) {
                        CSVFile csv = new CSVFile();
                        csv.setContext(ApSearchActivity.this);
                        csv.updateBaseInformation(UserDB.User_ID, UserDB.getUserName(), UserDB);
                    }

                    // This path sets the flag to true before uploading, while the delete path sets
                    // it to false before the same upload call.
                    saveApiToUserdb = true;
                    SendMemberToCloud(getApplicationContext());
                    Global.updateCourse = true;

                    // Restarts without "SelectFirst", so the edited member stays current.
                    GoUpdate(false);
                }
                NewUserDialog.closeAlertDialog();
            }
        });
    }

    /*
    *====================================== getConverseValue Start===================================
     */
    private void MetricToImperial(int h) {   //公分轉英呎英吋
        // Worked example: 170 cm is 66.93 inches, which gives 5 feet, and 66.93 % 12 = 6.93,
        // truncated to 6 inches.
        float Inch = h / 2.54f;
        presetH_Feet = (int) (Inch / 12);                                   //取得英呎
        presetH_Inch = (int) (Inch % 12);                                   //取得英吋
    }

    private String ImperialToMetric(float Feet, float Inch) {  //英呎英吋轉公分
        // Worked example: 5 feet 7 inches is 67 × 2.54 = 170.18, which rounds to "170".
        return Math.round((Feet * 12 + Inch) * 2.54f) + "";
    }

    private void refreshList5() {
        list5.clear();
        // Year positions count from 1820, so position 0 is 1820. Month positions are zero-based,
        // so position 1 is February.
        positionYNum = positionY + 1820;
        positionMNum = positionM + 1;

        BIRD_RANGE_MAX = 30;
        // Months 1, 3, 5, 7, 8, 10 and 12 get 31 days; other months keep 30 unless February is
        // adjusted below.
        if (positionMNum == 1 || positionMNum == 3 || positionMNum == 5 || positionMNum == 7 || positionMNum == 8 || positionMNum == 10 || positionMNum == 12) {
            BIRD_RANGE_MAX = 31;
        }
        // Gregorian leap rule, applied in order: 2024 gives 29 days, 1900 passes the %4 test but
        // the %100 rule sets 28, and 2000 reaches the %400 rule, which sets 29.
        if (positionMNum == 2) {
            if (positionYNum % 4 != 0) BIRD_RANGE_MAX = 28; //如果不是閏年
            if (positionYNum % 4 == 0 && positionYNum % 100 != 0) BIRD_RANGE_MAX = 29; //閏年
            if (positionYNum % 100 == 0 && positionYNum % 400 != 0) BIRD_RANGE_MAX = 28; //整百年
            if (positionYNum % 400 == 0) BIRD_RANGE_MAX = 29; //整四百年
        }
        for (int i = 1; i <= BIRD_RANGE_MAX; i++) {
            // The preset day becomes a zero-based index, so day 12 gives position 11. If the
            // preset day is past the month's end, for example 31 in February, positionD keeps its
            // previous value.
            if (i == presetD) {
                positionD = i - 1;
            }
            list5.add(String.valueOf(i));
        }
    }

    /*================delUser===================*/
    public void RunDelUser(String name, int position) {
        //判斷 wifi 連接
        if (DEBUG_MODE) Log.d(TAG, "janet0923 RunDelUser");
        // Deleting requires Wi-Fi. Without it the user is offered the system settings instead.
        if (!Variable.getWifiState(getApplicationContext())) {
            showWifiMsg();
            return;
        }
        // Makes the named member current, because the delete dialog acts on UserDB.
        UserDB.SelectFromData("User_Name", name);
        showDelMsg();
    }

    private void showDelMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);

        final EditText et_password = (EditText) view.findViewById(R.id.et_password);
        et_password.setHint(R.string.DeletePassword);
        Variable.closeLockEditCopy(et_password);

        final ImageView ivEye = (ImageView) view.findViewById(R.id.iv_eye);
        // A one-element array, because a local variable captured by the anonymous listener cannot
        // be reassigned.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenEye[0]) {
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });


        dialog.setTitle(getString(R.string.msg_deluser));
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String str = et_password.getText().toString();
                String password = decryptData(NowSystem.password);

                // On a mismatch nothing is deleted and no message is shown; the positive button
                // still closes the dialog.
                if (str.contentEquals(password) || password.contentEquals("")) {
                    //try to upload
                    UserDB.Del_Upload = "false";
                    saveApiToUserdb = false;
                    SendMemberToCloud(getApplicationContext());
                    UserDB.DeleteUser();
                    Toast.makeText(ApSearchActivity.this, getString(R.string.msg_deluser_success), Toast.LENGTH_SHORT).show();
                    // Restarts with "SelectFirst", so the first remaining member replaces the
                    // deleted one as current.
                    GoUpdate(true);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    private void showWifiMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_deluser));
        builder.setMessage(getString(R.string.msg_deluser_nowifi));
        builder.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goWifiSeting();
            }
        });
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void goWifiSeting() {
        Intent intent = new Intent();
        // Opens the system Settings app by explicit component and then closes this screen.
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings"));
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
        finish();
    }

    @Override
    public void recordSendUploadFinish() {
        // Called when the upload step finishes. It fetches the member list from the server and
        // rebuilds local storage from it, then records the highest member index in SerialDB.
        ApiConnection.getMemberAPI(new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> arrayList) {
                // Local members are wiped only on success; each failure callback leaves them
                // untouched and just ends the sync.
                UserDB.deleteAll();
                SerialDB serialDB = new SerialDB(NowActivity);
                serialDB.account = NowSystem.account;
                serialDB.is_test_website = ApiConstant.getNowAPIType();
                String deAccount = ApiEncrypt.decryptData(NowSystem.account);
                int maxIndex = 0;
                // Copies each server member into UserSynchronizeDB and saves it. Sex 1 is stored
                // as "男"; any other value is stored as "女".
                for (int i = 0; i < arrayList.size(); i++) {
                    UserSynchronizeDB.User_Name = arrayList.get(i).getmember_name();
                    if (arrayList.get(i).getsex() == 1) {
                        UserSynchronizeDB.User_Gender = "男";
                    } else {
                        UserSynchronizeDB.User_Gender = "女";
                    }
                    // Expects "year-month-day", for example "1990-05-12". A missing month or day
                    // is stored as empty text.
                    String mak[] = arrayList.get(i).getbirthday().split("\\-");
                    UserSynchronizeDB.setUser_Community(NowSystem.community_name);
                    UserSynchronizeDB.User_Barcode = "null";
                    UserSynchronizeDB.User_Score = arrayList.get(i).getfraction();
                    UserSynchronizeDB.User_ID = arrayList.get(i).getmember_id();
                    String memberCode = arrayList.get(i).getmember_code();
                    // The decrypted code minus the decrypted account leaves the member's number.
                    // For example, with account "abc" and code "abc7" the number is 7, and
                    // maxIndex keeps the largest such number.
                    String firstCode = (getDataHaveEncode(memberCode) ? decryptData(memberCode) : memberCode).replace(deAccount, "");
                    int memberCodeIntValue = Variable.StringToInt(firstCode);
                    if (maxIndex < memberCodeIntValue) {
                        maxIndex = memberCodeIntValue;
                    }
                    // Member codes are always stored encrypted: a code already encoded is kept,
                    // and a plain one is encrypted.
                    if (getDataHaveEncode(memberCode)) {
                        UserSynchronizeDB.Member_Code = memberCode;
                    } else {
                        UserSynchronizeDB.Member_Code = encryptData(memberCode);
                    }
                    UserSynchronizeDB.User_Birth =
                            mak[0];
                    UserSynchronizeDB.User_Birth_Month =
                            mak.length > 1 ? mak[1] : "";
                    UserSynchronizeDB.User_Birth_Day =
                            mak.length > 2 ? mak[2] : "";
                    UserSynchronizeDB.User_Account = arrayList.get(i).getaccount();
                    UserSynchronizeDB.User_Password = "null";
                    UserSynchronizeDB.Upd_Upload = arrayList.get(i).getupd_upload();
                    UserSynchronizeDB.Ins_Upload = arrayList.get(i).getins_upload();
                    UserSynchronizeDB.Del_Upload = arrayList.get(i).getdel_upload();
                    // Every synced member gets the same fixed score and sync-date defaults; the
                    // server values are not used for these two fields.
                    UserSynchronizeDB.Average_Score = "0-0;0-0;0-0;0-0";
                    UserSynchronizeDB.Sync_Date = "2018-01-01 09:00:00";
                    UserSynchronizeDB.member_status = arrayList.get(i).getMember_status();
                    UserSynchronizeDB.Area_Member_Id = String.valueOf(arrayList.get(i).getArea_member_id());
                    UserSynchronizeDB.WEIGHT = arrayList.get(i).getweight();
                    UserSynchronizeDB.HEIGHT = arrayList.get(i).getheight();
                    UserSynchronizeDB.Fraction = arrayList.get(i).getfraction();
                    UserSynchronizeDB.Is_Able = 1;
                    if (DEBUG_MODE) Log.d("LuLu", "member_status:" + UserDB.member_status);
                    UserSynchronizeDB.InsertData();
                }
                serialDB.member_index = maxIndex;
                serialDB.InsertData();
                serialDB.close();
                // With a non-empty list the first server member is reselected, and UserDBAPI and
                // UserDB are set to that same object, so a later change through one is seen
                // through the others.
                if (arrayList.size() > 0) {
                    String firstMemberCode = arrayList.get(0).getmember_code();
                    UserSynchronizeDB.SelectByMember(getDataHaveEncode(firstMemberCode) ? firstMemberCode : encryptData(firstMemberCode));
                    UserDBAPI = UserSynchronizeDB;
                    UserDB = UserSynchronizeDB;
                }
                ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
                datas = UserSynchronizeDB.SelectAllUser();
                if (DEBUG_MODE) Log.d("login", "janet arrayList.size =" + datas.size());
                // getTraingRecordAPI takes no arguments, so each iteration first makes one stored
                // member current in UserSynchronizeDB before requesting records.
                if (datas.size() != 0) {
                    for (int i = 0; i < datas.size(); i++) {
                        UserSynchronizeDB.SelectByMember(datas.get(i).get("Member_Code").toString());
                        ApiConnection.getTraingRecordAPI();
                    }
                }

                // Each of the four callbacks ends here, so the sync lock is released whatever the
                // server replies.
                setUploadFinish();
            }

            @Override
            public void onRequestNoUser() {
                setUploadFinish();
            }

            @Override
            public void onRequestFail(String msg) {
                setUploadFinish();
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                setUploadFinish();
            }
        });
    }

    private void setUploadFinish() {
        lockSynchronize = false;
        Variable.setCompletingRun();
        Toast.makeText(ApSearchActivity.this, getString(R.string.msg_SyncComplete), Toast.LENGTH_SHORT).show();
        // Restarts with "SelectFirst" so the refreshed list has a current member.
        GoUpdate(true);
    }

    public void GoUpdate(boolean isSelectFirst) {
        // Restarts this same activity with a fade and finishes the old one, so only one copy stays
        // on the stack.
        Intent intent = new Intent(this, ApSearchActivity.class);
        if (isSelectFirst) {
            intent.putExtra("SelectFirst", true);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void GoToMain() {
        // Ends any running progress indicator and clears Parameter before leaving for the main
        // screen.
        Variable.setCompletingRun();
        Parameter.clear();
        JumpPage(this, MainActivity.class);
    }

    public void JumpPage(Context context, Class<?> cls) {
        if (Jump_Lock) return;
        Jump_Lock = true;

        Intent intent = new Intent();
        intent.setClass(context, cls);
        startActivity(intent);
        if (DEBUG_MODE) Log.d(TAG, "JumpPage = " + intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((MRAActivity) context).finish();
    }

    /*============================================== on Destroy ============================================================*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG_MODE) Log.d(TAG, "onDestroy");
        // Runs after super.onDestroy to release the background drawables of the root layout.
        unbindDrawablesBG(findViewById(R.id.WifiFL));

    }
}
