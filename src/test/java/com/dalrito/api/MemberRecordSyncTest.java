/*
 * Robolectric tests that members and game records saved locally with their upload flag at "false"
 * reach CompanyServer, and that records come back from it. addPendingMember and playGame fill the
 * shared field holders Variable.UserDB and Variable.RecordDB and insert one row each; the tests
 * then send them either by creating LogoActivity or by calling Variable's send methods, and poll
 * until SelectUPdateUser on the API handles returns nothing. Local rows hold encrypted member
 * codes, while CompanyServer.member is looked up by plain code.
 */
package com.dalrito.api;

import android.app.Application;

import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.LogoActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Members and records the app keeps reach the server and come back. */
@RunWith(RobolectricTestRunner.class)
public class MemberRecordSyncTest {
    private Application app;

    @Before
    public void setUp() {
        app = ServerTestState.setUp();
    }

    private void addPendingMember(String plainCode, String userId) {
        // setClear empties the shared UserDB fields first so values from an earlier insert cannot
        // leak into this row.
        Variable.UserDB.setClear();
        Variable.UserDB.User_Name = ApiEncrypt.encryptData("Lee Hua");
        Variable.UserDB.User_Gender = "男";
        // The community comes from NowSystem, which setUp signed in, so the member belongs to the
        // signed-in account.
        Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
        Variable.UserDB.User_ID = userId;
        Variable.UserDB.Member_Code = ApiEncrypt.encryptData(plainCode);
        Variable.UserDB.User_Birth = "1950";
        Variable.UserDB.User_Birth_Month = "5";
        Variable.UserDB.User_Birth_Day = "9";
        Variable.UserDB.User_Account = Variable.NowSystem.account;
        Variable.UserDB.HEIGHT = "160";
        Variable.UserDB.WEIGHT = "58";
        // "false" marks the member as not yet uploaded, so SelectUPdateUser returns it until the
        // send succeeds.
        Variable.UserDB.Ins_Upload = "false";
        Variable.UserDB.InsertData();
    }

    /**
     * Fills every field of the shared RecordDB and inserts one record with UpLoad "false"; Score
     * 55 and Correct_Number 3 are the values the tests later read from the server and from the
     * fetched row.
     */
    private void playGame(String plainMemberCode, String date) {
        Variable.RecordDB.Member_Code = ApiEncrypt.encryptData(plainMemberCode);
        Variable.RecordDB.Training_Date = date;
        Variable.RecordDB.Training_Item = 0;
        Variable.RecordDB.Training_Level = 2;
        Variable.RecordDB.Training_Time = 180;
        Variable.RecordDB.Training_Number = 10;
        Variable.RecordDB.Correct_Number = 3;
        Variable.RecordDB.Correct_Level = "1,2,2";
        Variable.RecordDB.Correct_Time = "900,1200,800";
        Variable.RecordDB.Ask_Level = "";
        Variable.RecordDB.Integration = "1-1,2-1,3-900;2-2,2-1,3-1200";
        Variable.RecordDB.Correct_Rate = "0.3";
        Variable.RecordDB.Score = 55;
        Variable.RecordDB.UpLoad = "false";
        Variable.RecordDB.Training_Code = 1700000000000L;
        Variable.RecordDB.Reaction_Time = 2900;
        Variable.RecordDB.InsertData();
    }

    @Test
    public void pendingMembersAndRecordsGoUpAtStartAndTheirFlagsClear() {
        addPendingMember("sunny0103", "103");
        // The record belongs to member sunny0101, already on the server, while sunny0103 is new,
        // so one start must upload both kinds.
        playGame("sunny0101", "2024-12-31 10:00:00");

        // Only create() runs, so the uploads come from LogoActivity's onCreate alone.
        Robolectric.buildActivity(LogoActivity.class).create();

        assertTrue(ServerTestState.await(() -> Variable.UserDBAPI.SelectUPdateUser().isEmpty()
                && Variable.RecordDBAPI.SelectUPdateUser().isEmpty()));
        JsonObject member = CompanyServer.member("sunny0103");
        assertNotNull(member);
        // The server stores the name in the encrypted form it was sent in.
        assertEquals(ApiEncrypt.encryptData("Lee Hua"), member.get("name").getAsString());
        com.google.gson.JsonArray records = CompanyServer.member("sunny0101").getAsJsonArray("records");
        // The last entry is read because sunny0101 may already hold other records on the server.
        JsonObject record = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("2024-12-31 10:00:00", record.get("training_date").getAsString());
        // The server keeps the local Score under the key "fraction".
        assertEquals(55, record.get("fraction").getAsInt());
    }

    @Test
    public void aNewMemberAndAGameRecordAreSentAndTheRecordComesBackAtTheNextLogin() {
        addPendingMember("sunny0103", "103");
        Variable.SendMemberToCloud(app);
        // the member is on the server before it plays, as in the app
        assertTrue(ServerTestState.await(() -> CompanyServer.member("sunny0103") != null));
        playGame("sunny0103", "2025-01-02 09:30:00");
        // SendTraingDataToCloud sends whatever RecordDB holds, so it must follow playGame while
        // the fields are still set.
        Variable.SendTraingDataToCloud(Variable.RecordDB);

        assertTrue(ServerTestState.await(() -> Variable.RecordDBAPI.SelectUPdateUser().isEmpty()
                && Variable.UserDBAPI.SelectUPdateUser().isEmpty()));
        // Exactly one record with a "details" object must be on the server for the new member.
        assertTrue(ServerTestState.await(() -> CompanyServer.member("sunny0103").getAsJsonArray("records").size() == 1
                && CompanyServer.member("sunny0103").getAsJsonArray("records").get(0).getAsJsonObject().has("details")));

        // Emptying the local records means the row read after getTraingRecordAPI can only have
        // come from the server.
        Variable.RecordDB.cleanTable();
        // getTraingRecordAPI fetches for the member selected into UserDB here.
        Variable.UserDB.SelectByMember(ApiEncrypt.encryptData("sunny0103"));
        ApiConnection.getTraingRecordAPI();

        assertTrue(ServerTestState.await(() -> Variable.RecordDBAPI.SelectAllRecord().size() == 1));
        java.util.HashMap<String, Object> row = Variable.RecordDBAPI.SelectAllRecord().get(0);
        assertEquals("2025-01-02 09:30:00", row.get("Training_Date"));
        assertEquals(ApiEncrypt.encryptData("sunny0103"), row.get("Member_Code"));
        // Fetched values come back as strings, and UpLoad is "true" since the row already exists
        // on the server.
        assertEquals("3", row.get("Correct_Number"));
        assertEquals("true", row.get("UpLoad"));
    }
}
