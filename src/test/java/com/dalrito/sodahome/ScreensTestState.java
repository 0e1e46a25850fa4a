package com.dalrito.sodahome;

import android.app.Application;

import com.dalrito.api.ApiConstant;
import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.DataBaseClass;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the screen tests: the phone set up (AppHost.allowAll), the server and board
 * stand-ins in their starting state, the app's static state cleared, and on request the community
 * account of the server's data signed in on the phone (SYSTEM, USER and Serial rows as
 * LoginActivity writes them), so that a test starts at the screen where its job starts.
 */
final class ScreensTestState {
    static final String ACCOUNT = "sunny01";
    static final String PASSWORD = "sunny-pass";
    static final String COMMUNITY = "Sunny Care Center";

    private ScreensTestState() {
    }

    static BoardStandIn setUp() {
        AppHost.reset();
        CoreTestState.reset();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // the edition as LogoActivity picks it for com.soda.health (tests that start later than
        // LogoActivity need it; the board advertises under the name that goes with it)
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        Variable.ProtectFlag = true;
        Variable.ProtectMode = 0;
        // the course and detection state a run of the app starts with
        Variable.setDailyTask(Variable.DailyCourse.FirstOpen);
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.nowItem = 0;
        Parameter.clear();
        Parameter.IsDetectionMode = false;
        Parameter.IsNewDetectionMode = false;
        Global.nowDetectPageType = Global.DetectPageType.NotDetect;
        Global.HaveSubject = false;
        Global.IsSodaFinish = false;
        Global.IsSpozFinish = true;
        Global.IsBrainrichFinish = true;
        Global.IsUnbuiltCourses = false;
        Parameter.OpenShortcut = false;
        // the signed-in phone's flags (other tests leave them set)
        Variable.IsNoLogin = false;
        Variable.IsNoUser = false;
        Variable.IsPushError = false;
        Variable.IsAuditMode = false;
        Variable.IS_NEED_NEW_GOOGLE_TOKEN = false;
        Variable.IsTodayFirstOpen = true;
        AppHost.allowAll();
        CompanyServer.start();
        CompanyServer.reset();
        return BoardStandIn.install();
    }

    static void tearDown() {
        if (Variable.protocol_App != null) Variable.protocol_App.setCloseAsyncTask();
        if (Variable.im_Service != null) Variable.im_Service.closeBluetooth();
    }

    /** The server's community account and its members on the phone, as a login leaves them. */
    static void signIn() {
        Application app = AppHost.app();
        ApiConstant.setTestAPI();   // as MRAActivity picks it for R.string.api_url
        // the first start's InitDateBase repair, done
        DataBaseClass base = new DataBaseClass(app);
        base.setFixDB(base.getWritableDatabase());
        Config.getInstance(app).setVersionCheckSystemSQL(3);
        Config.getInstance(app).setSQL_Update_Table_Val(2);   // as LoginActivity leaves it
        SystemDB sys = new SystemDB(app);
        sys.account = CompanyServer.encrypt(ACCOUNT);
        sys.password = PASSWORD;
        sys.community_name = CompanyServer.encrypt(COMMUNITY);
        sys.community_id = "1";
        sys.Save();
        UserDB user = new UserDB(app);
        for (JsonElement e : CompanyServer.members(ACCOUNT)) {
            JsonObject m = e.getAsJsonObject();
            user.User_ID = m.get("member_id").getAsString();
            user.User_Name = m.get("name").getAsString();
            user.User_Gender = m.get("sex").getAsInt() == 1 ? "男" : "女";
            user.setUser_Community(sys.community_name);
            user.User_Barcode = "null";
            user.User_Score = 0;
            String[] birth = m.get("birthday").getAsString().split("-");
            user.User_Birth = birth[0];
            user.User_Birth_Month = birth[1];
            user.User_Birth_Day = birth[2];
            user.User_Account = sys.account;
            user.User_Password = "null";
            user.Ins_Upload = "true";
            user.Upd_Upload = "true";
            user.Del_Upload = "true";
            user.Average_Score = "0-0;0-0;0-0;0-0";
            user.Sync_Date = "2018-01-01 09:00:00";
            user.member_status = "";
            user.Member_Code = m.get("member_code").getAsString();
            user.Area_Member_Id = String.valueOf(m.get("area_member_id").getAsInt());
            user.HEIGHT = m.get("height").getAsString();
            user.WEIGHT = m.get("weight").getAsString();
            user.InsertData();
        }
        SerialDB serial = new SerialDB(app);
        serial.account = sys.account;
        serial.is_test_website = ApiConstant.getNowAPIType();
        serial.member_index = CompanyServer.members(ACCOUNT).size();
        serial.InsertData();
        // the app opens its own handles
        CoreTestState.reset();
    }

    /** The board as the phone linked it last (BluetoothActivity links it again by itself). */
    static void rememberBoard() {
        SystemDB sys = new SystemDB(AppHost.app());
        sys.lastMAC = BoardStandIn.MAC;
        sys.Save();
        CoreTestState.reset();
    }

    /** From BluetoothActivity with the board the phone linked last: the board links and MainActivity opens. */
    static MainActivity openMain() {
        AppHost.launch(BluetoothActivity.class, null);
        Variable.NowSystem.lastMAC = BoardStandIn.MAC;
        Variable.NowSystem.Save();
        if (!AppHost.runUntil(30000, () -> AppHost.current() instanceof MainActivity)) {
            throw new AssertionError("MainActivity did not open: " + AppHost.current());
        }
        return (MainActivity) AppHost.current();
    }

    /** The latest AlertDialog, if it is showing. */
    static android.app.AlertDialog alert() {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks a view and lets the app run the posted action. */
    static void tap(android.view.View v) {
        v.performClick();
        AppHost.run(200);
    }

    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    /** A call to the server's API as another device of the account makes it. */
    static void post(String api, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(java.net.URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(CompanyServer.BASE + "/spoz/api/" + api).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) throw new AssertionError(api + ": " + c.getResponseCode());
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The page a web view of the app shows at this address, as the server sends it. */
    static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The address of the link with this id on the page, as the web view hands it to the app when tapped. */
    static String link(String page, String id) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(page);
        if (!m.find()) throw new AssertionError("no link " + id + " in " + page);
        return m.group(1);
    }

    /** The web view of a screen: the page it loaded last, and a tap on a link of that page. */
    static String loadedUrl(android.app.Activity a) {
        android.webkit.WebView web = a.findViewById(R.id.web);
        return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
    }

    static void followLink(android.app.Activity a, String url) {
        android.webkit.WebView web = a.findViewById(R.id.web);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppHost.run(200);
    }
}
