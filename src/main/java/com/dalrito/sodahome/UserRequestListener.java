/*
 * Handles the single-user profile response for a login. It copies the profile into the shared
 * Variable.UserDB and inserts it, then requests training records for every stored user. After that
 * it reselects this member and, 3 seconds later, runs goMenuPage on the owning LoginActivity
 * through UserMenuRunnable. Both failure callbacks go straight to goMenuPage.
 */
package com.dalrito.sodahome;

import android.os.Handler;
import android.util.Log;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.PersonalData;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

class UserRequestListener implements ApiConnection.OnGetUserListener{
    final LoginActivity activity;


    UserRequestListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(PersonalData result) {
        Variable.UserDB.User_Name = result.getname();
        if (result.getsex() == 1) {
            Variable.UserDB.User_Gender = "男";
        } else {
            Variable.UserDB.User_Gender = "女";
        }
        // The birthday has dash-separated parts; a missing month or day is stored as empty text.
        String[] birthday = result.getbirthday().split("\\-");
        Variable.UserDB.setUser_Community("");
        Variable.UserDB.User_Barcode = "null";
        Variable.UserDB.User_Score = 0;
        Variable.UserDB.User_ID = result.getmember_id();
        // The member id serves as both the user id and the member code; the community is empty and
        // the score starts at 0.
        Variable.UserDB.Member_Code = result.getmember_id();
        Variable.UserDB.User_Birth = birthday[0];
        Variable.UserDB.User_Birth_Month = birthday.length > 1 ? birthday[1] : "";
        Variable.UserDB.User_Birth_Day = birthday.length > 2 ? birthday[2] : "";
        Variable.UserDB.User_Account = result.getEmail();
        Variable.UserDB.User_Password = result.getPassword();
        Variable.UserDB.Upd_Upload = "";
        Variable.UserDB.Ins_Upload = "";
        Variable.UserDB.Del_Upload = "";
        Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
        Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
        Variable.UserDB.member_status = "";
        Variable.UserDB.WEIGHT = result.getweight();
        Variable.UserDB.HEIGHT = result.getheight();

        if (Variable.DEBUG_MODE)
            Log.d("Tester", "member_status:" + Variable.UserDB.member_status);
        Variable.UserDB.InsertData();
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        arrayList = Variable.UserDBAPI.SelectAllUser();
        if (Variable.DEBUG_MODE)
            Log.d("login", "dev arrayList.size =" + arrayList.size());
        if (arrayList.size() != 0) {

            for (int i = 0; i < arrayList.size(); i++) {
                HashMap<String, Object> data = arrayList.get(i);
                // Each user is selected right before the record request, which takes no argument.
                Variable.UserDB.SelectByMember(data.get("Member_Code").toString());
                ApiConnection.getTraingRecordAPI();
            }
            // Points the shared record at this member again after the loop has moved it through
            // all users. With an empty list, neither the loop nor this reselect runs.
            Variable.UserDB.SelectByMember(result.getmember_id());
        }
        // The delayed move to the menu is posted whether or not the list was empty.
        new Handler().postDelayed(new UserMenuRunnable(this), 3000);
    }

    @Override
    public void onRequestFail(String message) {
        activity.goMenuPage();
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        activity.goMenuPage();
    }
}
