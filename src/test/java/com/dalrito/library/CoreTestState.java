package com.dalrito.library;

import com.dalrito.base.DetectionDialog;
import com.dalrito.base.DialogDetectionNote;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.base.NewUserDialog;
import com.dalrito.im.IM_Service;
import com.dalrito.protocol.Global;
import com.dalrito.sodahome.DailyTaskActivity;
import com.dalrito.sodahome.HealthActivity;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: Robolectric keeps static fields between tests while it gives every test a fresh
 * application, so the database handles, the Config singleton and the "opened once" flags that the
 * app keeps in statics are cleared before each test.
 */
public final class CoreTestState {
    private CoreTestState() {
    }

    public static void reset() {
        Variable.NowSystem = null;
        Variable.PrescriptionDB = null;
        Variable.RecordDB = null;
        Variable.enhanceDB = null;
        Variable.UserDB = null;
        Variable.UserSynchronizeDB = null;
        Variable.offlineCourseDB = null;
        Variable.fourteenDayCourseDB = null;
        Variable.CoursePathCSVDB = null;
        Variable.DetectStatusDB = null;
        Variable.RecordDetectDB = null;
        Variable.recordSampleInfoDB = null;
        Variable.UserDBAPI = null;
        Variable.RecordDBAPI = null;
        Variable.FirstOpenApp = 0;
        Variable.NowActivity = null;
        // the board link, as a fresh start has it
        Variable.protocol_App = null;
        Variable.im_Service = null;
        Variable.im_ServiceIntent = null;
        IM_Service.connectStatus = 0;
        IM_Service.deviceNum = -1;
        IM_Service.dictionary = null;
        Variable.setDailyTask(Variable.DailyCourse.FirstOpen);
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Parameter.IsDetectionMode = false;
        Global.IsCommunity = true;
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        // A dialog an earlier test left open belongs to a screen that is gone. Dismissed in a later
        // test it would remove a message queue barrier by a token that Robolectric has reissued.
        Object[][] dialogs = {{Variable.class, "pDialog"}, {MRAActivity.class, "pDialog"},
                {HealthActivity.class, "dialog"}, {DailyTaskActivity.class, "dialog"},
                {GameNextDialog.class, "myDialog"}, {DetectionDialog.class, "myDialog"},
                {DialogDetectionNote.class, "myDialog"}, {GameFinishDialog.class, "myDialog"},
                {NewUserDialog.class, "myDialog"}};
        for (Object[] d : dialogs) ReflectionHelpers.setStaticField((Class<?>) d[0], (String) d[1], null);
    }
}
