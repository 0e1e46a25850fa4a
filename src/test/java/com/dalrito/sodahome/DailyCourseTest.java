package com.dalrito.sodahome;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.protocol.Global;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalrito.sodahome.ScreensTestState.ACCOUNT;
import static com.dalrito.sodahome.ScreensTestState.tap;
import static com.dalrito.sodahome.ScreensTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily course button, the daily task page and the training chain it starts. */
@RunWith(RobolectricTestRunner.class)
public class DailyCourseTest {

    @Before
    public void setUp() {
        ScreensTestState.setUp();
        ScreensTestState.signIn();
        // the once-a-day "go to the course" offer is already answered today
        Config.getInstance(AppHost.app()).setLAST_COURSES_ASK(Variable.GatDate());
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    private static void plan() {
        CompanyServer.addService(ACCOUNT, Global.MachineSODA, "2024-01-01 00:00:00", "2099-12-31 23:59:59");
    }

    /** MainActivity once the server has told it whether the account has a plan. */
    private static MainActivity mainWithPlanKnown() {
        MainActivity main = ScreensTestState.openMain();
        assertTrue(AppHost.runUntil(5000, () -> CompanyServer.requests.stream().anyMatch(r -> r.contains("get_member_service"))));
        AppHost.run(1000);
        return main;
    }

    @Test
    public void withPlanTheDailyPageStartsTheCourse() {
        plan();
        MainActivity main = mainWithPlanKnown();
        assertEquals(main.getString(R.string.DailyCourse), text(main, R.id.DailyCourseText));
        tap(main.findViewById(R.id.DailyCourseText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof DailyTaskActivity));

        String url = ScreensTestState.loadedUrl(AppHost.current());
        String areaId = Base64.encodeToString(Variable.UserDB.Area_Member_Id.getBytes(), Base64.NO_WRAP).replace("=", "");
        assertEquals(CompanyServer.BASE + "/spoz/login/member_daily_task/" + areaId + "/en", url);
        ScreensTestState.followLink(AppHost.current(), ScreensTestState.link(ScreensTestState.page(url), "start"));

        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(0, Variable.nowItem);                       // the course's first item, reaction
    }

    @Test
    public void withoutPlanTheButtonSaysSo() {
        MainActivity main = mainWithPlanKnown();
        assertEquals(main.getString(R.string.BuyCourse), text(main, R.id.DailyCourseText));
        tap(main.findViewById(R.id.DailyCourseText));
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.billing_community_title), text(alert, R.id.title_tv));
        assertTrue(AppHost.current() instanceof MainActivity);
    }

    /** After an item of the course: the results page counts down to the next item; after the last, the finish dialog. */
    @Test
    public void resultsCountDownToTheNextItemAndFinish() {
        plan();
        mainWithPlanKnown();
        // on the course of the daily page (two items left), the first just played
        Parameter.encodingJson("{\"data\":[{\"trainingType\":\"reaction\",\"trainingTime\":1,\"difficulty\":1,\"isFinished\":0},"
                + "{\"trainingType\":\"attention\",\"trainingTime\":1,\"difficulty\":2,\"isFinished\":0}]}");
        Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
        Variable.webPageType = Variable.WebPageType.CoursePage;
        Variable.nowItem = 0;
        Parameter.setFinishOneDaily();                               // as GameActivity leaves it
        AppHost.launch(GameResultsActivity.class, results());

        assertTrue(AppHost.runUntil(15000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_goNext) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_goNext));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(1, Variable.nowItem);
        assertTrue(finishedToday().toString(), finishedToday().toString().contains("reaction"));

        // the last item: the course is done, the finish dialog leads to today's report
        Parameter.setFinishOneDaily();
        AppHost.launch(GameResultsActivity.class, results());
        assertTrue(AppHost.runUntil(3000, () -> finishedToday().toString().contains("attention")));
        android.app.Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(finish.isShowing());
        tap(finish.findViewById(R.id.daily_btn_1));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof HealthActivity));
    }

    /** A course whose second item was done before: after the first, nothing is next, and a further game leaves it. */
    @Test
    public void finishedCourseOffersNoItemAndTakesFurtherGames() {
        Parameter.encodingJson("{\"data\":[{\"trainingType\":\"reaction\",\"trainingTime\":1,\"difficulty\":1,\"isFinished\":0},"
                + "{\"trainingType\":\"attention\",\"trainingTime\":1,\"difficulty\":2,\"isFinished\":1}]}");
        Parameter.setFinishOneDaily();                               // as GameActivity leaves the first
        assertNull(Parameter.getNextDailyData());
        Parameter.setFinishOneDaily();                               // a game played after the course
    }

    private static Intent results() {
        Bundle b = new Bundle();
        b.putInt("Training_Level", 1);
        b.putInt("Training_Number", 10);
        b.putInt("Correct_Number", 8);
        b.putInt("Game_Score", 80);
        b.putString("Correct_Time", "");
        b.putString("Correct_Level", "");
        b.putString("Ask_Level", "");
        b.putString("Integration", "");
        b.putString("Correct_Rate", "0.8");
        return new Intent(AppHost.app(), GameResultsActivity.class).putExtra("Bundle", b);
    }

    private static JsonArray finishedToday() {
        JsonArray a = CompanyServer.member(ApiEncrypt.decryptData(Variable.UserDB.Member_Code)).getAsJsonObject("finished").getAsJsonArray(Variable.GatDate());
        return a == null ? new JsonArray() : a;
    }

    /** Offline with a plan the phone knows: today's course from the offline store, past what was done today. */
    @Test
    public void offlineWithStoredPlanPlaysTodaysOfflineCourse() {
        plan();
        MainActivity main = mainWithPlanKnown();                 // the plan is stored on the phone
        Variable.offlineCourseDB.MemberCode = Variable.UserDB.Member_Code;
        Variable.offlineCourseDB.TrainingReaction = 1;              // reaction done offline today
        Variable.offlineCourseDB.TrainingDate = Variable.GatDate();
        Variable.offlineCourseDB.InsertData();

        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(500);
        assertTrue(main.findViewById(R.id.DailyCourseText).isEnabled());

        tap(main.findViewById(R.id.DailyCourseText));              // DailyTaskActivity hands the course on at once
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(1, Variable.nowItem);                          // attention
    }

    /** The training link of this app's own scheme keeps the whole JSON (M12). */
    @Test
    public void ownSchemeLinkKeepsItsJson() {
        Variable.NowSystem = new com.dalrito.sql.SystemDB(AppHost.app());
        Global.MachineType = Global.MachineMeSODA;                  // read as a link for another app
        String message = "com.soda.health.training://?data={\"account\":\"a\"}";
        AIExerciseObject obj = StringAnalysis.getAnalysisText(message.split("//"), message);
        assertEquals("{\"account\":\"a\"}", obj.json);
    }
}
