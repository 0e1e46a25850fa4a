package com.dalrito.host;

// Stand-in for the SODA light-pad board (16 pads, 4x4, numbered 1..16 row by row) that the app
// reaches over Bluetooth LE. It is a simulated board behind Robolectric's Bluetooth shadows:
// it advertises under the board's name (ShadowBluetoothLeScanner.addScanResult), offers the GATT
// service IM_Bluetooth looks for (ShadowBluetoothGatt.addDiscoverableService), reads each frame
// the app writes (the write reaches the gatt callback's onCharacteristicWrite, the bytes come from
// getLatestWrittenBytes) and answers through the app's gatt callback (onCharacteristicChanged), as
// a board sends notifications. Frames: "B3,CC,8 data bytes,SS" as bytes, SS = sum & 0xFF.
//   0A -> 0D with the pads present      3A -> 3D echo, and the pads take the colours
//   4A -> 4D echo    5A -> 5D echo      1A -> 1D, then the board drops the link
// A pad press is an unsolicited 2D. Pads can be left out of the 0D, the board can stop answering,
// the board can refuse links, and a Player can press the lit pads so that a game runs to its end.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalrito.im.IM_Bluetooth;
import com.dalrito.library.Variable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class BoardStandIn {

    public static final String MAC = "C0:FF:EE:00:50:DA";
    public static final int OFF = 0, RED = 1, BLUE = 2, GREEN = 3;

    private static BoardStandIn board;

    private final Object sandbox;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final int[] colours = new int[17];
    private final boolean[] present = new boolean[17];
    private final List<String> frames = new ArrayList<>();
    private boolean answering = true;
    private boolean refusing = false;
    private long lastChange;
    private Link link;
    private final Player player = new Player();

    /**
     * Puts the board in reach: Bluetooth on, the board advertising under "SODA" (Variable.ProtectMode 0)
     * or "Me-SODA", so that the app's scan finds it. Once per test (a new test gets a new board).
     * Robolectric keeps static fields between tests, so the app's link from an earlier test (scan,
     * GATT, kept in IM_Bluetooth's statics) is closed first; IM_Service.connectStatus, deviceNum and
     * dictionary are the test's to reset.
     */
    public static synchronized BoardStandIn install() {
        if (board != null && board.sandbox == RuntimeEnvironment.getApplication()) {
            return board;
        }
        new IM_Bluetooth().closeBluetooth();
        board = new BoardStandIn();
        return board;
    }

    /** The board of this test, or null. */
    public static synchronized BoardStandIn get() {
        return board != null && board.sandbox == RuntimeEnvironment.getApplication() ? board : null;
    }

    private BoardStandIn() {
        sandbox = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 16; i++) present[i] = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(Variable.ProtectMode == 0 ? "SODA" : "Me-SODA");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
    }

    public BluetoothDevice device() {
        return device;
    }

    /** True while the app holds a link to the board. */
    public synchronized boolean isLinked() {
        return link != null;
    }

    /** Presses pad 1..16 (a 2D report). Returns false when there is no link or the board is mute. */
    public boolean press(int... pads) {
        byte[] data = new byte[8];
        for (int pad : pads) {
            data[(pad - 1) / 2] |= (byte) (pad % 2 == 0 ? 0x10 : 0x01);
        }
        Link l;
        synchronized (this) {
            l = link;
            if (l == null || !answering) return false;
        }
        l.notifyApp(frame(0x2D, data));
        return true;
    }

    /** Colour of pad 1..16: OFF, RED, BLUE or GREEN. */
    public synchronized int colour(int pad) {
        return colours[pad];
    }

    /** Pads that are not off, in pad order. */
    public synchronized List<Integer> litPads() {
        List<Integer> pads = new ArrayList<>();
        for (int i = 1; i <= 16; i++) if (colours[i] != OFF) pads.add(i);
        return pads;
    }

    /** Pads of one colour, in pad order. */
    public synchronized List<Integer> litPads(int colour) {
        List<Integer> pads = new ArrayList<>();
        for (int i = 1; i <= 16; i++) if (colours[i] == colour) pads.add(i);
        return pads;
    }

    /** The pad is missing: the next 0D reports it absent. */
    public synchronized void leaveOut(int pad) {
        present[pad] = false;
    }

    /** The pad is back in place. */
    public synchronized void putBack(int pad) {
        present[pad] = true;
    }

    /** false: the board reads frames but sends nothing (no replies, no presses). */
    public synchronized void setAnswering(boolean on) {
        answering = on;
    }

    /** true: connection attempts fail with GATT error 133, as with a board that is busy or out of reach. */
    public synchronized void setRefusing(boolean refuse) {
        refusing = refuse;
    }

    /** The link breaks from the board's side (power off, out of range). */
    public void dropLink() {
        Link l;
        synchronized (this) {
            l = link;
            link = null;
        }
        if (l != null) l.shadow.notifyDisconnection(MAC);
    }

    /** Every frame the app wrote, as text ("B3,0A,00,...,BD"), oldest first. */
    public synchronized List<String> frames() {
        return new ArrayList<>(frames);
    }

    /** How many frames with this command ("0A", "1A", "3A", ...) the app wrote. */
    public synchronized int count(String command) {
        int n = 0;
        for (String f : frames) if (f.startsWith("B3," + command + ",")) n++;
        return n;
    }

    public Player player() {
        return player;
    }

    /** AppHost.runUntil: the app's clock in step with real time. */
    public static boolean runUntil(long ms, BooleanSupplier done) {
        return AppHost.runUntil(ms, done);
    }

    /** runUntil for a fixed time. */
    public static void run(long ms) {
        AppHost.run(ms);
    }

    /* ---------------- link ---------------- */

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        synchronized (this) {
            if (refusing) {
                BluetoothGattCallback app = shadow.getGattCallback();
                main.post(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
                return;
            }
        }
        BluetoothGattService service = new BluetoothGattService(IM_Bluetooth.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(IM_Bluetooth.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(IM_Bluetooth.CCC_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ch);
        Link l = new Link(gatt, shadow, shadow.getGattCallback(), ch);
        shadow.setGattCallback(l);
        synchronized (this) {
            link = l;
            for (int i = 1; i <= 16; i++) colours[i] = OFF;
        }
        // The connection comes up a moment later, as over the air.
        main.post(() -> shadow.notifyConnection(MAC));
    }

    /** The app's side of the link, seen from the board: frames come in through onCharacteristicWrite. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic ch;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app, BluetoothGattCharacteristic ch) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            this.ch = ch;
        }

        void notifyApp(byte[] value) {
            app.onCharacteristicChanged(gatt, ch, value);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BoardStandIn.this) {
                    if (link == this) link = null;
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = shadow.getLatestWrittenBytes();
            app.onCharacteristicWrite(g, c, status);
            if (written != null) onFrame(this, written.clone());
        }
    }

    /* ---------------- frames ---------------- */

    private void onFrame(Link from, byte[] b) {
        byte[] reply = null;
        boolean drop = false;
        synchronized (this) {
            frames.add(text(b));
            if (from != link || b.length < 11 || (b[0] & 0xFF) != 0xB3) return;
            int sum = 0;
            for (int i = 0; i < 10; i++) sum += b[i] & 0xFF;
            if ((sum & 0xFF) != (b[10] & 0xFF)) return; // a 12th byte is ignored
            if (!answering) return;
            byte[] data = new byte[8];
            System.arraycopy(b, 2, data, 0, 8);
            switch (b[1] & 0xFF) {
                case 0x0A:
                    byte[] pads = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        pads[i] = (byte) ((present[2 * i + 2] ? 0x10 : 0) | (present[2 * i + 1] ? 0x01 : 0));
                    }
                    reply = frame(0x0D, pads);
                    break;
                case 0x3A:
                    for (int i = 0; i < 8; i++) {
                        int hi = (data[i] >> 4) & 0xF, lo = data[i] & 0xF;
                        if (hi != 0xF && colours[2 * i + 2] != hi) { colours[2 * i + 2] = hi; lastChange = SystemClock.uptimeMillis(); }
                        if (lo != 0xF && colours[2 * i + 1] != lo) { colours[2 * i + 1] = lo; lastChange = SystemClock.uptimeMillis(); }
                    }
                    reply = frame(0x3D, data);
                    break;
                case 0x4A:
                    reply = frame(0x4D, data);
                    break;
                case 0x5A:
                    reply = frame(0x5D, data);
                    break;
                case 0x1A:
                    reply = frame(0x1D, new byte[8]);
                    drop = true;
                    break;
                default:
                    break;
            }
        }
        if (reply != null) from.notifyApp(reply);
        if (drop) main.post(this::dropLink);
    }

    private static byte[] frame(int command, byte[] data) {
        byte[] f = new byte[11];
        f[0] = (byte) 0xB3;
        f[1] = (byte) command;
        System.arraycopy(data, 0, f, 2, 8);
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += f[i] & 0xFF;
        f[10] = (byte) sum;
        return f;
    }

    private static String text(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /* ---------------- player ---------------- */

    /**
     * Presses lit pads of the chosen colours (RED unless set), one at a time, a while after the
     * pads changed, so that the game has taken the board's 3D and waits for a hit.
     */
    public final class Player implements Runnable {
        private static final long PERIOD = 300;
        private static final long SETTLE = 200;
        private boolean on;
        private int[] wanted = {RED};
        private int presses;

        public void setAutoPlay(boolean autoPlay) {
            main.removeCallbacks(this);
            on = autoPlay;
            if (on) main.postDelayed(this, PERIOD);
        }

        public boolean isAutoPlay() {
            return on;
        }

        /** Colours to press, in order of preference (e.g. RED, BLUE for the two-player games). */
        public void setColours(int... colours) {
            wanted = colours.clone();
        }

        public int presses() {
            return presses;
        }

        @Override
        public void run() {
            if (!on) return;
            int pad = 0;
            synchronized (BoardStandIn.this) {
                if (link != null && SystemClock.uptimeMillis() - lastChange >= SETTLE) {
                    for (int c : wanted) {
                        for (int i = 1; i <= 16 && pad == 0; i++) if (colours[i] == c) pad = i;
                        if (pad != 0) break;
                    }
                }
            }
            if (pad != 0 && press(pad)) presses++;
            main.postDelayed(this, PERIOD);
        }
    }
}
