/*
 * Robolectric tests of the course plan, the offline course downloads and uploads, and the daily
 * training marks, each run against CompanyServer after ServerTestState.setUp has reset the server,
 * the Global flags and the database handles. setUp then fetches members through GetMemberAPI,
 * waits until two users are stored locally and selects the first by its encrypted code, so every
 * test starts with both members present. Tests act through ApiConnection calls with callbacks or
 * through DownloadAiOfflineCoursesService started with a DOING extra, then poll
 * ServerTestState.await until local tables, Global flags or server data show the result. Callbacks
 * write into one-element arrays because anonymous classes and lambdas may only capture effectively
 * final locals.
 */
package com.dalrito.api;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.service.DownloadAiOfflineCoursesService;
import com.dalrito.sodahome.MainActivity;
import com.dalrito.sql.SODABillingDB;
import com.soda.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The plan, the offline courses and today's training day. */
@RunWith(RobolectricTestRunner.class)
public class CoursesAndPlanTest {
    private Application app;
    /**
     * Member codes in the encrypted form that local tables and SelectByMember expect; courseFile
     * and CompanyServer.member take the plain codes instead.
     */
    private final String code1 = CompanyServer.encrypt("sunny0101");
    private final String code2 = CompanyServer.encrypt("sunny0102");

    @Before
    public void setUp() {
        app = ServerTestState.setUp();
        ApiConnection.GetMemberAPI();
        // GetMemberAPI replies on the main looper, so the wait must come before SelectByMember
        // reads the local table; the count of 2 matches the members code1 and code2.
        assertTrue(ServerTestState.await(() -> Variable.UserDBAPI.SelectAllUser().size() == 2));
        Variable.UserDB.SelectByMember(code1);
    }

    private void startCourseService(String doing) {
        Intent i = new Intent(app, DownloadAiOfflineCoursesService.class).putExtra("DOING", doing);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; work the service
        // hands on finishes later, which is why every call is followed by an await.
        Robolectric.buildService(DownloadAiOfflineCoursesService.class, i).create().startCommand(0, 1);
    }

    private File courseFile(String plainCode) {
        // The file lives under getExternalFilesDir(null) in the community's OfflineCourses folder,
        // named by the plain member code plus .csv, which the download test expects for each
        // member.
        return new File(app.getExternalFilesDir(null), "/Android/data/com.soda.health/files/OfflineCourses/Sunny Care Center/" + plainCode + ".csv");
    }

    @Test
    public void thePlanOnTheServerDrivesTheDailyCourseButton() {
        // A service period around the current date lets the plan lookup triggered by MainActivity
        // find a subject for the signed-in account.
        CompanyServer.addService(ServerTestState.ACCOUNT, "soda", "2024-01-01 00:00:00", "2099-12-31 23:59:59");
        // Created only when absent, so a protocol object already held in the static field is kept.
        if (Variable.protocol_App == null) Variable.protocol_App = new Protocol_App();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // setUp resets HaveSubject to false, so true here can only come from the plan reply
        // received after MainActivity starts.
        assertTrue(ServerTestState.await(() -> Global.HaveSubject));
        TextView button = main.findViewById(R.id.DailyCourseText);
        assertEquals(main.getString(R.string.DailyCourse), button.getText().toString());
        assertNotNull(new SODABillingDB(app).getLastItem(Variable.NowSystem.account));
    }

    /**
     * The contract call with the code "ANY-CODE" must be refused, and the plan query made after it
     * must report no service.
     */
    @Test
    public void aContractCodeIsRefusedAndGivesNoPlan() {
        final String[] refused = {null};
        ApiConnection.setBilling_Contract("", "", "", "", "", "", "ANY-CODE", "2", "tw", "", new ApiConnection.OnSetBilling_Contract() {
            public void onRequestSuccess() { }
            public void onRequestFail(String error_id) { refused[0] = error_id; }
            public void onNetworkOrServerFailed(String msg) { }
            public void onRequestRepeat(String error_id) { }
        });
        // The refusal is awaited first so the service query sees the server after the contract
        // attempt.
        assertTrue(ServerTestState.await(() -> refused[0] != null));
        final Boolean[] plan = {null};
        ApiConnection.get_member_service(Variable.NowSystem.account, Config.getInstance(app), new ApiConnection.OnGetMemberServiceListener() {
            public void onResponse(boolean hasService) { plan[0] = hasService; }
            public void onFailure() { }
        });
        assertTrue(ServerTestState.await(() -> plan[0] != null));
        assertFalse(plan[0]);
        // HaveSubject keeps the false that setUp set, as no plan was granted.
        assertFalse(Global.HaveSubject);
    }

