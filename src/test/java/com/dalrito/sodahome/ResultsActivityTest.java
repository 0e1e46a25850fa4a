/*
 * Checks ResultsActivity against training records written straight into the RecordDB database
 * under Robolectric. It covers four behaviours: the list shows only the signed-in member's rows,
 * newest first; the summary counts and averages each item; rows sharing one timestamp stay apart
 * by member and item; and the back view opens the main menu. setUp installs fresh RecordDB and
 * UserDB objects on Variable, which both the helpers and the activity read. record() refills the
 * one shared RecordDB object before every insert, so each insert must finish before the next
 * record() call.
 */
package com.dalrito.sodahome;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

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
        // Static state from earlier tests is cleared first, so the databases installed next are
        // the only ones Variable holds.
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        Variable.RecordDB = new RecordDB(app);
        Variable.UserDB = new UserDB(app);
        // The activity takes its member from Variable.UserDB, so "M1" decides which records the
        // list keeps; the name is stored encrypted and must show as plain "Amy".
        Variable.UserDB.Member_Code = "M1";
        Variable.UserDB.User_Name = ApiEncrypt.encryptData("Amy");
    }

    private void addRecord(String member, String date, int item, int score) {
        record(member, date, item, score).InsertData();
    }

    /**
     * Returns the shared Variable.RecordDB rather than a new object, so every call overwrites the
     * fields of the one before. Only member, date, item and score vary; the rest are fixed so list
     * rows differ only in those four.
     */
    private RecordDB record(String member, String date, int item, int score) {
        RecordDB r = Variable.RecordDB;
        r.Member_Code = member;
        r.Training_Date = date;
        r.Training_Item = item;
        r.Training_Level = 2;
        r.Training_Time = 180;                  // seconds, as GameActivity saves it
        r.Training_Number = 10;
        r.Correct_Number = 8;
        // Matches 8 correct answers out of 10.
        r.Correct_Rate = "0.8";
        r.Score = score;
        r.Correct_Time = "";
        r.Correct_Level = "";
        r.Ask_Level = "";
        r.Integration = "";
        r.UpLoad = "true";
        r.Training_Code = 1L;
        return r;
    }

    @Test
    public void showsOnlyTheMembersRecordsNewestFirstWithItemSummary() {
        // Two rows belong to M1 (items 0 and 3) and one to M2, so a list that filters by member
        // holds 2 entries.
        addRecord("M1", "2024-05-01 10:00:00", 0, 50);
        addRecord("M1", "2024-05-03 10:00:00", 3, 70);
        addRecord("M2", "2024-05-02 10:00:00", 1, 90);

        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.resultsList);
        assertEquals(2, list.getAdapter().getCount());
        String first = (String) list.getAdapter().getItem(0);
        // The item 3 row is the newer M1 row, so it comes first, and its line opens with the
        // title_memory text and the date.
        assertTrue(first, first.startsWith(app.getString(R.string.title_memory) + " 2024-05-03"));
        assertTrue(first, first.endsWith(" 70"));
        // 180 stored seconds appear as " 3 min ", so the screen divides the time by 60.
        assertTrue(first, first.contains(" 3 min "));

        String summary = ((TextView) activity.findViewById(R.id.resultsSummaryText)).getText().toString();
        String[] lines = summary.split("\n");
        // Each summary line gives an item title, its record count and its average score: item 0
        // has one record of 50. The title_attention item has no records but still gets a line,
        // with 0 and 0.
        assertEquals(app.getString(R.string.results_item_summary, app.getString(R.string.title_reaction), 1, 50), lines[0]);
        assertEquals(app.getString(R.string.results_item_summary, app.getString(R.string.title_attention), 0, 0), lines[1]);
        assertEquals("Amy", ((TextView) activity.findViewById(R.id.resultsUserText)).getText().toString());
    }

    /** Rows of one second stay apart by member and item: a second item, another member's run, a repeat. */
    @Test
    public void recordsOfOneSecondKeepTheirMemberAndItem() {
        String second = "2024-05-01 10:00:00";
        addRecord("M1", second, 0, 50);
        addRecord("M2", second, 0, 90);
        addRecord("M1", second, 3, 70);
        addRecord("M1", second, 0, 50);

        // Four inserts leave three rows, because the exact repeat of M1's item 0 run merges into
        // its first row. The remaining rows keep insert order, so index 1 is M2's row and index 2
        // is the item 3 row.
        ArrayList<HashMap<String, Object>> rows = Variable.RecordDB.SelectAllRecord();
        assertEquals(3, rows.size());
        assertEquals("M2", rows.get(1).get("Member_Code"));
        // SelectAllRecord returns column values as strings, while getMemberCodeRecord below
        // returns Score as a number.
        assertEquals("90", rows.get(1).get("Score"));
        assertEquals("3", rows.get(2).get("Training_Item"));
        assertEquals(90, Variable.RecordDB.getMemberCodeRecord("M2").get("Score"));
    }

    /** A repeated run merges its answer times into the row, one per answer, readable in a comma-decimal locale. */
    @Test
    public void mergedAnswerTimesReadBackInACommaDecimalLocale() {
        // Locale.setDefault changes the whole JVM, so the finally block restores the earlier
        // locale for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Both runs share member, date and item, so the second insert merges into the first
            // row instead of adding one; each run carries two answer times.
            for (String times : new String[]{"900,1200", "1100,1000"}) {
                RecordDB r = record("M1", "2024-05-01 10:00:00", 0, 50);
                r.Correct_Number = 2;
                r.Correct_Time = times;
                r.InsertData();
            }
            // Loads the matching row into the shared object's fields, which the two assertions
            // below read.
            Variable.RecordDB.SelectByTraining_Date("2024-05-01 10:00:00");
            // With Correct_Number 2, the merged row keeps two times rather than four, and they
            // must still parse under a locale whose decimal mark is a comma.
            assertEquals(2, Variable.RecordDB.Correct_Time.split(",").length);
            assertEquals(1100, Variable.RecordDB.getCorrect_Time(1));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void backOpensTheMainMenu() {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        activity.findViewById(R.id.backView).performClick();

        // getNextStartedActivity returns the intent the back click started; finishing confirms the
        // results screen leaves the stack.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
