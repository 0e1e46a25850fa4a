/*
 * Drives the app's background services under Robolectric against the server at CompanyServer.BASE,
 * with setup pulling the member list and waiting until two users are stored. One test posts a
 * member edit straight to the server, as another tablet would, then runs UpdateMemberServices and
 * checks that the new height and weight reach the local user table. The other test runs
 * DetectStateService three times with different DOING extras: a status check, the upload of a
 * detection built from two training records, and the download of the sample info derived from it.
 * All results are read from Variable's static database objects.
 */
package com.dalrito.api;

import android.app.Application;
import android.content.Intent;

import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.service.DetectStateService;
import com.dalrito.service.UpdateMemberServices;
import com.dalrito.sql.RecordDetectDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Member changes pulled in the background; detection status, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Application app;
    /**
     * Member codes are stored and sent in encrypted form, so queries and server edits use this
     * encrypted code.
     */
    private final String code1 = CompanyServer.encrypt("sunny0101");

    @Before
    public void setUp() throws Exception {
        app = ServerTestState.setUp();
        ApiConnection.GetMemberAPI();
        // Blocks until the pull started by GetMemberAPI has stored both users, so no test races
        // that fetch.
        assertTrue(ServerTestState.await(() -> Variable.UserDBAPI.SelectAllUser().size() == 2));
        Variable.UserDB.SelectByMember(code1);
    }

    private void startService(Class<? extends android.app.Service> cls, String doing) {
        Intent i = new Intent(app, cls);
        // A null doing adds no extra; UpdateMemberServices is started that way.
        if (doing != null) i.putExtra("DOING", doing);
        // Create and then startCommand run onCreate and onStartCommand at once, with flags 0 and
        // start id 1.
        Robolectric.buildService(cls, i).create().startCommand(0, 1);
    }

    /** Another tablet of the community edits member 1 on the server. */
    private void editOnOtherTablet() throws Exception {
        // Every string value goes through enc so that it is URL-encoded inside the form body.
        String form = "account=" + enc(Variable.NowSystem.account) + "&member_code=" + enc(code1)
                + "&name=" + enc(CompanyServer.encrypt("Mei Lin")) + "&sex=0&birthday=1948-3-7&height=150&weight=49&edit_type=update";
        HttpURLConnection c = (HttpURLConnection) new URL(CompanyServer.BASE + "/spoz/api/edit_member").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // A failed edit fails here rather than later as a confusing height mismatch.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void memberChangesArePulledInTheBackground() throws Exception {
        editOnOtherTablet();

        startService(UpdateMemberServices.class, null);

        // The wait ends once the service has set set_timestamps above zero.
        assertTrue(ServerTestState.await(() -> Variable.NowSystem.set_timestamps > 0));
        Variable.UserDBAPI.SelectByMember(code1);
        // 150 and 49 are the height and weight sent in editOnOtherTablet.
        assertEquals("150", Variable.UserDBAPI.HEIGHT);
        assertEquals("49", Variable.UserDBAPI.WEIGHT);
    }

    @Test
    public void detectionStatusThenResultUploadThenResultDownload() {
        startService(DetectStateService.class, "DetectionStatus");
        // The status check counts as done once Global's detect-toast flag is raised.
        assertTrue(ServerTestState.await(Global::getNeedShowDetectToast));

        // A first detection played: a reaction and a memory game, then the detection row.
        long reaction = 1710000000000L, memory = 1710000300000L;
        // Item 0 is the reaction game with 8 of 10 correct; item 3 is the memory game with 6 of 12
        // correct.
        addRecord(reaction, 0, 10, 8, "2024-03-09 10:00:00");
        addRecord(memory, 3, 12, 6, "2024-03-09 10:05:00");
        RecordDetectDB detect = Variable.RecordDetectDB;
        detect.setInitialize();
        detect.Member_Code = code1;
        detect.Detect_mode = 1;
        // These timestamps are the Training_Code values that addRecord gave the two records, which
        // links the detection row to them.
        detect.reaction_timestamp = reaction;
        detect.memory_timestamp = memory;
        detect.setUpdateFinishDetect();

        startService(DetectStateService.class, "CheckUnUpload");
        // The upload is done once no un-uploaded detection item is left.
        assertTrue(ServerTestState.await(() -> Variable.RecordDetectDB.getUnUploadItem().isEmpty()));
        assertEquals("0", CompanyServer.member("sunny0101").get("detect_mode").getAsString());

        startService(DetectStateService.class, "DalritoCouldDetection");
        // Waits for the downloaded sample info of detect mode 1 for this member.
        assertTrue(ServerTestState.await(() -> Variable.recordSampleInfoDB.getMemberRecordSampleInfo(code1, 1) != null));
        com.dalrito.data.RecordSampleInfoData info = Variable.recordSampleInfoDB.getMemberRecordSampleInfo(code1, 1);
        // 8 correct of 10 gives 80, and 6 correct of 12 gives 50.
        assertEquals("80", info.getReaction_correct_rate());
        assertEquals("50", info.getMemory_correct_rate());
        assertEquals(20, info.getDetect_mmse());
    }

    /**
     * RecordDB is one shared static object whose fields stay set between calls, so each field is
     * set before InsertData.
     */
    private void addRecord(long code, int item, int total, int correct, String date) {
        Variable.RecordDB.Member_Code = code1;
        Variable.RecordDB.Training_Date = date;
        Variable.RecordDB.Training_Item = item;
        Variable.RecordDB.Training_Level = 1;
        Variable.RecordDB.Training_Time = 60;
        Variable.RecordDB.Training_Number = total;
        Variable.RecordDB.Correct_Number = correct;
        Variable.RecordDB.Correct_Level = "";
        Variable.RecordDB.Correct_Time = "";
        Variable.RecordDB.Ask_Level = "";
        Variable.RecordDB.Integration = "";
        Variable.RecordDB.Correct_Rate = "0";
        Variable.RecordDB.Score = 50;
        Variable.RecordDB.UpLoad = "true";
        Variable.RecordDB.Training_Code = code;
        Variable.RecordDB.Reaction_Time = 0;
        Variable.RecordDB.InsertData();
    }
}
