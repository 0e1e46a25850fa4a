/*
 * Reinserts every user row and training record row read at startup, passing names, communities and
 * member codes through ApiEncrypt, then uploads rows still flagged as not uploaded and opens the
 * Bluetooth screen. Work moves through four stages chained by the UpdateState handler: a worker
 * thread reinserts users (message 1), the member upload follows (2), a second worker reinserts
 * records (3), and the record upload runs last (4) before goToBluetooth. Each worker fills a list
 * that the following upload stage reads. A stage ends when its final message carries arg2 equal to
 * arg1. The account's clear and encrypted forms are computed once before the first worker starts,
 * and both workers read them.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen shown while the local database is rewritten; it has no touch handling and leaves on its
 * own once the last stage finishes.
 */
public class DatabaseFieldUpdate extends MRAActivity {
    
    /**
     * The bar and label are reused by all four stages, and each stage resets the maximum and the
     * text before it reports progress.
     */
    private ProgressBar barUpdate;
    private TextView txtUpdateProgress;
    
    private SerialDB serialDB;
    /**
     * Clear form of the account, removed from decrypted member codes to leave their numeric part.
     */
    private String account_clearCode = "";
    /**
     * Account in its ApiEncrypt-encoded form, written to each non-guest user row and to the serial
     * record.
     */
    private String account_encryption = "";
    /**
     * Filled by the user worker thread with members whose Ins_Upload is "false", then read on the
     * main thread by setUploadMemberData.
     */
    private ArrayList<MemberData> unUploadMemberDataList = new ArrayList<>();
    /**
     * Filled by the record worker thread with records whose UpLoad is "false", then read by
     * setUploadRecordData.
     */
    private ArrayList<RecordData> unUploadList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalrito.sodahome.R.layout.database_field_update);
        
        // Order matters: serialDB must exist before InitIntenerface starts the user worker, which
        // writes to it when it finishes.
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }
    
    @Override
    public void InitParmeter() {
        serialDB = new SerialDB(this);
        serialDB.setBuild();
    
    }
    
    @Override
    public void InitIntenerface() {
        
        barUpdate = findViewById(R.id.barUpdate);
        
        txtUpdateProgress = findViewById(R.id.txtUpdateProgress);
    
        // If the stored account is not encoded yet it is encrypted first, so account_encryption is
        // always the encoded form and account_clearCode is that value decrypted back.
        account_encryption = Variable.NowSystem.account;
        boolean isDoubleEn = ApiEncrypt.getDataHaveEncode(account_encryption);
        if (!isDoubleEn) {
            account_encryption = ApiEncrypt.encryptData(account_encryption);
        }
        account_clearCode = ApiEncrypt.decryptData(account_encryption);
    
        // All user rows are copied into memory before setReBuildUser runs, so the worker can write
        // them back afterwards.
        ArrayList<HashMap<String, Object>> arrayList = Variable.UserDB.SelectAllUser();
        
        Variable.UserDB.setReBuildUser();
    
        if (Variable.DEBUG_MODE) {
            Log.d("CODE_", "number:" + Variable.UserDB.getMaxMemberCode());
        }
        
        // The bar's maximum is the row count; the worker's last message sets progress to that
        // count, which ends the stage.
        barUpdate.setProgress(0);
        barUpdate.setMax(arrayList.size());
        
        String s = "使用者資料更新 " + 0 + "/" + arrayList.size();
        txtUpdateProgress.setText(s);
        
        // A separate UserDB instance belongs to the worker thread and is closed by it when the
        // loop ends.
        UserDB mUserDB = new UserDB(this);
        
        Thread updateDatabaseThread = new Thread(new UserDBUpdate(arrayList, mUserDB));
        updateDatabaseThread.start();
        
    }
    
    @Override
    public void InitTouch() {
        
    }
    
    /**
     * Runs on the handler's thread once user reinsertion is done; each send is followed by a type
     * 2 message numbered 1..max, so the message for the last member has arg2 equal to max and
     * starts the record stage.
     */
    private void setUploadMemberData() {
        
        if (Variable.getWifiState(this)) {
            if (unUploadMemberDataList.size() > 0) {
                
                int max = unUploadMemberDataList.size();
                
                barUpdate.setProgress(0);
                barUpdate.setMax(max);
                
                String s = "使用者資料上傳 " + 0 + "/" + max;
                txtUpdateProgress.setText(s);
                
                int count = 1;
                
                for (MemberData data : unUploadMemberDataList) {
                    
                    ApiConnection.SendMemberAPI(data);
    
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = max;
                    message.arg2 = count;
                    UpdateState.sendMessage(message);
                    count++;
                    
                }
                
            } else {
                // With nothing to send, or below without Wi-Fi, a single type 2 message with arg1
                // 0 makes the handler skip straight to getAllRecord.
                Message message = new Message();
                message.what = 2;
                message.arg1 = 0;
                message.arg2 = 0;
                UpdateState.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = 2;
            message.arg1 = 0;
            message.arg2 = 0;
            UpdateState.sendMessage(message);
        }
        
    }
    
    /**
     * Reinserts each user row on a background thread and tracks the highest numeric member code
     * seen, which is saved in the serial record at the end.
     */
    private class UserDBUpdate implements Runnable {
        
        ArrayList<HashMap<String, Object>> arrayList;
        UserDB mUserDB;
    
        public UserDBUpdate(ArrayList<HashMap<String, Object>> arrayList, UserDB mUserDB) {
            this.arrayList = arrayList;
            this.mUserDB = mUserDB;
        }
    
        @Override
        public void run() {
            // member holds the running maximum; since StringToInt returns 1 when parsing fails,
            // any non-guest row lifts it to at least 1.
            int member = 0;
            int index = 0;
                
            for (HashMap<String, Object> item : arrayList) {
                    // Each key read with toString must be present in the row, or the call throws.
                    mUserDB.User_ID = item.get("User_ID").toString();
                    String m_user_name = item.get("User_Name").toString().replace("\n", "");
                    // A row named "guest", or equal to the encoded literal, is rewritten with
                    // fixed defaults, keeps an empty account and is never queued for upload.
                    if (m_user_name.contentEquals("guest") || m_user_name.contentEquals("RGgQBtRV0Q7qC2sTxeL4wg==")) {
                        mUserDB.User_Name = "guest";
                        mUserDB.User_Gender = "男";
                        mUserDB.setUser_Community("");
                        mUserDB.User_Barcode = "null";
                        mUserDB.User_Score = 0;
                        mUserDB.User_Birth = "2000";
                        mUserDB.User_Birth_Month = "01";
                        mUserDB.User_Birth_Day = "01";
                        mUserDB.User_Account = "";
                        mUserDB.User_Password = "";
                        mUserDB.Upd_Upload = "true";
                        mUserDB.Ins_Upload = "true";
                        mUserDB.Del_Upload = "true";
                        mUserDB.Average_Score = "0-0;0-0;0-0;0-0";
                        mUserDB.Member_Code = "no_data";
                        mUserDB.Sync_Date = "2018-01-01 09:00:00";
                        mUserDB.member_status = "";
                        mUserDB.HEIGHT = "150";
                        mUserDB.WEIGHT = "50";
                        mUserDB.Fraction = 0;
                        mUserDB.Area_Member_Id = "0";
                        mUserDB.Is_Able = 1;
                    } else {
                        // Names and communities already encoded are kept as is; others are
                        // encrypted, so neither is encrypted twice.
                        boolean isEncode = ApiEncrypt.getDataHaveEncode(m_user_name);
                        if (isEncode) {
                            mUserDB.User_Name = m_user_name;
                        } else {
                            mUserDB.User_Name = ApiEncrypt.encryptData(m_user_name);
                        }
                        
                        mUserDB.User_Gender = item.get("User_Gender").toString();
                        
                        String m_user_community = item.get("User_Community").toString().replace("\n", "");
                        isEncode = ApiEncrypt.getDataHaveEncode(m_user_community);
                        if (isEncode) {
                            mUserDB.setUser_Community(m_user_community);
                        } else {
                            mUserDB.setUser_Community(ApiEncrypt.encryptData(m_user_community));
                        }
                        
                        mUserDB.User_Barcode = item.get("User_Barcode").toString();
                        // User_Score, Fraction and Is_Able must hold decimal integers for
                        // Integer.valueOf.
                        mUserDB.User_Score = Integer.valueOf(item.get("User_Score").toString());
                        mUserDB.User_Birth = item.get("User_Birth").toString();
                        mUserDB.User_Birth_Month = item.get("User_Birth_Month").toString();
                        mUserDB.User_Birth_Day = item.get("User_Birth_Day").toString();
                        // Non-guest rows are all bound to the current account in encrypted form,
                        // whatever account they held before.
                        mUserDB.User_Account = account_encryption;
                        mUserDB.User_Password = "";
                        // Missing upload flags default to "true", which keeps such rows out of the
                        // upload list.
                        mUserDB.Ins_Upload = checkIsNull(item.get("Ins_Upload"), "true");
                        mUserDB.Upd_Upload = checkIsNull(item.get("Upd_Upload"), "true");
                        mUserDB.Del_Upload = checkIsNull(item.get("Del_Upload"), "true");
                        mUserDB.Average_Score = item.get("Average_Score").toString();
                        String string_code = item.get("Member_Code").toString().replace("\n", "");
                        
                        // The stored code comes from one decryptData here, from one encryptData
                        // for plain input below, or is kept as is; in each branch the number is
                        // the clear code with account_clearCode removed. For example, with clear
                        // account abc and clear code abc12, intCode is 12.
                        if (ApiEncrypt.IsDoubleEncryption(string_code, account_clearCode)) {
                            
                            String fist = ApiEncrypt.decryptData(string_code).replace("\n", "");
                            
                            String second = ApiEncrypt.decryptData(fist);
                            
                            int intCode = StringToInt(second.replace(account_clearCode, ""));
                            
                            if (member < intCode) {
                                member = intCode;
                            }
                            
                            mUserDB.Member_Code = fist;
                            
                        } else {
                            
                            String fist;
                            
                            if (!ApiEncrypt.getDataHaveEncode(string_code)) {
                                fist = ApiEncrypt.encryptData(string_code);
                                
                                int intCode = StringToInt(string_code.replace(account_clearCode, ""));
                                
                                if (member < intCode) {
                                    member = intCode;
                                }
                            } else {
                                fist = string_code.replace("\n", "");
                                
                                String second = ApiEncrypt.decryptData(fist);
                                
                                int intCode = StringToInt(second.replace(account_clearCode, ""));
                                
                                if (member < intCode) {
                                    member = intCode;
                                }
                            }
                            
                            mUserDB.Member_Code = fist;
                        }
                        
                        mUserDB.Sync_Date = item.get("Sync_Date").toString();
                        mUserDB.member_status = item.get("member_status").toString();
                        mUserDB.WEIGHT = item.get("WEIGHT").toString();
                        mUserDB.HEIGHT = item.get("HEIGHT").toString();
                        mUserDB.Fraction = Integer.valueOf(item.get("Fraction").toString());
                        // Area_Member_Id may be absent from older rows, so its null is checked and
                        // replaced with "0" instead of calling toString.
                        if (item.get("Area_Member_Id") != null) {
                            mUserDB.Area_Member_Id = item.get("Area_Member_Id").toString();
                        } else {
                            mUserDB.Area_Member_Id = "0";
                        }
                        mUserDB.Is_Able = Integer.valueOf(item.get("Is_Able").toString());
                        if (mUserDB.Ins_Upload.contentEquals("false")) {
                            unUploadMemberDataList.add(mUserDB.getMemberData());
                        }
                    }
                    
                    // Guest and regular rows are both inserted with the fields assigned above.
                    mUserDB.InsertData();
                
                    // Progress messages carry arg2 from 0 to size-1, so none matches arg1 and none
                    // ends the stage early.
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = arrayList.size();
                    message.arg2 = index;
                    UpdateState.sendMessage(message);
                    index++;
                    
                    // The 100 ms pause spaces out the inserts; an interruption is only logged and
                    // the loop goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                
            }
            
            // The serial record saves the account, the API type and the highest member number
            // after every row has been processed.
            serialDB.account = account_encryption;
            serialDB.is_test_website = ApiConstant.getNowAPIType();
            serialDB.member_index = member;
            serialDB.InsertData();
            serialDB.close();
            mUserDB.close();
            
            // The closing message has arg2 equal to the row count, which ends the stage; for an
            // empty list it is 0/0 and ends it at once.
            Message message = new Message();
            message.what = 1;
            message.arg1 = arrayList.size();
            message.arg2 = index;
            UpdateState.sendMessage(message);
            
        }
    }
    
    /**
     * Records are read into memory before cleanTable, then written back by the worker through a
     * new RecordDB instance.
     */
    private void getAllRecord() {
        ArrayList<HashMap<String, Object>> list = Variable.RecordDB.SelectAllRecord();
        
        Variable.RecordDB.cleanTable();
        
        barUpdate.setProgress(0);
        barUpdate.setMax(list.size());
        
        String s = "歷史紀錄資料更新 " + 0 + "/" + list.size();
        txtUpdateProgress.setText(s);
        
        RecordDB mRecordDB = new RecordDB(this);
    
        Thread updateDatabaseThread = new Thread(new RecordDBUpdate(list, mRecordDB));
        updateDatabaseThread.start();
    }
    
    /**
     * Reinserts each training record on a background thread, passing its member code through the
     * same ApiEncrypt steps as the user worker but without tracking a number.
     */
    private class RecordDBUpdate implements Runnable {
        
        ArrayList<HashMap<String, Object>> arrayList;
        RecordDB recordDB;
        
        public RecordDBUpdate(ArrayList<HashMap<String, Object>> arrayList, RecordDB recordDB) {
            this.arrayList = arrayList;
            this.recordDB = recordDB;
        }
        
        @Override
        public void run() {
            int index = 0;
            
            for (HashMap<String, Object> item : arrayList) {
                recordDB.Training_Date = item.get("Training_Date").toString();
                // Numeric fields must be parseable, and Training_Code must fit in a long.
                recordDB.Training_Item = Integer.valueOf(item.get("Training_Item").toString());
                recordDB.Training_Level = Integer.valueOf(item.get("Training_Level").toString());
                recordDB.Training_Time = Integer.valueOf(item.get("Training_Time").toString());
                recordDB.Training_Number = Integer.valueOf(item.get("Training_Number").toString());
                recordDB.Correct_Number = Integer.valueOf(item.get("Correct_Number").toString());
                recordDB.Correct_Time = item.get("Correct_Time").toString();
                recordDB.Score = Integer.valueOf(item.get("Score").toString());
                recordDB.Ask_Level = item.get("Ask_Level").toString();
                // Correct_Level and Correct_Rate may be missing and default to "1" and "0".
                recordDB.Correct_Level = checkIsNull(item.get("Correct_Level"), "1");
                recordDB.Correct_Rate = checkIsNull(item.get("Correct_Rate"), "0");
                recordDB.Integration = item.get("Integration").toString();
                recordDB.UpLoad = item.get("UpLoad").toString();
                recordDB.Training_Code = Long.parseLong(item.get("Training_Code").toString());
                recordDB.Reaction_Time = Integer.valueOf(item.get("Reaction_Time").toString());
                String string = item.get("Member_Code").toString().replace("\n", "");
                String strCode;
                
                // The code gets one decryptData, one encryptData for plain input, or is kept with
                // newlines removed, following the same three branches as Member_Code in the user
                // worker.
                if (ApiEncrypt.IsDoubleEncryption(string, account_clearCode)) {
                    
                    strCode = ApiEncrypt.decryptData(string).replace("\n", "");
                    
                } else {
                    boolean isEncode = ApiEncrypt.getDataHaveEncode(string);
                    if (!isEncode) {
                        strCode = ApiEncrypt.encryptData(string);
                    } else {
                        strCode = string.replace("\n", "");
                    }
                }
                
                recordDB.Member_Code = strCode;
                
                recordDB.InsertData();
                
                // The flag is read after the insert, and getRecordData snapshots the current field
                // values before the next row overwrites them.
                if (recordDB.UpLoad.contentEquals("false")) {
                    unUploadList.add(recordDB.getRecordData());
                }
                
                // Same counting as the user worker: arg2 runs 0..size-1 here, and the closing
                // message below sends size.
                Message message = new Message();
                message.what = 3;
                message.arg1 = arrayList.size();
                message.arg2 = index;
                UpdateState.sendMessage(message);
                index++;
                
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
            }
            
            Message message = new Message();
            message.what = 3;
            message.arg1 = arrayList.size();
            message.arg2 = index;
            UpdateState.sendMessage(message);
            
        }
    }
    
    /**
     * Mirrors setUploadMemberData for records: one type 4 message per send, counted from 1, or a
     * single arg1 0 message when nothing is sent, either of which leads to goToBluetooth.
     */
    private void setUploadRecordData() {
        
        if (Variable.getWifiState(this)) {
            if (unUploadList.size() > 0) {
                
                int max = unUploadList.size();
                
                barUpdate.setProgress(0);
                barUpdate.setMax(max);
                
                String s = "歷史紀錄資料上傳 " + 0 + "/" + max;
                txtUpdateProgress.setText(s);
                
                int count = 1;
                
                for (RecordData data : unUploadList) {
                    
                    ApiConnection.SendTraingRecordAPI(data);
                    
                    Message message = new Message();
                    message.what = 4;
                    message.arg1 = max;
                    message.arg2 = count;
                    UpdateState.sendMessage(message);
                    count++;
                    
                }
                
            } else {
                Message message = new Message();
                message.what = 4;
                message.arg1 = 0;
                message.arg2 = 0;
                UpdateState.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = 4;
            message.arg1 = 0;
            message.arg2 = 0;
            UpdateState.sendMessage(message);
            
        }
        
    }
    
    /**
     * Returns the default only for a missing value; any other value, even an empty one, is
     * converted with toString.
     */
    private String checkIsNull(Object object, String defaultString) {
        if (object == null) {
            return defaultString;
        } else {
            return object.toString();
        }
    }
    
    /**
     * Returns 1 when the text is not a decimal integer, for example "x7" gives 1 and "7" gives 7.
     */
    private int StringToInt(String number) {
        int num = 1;
        try {
            num = Integer.parseInt(number);
        } catch (NumberFormatException e) {
        }
        return num;
    }
    
    /**
     * Stores value 2 in the config, sets the disconnect countdown, and opens BluetoothActivity
     * with a fade; finish takes this screen off the back stack.
     */
    private void goToBluetooth() {
        
        Config.getInstance(DatabaseFieldUpdate.this).setSQL_Update_Table_Val(2);
        
        Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);
        
        Intent intent = new Intent(DatabaseFieldUpdate.this, BluetoothActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
        finish();
        
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and the UI changes below run there.
     */
    private Handler UpdateState = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                
                // Stage 1: user reinsertion progress, which moves to the member upload once arg2
                // reaches arg1.
                case 1:
                    
                    barUpdate.setProgress(msg.arg2);
                    String s = "使用者資料更新 " + msg.arg2 + "/" + msg.arg1;
                    txtUpdateProgress.setText(s);
                    if (msg.arg2 == msg.arg1) {
                        
                        setUploadMemberData();
                        
                    }
                    
                    break;
                
                case 2:
                    
                    // arg1 of 0 means no upload took place, so the record stage starts without
                    // touching the bar.
                    if (msg.arg1 == 0) {
                        getAllRecord();
                    } else {
                        barUpdate.setProgress(msg.arg2);
                        String s2 = "使用者資料上傳 " + msg.arg2 + "/" + msg.arg1;
                        txtUpdateProgress.setText(s2);
                        if (msg.arg2 == msg.arg1) {
                            getAllRecord();
                        }
                    }
                    
                    break;
                
                // Stage 3: record reinsertion progress, which starts the record upload on
                // completion.
                case 3:
                    barUpdate.setProgress(msg.arg2);
                    String s3 = "歷史紀錄資料更新 " + msg.arg2 + "/" + msg.arg1;
                    txtUpdateProgress.setText(s3);
                    if (msg.arg2 == msg.arg1) {
                        
                        setUploadRecordData();
                        
                    }
                    break;
                
                case 4:
                    
                    // Stage 4: with no upload, or after the last one is counted, control leaves
                    // for the Bluetooth screen.
                    if (msg.arg1 == 0) {
                        goToBluetooth();
                    } else {
                        barUpdate.setProgress(msg.arg2);
                        String s4 = "歷史紀錄資料上傳 " + msg.arg2 + "/" + msg.arg1;
                        txtUpdateProgress.setText(s4);
                        if (msg.arg2 == msg.arg1) {
                            goToBluetooth();
                        }
                    }
                    
                    break;
                
                default:
                    break;
                
            }
            
        }
        
    };
    
}
