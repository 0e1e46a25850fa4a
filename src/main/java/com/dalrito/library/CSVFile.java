/*
 * Keeps one CSV history file per user, plus a detection file, under a common folder on external
 * storage. buildFile starts the main file with the base block and titles, readFile appends one
 * training line to it, setUpdateDetectFile appends answers to the detection file (creating it with
 * its own base block), updateBaseInformation rewrites the block above the first empty line of both
 * files, and deleteItem removes both. Every path is named by getFile, every line is built by join,
 * and all text is written and read as UTF-8. Titles and item names come from getContext, so
 * setContext or setActivity must have run before any file is built or a record added.
 */
package com.dalrito.library;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalrito.data.AnswerStatusData;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.UserDB;
import com.soda.health.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * 使用者訓練紀錄檔(CSV)
 * One history file per user on external storage, <ext>/SODA Records/<community>_<name>_<id>.csv:
 * the user's base information (name, community, gender, birthday, height, weight), an empty line,
 * the column titles and then one line per training. Titles are in the app's language, so
 * GameActivity deletes the file when the language changes. Detection runs also add every answer
 * to <...>_detect.csv. The caller checks the storage permission first.
 */
public class CSVFile {

    private static final String TAG = "CSVFile";
    public static final String FOLDER = "SODA Records";
    private static final String CHARSET = "UTF-8";

    /** Item titles by Training_Item, in the order of GameResultsActivity. */
    private static final int[] ITEM_TITLES = {R.string.title_reaction, R.string.title_attention,
            R.string.title_coordination, R.string.title_memory, R.string.title_music,
            R.string.title_reactionPK, R.string.title_attentionPK, R.string.title_DualCo_op,
            R.string.title_ghost_card, R.string.title_detection, R.string.title_detection_new,
            R.string.title_detection_dalrito, R.string.title_FastMemoryMode,
            R.string.title_detect_left_right, R.string.title_dig_bomb};

    /** Context of the screen that opened the app (logo/login), used when none is set. */
    private static Context appContext;

    /**
     * Per-instance context from setContext; when set it takes precedence over the static
     * appContext.
     */
    private Context context;

    /**
     * Stores the activity's application context as the fallback for every instance that has no
     * context of its own.
     */
    public static void setActivity(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * With neither context set this returns null, and the getString calls in the title and
     * base-information builders then throw.
     */
    private Context getContext() {
        return context != null ? context : appContext;
    }

    /** 使用者紀錄檔是否存在 */
    public boolean lookForFile(String userId, String userName, String community) {
        // Only the main file is checked; a detection file on its own does not count.
        return getFile(userId, userName, community, "").exists();
    }

    /**
     * 建立使用者紀錄檔: writes the base information and the column titles. A null community is
     * taken from userDB. Returns false when the file cannot be written.
     */
    public boolean buildFile(String userId, String userName, String community, UserDB userDB) {
        // Only a null community is replaced; an empty string is kept and gives a file name that
        // starts with "_".
        if (community == null)
            community = userDB.getUser_Community();
        File file = getFile(userId, userName, community, "");
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs())
            return false;
        ArrayList<String> lines = getBaseInformation(userName, community, userDB);
        lines.add(getRecordTitle());
        // append is false, so building over an existing file replaces it and drops every training
        // line already in it.
        return writeLines(file, lines, false);
    }

    /**
     * 加入一筆訓練紀錄: appends the training held in recordDB to the user's file.
     */
    public void readFile(String userId, String userName, String community, RecordDB recordDB) {
        File file = getFile(userId, userName, community, "");
        // No file means the record is dropped without notice, so buildFile has to run first. The
        // write result is not used.
        if (!file.exists())
            return;
        ArrayList<String> lines = new ArrayList<>();
        // Fields follow the order of getRecordTitle: date, item, level, time, number, correct,
        // rate, score.
        lines.add(join(recordDB.Training_Date, getItemName(recordDB.Training_Item),
                String.valueOf(recordDB.Training_Level), String.valueOf(recordDB.Training_Time),
                String.valueOf(recordDB.Training_Number), String.valueOf(recordDB.Correct_Number),
                recordDB.Correct_Rate, String.valueOf(recordDB.Score)));
        writeLines(file, lines, true);
    }

    /** 刪除使用者紀錄檔(含檢測檔) */
    public void deleteItem(String userId, String userName, String community) {
        File file = getFile(userId, userName, community, "");
        if (file.exists() && !file.delete())
            Log.w(TAG, "cannot delete " + file);
        // The detection file shares the name and gets the "_detect" suffix before ".csv".
        File detect = getFile(userId, userName, community, "_detect");
        if (detect.exists() && !detect.delete())
            Log.w(TAG, "cannot delete " + detect);
    }

