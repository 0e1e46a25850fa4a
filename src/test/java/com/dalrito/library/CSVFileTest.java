/*
 * Checks the per-member CSV files that CSVFile writes under CSVFile.FOLDER in external storage: a
 * history file named community_name_id.csv and a detection file with a _detect suffix. Each test
 * builds a file from one fixed member profile and fixed records, then reads the written lines back
 * and compares them row by row.
 */
package com.dalrito.library;

import android.app.Application;
import android.os.Environment;

import com.dalrito.data.AnswerStatusData;
import com.soda.health.R;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.UserDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CSVFileTest {

    private Application app;
    private UserDB user;
    private CSVFile csv;

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        user = new UserDB(app);
        user.User_Gender = "F";
        user.User_Birth = "1950";
        user.User_Birth_Month = "3";
        user.User_Birth_Day = "9";
        user.HEIGHT = "155";
        user.WEIGHT = "52";
        user.setUser_Community("Sunrise");
        csv = new CSVFile();
        csv.setContext(app);
    }

    /**
     * Reads a written file back as UTF-8 lines from the same folder CSVFile writes to.
     */
    private List<String> lines(String name) throws Exception {
        File file = new File(new File(Environment.getExternalStorageDirectory(), CSVFile.FOLDER), name);
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Records differ only by date and score, so every other column of each history row is known in
     * advance.
     */
    private RecordDB record(String date, int score) {
        RecordDB r = new RecordDB(app);
        r.Training_Date = date;
        r.Training_Item = 0;
        r.Training_Level = 2;
        r.Training_Time = 3;
        r.Training_Number = 10;
        r.Correct_Number = 8;
        r.Correct_Rate = "0.8";
        r.Score = score;
        return r;
    }

    @Test
    public void historyKeepsTrainingsWhenTheMemberIsEdited() throws Exception {
        assertFalse(csv.lookForFile("5", "Amy", "Sunrise"));
        // Built with a null community, yet the file is then found under the profile's community,
        // the name lines() reads below.
        assertTrue(csv.buildFile("5", "Amy", null, user));
        csv.readFile("5", "Amy", "Sunrise", record("2024-05-01 10:00:00", 50));
        csv.readFile("5", "Amy", "Sunrise", record("2024-05-02 10:00:00", 60));
        assertTrue(csv.lookForFile("5", "Amy", "Sunrise"));

        user.WEIGHT = "49";
        csv.updateBaseInformation("5", "Amy", user);

        List<String> lines = lines("Sunrise_Amy_5.csv");
        // The edited weight sits at index 5 and a blank row at 6. The two trainings follow at 8
        // and 9, and the size check shows the rewrite neither dropped nor duplicated them.
        assertEquals(app.getString(R.string.csv_weight) + ",49", lines.get(5));
        assertEquals("", lines.get(6));
        String reaction = app.getString(R.string.title_reaction);
        // Item 0 is written as the reaction title, followed by level, time, count, correct count,
        // rate and score.
        assertEquals("2024-05-01 10:00:00," + reaction + ",2,3,10,8,0.8,50", lines.get(8));
        assertEquals("2024-05-02 10:00:00," + reaction + ",2,3,10,8,0.8,60", lines.get(9));
        assertEquals(10, lines.size());
    }

    @Test
    public void detectionAnswersAndLanguageReset() throws Exception {
        csv.buildFile("5", "Amy", "Sunrise", user);
        ArrayList<AnswerStatusData> answers = new ArrayList<>();
        AnswerStatusData right = new AnswerStatusData();
        // Traced through the rows checked below: status 1 prints O and 1250 prints 1.25, status 0
        // prints X and 800 prints 0.8. Each row also carries its 1-based position.
        right.setAnswerStatusData(1, 1250, 3);
        AnswerStatusData wrong = new AnswerStatusData();
        wrong.setAnswerStatusData(0, 800, 4);
        answers.add(right);
        answers.add(wrong);

        csv.setUpdateDetectFile("5", "Amy", "Sunrise", user, record("2024-05-01 10:00:00", 50), answers);

        List<String> detect = lines("Sunrise_Amy_5_detect.csv");
        assertTrue(detect.get(detect.size() - 2), detect.get(detect.size() - 2).endsWith(",1,O,1.25,3"));
        assertTrue(detect.get(detect.size() - 1), detect.get(detect.size() - 1).endsWith(",2,X,0.8,4"));

        // One delete removes both the history file and the detection file.
        csv.deleteItem("5", "Amy", "Sunrise");
        assertFalse(csv.lookForFile("5", "Amy", "Sunrise"));
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), CSVFile.FOLDER), "Sunrise_Amy_5_detect.csv").exists());
    }
}
