/*
 * Opens the app's SQLite database through SQLiteOpenHelper at schema version 9 and holds the
 * CREATE TABLE statements for its tables. The CREATE_ methods and COLUMN_INSERT run SQL on the
 * static Database field rather than on a parameter. For that reason onCreate, onUpgrade and
 * setFixDB each assign that field before calling them, and a caller from another class relies on
 * one of those having run first. onCreate builds the tables in one pass, onUpgrade rebuilds or
 * extends them according to the stored version, and setFixDB adds missing USER columns and
 * rebuilds PRESCRIPTION. Each CREATE statement uses IF NOT EXISTS, so running one again leaves an
 * existing table and its rows in place.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrito.library.Variable;

/**
 * db 實體化類
 * <p>
 * 1.USER 新增Is_Able欄位
 * 2.USER 新增Area_Member_Id欄位
 * 3. FOR新增OFFLINE使用 ,修改PRESCRIPTION table並新增table
 *
 */
public class DataBaseClass extends SQLiteOpenHelper {
    /**
     * Raising DBVersion makes SQLiteOpenHelper call onUpgrade with the stored version on the next
     * open, and the switch there only handles old versions 2 to 8.
     */
    protected static final String DBName = "SODACommuityDB";
    protected static final int DBVersion = 9;
    /**
     * Static, so every helper instance shares it: the last of onCreate, onUpgrade or setFixDB to
     * run decides which connection all CREATE_ methods and COLUMN_INSERT write to.
     */
    protected static SQLiteDatabase Database;
    protected static boolean DeBug = true;
    protected static final String ID = "_id";
    protected Context context;

