package com.dalrito.sodahome;

import android.app.Activity;

import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {
    private BoardStandIn board;

    @Before
    public void setUp() {
        AppHost.reset();
        Variable.FirstOpenApp = 0;
        Variable.protocol_App = null;
        Variable.im_Service = null;
        Variable.im_ServiceIntent = null;
        IM_Service.connectStatus = 0;
        IM_Service.deviceNum = -1;
        IM_Service.dictionary = null;
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        Variable.ProtectMode = 0;
        board = BoardStandIn.install();
    }

    @After
    public void tearDown() {
        if (Variable.protocol_App != null) Variable.protocol_App.setCloseAsyncTask();
    }

    /** Jobs 1 and 2: the scan lists the board, a tap links it, the handshake runs, Main opens. */
    @Test
    public void findAndConnect() {
        BluetoothActivity page = AppHost.launch(BluetoothActivity.class, null);
        AppHost.run(200);
        assertEquals(1, IM_Service.dictionary.size());
        at.technikum.mti.fancycoverflow.FancyCoverFlow gallery = page.findViewById(R.id.BlueGallery);
        assertEquals(1, gallery.getAdapter().getCount());

        IM_Service.deviceNum = 0;
        gallery.performItemClick(null, 0, 0);
        assertTrue(AppHost.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
        assertEquals(1, IM_Service.connectStatus);
        assertTrue(board.count("0A") >= 1);
        assertEquals(BoardStandIn.MAC, Variable.NowSystem.lastMAC);
    }
}
