/*
 * Shared setup for the api tests: setUp resets CoreTestState and CompanyServer, clears the Global
 * flags, builds fresh database handles on Variable and signs in the community account; await polls
 * for results that arrive asynchronously. Every handle and flag it sets is static, so each test
 * must call setUp first or inherit the previous test's state. ACCOUNT is kept plain here and
 * stored encrypted in NowSystem, while CompanyServer.addService takes it plain.
 */
package com.dalrito.api;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dalrito.host.CompanyServer;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.CoursePathCSVDB;
import com.dalrito.sql.DataBaseClass;
import com.dalrito.sql.DetectStatusDB;
import com.dalrito.sql.FourteenDayCourseDB;
import com.dalrito.sql.OfflineCourseDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.RecordDetectDB;
import com.dalrito.sql.RecordSampleInfoDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the server stand-in in its starting state, the app's database handles as
 * MRAActivity.InitDateBase makes them, and the community account of the stand-in's data signed in
 * (as LoginActivity leaves it).
 */
final class ServerTestState {
    static final String ACCOUNT = "sunny01";
    static final String PASSWORD = "sunny-pass";

    private ServerTestState() {
    }

    static Application setUp() {
        CoreTestState.reset();
        // reset follows start so each test sees the server's starting data even after an earlier
        // test changed it.
        CompanyServer.start();
        CompanyServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);
        // Flags that tests assert on are reset so only the current test can have set them.
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        Global.HaveSubject = false;
        Global.IsSodaFinish = false;
        Variable.ProtectMode = 0;
        // As InitDateBase on a first start: the repair that adds the offline course tables.
        DataBaseClass base = new DataBaseClass(app);
        SQLiteDatabase db = base.getReadableDatabase();
        // The database is opened and closed around setFixDB, so the handles created below open it
        // themselves.
        base.setFixDB(db);
        base.close();
        db.close();
        Variable.NowSystem = new SystemDB(app);
        Variable.UserDB = new UserDB(app);
        // UserDB and UserDBAPI are separate instances, so filling one's fields for an insert does
        // not disturb queries through the other; the same holds for the two RecordDB handles.
        Variable.UserDBAPI = new UserDB(app);
        Variable.RecordDB = new RecordDB(app);
        Variable.RecordDBAPI = new RecordDB(app);
        Variable.offlineCourseDB = new OfflineCourseDB(app);
        Variable.fourteenDayCourseDB = new FourteenDayCourseDB(app);
        Variable.CoursePathCSVDB = new CoursePathCSVDB(app);
        Variable.DetectStatusDB = new DetectStatusDB(app);
        Variable.RecordDetectDB = new RecordDetectDB(app);
        Variable.recordSampleInfoDB = new RecordSampleInfoDB(app);
        Variable.NowSystem.account = CompanyServer.encrypt(ACCOUNT);
        Variable.NowSystem.password = PASSWORD;
        // The community name is stored encrypted; addPendingMember copies it onto new members.
        Variable.NowSystem.community_name = CompanyServer.encrypt("Sunny Care Center");
        Variable.NowSystem.community_id = "1";
        // Save persists the account so code reading the system table sees it signed in.
        Variable.NowSystem.Save();
        return app;
    }

    /** Runs the main looper (where replies land) until the condition holds, for up to 10 s. */
    static boolean await(BooleanSupplier condition) {
        // 400 passes with 25 ms sleeps make the 10 s, not counting time spent idling and checking,
        // so a wait can run somewhat longer.
        for (int i = 0; i < 400; i++) {
            // idle runs every task queued on the main looper, which is where callbacks fire, so
            // they run on this thread between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the final sleep.
        return condition.getAsBoolean();
    }
}
