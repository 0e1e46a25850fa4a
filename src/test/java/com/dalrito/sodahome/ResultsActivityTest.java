package com.dalrito.sodahome;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.UserDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        Variable.RecordDB = new RecordDB(app);
        Variable.UserDB = new UserDB(app);
        Variable.UserDB.Member_Code = "M1";
        Variable.UserDB.User_Name = ApiEncrypt.encryptData("Amy");
    }

    private void addRecord(String member, String date, int item, int score) {
        RecordDB r = Variable.RecordDB;
        r.Member_Code = member;
        r.Training_Date = date;
        r.Training_Item = item;
        r.Training_Level = 2;
        r.Training_Time = 180;                  // seconds, as GameActivity saves it
        r.Training_Number = 10;
        r.Correct_Number = 8;
        r.Correct_Rate = "0.8";
        r.Score = score;
        r.Correct_Time = "";
        r.Correct_Level = "";
        r.Ask_Level = "";
        r.Integration = "";
        r.UpLoad = "true";
        r.Training_Code = 1L;
        r.InsertData();
    }

    @Test
    public void showsOnlyTheMembersRecordsNewestFirstWithItemSummary() {
        addRecord("M1", "2024-05-01 10:00:00", 0, 50);
        addRecord("M1", "2024-05-03 10:00:00", 3, 70);
        addRecord("M2", "2024-05-02 10:00:00", 1, 90);

        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.resultsList);
        assertEquals(2, list.getAdapter().getCount());
        String first = (String) list.getAdapter().getItem(0);
        assertTrue(first, first.startsWith(app.getString(R.string.title_memory) + " 2024-05-03"));
        assertTrue(first, first.endsWith(" 70"));
        assertTrue(first, first.contains(" 3 min "));

        String summary = ((TextView) activity.findViewById(R.id.resultsSummaryText)).getText().toString();
        String[] lines = summary.split("\n");
        assertEquals(app.getString(R.string.results_item_summary, app.getString(R.string.title_reaction), 1, 50), lines[0]);
        assertEquals(app.getString(R.string.results_item_summary, app.getString(R.string.title_attention), 0, 0), lines[1]);
        assertEquals("Amy", ((TextView) activity.findViewById(R.id.resultsUserText)).getText().toString());
    }

    @Test
    public void backOpensTheMainMenu() {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        activity.findViewById(R.id.backView).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
