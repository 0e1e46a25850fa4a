package com.dalrito.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.host.CompanyServer;
import com.dalrito.im.IM_Service;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sodahome.GameActivity;
import com.dalrito.sodahome.MainActivity;
import com.dalrito.sodahome.MenuActivity;
import com.soda.health.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import static org.junit.Assert.assertTrue;

/**
 * Test support for the games: the board stand-in linked and Main open (as BluetoothActivity leaves
 * the app), the server stand-in up, a game started from Menu's gallery, and the game clock shortened.
 */
final class GameTestState {
    private GameTestState() {
    }

    static BoardStandIn setUp() {
        AppHost.reset();
        CoreTestState.reset();
        CompanyServer.start();
        CompanyServer.reset();
        Variable.nowItem = 0;
        Parameter.IsDetectionMode = false;
        Parameter.IsNewDetectionMode = false;
        Global.nowDetectPageType = Global.DetectPageType.NotDetect;
        // as LogoActivity sets them for this edition
        Global.MachineType = Global.MachineSODA;
        Variable.ProtectMode = 0;
        return BoardStandIn.install();
    }

    /**
     * A game still running keeps its clock threads, which would end it later on the next test's
     * database handles, so each open GameActivity is stopped as its pause does.
     */
    static void tearDown() {
        for (ActivityController<? extends Activity> c : AppHost.stack) {
            if (c.get() instanceof GameActivity) ((GameActivity) c.get()).TimeOut();
        }
        if (Variable.protocol_App != null) Variable.protocol_App.setCloseAsyncTask();
        if (Variable.im_Service != null) Variable.im_Service.closeBluetooth();
    }

    /** Scan, tap the board, and wait for Main. */
    static MainActivity linkAndOpenMain() {
        BluetoothActivity page = AppHost.launch(BluetoothActivity.class, null);
        FancyCoverFlow boards = page.findViewById(R.id.BlueGallery);
        // listed, and centred in the gallery (its selection sets deviceNum)
        assertTrue(BoardStandIn.runUntil(10000, () -> IM_Service.deviceNum == 0));
        boards.performItemClick(null, 0, 0);
        assertTrue(BoardStandIn.runUntil(10000, () -> AppHost.current() instanceof MainActivity));
        return (MainActivity) AppHost.current();
    }

    static MenuActivity openMenu() {
        linkAndOpenMain().findViewById(R.id.startText).performClick();
        assertTrue(BoardStandIn.runUntil(10000, () -> AppHost.current() instanceof MenuActivity));
        return (MenuActivity) AppHost.current();
    }

    /** Row of the prescription table that holds the item (the gallery position). */
    static int galleryPosition(int item) {
        List<HashMap<String, Object>> rows = Variable.PrescriptionDB.SelectAll();
        for (int i = 0; i < rows.size(); i++) {
            if (Integer.parseInt(rows.get(i).get("Training_Item").toString()) == item) return i;
        }
        throw new AssertionError("item " + item + " is not in the gallery");
    }

    /** Menu: centre the item in the gallery and tap it. */
    static GameActivity startFromMenu(MenuActivity menu, int item) {
        FancyCoverFlow gallery = menu.findViewById(R.id.itemGallery);
        int position = galleryPosition(item);
        gallery.setSelection(position);
        BoardStandIn.run(300);
        gallery.performItemClick(null, position, 0);
        assertTrue(BoardStandIn.runUntil(10000, () -> AppHost.current() instanceof GameActivity));
        return (GameActivity) AppHost.current();
    }

    /** GameActivity for an item that the gallery does not hold, with the bundle MenuActivity.GoGame writes. */
    static GameActivity startAsMenuDoes(Activity from, int item, int type, int minutes, int level) {
        Variable.nowItem = item;
        Intent intent = new Intent(from, GameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        bundle.putInt("Time", minutes);
        bundle.putInt("Level", level);
        intent.putExtra("Bundle", bundle);
        from.startActivity(intent);
        from.finish();
        assertTrue(BoardStandIn.runUntil(10000, () -> AppHost.current() instanceof GameActivity));
        return (GameActivity) AppHost.current();
    }

    /** Seconds left on the game clock (the test does not wait out whole minutes). */
    static void setSecondsLeft(GameActivity game, int seconds) {
        ReflectionHelpers.setField(game, "time", seconds);
    }

    static Game game(GameActivity activity) {
        return ReflectionHelpers.getField(activity, "game");
    }

    /** Runs until an activity of the class is on screen. */
    static <T extends Activity> T runUntilOnScreen(Class<T> cls, long ms, Runnable eachStep) {
        BooleanSupplier done = () -> {
            if (eachStep != null) eachStep.run();
            return cls.isInstance(AppHost.current());
        };
        assertTrue(cls.getSimpleName() + " did not open", BoardStandIn.runUntil(ms, done));
        return cls.cast(AppHost.current());
    }

    /** The newest saved training record. */
    static HashMap<String, Object> lastRecord() {
        List<HashMap<String, Object>> rows = Variable.RecordDB.SelectAllRecord();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Whether the server stand-in received the record (matched by its training date). */
    static boolean sentToServer(HashMap<String, Object> record) {
        return BoardStandIn.runUntil(5000, () -> {
            synchronized (CompanyServer.class) {
                for (String r : CompanyServer.requests) {
                    if (r.startsWith("/spoz/api/set_training_records?")
                            && r.contains("training_date=" + record.get("Training_Date"))) return true;
                }
            }
            return false;
        });
    }

    /** A 2D report text for GameActivity.UpdatedInterface: "Pat-" and eight pairs, even pad first. */
    static String pat(int... pads) {
        char[][] pairs = new char[8][];
        for (int i = 0; i < 8; i++) pairs[i] = new char[]{'0', '0'};
        for (int pad : pads) pairs[(pad - 1) / 2][pad % 2] = '1';
        StringBuilder sb = new StringBuilder("Pat-");
        for (int i = 0; i < 8; i++) {
            if (i > 0) sb.append(',');
            sb.append(pairs[i]);
        }
        return sb.toString();
    }
}
