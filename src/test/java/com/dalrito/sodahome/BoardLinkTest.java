package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.im.IM_Service;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The board link's jobs, from BluetoothActivity on, against the board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {
    private BoardStandIn board;

    @Before
    public void setUp() {
        AppHost.reset();
        CoreTestState.reset();
        // as LogoActivity sets them for this edition
        Global.MachineType = Global.MachineSODA;
        Variable.ProtectMode = 0;
        board = BoardStandIn.install();
    }

    @After
    public void tearDown() {
        if (Variable.protocol_App != null) Variable.protocol_App.setCloseAsyncTask();
        if (Variable.im_Service != null) Variable.im_Service.closeBluetooth();
    }

    private BluetoothActivity openBluetooth() {
        BluetoothActivity page = AppHost.launch(BluetoothActivity.class, null);
        // listed, and centred in the gallery (its selection sets deviceNum)
        assertTrue(BoardStandIn.runUntil(2000, () -> IM_Service.deviceNum == 0));
        return page;
    }

    private void tapBoard(BluetoothActivity page) {
        FancyCoverFlow gallery = page.findViewById(R.id.BlueGallery);
        gallery.performItemClick(null, 0, 0);
    }

    private void connect() {
        tapBoard(openBluetooth());
        assertTrue(BoardStandIn.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The scan lists the board, a tap links it, the handshake runs, Main opens. */
    @Test
    public void findAndConnect() {
        BluetoothActivity page = openBluetooth();
        assertEquals(1, ((FancyCoverFlow) page.findViewById(R.id.BlueGallery)).getAdapter().getCount());

        tapBoard(page);
        assertTrue(BoardStandIn.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
        assertEquals(1, IM_Service.connectStatus);
        assertTrue(board.count("0A") >= 1);
        assertEquals(BoardStandIn.MAC, Variable.NowSystem.lastMAC);
        // the protocol loop does not hold up the app's other AsyncTasks
        AtomicBoolean ran = new AtomicBoolean();
        AsyncTask.execute(() -> ran.set(true));
        assertTrue(BoardStandIn.runUntil(2000, ran::get));
    }

    /**
     * With a saved lastMAC the board is linked again without a tap; a second start while
     * linked (LogoActivity again) lists the linked board and reaches Main over the same link.
     */
    @Test
    public void reconnectsToLastBoard() {
        AppHost.launch(BluetoothActivity.class, null);
        Variable.NowSystem.lastMAC = BoardStandIn.MAC;
        Variable.NowSystem.Save();
        assertTrue(BoardStandIn.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
        assertEquals(1, IM_Service.connectStatus);

        int handshakes = board.count("0A");
        AppHost.launch(BluetoothActivity.class, null);
        assertTrue(BoardStandIn.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
        assertTrue(board.count("0A") > handshakes);
        assertTrue(board.isLinked());
    }

    /** Linked again during a personal member's daily course: the member in the course stays chosen. */
    @Test
    public void relinkDuringCourseKeepsTheMember() {
        Global.IsCommunity = false;
        BluetoothActivity page = openBluetooth();
        Variable.NowSystem.account = "lee@example.com";
        for (String id : new String[]{"1", "2"}) {
            Variable.UserDB.setClear();
            Variable.UserDB.User_ID = id;
            Variable.UserDB.User_Name = "member" + id;
            Variable.UserDB.User_Account = Variable.NowSystem.account;
            Variable.UserDB.Member_Code = "code" + id;
            Variable.UserDB.InsertData();
        }
        Variable.UserDB.SelectFromData("User_ID", "1");
        Variable.setDailyTask(Variable.DailyCourse.Course);

        tapBoard(page);
        assertTrue(BoardStandIn.runUntil(5000, () -> !(AppHost.current() instanceof BluetoothActivity)));
        BoardStandIn.run(2000);
        assertEquals("code1", Variable.UserDB.Member_Code);
    }

    /** A link the board refuses brings the connection-error dialog. */
    @Test
    public void refusedLinkShowsError() {
        board.setRefusing(true);
        BluetoothActivity page = openBluetooth();
        tapBoard(page);
        String title = page.getString(R.string.ble_connecterror);
        assertTrue(BoardStandIn.runUntil(2000, () -> dialog().isShowing()
                && title.equals(String.valueOf(shadowOf(dialog()).getTitle()))));
        assertTrue(AppHost.current() instanceof BluetoothActivity);
        assertFalse(board.isLinked());
    }

    /** A missing pad brings the CheckDevice dialog on Menu; its retry reads the pads again. */
    @Test
    public void padCheckOnMenu() {
        connect();
        board.leaveOut(5);
        AppHost.current().findViewById(R.id.startText).performClick();
        assertTrue(BoardStandIn.runUntil(3000, () -> dialog() != null && dialog().isShowing()));
        assertTrue(AppHost.current() instanceof MenuActivity);
        assertFalse(ModuleClass.isAllExist);
        assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains("5"));   // names the missing pad

        board.putBack(5);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BoardStandIn.runUntil(3000, () -> ModuleClass.isAllExist));
    }

    /** While Menu is open the board gets the all-off keep-alive again and again. */
    @Test
    public void keepAliveOnMenu() throws Exception {
        connect();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);
        // the 2-minute period shortened to 2 x 100 ms
        Field thread = com.dalrito.library.MRAActivity.class.getDeclaredField("myThread");
        thread.setAccessible(true);
        Object loop = thread.get(menu.get());
        Field minSec = loop.getClass().getDeclaredField("minSec");
        minSec.setAccessible(true);
        minSec.setInt(loop, 100);
        AppHost.stack.add(menu);
        menu.setup();
        int before = board.count("3A");
        assertTrue(BoardStandIn.runUntil(5000, () -> board.count("3A") >= before + 3));
        assertEquals(1, IM_Service.connectStatus);
    }

    /** When the board stops answering, the time-out dialog leads back to BluetoothActivity. */
    @Test
    public void noReplyLeadsBackToBluetooth() {
        connect();
        board.setAnswering(false);
        AppHost.current().findViewById(R.id.startText).performClick();
        assertTrue(BoardStandIn.runUntil(15000, () -> dialog() != null && dialog().isShowing()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BoardStandIn.runUntil(2000, () -> AppHost.current() instanceof BluetoothActivity));
        assertFalse(board.isLinked());
    }

    /** Closing the app from Main sends 1A to the board before the link closes. */
    @Test
    public void orderlyExitSends1A() {
        connect();
        AppHost.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(BoardStandIn.runUntil(2000, () -> !board.isLinked()));
        assertTrue(board.count("1A") >= 1);
        assertFalse(IM_Service.connectStatus == 1);
    }
}