    /**
     * 檢測紀錄: appends every answer of the detection run (number, right or wrong, seconds,
     * level) under the run's date and item; the file gets the base information the first time.
     */
    public void setUpdateDetectFile(String userId, String userName, String community, UserDB userDB,
                                    RecordDB recordDB, ArrayList<AnswerStatusData> answers) {
        File file = getFile(userId, userName, community, "_detect");
        ArrayList<String> lines = new ArrayList<>();
        // When the file is new, the base block and the detection titles go out in the same append
        // as the answers.
        if (!file.exists()) {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs())
                return;
            lines.addAll(getBaseInformation(userName, community, userDB));
            lines.add(getDetectTitle());
        }
        String itemName = getItemName(recordDB.Training_Item);
        for (int i = 0; i < answers.size(); i++) {
            AnswerStatusData answer = answers.get(i);
            // The question number is 1-based. Status 1 is written as "O" and anything else as "X";
            // getTime() is divided by 1000, so 2500 is written as "2.5".
            lines.add(join(recordDB.Training_Date, itemName, String.valueOf(i + 1),
                    answer.getStatus() == 1 ? "O" : "X",
                    String.valueOf(answer.getTime() / 1000f), String.valueOf(answer.getLevel())));
        }
        writeLines(file, lines, true);
    }

    /**
     * 更新基本資料: rewrites the base information of the user's files (after the member was
     * edited) and keeps every line from the column titles on.
     */
    public void updateBaseInformation(String userId, String userName, UserDB userDB) {
        // Both files are found by the community now held in userDB and the given userName, so
        // these have to match the names the files were created under.
        String community = userDB.getUser_Community();
        for (String suffix : new String[]{"", "_detect"}) {
            File file = getFile(userId, userName, community, suffix);
            if (!file.exists())
                continue;
            ArrayList<String> old = readLines(file);
            // The first empty line is the one getBaseInformation puts after the base block.
            // Everything after it (titles and records) is kept; a file with no empty line keeps
            // only the new block.
            int start = old.indexOf("");
            ArrayList<String> lines = getBaseInformation(userName, community, userDB);
            if (start >= 0)
                lines.addAll(old.subList(start + 1, old.size()));
            writeLines(file, lines, false);
        }
    }

    private File getFile(String userId, String userName, String community, String suffix) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        // For example, community "A/B", name "Amy", id "7" and suffix "_detect" give
        // "A_B_Amy_7_detect.csv".
        String name = safeName(community) + "_" + safeName(userName) + "_" + safeName(userId) + suffix + ".csv";
        return new File(folder, name);
    }

    private static String safeName(String text) {
        if (text == null)
            return "";
        // Backslash, slash, colon, star, question mark, double quote, angle brackets, bar, CR and
        // LF each become "_"; null becomes "".
        return text.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
    }

    private ArrayList<String> getBaseInformation(String userName, String community, UserDB userDB) {
        Context c = getContext();
        ArrayList<String> lines = new ArrayList<>();
        lines.add(join(c.getString(R.string.csv_name), userName));
        lines.add(join(c.getString(R.string.csv_community), community));
        lines.add(join(c.getString(R.string.csv_gender), userDB.User_Gender));
        // Year, month and day are joined with hyphens and no padding, so the parts 1950, 3 and 7
        // give "1950-3-7".
        lines.add(join(c.getString(R.string.csv_birthday),
                userDB.User_Birth + "-" + userDB.User_Birth_Month + "-" + userDB.User_Birth_Day));
        lines.add(join(c.getString(R.string.csv_height), userDB.HEIGHT));
        lines.add(join(c.getString(R.string.csv_weight), userDB.WEIGHT));
        // This empty line separates the base block from the titles; updateBaseInformation depends
        // on it.
        lines.add("");
        return lines;
    }

    private String getRecordTitle() {
        Context c = getContext();
        return join(c.getString(R.string.csv_date), c.getString(R.string.csv_item),
                c.getString(R.string.csv_level), c.getString(R.string.csv_time),
                c.getString(R.string.csv_number), c.getString(R.string.csv_correct),
                c.getString(R.string.csv_correct_rate), c.getString(R.string.csv_score));
    }

    private String getDetectTitle() {
        Context c = getContext();
        return join(c.getString(R.string.csv_date), c.getString(R.string.csv_item),
                c.getString(R.string.csv_question), c.getString(R.string.csv_answer),
                c.getString(R.string.csv_answer_time), c.getString(R.string.csv_level));
    }

    /**
     * Training_Item is used as an index into ITEM_TITLES; a value outside it, such as 20 or -1, is
     * written as the number itself.
     */
    private String getItemName(int item) {
        if (item >= 0 && item < ITEM_TITLES.length)
            return getContext().getString(ITEM_TITLES[item]);
        return String.valueOf(item);
    }

    /** One CSV line; a field with a comma, quote or line break is quoted. */
    private static String join(String... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0)
                line.append(',');
            // A null field is written as an empty field, so the column count stays the same.
            String field = fields[i] == null ? "" : fields[i];
            // Only a comma, double quote or LF triggers quoting. Inner quotes are doubled, so
            // a"b,c becomes "a""b,c".
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(field);
        }
        return line.toString();
    }

    private boolean writeLines(File file, ArrayList<String> lines, boolean append) {
        Writer writer = null;
        try {
            // append true writes after the existing content, false truncates the file first. Every
            // line, the last one included, ends with "\n".
            writer = new OutputStreamWriter(new FileOutputStream(file, append), CHARSET);
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + ": " + e.getMessage());
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ArrayList<String> readLines(File file) {
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
        } catch (IOException e) {
            // On a read error the lines read so far are returned, possibly none.
            // updateBaseInformation then finds no empty line and writes only the base block.
            Log.e(TAG, "read " + file + ": " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
}
