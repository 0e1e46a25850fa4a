/*
 * Keeps a JSON table, saved under external storage as a UTF-8 file with a byte-order mark and
 * mirrored in Config, that records which app a course is handed to, with the account, the member
 * code and the day's course list. Most public methods load it the same way: from the file when it
 * exists, otherwise from the Config copy, creating the file from that copy. The writer methods set
 * the OpenCourse flag to 1 along with the target package and course data. The reader methods
 * compare that flag and package with the caller, push the account and daily data into global
 * state, and reset the flag to 0 through setUpdateOpenCourseState. When the table's account
 * differs from the current one, a dialog chain logs out, resyncs users through ApiConnection and
 * shows finish or fail dialogs that call back into this class. waitUpdateAccount and
 * waitSelectUser carry the pending account and member code from the course check to the finish
 * dialog, so one instance must serve the whole chain.
 */
package com.dalrito.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.data.MemberData;
import com.dalrito.data.PersonalData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SerialDB;
import com.soda.health.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemTable {
    /**
     * Despite the extension, the file holds one JSON object, written whole by writeCSV or
     * setBuildTableCSV.
     */
    private String tableCSV = "dalritoTable.csv";
    /**
     * Keys of the stored object: Table is the array of package names allowed as targets,
     * OpenCourse the 0/1 handoff flag, TodayCourse the daily course array and TrainingAPP the
     * target package; data is read only from the incoming course JSON, never from the table.
     */
    private String paramTable = "Table";
    private String paramCourse = "OpenCourse";
    private String paramTodayCourse = "TodayCourse";
    private String paramAccount = "account";
    private String paramMemberCode = "memberCode";
    private String paramData = "data";
    private String paramMoreSPOZ = "moreSPOZ";
    private String paramPresetSPOZ = "presetSPOZ";
    private String paramTrainingAPP = "TrainingAPP";
    /**
     * Set only by the two writeGoToCourseTableCSV overloads when they fail, and never cleared on
     * success, so getErrorMessage may report an earlier failure.
     */
    private String ErrorMessage = "";
    /**
     * Assigned as soon as the table check passes, before the install check, so it can hold an
     * object whose target turned out not to be installed.
     */
    private CourseProjectObject myCourseProjectObject;
    private AIExerciseObject myAIExerciseObject;
    /**
     * Filled from the table in getIsTakeCourse and read by setBackgroundLoading and
     * setShowUpdateFinish; the empty default means no pending account.
     */
    private String waitUpdateAccount = "";
    /**
     * Member code chosen during the account-mismatch path of either take method, later selected
     * into UserDB by the finish dialog.
     */
    private String waitSelectUser = "";

    /**
     * NoExist means no table could be loaded or parsed, ExistTurn_On that the package is allowed,
     * and ExistTurn_Off that the table loaded but does not allow it.
     */
    public enum ShareCSV {
        ExistTurn_On,
        ExistTurn_Off,
        NoExist
    }

    /**
     * Resets the handoff state at startup: OpenCourse becomes 0 and TodayCourse an empty array,
     * then the result goes to both the file and Config. With no file and an empty Config copy
     * nothing happens; a parse failure leaves both stores untouched.
     */
    public void setBuildTableInitCSV(MRAActivity nowActivity, Config config) {
        File file = checkCSVIsExists(nowActivity);
        try {
            String tableCSV;
            if (file == null) {
                tableCSV = config.getDalritoTableString();
                if (tableCSV.contentEquals(""))
                    return;
                // The file is first created with the unmodified Config copy, then overwritten
                // below with the reset values.
                setBuildTableCSV(tableCSV);
            } else {
                tableCSV = readCSV(file);
                if (tableCSV == null)
                    return;
            }
            JSONObject json = new JSONObject(tableCSV);
            json.put(paramCourse, 0);

            JSONArray courseArray = new JSONArray();
            json.put(paramTodayCourse, courseArray);

            String saveTable = json.toString();
            // Written to the file first and then to Config, so both hold the same string
            // afterwards.
            writeCSV(file, saveTable);
            config.setDalritoTableString(saveTable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the folder exists on every call; a failed mkdir is not reported, so later file
     * operations fail and only print their exceptions.
     */
    private String getFilePath() {
        String sysPath = Environment.getExternalStorageDirectory() + "/DalritoTable";
        checkFilePath(sysPath);
        return sysPath;
    }

    private void checkFilePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Returns null rather than a File when the table is absent, which is what lets callers choose
     * the Config fallback.
     */
    private File checkCSVIsExists(Context appContext) {
        String tableCSV = this.tableCSV;
        File file = new File(getFilePath() + "/" + tableCSV);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Replaces the whole file (append is false) with a byte-order mark followed by the JSON; every
     * exception is printed and swallowed, so callers cannot tell that a write failed.
     */
    private void writeCSV(File file, String tableJson) {
        // The table may have just been created by setBuildTableCSV while the caller still holds null
        if (file == null) {
            file = new File(getFilePath() + "/" + tableCSV);
        }
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
            // The character U+FEFF becomes the three UTF-8 bytes EF BB BF at the start of the
            // file.
            bw.write('\ufeff');
            bw.write(tableJson);
            bw.flush();
            bw.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when createNewFile reports that it made a new file; an existing table keeps its
     * content and the method returns false. Append mode has no effect because the new file is
     * empty.
     */
    private boolean setBuildTableCSV(String tableJson) {
        String tableCSV = this.tableCSV;
        File file = new File(getFilePath() + "/" + tableCSV);
        try {
            if (!file.createNewFile()) {
                return false;
            }
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            bw.write('\ufeff');
            bw.write(tableJson);
            bw.flush();
            bw.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lines are joined with no separator, so any line break inside the stored text is dropped; a
     * read failure returns null, which callers treat as no table.
     */
    private String readCSV(File file) {
        String strLine;
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bw = new BufferedReader(new FileReader(file));
            while ((strLine = bw.readLine()) != null) {
                builder.append(strLine);
            }
            bw.close();
            return builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the flag is 1 and TrainingAPP equals pathname. A flag of 1 aimed at
     * another package is cleared and gives false; a flag of 0 writes nothing. A missing key throws
     * JSONException and also gives false.
     */
    public boolean getIsCourse(Activity nowActivity, Config config, String pathname) {
        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        String tableCSV;
        if (file == null) {
            tableCSV = config.getDalritoTableString();
            if (tableCSV.contentEquals(""))
                return false;
            // The file variable stays null after building, so a later setUpdateOpenCourseState
            // passes null and writeCSV resolves the default path.
            setBuildTableCSV(tableCSV);
        } else {
            tableCSV = readCSV(file);
            if (tableCSV == null)
                return false;
        }

        try {
            JSONObject json = new JSONObject(tableCSV);
            int course = json.getInt(paramCourse);
            if (course == 1) {
                String packageName = json.getString(paramTrainingAPP);
                if (packageName.contentEquals(pathname)) {
                    return true;
                } else {
                    // Clearing the flag here means the handoff meant for another app is dropped
                    // once any caller with a different name checks it.
                    setUpdateOpenCourseState(json, file);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like getIsCourse but has no Config fallback: without the file it returns false and
     * writes nothing.
     */
    public boolean getIsPersonalCourse(Activity nowActivity, String pathname) {
        //是否進行本地自訓
        File file = checkCSVIsExists(nowActivity);
        if (file != null) {
            String tableCSV = readCSV(file);
            if (tableCSV != null) {
                try {
                    JSONObject json = new JSONObject(tableCSV);
                    int course = json.getInt(paramCourse);
                    if (course == 1) {
                        String packageName = json.getString(paramTrainingAPP);
                        if (packageName.contentEquals(pathname)) {
                            return true;
                        } else {
                            setUpdateOpenCourseState(json, file);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * With isEnd the flag is cleared and false returned whatever its value. A flag of 1 aimed at
     * another app is cleared and gives true. Aimed at this app, the method either applies the
     * table's account and daily list, clears the flag and returns true, or takes the mismatch
     * path, which shows the sync dialog and returns false while leaving the flag at 1.
     */
    public boolean getIsTakePersonalCourse(Activity nowActivity, Config config, boolean isEnd) {
        //開啟本機自訓
        File file = checkCSVIsExists(nowActivity);
        String tableCSV;
        if (file == null) {
            tableCSV = config.getDalritoTableString();
            if (tableCSV.contentEquals(""))
                return false;
            setBuildTableCSV(tableCSV);
        } else {
            tableCSV = readCSV(file);
            if (tableCSV == null)
                return false;
        }

        try {
            JSONObject json = new JSONObject(tableCSV);
            int course = json.getInt(paramCourse);
            if (isEnd) {
                setUpdateOpenCourseState(json, file);
                return false;
            }
            if (course == 1) {
                String packageName = json.getString(paramTrainingAPP);
                if (packageName.contentEquals(Variable.getPackageName(nowActivity))) {
                    //進行自訓模式
                    String Account = json.getString(paramAccount);
                    // Example: current account "a" and table account "a" go to the else branch; a
                    // table account equal to the fixed literal always takes this branch, even when
                    // it matches the current account.
                    if (!Account.contentEquals(Variable.NowSystem.account) || Account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                        //當登入資訊不同或是是QA帳號 帳號不同步
                        Variable.NowSystem.account = Account;
                        String MemberCode = json.getString(paramMemberCode);

                        // The table's member code is saved for the finish dialog, while the daily
                        // list is applied immediately.
                        waitSelectUser = MemberCode;
                        JSONArray dateArray = json.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        String building = dateArray.toString();
                        // The anonymous TypeToken subclass keeps the generic type
                        // ArrayList<DailyData>, so Gson builds DailyData elements instead of
                        // generic maps.
                        ArrayList<DailyData> DailyArray = gson.fromJson(building, new TypeToken<ArrayList<DailyData>>() {
                        }.getType());
                        Parameter.setDailyDate(DailyArray);

                        showDialogAskAccountNeedSynchronize(nowActivity, "");
                        return false;
                    } else {
                        Parameter.setFromOtherAppOpen();
                        Variable.setDailyTask(Variable.DailyCourse.Course);
                        // An empty member code is passed on here, not the one stored in the table.
                        String MemberCode = "";
                        Global.setAccount(Account);
                        Global.setMemberCode(MemberCode);
                        Variable.NowSystem.account = Global.getAccount();
                        Parameter.setCourseMemCode(MemberCode);
                        JSONArray dateArray = json.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        String building = dateArray.toString();
                        ArrayList<DailyData> DailyArray = gson.fromJson(building, new TypeToken<ArrayList<DailyData>>() {
                        }.getType());
                        Parameter.setDailyDate(DailyArray);
                        json.put(paramCourse, 0);
                        setUpdateOpenCourseState(json, file);
                        return true;
                    }
                } else {
                    setUpdateOpenCourseState(json, file);
                    return true;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 when there is no file or it cannot be read, 0 when parsing fails or the key is
     * missing (course starts at 0), and otherwise the stored flag; Config is not consulted.
     */
    public int getCourseState(Activity nowActivity) {
        File file = checkCSVIsExists(nowActivity);
        if (file == null)
            return -1;

        String tableCSV = readCSV(file);
        if (tableCSV == null)
            return -1;
        int course = 0;
        try {
            JSONObject json = new JSONObject(tableCSV);
            course = json.getInt(paramCourse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * moreSPOZ is read before any branch, so a table without it throws and returns false even when
     * isEnd is set. With isEnd, the table's member code is selected into UserDB and the flag is
     * cleared. With a flag of 1 aimed at this app, the account comparison chooses between applying
     * the table, showing the sync dialog, or discarding the handoff.
     */
    public boolean getIsTakeCourse(Activity nowActivity, Config config, boolean isEnd) {
        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        String tableCSV;
        if (file == null) {
            tableCSV = config.getDalritoTableString();
            if (tableCSV.contentEquals(""))
                return false;
            setBuildTableCSV(tableCSV);
        } else {
            tableCSV = readCSV(file);
            if (tableCSV == null)
                return false;
        }

        try {
            JSONObject json = new JSONObject(tableCSV);
            int course = json.getInt(paramCourse);
            int moreSPOZ = json.getInt(paramMoreSPOZ);
            if (moreSPOZ >= 1) {
                // presetSPOZ reaches Global only when moreSPOZ is at least 1; otherwise Global
                // keeps its previous value.
                Global.presetSPOZ = json.getInt(paramPresetSPOZ);
            }
            if (isEnd) {
                String MemberCode = json.getString(paramMemberCode);
                if (Variable.DEBUG_MODE)
                    Log.d("Table_Msg", "目前帳號：" + Variable.UserDB.Member_Code + "  要課程的帳號：" + MemberCode);
                //進行自訓模式
                if (!Variable.UserDB.Member_Code.contentEquals(MemberCode)) {
                    // Newlines are stripped only for the lookup; the comparison above and
                    // setCourseMemCode below use the raw value.
                    String saveMemberCode = MemberCode.replace("\n", "");
                    Variable.UserDB.SelectByMember(saveMemberCode);
                }
                Parameter.setCourseMemCode(MemberCode);
                setUpdateOpenCourseState(json, file);
                return true;
            }
            if (course == 1) {
                String packageName = json.getString(paramTrainingAPP);
                if (packageName.contentEquals(Variable.getPackageName(nowActivity))) {
                    //進行自訓模式
                    String Account = json.getString(paramAccount);
                    // Stored before any check, even when empty; setBackgroundLoading applies it
                    // only when it is non-empty.
                    waitUpdateAccount = Account;
                    // A non-empty account that differs from the current one either discards the
                    // handoff (the fixed literal) or opens the sync dialog. In that dialog case
                    // the code falls through to the final return false with the flag still at 1.
                    if (!Account.contentEquals(Variable.NowSystem.account) && !Account.contentEquals("")) {
                        if (Account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                            setUpdateOpenCourseState(json, file);
                            return false;
                        }
                        Variable.NowSystem.account = Account;
                        String MemberCode = json.getString(paramMemberCode);
                        Variable.UserDB.Member_Code = MemberCode;
                        waitSelectUser = MemberCode;

                        showDialogAskAccountNeedSynchronize(nowActivity, "");
                    } else {
                        String MemberCode = json.getString(paramMemberCode);
                        // With both account and member code empty the table carries nobody, so the
                        // handoff is cleared and ignored.
                        if (Account.contentEquals("") && MemberCode.contentEquals("")) {
                            setUpdateOpenCourseState(json, file);
                            return false;
                        }

                        Variable.setDailyTask(Variable.DailyCourse.Course);
                        Global.setAccount(Account);
                        Global.setMemberCode(MemberCode);
                        Variable.NowSystem.account = Global.getAccount();
                        // UserDB is switched only when the member differs, so the same member is
                        // not selected again.
                        if (!Variable.UserDB.Member_Code.contentEquals(MemberCode)) {
                            Variable.UserDB.SelectByMember(MemberCode);
                        }
                        Parameter.setCourseMemCode(MemberCode);
                        Parameter.setFromOtherAppOpen();
                        JSONArray dateArray = json.getJSONArray(paramTodayCourse);
                        // A malformed daily list from Gson falls back to the preset course; a
                        // missing TodayCourse key is a JSONException and is caught by the outer
                        // handler.
                        try {
                            Gson gson = new Gson();
                            String building = dateArray.toString();
                            ArrayList<DailyData> DailyArray = gson.fromJson(building, new TypeToken<ArrayList<DailyData>>() {
                            }.getType());
                            Parameter.setDailyDate(DailyArray);
                        } catch (JsonSyntaxException e) {
                            Parameter.setPresetCourse();
                        }
                        // The flag is cleared only after all globals are set, so a JSON failure
                        // earlier leaves the handoff pending.
                        setUpdateOpenCourseState(json, file);
                        return true;
                    }
                } else {
                    // A flag of 1 aimed at another package is discarded, yet true is still
                    // returned.
                    setUpdateOpenCourseState(json, file);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the flag when a table file exists and parses; it has no Config fallback and fails
     * silently otherwise.
     */
    public void setCloseCourseState(Activity nowActivity) {
        File file = checkCSVIsExists(nowActivity);
        if (file == null)
            return;
        String tableCSV = readCSV(file);
        if (tableCSV == null)
            return;
        try {
            JSONObject json = new JSONObject(tableCSV);
            setUpdateOpenCourseState(json, file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes starts the background resync with updateURL; No blanks TrainingAPP, clears the flag and
     * finishes the activity, so the pending handoff is dropped.
     */
    public void showDialogAskAccountNeedSynchronize(final Activity nowActivity, String updateURL) {
        final String updateURL2 = updateURL;
        final String title = nowActivity.getResources().getString(R.string.textAccountNoSameTitle);
        final String msg = nowActivity.getResources().getString(R.string.textAccountNoSameTitle);
        MyAlert.showAccountNeedSynchronize(nowActivity, title, msg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View sender, boolean selectYes) {
                if (selectYes) {
                    setBackgroundLoading(nowActivity, updateURL2);
                } else {
                    setCancelSynchronizeUpdate(nowActivity);
                    nowActivity.finish();
                }
            }
        });
    }

    /**
     * 接到所引狀態做背景更新
     */
    public void setBackgroundLoading(final Activity nowActivity, String updateURL) {
        // When IM_Service.connectStatus is non-zero, getIsTakeCourse runs first with isEnd true,
        // which selects the table's member and clears the flag. The config and session are then
        // logged out before the resync.
        Global.IsSodaFinish = false;
        if (IM_Service.connectStatus != 0) {
            Parameter.setFromOtherAppOpen();
            Variable.setDailyTask(Variable.DailyCourse.Course);
            getIsTakeCourse(nowActivity, Config.getInstance(nowActivity), true);
        }
        Parameter.setFromOtherAppOpen();
        Config config = Config.getInstance(nowActivity);
        config.setLAST_COURSES_ASK("");
        config.setNextCallDownloadOfflineDays(0);
        config.setLogout();
        Variable.NowSystem.setLogout();
        // Written after the logout calls, so whatever they reset, NowSystem.account ends up
        // holding the account read from the table; an empty pending value leaves it as the logout
        // left it.
        if (!waitUpdateAccount.contentEquals("")) {
            Variable.NowSystem.account = waitUpdateAccount;
        }
        setSynchronize(nowActivity);
    }

    /**
     * Shows a progress message, empties UserDB, then branches on Global.IsCommunity: a single user
     * through getUserAPI, or the member list through getMember. Both success paths insert rows,
     * request training records for every stored user and show the finish dialog 3 seconds later;
     * failures show the fail dialog, whose Yes re-enters this method.
     */
    private void setSynchronize(final Activity nowActivity) {
        //顯示更新中
        setShowInUpdateIng(nowActivity);
        Variable.UserDB.cleanTable();
        if (!Global.IsCommunity)
            ApiConnection.getUserAPI(new ApiConnection.OnGetUserListener() {
                @Override
                public void onRequestSuccess(PersonalData datas) {
                    Variable.NowSystem.account = datas.getEmail();
                    Variable.NowSystem.community_name = datas.getname();
                    Variable.NowSystem.password = datas.getPassword();
                    Variable.NowSystem.community_id = datas.getmember_id();
                    Variable.NowSystem.Save();
                    Variable.UserDB.User_Name = datas.getname();
                    // Only 1 maps to 男; any other value, including 0, maps to 女.
                    if (datas.getsex() == 1) {
                        Variable.UserDB.User_Gender = "男";
                    } else {
                        Variable.UserDB.User_Gender = "女";
                    }
                    // The split pattern escapes the hyphen; "1990-05-20" gives year 1990, month 05
                    // and day 20, while "1990" leaves month and day empty.
                    String[] Birth = datas.getbirthday().split("\\-");
                    Variable.UserDB.setUser_Community("");
                    Variable.UserDB.User_Barcode = "null";
                    Variable.UserDB.User_Score = 0;
                    Variable.UserDB.User_ID = datas.getmember_id();
                    Variable.UserDB.Member_Code = datas.getmember_id();
                    Variable.UserDB.User_Birth = Birth[0];
                    Variable.UserDB.User_Birth_Month = Birth.length > 1 ? Birth[1] : "";
                    Variable.UserDB.User_Birth_Day = Birth.length > 2 ? Birth[2] : "";
                    Variable.UserDB.User_Account = datas.getEmail();
                    Variable.UserDB.User_Password = datas.getPassword();
                    Variable.UserDB.Upd_Upload = "";
                    Variable.UserDB.Ins_Upload = "";
                    Variable.UserDB.Del_Upload = "";
                    // New rows start with fixed placeholder scores and a fixed sync date rather
                    // than values from the server.
                    Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
                    Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
                    Variable.UserDB.member_status = "";
                    Variable.UserDB.WEIGHT = (datas.getweight());
                    Variable.UserDB.HEIGHT = (datas.getheight());
                    if (Variable.DEBUG_MODE)
                        Log.d("Mika", "member_status:" + Variable.UserDB.member_status);
                    Variable.UserDB.InsertData();

                    //完成
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    arrayList = Variable.UserDBAPI.SelectAllUser();
                    if (Variable.DEBUG_MODE) Log.d("login", "robin arrayList.size =" + arrayList.size());
                    if (arrayList.size() != 0) {
                        // Each stored user is selected just before the record request, because the
                        // request receives no member, so the selection is its only per-user input.
                        for (int i = 0; i < arrayList.size(); i++) {
                            HashMap hashMap = arrayList.get(i);
                            String member_code = hashMap.get("Member_Code").toString();
                            Variable.UserDB.SelectByMember(member_code);

                            ApiConnection.getTraingRecordAPI();
                        }
                    }
                    //顯示修改完成
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShowUpdateFinish(nowActivity);
                        }
                    }, 3000);
                }

                @Override
                public void onRequestFail(String msg) {
                    //顯示修改失敗
                    setShowUpdateFail(nowActivity);
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    //顯示修改失敗
                    setShowUpdateFail(nowActivity);
                }
            });
        else
            ApiConnection.getMember(new ApiConnection.OnGetMemberListener() {

                @Override
                public void onRequestSuccess(ArrayList<MemberData> member_ids) {
                    // Records the account, the current API type and the highest member index found
                    // among the returned members.
                    SerialDB serialDB = new SerialDB(nowActivity);
                    serialDB.account = Variable.NowSystem.account;
                    serialDB.is_test_website = ApiConstant.getNowAPIType();
                    int max_member_index = 0;
                    // The community name is taken from the first member only; an empty list keeps
                    // the saved name.
                    if (member_ids.size() > 0) {
                        Variable.NowSystem.community_name = member_ids.get(0).getarea_name();
                        Variable.NowSystem.Save();
                    }
                    for (MemberData memberData : member_ids) {
                        // The shared UserSynchronizeDB fields are overwritten in each pass and
                        // then inserted, so each row comes from one member.
                        Variable.UserSynchronizeDB.User_Name = memberData.getmember_name();
                        if (memberData.getsex() == 1) {
                            Variable.UserSynchronizeDB.User_Gender = "男";
                        } else {
                            Variable.UserSynchronizeDB.User_Gender = "女";
                        }
                        String[] Birth = memberData.getbirthday().split("\\-");
                        Variable.UserSynchronizeDB.setUser_Community(Variable.NowSystem.community_name);
                        Variable.UserSynchronizeDB.User_Barcode = "null";
                        Variable.UserSynchronizeDB.User_Score = memberData.getfraction();
                        Variable.UserSynchronizeDB.User_ID = memberData.getmember_id();
                        String member_code = memberData.getmember_code();
                        // Both values are decrypted, and the account text is removed from the
                        // member code; if the decrypted code were the account followed by "7", the
                        // remainder "7" goes to Variable.StringToInt as a candidate index.
                        String delAccount_member_code = ApiEncrypt.decryptData(member_code).replace(ApiEncrypt.decryptData(serialDB.account), "");
                        int member_index = Variable.StringToInt(delAccount_member_code);
                        // Keeps the running maximum; an empty member list leaves the index at 0.
                        if (max_member_index < member_index)
                            max_member_index = member_index;
                        Variable.UserSynchronizeDB.Area_Member_Id = String.valueOf(memberData.getArea_member_id());
                        Variable.UserSynchronizeDB.Member_Code = member_code;
                        Variable.UserSynchronizeDB.User_Birth = Birth[0];
                        Variable.UserSynchronizeDB.User_Birth_Month = Birth.length > 1 ? Birth[1] : "";
                        Variable.UserSynchronizeDB.User_Birth_Day = Birth.length > 2 ? Birth[2] : "";
                        Variable.UserSynchronizeDB.User_Account = memberData.getaccount();
                        Variable.UserSynchronizeDB.User_Password = "null";
                        Variable.UserSynchronizeDB.Upd_Upload = memberData.getupd_upload();
                        Variable.UserSynchronizeDB.Ins_Upload = memberData.getins_upload();
                        Variable.UserSynchronizeDB.Del_Upload = memberData.getdel_upload();
                        Variable.UserSynchronizeDB.Average_Score = "0-0;0-0;0-0;0-0";
                        Variable.UserSynchronizeDB.Sync_Date = "2018-01-01 09:00:00";
                        Variable.UserSynchronizeDB.member_status = memberData.getMember_status();
                        Variable.UserSynchronizeDB.WEIGHT = (memberData.getweight());
                        Variable.UserSynchronizeDB.HEIGHT = (memberData.getheight());
                        Variable.UserSynchronizeDB.Fraction = (memberData.getfraction());

                        Variable.UserSynchronizeDB.InsertData();
                    }
                    serialDB.member_index = max_member_index;
                    serialDB.InsertData();
                    serialDB.close();

                    if (Variable.DEBUG_MODE)
                        Log.d("Ins_Update", "saveLoginData:" + Variable.UserSynchronizeDB.Ins_Upload);

                    //完成
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    arrayList = Variable.UserDBAPI.SelectAllUser();
                    if (Variable.DEBUG_MODE)
                        Log.d("login", "robin arrayList.size =" + arrayList.size());

                    if (arrayList.size() != 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            HashMap hashMap = arrayList.get(i);
                            String member_code = hashMap.get("Member_Code").toString();

                            Variable.UserSynchronizeDB.SelectByMember(member_code);
                            ApiConnection.getTraingRecordAPI();
                        }
                    }
                    //顯示修改完成
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShowUpdateFinish(nowActivity);
                        }
                    }, 3000);
                }

                @Override
                public void onRequestNoUser() {
                    // Without users the finish dialog appears at once, with no inserts, record
                    // requests or delay.
                    Variable.IsNoUser = true;
                    setShowUpdateFinish(nowActivity);
                }

                @Override
                public void onRequestFail(String msg) {
                    //顯示修改失敗
                    setShowUpdateFail(nowActivity);
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    //顯示修改失敗
                    setShowUpdateFail(nowActivity);
                }
            });
    }

    /**
     * 顯示正在更新中
     */
    public void setShowInUpdateIng(Activity nowActivity) {
        // Passes the progress text to Variable.setStartingRun, with the two flags given as true
        // and false.
        String msg = nowActivity.getResources().getString(R.string.textAccountNoSameSynchronizing);
        Variable.setStartingRun(msg, true, false, nowActivity);
    }

    /**
     * 顯示更新完成
     */
    public void setShowUpdateFinish(final Activity nowActivity) {
        // Ends the progress state, then shows the community name. If IM_Service.connectStatus is 0
        // on confirmation, the pending member and account become the login and the daily URL is
        // rebuilt; otherwise the table is re-read with isEnd true and the course screen opens.
        Variable.setCompletingRun();
        final String title = nowActivity.getResources().getString(R.string.textAccountSynchronizingFinishTitle);
        final String msg = nowActivity.getResources().getString(R.string.textAccountSynchronizingFinishMsg) + Variable.NowSystem.getDecryptCommunityName();
        MyAlert.showAccountSynchronizeFinish(nowActivity, title, msg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View sender, boolean selectYes) {
                if (IM_Service.connectStatus == 0) {
                    /*切換登入帳號及密碼,重置全域變數與進入主選單*/
                    Variable.UserDB.SelectByMember(waitSelectUser);
                    Global.setAccount(waitUpdateAccount);
                    Global.setMemberCode(waitSelectUser);
                    // The URL is api_url, then the daily path, then the area member id of the
                    // newly selected user, a slash and the system language, so the selection just
                    // above must run first.
                    Parameter.setUrlDaily(nowActivity.getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getArea_Member_Id() + "/" + Variable.getSysLanguage());

                    Variable.NowActivity.setLoginSuccess();
                } else {
                    getIsTakeCourse(nowActivity, Config.getInstance(nowActivity), true);
                    Variable.NowActivity.setGoToTakeCourse();
                }

            }
        });
    }


    /**
     * 顯示更新失敗
     */
    public void setShowUpdateFail(final Activity nowActivity) {
        // Uses the same dialog style as the account-mismatch prompt; Yes retries only
        // setSynchronize, without repeating the logout steps of setBackgroundLoading.
        Variable.setCompletingRun();
        final String Title = nowActivity.getResources().getString(R.string.textAccountSynchronizingFailTitle);
        final String Msg = nowActivity.getResources().getString(R.string.textAccountSynchronizingFailMsg);
        MyAlert.showAccountNeedSynchronize(nowActivity, Title, Msg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View sender, boolean selectYes) {
                if (selectYes)
                    setSynchronize(nowActivity);
                else {
                    setCancelSynchronizeUpdate(nowActivity);
                    nowActivity.finish();
                }
            }
        });
    }

    /**
     * Blanks TrainingAPP and clears the flag, so later package comparisons cannot match. Returns
     * false only when there is no file or it cannot be read; a parse failure still returns true.
     */
    public boolean setCancelSynchronizeUpdate(Activity nowActivity) {
        File file = checkCSVIsExists(nowActivity);
        if (file == null)
            return false;

        String tableCSV = readCSV(file);
        if (tableCSV == null)
            return false;

        try {
            JSONObject json = new JSONObject(tableCSV);
            json.put(paramTrainingAPP, "");
            setUpdateOpenCourseState(json, file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Changes the caller's JSONObject and writes all of it, so edits the caller made earlier (such
     * as a blanked TrainingAPP) are saved in the same write; a null file goes to the default path.
     */
    private void setUpdateOpenCourseState(JSONObject json, File file) {
        try {
            json.put(paramCourse, 0); //判斷開啟過不該開啟本機自訓
            String saveCSV = json.toString();
            writeCSV(file, saveCSV);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the table and copies the loaded string into Config before checking it. Either of the
     * two fixed community package names counts as allowed once Table has at least one entry; an
     * empty Table gives ExistTurn_Off. Any other name needs an exact match in Table.
     */
    public ShareCSV getHaveOpenContractInTable(Activity nowActivity, String pathName, Config config) {
        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        try {
            String tableString;
            if (file == null) {
                tableString = config.getDalritoTableString();
                if (tableString.contentEquals(""))
                    return ShareCSV.NoExist;
                setBuildTableCSV(tableString);
            } else {
                tableString = readCSV(file);
                if (tableString == null)
                    return ShareCSV.NoExist;
            }
            JSONObject json = new JSONObject(tableString);
            config.setDalritoTableString(tableString);
            JSONArray Table = json.getJSONArray(paramTable);
            int moreSPOZ = json.getInt(paramMoreSPOZ);
            // The value is discarded; the read only makes a missing presetSPOZ key throw, which
            // returns NoExist.
            json.getInt(paramPresetSPOZ);

            boolean haveContract = false;
            for (int i = 0; i < Table.length(); i++) {
                String appPathName = Table.getString(i);
                if (pathName.contentEquals("com.dalrito.spoz.community") || pathName.contentEquals("com.dalrito.spoz.multiplayer")) {
                    haveContract = true;
                    // With moreSPOZ 1 the loop stops at once; otherwise it keeps going without
                    // changing the result.
                    if (moreSPOZ == 1) {
                        break;
                    }
                } else if (pathName.contentEquals(appPathName)) {
                    haveContract = true;
                    break;
                }
            }
            if (haveContract) {
                return ShareCSV.ExistTurn_On;
            } else {
                return ShareCSV.ExistTurn_Off;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ShareCSV.NoExist;
    }

    /**
     * Null until the CourseProjectObject overload of writeGoToCourseTableCSV has accepted a
     * target.
     */
    public CourseProjectObject getChangeCourseProjectObject() {
        return myCourseProjectObject;
    }

    /**
     * Works only when Global.IsCommunity is set. It resolves the target package, checks that it is
     * installed and then writes the handoff (flag 1, account, member code, daily data, SPOZ type
     * and target) to the file. It does not launch the target, and Config keeps the table as it was
     * before the handoff.
     */
    public boolean writeGoToCourseTableCSV(Activity nowActivity, CourseProjectObject mCourseProjectObject, Config config) {
        //雲端呼叫開課
        if (!Global.IsCommunity) return false;
        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        try {
            String tableString;
            if (file == null) {
                tableString = config.getDalritoTableString();
                if (tableString.contentEquals(""))
                    return false;
                setBuildTableCSV(tableString);
            } else {
                tableString = readCSV(file);
                if (tableString == null)
                    return false;
            }
            JSONObject json = new JSONObject(tableString);
            // Config receives the table as loaded, before the course fields are added below.
            config.setDalritoTableString(tableString);
            boolean findCommunity = false;
            JSONArray Table = json.getJSONArray(paramTable);
            int moreSPOZ = json.getInt(paramMoreSPOZ);
            int presetSPOZ = json.getInt(paramPresetSPOZ);
            // With moreSPOZ 1 the first Table entry matching either fixed name becomes the target.
            // With 2 the target comes from presetSPOZ alone, with no Table check: for example
            // presetSPOZ 0 picks multiplayer and 1 picks community. Any other moreSPOZ value finds
            // nothing.
            if (mCourseProjectObject.finalNextPageName.contentEquals("com.dalrito.spoz.community")) {
                if (moreSPOZ == 1) {
                    for (int i = 0; i < Table.length(); i++) {
                        String appPathName = Table.getString(i);
                        if (appPathName.contentEquals("com.dalrito.spoz.community") || appPathName.contentEquals("com.dalrito.spoz.multiplayer")) {
                            findCommunity = true;
                            if (appPathName.contentEquals("com.dalrito.spoz.community"))
                                mCourseProjectObject.finalNextPageName = "com.dalrito.spoz.community";
                            else
                                mCourseProjectObject.finalNextPageName = "com.dalrito.spoz.multiplayer";
                            break;
                        }
                    }
                } else if (moreSPOZ == 2) {
                    findCommunity = true;
                    if (presetSPOZ != 1)
                        mCourseProjectObject.finalNextPageName = "com.dalrito.spoz.multiplayer";
                    else
                        mCourseProjectObject.finalNextPageName = "com.dalrito.spoz.community";
                }
            } else {
                for (int i = 0; i < Table.length(); i++) {
                    String appPathName = Table.getString(i);
                    if (mCourseProjectObject.finalNextPageName.contentEquals(appPathName)) {
                        findCommunity = true;
                        break;
                    }
                }
            }
            if (findCommunity) {
                myCourseProjectObject = mCourseProjectObject;
                PackageManager packageManager = nowActivity.getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launch activity.
                Intent intent = packageManager.getLaunchIntentForPackage(myCourseProjectObject.finalNextPageName);
                if (intent == null) {
                    ErrorMessage = nowActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }
                JSONObject courseJson = new JSONObject(mCourseProjectObject.finalJson);
                String Account = courseJson.getString(paramAccount);
                String MemberCode = courseJson.getString(paramMemberCode);
                JSONArray dateArray = courseJson.getJSONArray(paramData);

                // Empty values in the course JSON fall back to the current session account and
                // Parameter's member code.
                if (Account.contentEquals("")) {
                    Account = Variable.NowSystem.account;
                }
                if (MemberCode.contentEquals("")) {
                    MemberCode = Parameter.getMemCode();
                }

                json.put(paramCourse, 1);
                json.put(paramAccount, Account);
                json.put(paramMemberCode, MemberCode);
                json.put(paramTodayCourse, dateArray);
                // presetSPOZ is overwritten with the current Config SPOZ type, not the one that
                // picked the target above.
                json.put(paramPresetSPOZ, config.getSPOZType());
                json.put(paramTrainingAPP, myCourseProjectObject.finalNextPageName);
                String saveCSV = json.toString();
                writeCSV(file, saveCSV);
                return true;
            } else {
                ErrorMessage = nowActivity.getResources().getString(R.string.textTableNotOpen);
            }
            return false;
        } catch (JSONException e) {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the cloud overloads, it needs an existing file and skips the IsCommunity and install
     * checks. Account and member code are copied as given, presetSPOZ is left unchanged, and
     * neither ErrorMessage nor myAIExerciseObject is set.
     */
    public boolean writeGoToPersonalCourseTableCSV(Activity nowActivity, AIExerciseObject needChangeCourse) {
        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        if (file == null)
            return false;

        try {
            String tableString = readCSV(file);
            if (tableString == null)
                return false;
            JSONObject json = new JSONObject(tableString);
            boolean findCommunity = false;
            JSONArray Table = json.getJSONArray(paramTable);
            for (int i = 0; i < Table.length(); i++) {
                String appPathName = Table.getString(i);
                if (needChangeCourse.packageName.contentEquals(appPathName)) {
                    findCommunity = true;
                    break;
                }
            }
            if (findCommunity) {
                JSONObject courseJson = new JSONObject(needChangeCourse.json);
                String Account = courseJson.getString(paramAccount);
                String MemberCode = courseJson.getString(paramMemberCode);
                JSONArray dateArray = courseJson.getJSONArray(paramData);

                json.put(paramCourse, 1);
                json.put(paramAccount, Account);
                json.put(paramMemberCode, MemberCode);
                json.put(paramTodayCourse, dateArray);
                json.put(paramTrainingAPP, needChangeCourse.packageName);
                String saveCSV = json.toString();
                writeCSV(file, saveCSV);
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null until the AIExerciseObject overload of writeGoToCourseTableCSV has accepted a target.
     */
    public AIExerciseObject getChangeAIExerciseObject() {
        return myAIExerciseObject;
    }

    /**
     * Resolves the target the same way as the CourseProjectObject overload, then writes the
     * handoff and starts the target app. Only an account equal to the fixed literal is replaced
     * with the session account; an empty member code is kept.
     */
    public boolean writeGoToCourseTableCSV(Activity nowActivity, AIExerciseObject mAIExerciseObject, Config config) {
        //雲端呼叫開課
        if (!Global.IsCommunity) return false;

        //開啟課程
        File file = checkCSVIsExists(nowActivity);
        try {
            String tableString;
            if (file == null) {
                tableString = config.getDalritoTableString();
                if (tableString.contentEquals(""))
                    return false;
                setBuildTableCSV(tableString);
            } else {
                tableString = readCSV(file);
                if (tableString == null)
                    return false;
            }
            JSONObject json = new JSONObject(tableString);
            config.setDalritoTableString(tableString);
            boolean findCommunity = false;
            JSONArray Table = json.getJSONArray(paramTable);
            int moreSPOZ = json.getInt(paramMoreSPOZ);
            int presetSPOZ = json.getInt(paramPresetSPOZ);
            if (mAIExerciseObject.packageName.contentEquals("com.dalrito.spoz.community")) {
                if (moreSPOZ == 1) {
                    for (int i = 0; i < Table.length(); i++) {
                        String appPathName = Table.getString(i);
                        if (appPathName.contentEquals("com.dalrito.spoz.community") || appPathName.contentEquals("com.dalrito.spoz.multiplayer")) {
                            findCommunity = true;
                            if (appPathName.contentEquals("com.dalrito.spoz.community"))
                                mAIExerciseObject.packageName = "com.dalrito.spoz.community";
                            else
                                mAIExerciseObject.packageName = "com.dalrito.spoz.multiplayer";
                            break;
                        }
                    }
                } else if (moreSPOZ == 2) {
                    findCommunity = true;
                    if (presetSPOZ != 1)
                        mAIExerciseObject.packageName = "com.dalrito.spoz.multiplayer";
                    else
                        mAIExerciseObject.packageName = "com.dalrito.spoz.community";
                }
            } else {
                for (int i = 0; i < Table.length(); i++) {
                    String appPathName = Table.getString(i);
                    if (mAIExerciseObject.packageName.contentEquals(appPathName)) {
                        findCommunity = true;
                        break;
                    }
                }
            }
            if (findCommunity) {
                myAIExerciseObject = mAIExerciseObject;
                PackageManager packageManager = nowActivity.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(myAIExerciseObject.packageName);
                if (intent == null) {
                    ErrorMessage = nowActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }
                JSONObject courseJson = new JSONObject(mAIExerciseObject.json);
                String Account = courseJson.getString(paramAccount);
                String MemberCode = courseJson.getString(paramMemberCode);
                JSONArray dateArray = courseJson.getJSONArray(paramData);

                // Any other account, including an empty one, is written to the table unchanged.
                if (Account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                    Account = Variable.NowSystem.account;
                }

                json.put(paramCourse, 1);
                json.put(paramAccount, Account);
                json.put(paramMemberCode, MemberCode);
                json.put(paramTodayCourse, dateArray);
                json.put(paramPresetSPOZ, config.getSPOZType());
                json.put(paramTrainingAPP, myAIExerciseObject.packageName);
                String saveCSV = json.toString();
                writeCSV(file, saveCSV);

                // The target receives the original course JSON under data, not the table, plus an
                // empty url extra.
                intent.putExtra("data", mAIExerciseObject.json); //將字串放置為何種形態資料
                intent.putExtra("url", "");
                // The launcher category is added to the launch intent before startActivity.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                nowActivity.startActivity(intent);
                return true;
            } else {
                ErrorMessage = nowActivity.getResources().getString(R.string.textTableNotOpen);
            }
            return false;
        } catch (JSONException e) {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the message from the latest failure of either writeGoToCourseTableCSV overload, or
     * an empty string if none has failed.
     */
    public String getErrorMessage() {
        return ErrorMessage;
    }
}