    @Test
    public void offlineCoursesDownloadForEveryMemberAndProgressGoesUp() {
        startCourseService("download");

        assertTrue(ServerTestState.await(() -> Variable.fourteenDayCourseDB.SelectExist(code1, 14)
                && Variable.fourteenDayCourseDB.SelectExist(code2, 14)));
        assertTrue(courseFile("sunny0101").exists());
        assertTrue(courseFile("sunny0102").exists());
        long nextUpdate = Variable.CoursePathCSVDB.getNextUpdateTimestamps("101");
        // 13L * 24 * 3600 * 1000 is 1,123,200,000 ms, so the next update for member id 101 must be
        // scheduled more than 13 days from now.
        assertTrue(nextUpdate > System.currentTimeMillis() + 13L * 24 * 3600 * 1000);

        // Today's reaction game played offline, then uploaded.
        Variable.offlineCourseDB.MemberCode = code1;
        Variable.offlineCourseDB.TrainingDate = Variable.GatDate();
        Variable.offlineCourseDB.TrainingReaction = 1;
        Variable.offlineCourseDB.IsUpload = 0;
        // IsUpload 0 marks the row as not sent, which is what getUnUploadItem selects for the
        // uploadItem run.
        Variable.offlineCourseDB.InsertData();
        startCourseService("uploadItem");

        assertTrue(ServerTestState.await(() -> Variable.offlineCourseDB.getUnUploadItem().isEmpty()));
        // The server keeps finished items in an array keyed by today's GatDate, and the reaction
        // entry must appear there.
        assertTrue(CompanyServer.member("sunny0101").getAsJsonObject("finished").getAsJsonArray(Variable.GatDate())
                .toString().contains("reaction"));
    }

    @Test
    public void pendingCourseFilesAllDownloadWhenTheServiceResumes() {
        // Pending path rows for both members point at CompanyServer.BASE course files and are
        // stored with a time one second in the past.
        ArrayList<com.dalrito.data.CoursePathCSVData> pending = new ArrayList<>();
        for (String id : new String[]{"101", "102"}) {
            com.dalrito.data.CoursePathCSVData d = new com.dalrito.data.CoursePathCSVData();
            d.setMember_Id_decode(id);
            d.setMember_code(id.equals("101") ? code1 : code2);
            d.setCourse_csv_path(CompanyServer.BASE + "/spoz/files/course/" + id + ".csv?app_name=soda");
            pending.add(d);
        }
        Variable.CoursePathCSVDB.insertMultipleData(pending, System.currentTimeMillis() - 1000);
        // The next scheduled download is an hour away, so any course data that appears comes from
        // the pending rows rather than a fresh scheduled download.
        Config.getInstance(app).setNextCallDownloadOfflineDays(System.currentTimeMillis() + 3600_000L);

        startCourseService("download");

        assertTrue(ServerTestState.await(() -> Variable.fourteenDayCourseDB.SelectExist(code1, 1)
                && Variable.fourteenDayCourseDB.SelectExist(code2, 1)));
    }

    @Test
    public void todaysTrainingDayIsMarkedAndReadBack() {
        final int[] done = {0};
        for (String type : new String[]{"reaction", "attention", "coordination", "memory"}) {
            ApiConnection.setAiTrainingDay("soda", type, new ApiConnection.OnSetAiTrainingDay() {
                // Each of the four types counts one success; replies run on the main looper that
                // await idles, so done is only touched from the test thread.
                public void onRequestSuccess() { done[0]++; }
                public void onRequestFail(String e) { }
                public void onNetworkOrServerFailed(String e) { }
            });
        }
        assertTrue(ServerTestState.await(() -> done[0] == 4));

        final boolean[] read = {false};
        ApiConnection.getAiTrainingDay("all", true, new ApiConnection.OnGetAiTrainingDay() {
            public void onRequestSuccess() { read[0] = true; }
            public void onRequestFail(String e) { }
            public void onNetworkOrServerFailed(String e) { }
        });
        assertTrue(ServerTestState.await(() -> read[0]));
        // Reading "all" back must set IsSodaFinish and fill dailyData with four entries, each
        // marked finished by the four calls above.
        assertTrue(Global.IsSodaFinish);
        assertEquals(4, Parameter.dailyData.size());
        for (DailyData d : Parameter.dailyData) assertEquals(1, d.getIsFinished());
    }
}