    public DataBaseClass(Context Context) {
        super(Context, DBName, null, DBVersion);
        this.context = Context;
    }

    Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Variable.DEBUG_MODE) {
            Log.v("DataBaseClass", "onCreate");
        }
        // Set before buildDB because the CREATE_ methods read this field rather than the db
        // parameter.
        Database = db;
        buildDB();
    }

    /**
     * 倉儲db
     */
    private void buildDB() {
        // CREATE_SYSTEM must come before INIT_SYSTEM, which inserts into SYSTEM; no foreign keys
        // are declared between the other tables, so their order does not matter.
        CREATE_SYSTEM();
        CREATE_BLE();
        CREATE_PRESCRIPTION();
        CREATE_RECORD();
        CREATE_ENHANCE();
        CREATE_USER();
        CREATE_SERIAL_NUMBER();
        CREATE_BILLING();
        CREATE_Offline_Course();
        CREATE_FOURTEEN_DAY_COURSE();
        INIT_SYSTEM();
        CREATE_DetectStatus();
        CREATE_RECORD_DETECT();
        CREATE_RECORD_SimpleInfo();
    }

    /**
     * [前測狀態]
     */
    public void CREATE_DetectStatus() {
        // Type names such as Long are not reserved in SQLite; any name is accepted and only sets
        // the column affinity. sort increments on its own, so nothing stops several rows per
        // member.
        String SQL = "CREATE TABLE IF NOT EXISTS " +
                "DETECT_STATUS( " +
                "sort INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Member_Account TEXT, " +
                "Member_Code TEXT, " +
                "Next_Detect_Date Long, " +
                "Last_Inspection_Date TEXT" +
                ");";
        Database.execSQL(SQL);
    }

    /**
     * [前測紀錄]
     */
    public void CREATE_RECORD_DETECT() {
        // Training_Code is the key, so a second insert with the same training code conflicts.
        String SQL = "CREATE TABLE IF NOT EXISTS " +
                "RECORD_DETECT( " +
                "Training_Code Long PRIMARY KEY, " +
                "Training_Date TEXT, " +
                "Member_Code TEXT, " +
                "Detect_mode INT, " +
                "reaction_timestamp Long, " +
                "attention_timestamp Long, " +
                "coordination_timestamp Long, " +
                "memory_timestamp Long, " +
                "is_finish INT, " +
                "is_enable INT, " +
                "is_upload INT" +
                ");";
        Database.execSQL(SQL);
    }

    public void CREATE_RECORD_SimpleInfo() {
        // The composite key allows at most one row per member and detect mode.
        String SQL = "CREATE TABLE IF NOT EXISTS RECORD_SAMPLE_INFO(" +
                " Training_Code Long," +
                " Member_Code TEXT, " +
                "Detect_mode INT," +
                " reaction_point INT," +
                " attention_point INT," +
                " coordination_point INT," +
                " memory_point INT," +
                " detect_mmse TEXT," +
                " brain_age TEXT," +
                "PRIMARY KEY (Member_Code, Detect_mode));";
        Database.execSQL(SQL);
    }

    /**
     * [user]
     */
    public void CREATE_USER() {
        if (Variable.DEBUG_MODE) Log.d("dbclass", "CREATE_USER()");

        // Already holds HEIGHT, WEIGHT, member_status, Area_Member_Id and Is_Able, the columns
        // that onUpgrade and setFixDB add to older USER tables, so a fresh install needs none of
        // those ALTERs.
        String CREATE_USER = "CREATE TABLE IF NOT EXISTS " +
                "USER( User_ID TEXT PRIMARY KEY, User_Name TEXT, User_Gender TEXT," +
                " User_Community TEXT, User_Barcode TEXT, User_Score INT, User_Birth TEXT," +
                " User_Birth_Month TEXT, User_Birth_Day TEXT, User_Account TEXT," +
                " User_Password TEXT, Ins_Upload TEXT, Upd_Upload TEXT, Del_Upload TEXT," +
                " Average_Score TEXT, Member_Code TEXT, Sync_Date TEXT, member_status TEXT," +
                " HEIGHT TEXT, WEIGHT TEXT, Fraction INT, Area_Member_Id TEXT, Is_Able INT);";
        Database.execSQL(CREATE_USER);
    }

    /**
     * [系統任務]
     */
    private void CREATE_SYSTEM() {
        // VerID is the key, and INIT_SYSTEM fills it with DBVersion, so one row can exist per
        // schema version.
        String SQL = "CREATE TABLE IF NOT EXISTS SYSTEM(" +
                " VerID INT PRIMARY KEY," +
                " lastMAC TEXT," +
                " lastUpdate_Week INT," +
                " account TEXT," +
                " password TEXT," +
                " community_name TEXT," +
                " community_id TEXT," +
                " lastUpdate_Day TEXT," +        // lastUpdate_Day 記錄本月更新日期
                " set_timestamps LONG," +
                " is_buy INT);";
        Database.execSQL(SQL);
    }

    /**
     * [系統任務]
     */
    private void INIT_SYSTEM() {
        /* INIT System DB */
        ContentValues initialValues = new ContentValues();
        initialValues.put("VerID", DBVersion);
        initialValues.put("lastMAC", "");
        initialValues.put("lastUpdate_Week", Variable.GetWeekOfYear());
        initialValues.put("lastUpdate_Day", Variable.GatDate());
        initialValues.put("account", "");
        initialValues.put("password", "");
        initialValues.put("community_name", "");
        initialValues.put("community_id", "");
        initialValues.put("set_timestamps", "");
        initialValues.put("is_buy", "1");

        // insert returns -1 instead of throwing when a SYSTEM row with this VerID already exists,
        // as happens if INIT_SYSTEM runs twice at one version.
        Database.insert("SYSTEM", null, initialValues);
    }

    /**
     * [處方]
     */
    public void CREATE_PRESCRIPTION() {
        // Training_Mode, Training_Sort and Training_Change are part of the table from the start,
        // so after this method the ALTERs that add them would fail.
        String SQL = "CREATE TABLE IF NOT EXISTS "
                + "PRESCRIPTION( Training_Item INT PRIMARY KEY, Training_Frequency INT, "
                + "Training_Time INT, Training_Level INT, Training_State INT, Training_Count INT, "
                + "Training_Mode INT, Training_Sort INT, Training_Change INT);";
        Database.execSQL(SQL);
    }

    /**
     * [紀錄]
     */
    public void CREATE_RECORD() {
        // No key is declared, so the same record can be stored more than once.
        String SQL = "CREATE TABLE IF NOT EXISTS "
                + "RECORD( Training_Date TEXT, Training_Item INT, Training_Level INT, "
                + "Training_Time INT, Training_Number INT, Correct_Number INT, "
                + "Correct_Time TEXT, Score INT, Ask_Level TEXT, Correct_Level TEXT, "
                + "Correct_Rate FLOAT, Integration TEXT, UpLoad TEXT, Training_Code INT, "
                + "Reaction_Time INT, Member_Code TEXT);";
        Database.execSQL(SQL);
    }

    /**
     * [離線訓練]
     */

    public void CREATE_Offline_Course() {
        // One row per training time and member.
        String SQL = "CREATE TABLE IF NOT EXISTS " +
                "OfflineCourse("
                + " Training_Date TEXT,"
                + " Training_Time INT,"
                + " Member_Code TEXT,"
                + " Training_Reaction INT,"
                + " Training_Attention INT,"
                + " Training_Coordination INT,"
                + " Training_Memory INT,"
                + " isUpload INT,"
                + "PRIMARY KEY (Training_Time, Member_Code));";
        Database.execSQL(SQL);
    }

    /**
     * [初次訓練 2週課表]
     */
    public void CREATE_FOURTEEN_DAY_COURSE() {
        // One row per member and Training_Sort position.
        String SQL = "CREATE TABLE IF NOT EXISTS " +
                "FourteenDayCourse("
                + " Training_Date TEXT,"
                + " Training_Sort INT,"
                + " Member_Code TEXT,"
                + " Training_Content TEXT,"
                + "PRIMARY KEY (Training_Sort, Member_Code));";
        Database.execSQL(SQL);
    }

    /**
     * [從伺服器下載csv檔存放地點紀錄表]
     */
    public void CREATE_COURSE_PATH_CSV() {
        // member_id is the key; CoursePathCSVDB checks for an existing member_id before inserting
        // so that a repeat updates the row.
        String SQL = "CREATE TABLE IF NOT EXISTS coursePathCSV(" +
                "member_id TEXT," +
                "member_code TEXT," +
                "course_csv_path TEXT,"+
                "next_update_timestamps LONG, " +
                "PRIMARY KEY ( member_id))";
        Database.execSQL(SQL);
    }

    /**
     * [序號]
     */
    public void CREATE_SERIAL_NUMBER() {
        // If Database has not been set yet, execSQL throws NullPointerException, which this method
        // catches and logs while the other CREATE_ methods let it through.
        try {
            String SQL = "CREATE TABLE IF NOT EXISTS "
                    + "Serial( serialID INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, "
                    + "member_index INT, is_test_website INT)";
            Database.execSQL(SQL);
        } catch (NullPointerException e) {
            Log.e("SODACommuityDB", e.toString());
        }
    }

    /**
     * [訓練教材]
     */
    private void CREATE_ENHANCE() {
        // One row per Training_Item.
        String SQL = "CREATE TABLE IF NOT EXISTS "
                + "ENHANCE( Training_Item INT PRIMARY KEY, Training_Time INT, "
                + "Training_Level INT, Training_Priority INT);";
        Database.execSQL(SQL);
    }

    /**
     * [藍芽]
     */
    private void CREATE_BLE() {
        // MAC is the key, so each device address is stored once.
        String SQL = "CREATE TABLE IF NOT EXISTS BLE( MAC TEXT PRIMARY KEY);";
        Database.execSQL(SQL);
    }

    /**
     * [SODA訂單資料]
     */
    public void CREATE_BILLING() {
        // The key pairs account and orderId, so one order is stored once per account.
        String SQL = "CREATE TABLE IF NOT EXISTS "
                + "SODABilling("
                + " account TEXT,"
                + " productId TEXT,"
                + " purchaseTime TEXT,"
                + " purchaseToken TEXT,"
                + " signature TEXT,"
                + " startTimeMillis LONG,"
                + " expiryTimeMillis LONG,"
                + " orderId TEXT,"
                + " paykind TEXT,"
                + " contract_time TEXT,"
                + " IsUpload INT,"
                + " PRIMARY KEY (account , orderId));";
        Database.execSQL(SQL);
    }

    /**
     * 舊有Table新增欄位!
     *
     * @param COLUMN_ALTER
     * @return
     */
    public boolean COLUMN_INSERT(String COLUMN_ALTER) {
        // Catches every exception, not only a duplicate column, and reports it as false, so
        // callers may run it for columns that might already exist; onUpgrade ignores the result.
        boolean isOK = false;
        try {
            Database.execSQL(COLUMN_ALTER);
            if (Variable.DEBUG_MODE)
                Log.v("SQL", "SQL_OK");
            isOK = true;
        } catch (Exception e) {
            if (Variable.DEBUG_MODE)
                Log.v("SQL", "SQL_Error");
            isOK = false;
        }
        return isOK;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Points the CREATE_ methods and COLUMN_INSERT at the connection being upgraded before any
        // of them runs.
        Database = db;
        String NEW_COLUMN;

        if (Variable.DEBUG_MODE) {
            Log.e("test", "0130 onUpgrade");
        }

        // Example: oldVersion 4 takes both branches, so SYSTEM, PRESCRIPTION, BLE and ENHANCE are
        // dropped and recreated without their old rows before case 4 runs; oldVersion 5 loses only
        // the BLE and ENHANCE rows before case 5.
        if (6 > oldVersion) {
            if (4 >= oldVersion) {
                // SYSTEM is rebuilt, so INIT_SYSTEM inserts its row with VerID set to the current
                // DBVersion.
                db.execSQL("DROP TABLE IF EXISTS SYSTEM");
                CREATE_SYSTEM();
                INIT_SYSTEM();
                db.execSQL("DROP TABLE IF EXISTS PRESCRIPTION");
                CREATE_PRESCRIPTION();
                CREATE_DetectStatus();
                CREATE_RECORD_DETECT();
            }
            db.execSQL("DROP TABLE IF EXISTS BLE");
            db.execSQL("DROP TABLE IF EXISTS ENHANCE");
            CREATE_BLE();
            CREATE_ENHANCE();
            CREATE_Offline_Course();
            CREATE_FOURTEEN_DAY_COURSE();
            // Repeats the two calls made above for version 4 and below; IF NOT EXISTS makes the
            // repeat do nothing.
            CREATE_DetectStatus();
            CREATE_RECORD_DETECT();
        }

        // Cases do not fall through, so each one lists every step from that version up to 9 on its
        // own, and a new version needs its steps added to every case. An oldVersion with no case
        // gets only the block above.
        if (newVersion > oldVersion) {
            // If a step throws, setTransactionSuccessful is skipped, endTransaction rolls the
            // switch's changes back and the exception still leaves onUpgrade.
            db.beginTransaction();
            try {
            switch (oldVersion) {
                case 2:
                    // ALTER TABLE ADD COLUMN throws when the column already exists. Each case must
                    // add exactly the columns that its version lacks. PRESCRIPTION was rebuilt
                    // whole above, so its ALTERs go through COLUMN_INSERT, which skips them.
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN HEIGHT TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN WEIGHT TEXT";
                    db.execSQL(NEW_COLUMN);
                    // member_status is added only for version 2; case 3 has the same steps without
                    // it.
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN member_status TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Is_Able INT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Mode INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Sort INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Change INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    CREATE_DetectStatus();
                    CREATE_RECORD_DETECT();
                    CREATE_RECORD_SimpleInfo();
                    CREATE_COURSE_PATH_CSV();
                    break;
                case 3:
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN HEIGHT TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN WEIGHT TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Is_Able INT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Mode INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Sort INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Change INT";
                    COLUMN_INSERT(NEW_COLUMN);
                    CREATE_DetectStatus();
                    CREATE_RECORD_DETECT();
                    CREATE_RECORD_SimpleInfo();
                    CREATE_COURSE_PATH_CSV();
                    break;
                case 4:
                    // Whether version 4 already had HEIGHT and WEIGHT is not known, so every
                    // column goes through COLUMN_INSERT.
                    COLUMN_INSERT("ALTER TABLE USER ADD COLUMN HEIGHT TEXT");
                    COLUMN_INSERT("ALTER TABLE USER ADD COLUMN WEIGHT TEXT");
                    COLUMN_INSERT("ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT");
                    COLUMN_INSERT("ALTER TABLE USER ADD COLUMN Is_Able INT");
                    // Case 4 leaves out the detect tables because the block above already created
                    // them for version 4 and below, and PRESCRIPTION there was rebuilt with all
                    // its columns.
                    CREATE_COURSE_PATH_CSV();
                    CREATE_RECORD_SimpleInfo();
                    break;
                case 5:
                    // Version 5 kept its PRESCRIPTION table through the block above, so the three
                    // PRESCRIPTION columns go through plain execSQL and must be absent beforehand.
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE USER ADD COLUMN Is_Able INT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Mode INT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Sort INT";
                    db.execSQL(NEW_COLUMN);
                    NEW_COLUMN = "ALTER TABLE PRESCRIPTION ADD COLUMN Training_Change INT";
                    db.execSQL(NEW_COLUMN);
                    CREATE_DetectStatus();
                    CREATE_RECORD_DETECT();
                    CREATE_RECORD_SimpleInfo();
                    CREATE_COURSE_PATH_CSV();
                    break;
                case 6:
                    // Version 6 skipped the block above, so the offline course and fourteen-day
                    // tables are created here.
                    CREATE_Offline_Course();
                    CREATE_FOURTEEN_DAY_COURSE();
                    CREATE_COURSE_PATH_CSV();
                    CREATE_DetectStatus();
                    CREATE_RECORD_DETECT();
                    CREATE_RECORD_SimpleInfo();
                    break;
                case 7:
                    // Each later version needs fewer steps: 7 adds DETECT_STATUS, RECORD_DETECT
                    // and RECORD_SAMPLE_INFO, and 8 only RECORD_SAMPLE_INFO.
                    CREATE_DetectStatus();
                    CREATE_RECORD_DETECT();
                    CREATE_RECORD_SimpleInfo();
                    break;
                case 8:
                    CREATE_RECORD_SimpleInfo();
                    break;
                default:
                    break;

            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            // Reached only when called with newVersion not above oldVersion; onCreate then reruns
            // buildDB, where IF NOT EXISTS keeps existing tables and their rows, and INIT_SYSTEM
            // tries to add another SYSTEM row.
            onCreate(db);
        }
    }

    /**
     * 補上缺漏欄位,重建處方並建立離線課程相關資料表
     *
     * @param db
     */
    public void setFixDB(SQLiteDatabase db) {
        // Takes the connection as a parameter, so it can run outside onCreate and onUpgrade;
        // assigning Database first points every fix and CREATE_ call at it.
        Database = db;

        //漏的欄位補上
        setFixHEIGHT();
        // Like setFixHEIGHT above, each column fix catches SQLiteException, so a column that
        // already exists is logged and the next step still runs.
        setFixWEIGHT();
        setFixArea_Member_Id();
        setFixIs_Able();
        // Drops PRESCRIPTION with all its rows on every call, then recreates it with every current
        // column.
        setFixPrescription();
        //修Bug的新增DB
        CREATE_Offline_Course();
        // These creates use IF NOT EXISTS, so repeated calls to setFixDB keep the rows already in
        // these tables.
        CREATE_FOURTEEN_DAY_COURSE();
        CREATE_COURSE_PATH_CSV();

    }

    /**
     * 刪除離線訓練、2週課表與csv路徑資料表
     *
     * @param db
     */
    private void setDelectDBThanBuild(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS OfflineCourse");
        db.execSQL("DROP TABLE IF EXISTS FourteenDayCourse");
        db.execSQL("DROP TABLE IF EXISTS coursePathCSV");
    }

    /**
     * 刪掉處方後重建
     */
    private void setFixPrescription() {
        Database.execSQL("DROP TABLE IF EXISTS PRESCRIPTION");
        CREATE_PRESCRIPTION();
    }

    /**
     * 修Bug漏的欄位補上
     */
    private void setFixHEIGHT() {
        // ALTER TABLE throws SQLiteException when the column already exists; catching it lets this
        // fix be repeated without stopping setFixDB.
        try {
            String SQL1 = "ALTER TABLE USER ADD COLUMN HEIGHT TEXT";
            Database.execSQL(SQL1);
        } catch (SQLiteException e) {
            Log.e("USER", "HEIGHT is exist, " + e.getMessage());
        }
    }

    /**
     * 修Bug漏的欄位補上
     */
    private void setFixWEIGHT() {
        try {
            String SQL2 = "ALTER TABLE USER ADD COLUMN WEIGHT TEXT";
            Database.execSQL(SQL2);
        } catch (SQLiteException e) {
            Log.e("USER", "WEIGHT is exist, " + e.getMessage());
        }
    }

    /**
     * 修Bug漏的欄位補上
     */
    private void setFixArea_Member_Id() {
        try {
            String SQL3 = "ALTER TABLE USER ADD COLUMN Area_Member_Id TEXT";
            Database.execSQL(SQL3);
        } catch (SQLiteException e) {
            Log.e("USER", "Area_Member_Id is exist, " + e.getMessage());
        }
    }

    /**
     * 修Bug漏的欄位補上
     */
    private void setFixIs_Able() {
        try {
            String SQL3 = "ALTER TABLE USER ADD COLUMN Is_Able INT";
            Database.execSQL(SQL3);
        } catch (SQLiteException e) {
            Log.e("USER", "Is_Able is exist, " + e.getMessage());
        }
    }
}
