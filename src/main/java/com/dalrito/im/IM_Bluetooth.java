package com.dalrito.im;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth LE link to the 16-pad board.
 *
 * The class is used twice: Variable.im_Service is a plain "new IM_Bluetooth()" (never attached by
 * Android), and MRAActivity.startService() makes Android create a second instance as a Service.
 * The scanner, the GATT link and the device list are therefore static, shared by both.
 *
 * Frames are the protocol text "B3,CC,D0..D7,SS". With encodingMode 1 each hex token travels as
 * one byte; every notification comes back as comma-separated hex tokens to Protocol_App.Receive.
 * Everything is reported to Variable.NowActivity.UpdatedInterface on the main thread.
 */
public class IM_Bluetooth extends IM_Service {
	public static final String TAG = "IM_Bluetooth";

	// GATT service of the board, and its one characteristic: frames are written to it and the
	// board's replies come back as notifications on it.
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	// Client Characteristic Configuration descriptor (switches notifications on).
	public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// 掃描時間窗 / 連線逾時 (ms)
	public static final long SCAN_PERIOD = 10000;
	public static final long CONNECT_TIMEOUT = 10000;

	// BluetoothActivity.onActivityResult handles this request code (REQUEST_CODE_BLUETOOTH_ON).
	private static final int REQUEST_CODE_BLUETOOTH_ON = 1;

	private static Context appContext;
	private static boolean serviceRunning = false;
	private static boolean scanning = false;
	private static boolean connecting = false;
	private static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic characteristic;
	// Addresses seen during the current scan window.
	private static final ArrayList<String> seenInWindow = new ArrayList<String>();
	private static final Object writeLock = new Object();

	public IM_Bluetooth() {
		super();
		if (dictionary == null) {
			dictionary = new ArrayList<Object>();
		}
	}

	/*---------------- Service ----------------*/

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super calls onStart, which sets RepeatScan.
		super.onStartCommand(intent, flags, startId);
		appContext = getApplicationContext();
		serviceRunning = true;
		// A start while linked (BluetoothActivity.onResume) must not drop the link.
		if (connectStatus != 1 && !connecting) {
			startScanWindow();
		} else if (connectStatus == 1 && Variable.protocol_App != null
				&& Variable.protocol_App.ProtocolMode == Protocol_App.PTC.PROTOCOL_OPEN) {
			// A new BluetoothActivity put the protocol back to its start: list the linked board
			// and run the handshake again, as a new link does.
			report("ReSet");
			linked();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Scanning stops; the link (or an attempt, which times out) is left to DisConnect.
		serviceRunning = false;
		stopScanWindow();
		super.onDestroy();
	}

	/*---------------- Scan ----------------*/

	/**
	 * Starts one scan window of SCAN_PERIOD ms. Boards named "SODA" (ProtectMode 0) or "Me-SODA"
	 * are kept in dictionary.
	 */
	@Override
	public void DoScan() {
		startScanWindow();
	}

	private static void startScanWindow() {
		if (DEBUG_MODE) Log.d(TAG, "DoScan");
		if (dictionary == null) {
			dictionary = new ArrayList<Object>();
		}
		if (scanning) {
			return;
		}
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			report("BluetoothError-Bluetooth is not supported");
			return;
		}
		if (!adapter.isEnabled()) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (Variable.NowActivity != null) {
						Variable.NowActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ON);
					}
				}
			});
			return;
		}
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner == null) {
			report("BluetoothError-Scanner not available");
			return;
		}
		scanning = true;
		seenInWindow.clear();
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		try {
			scanner.startScan(null, settings, scanCallback);
		} catch (SecurityException e) {
			scanning = false;
			report("BluetoothError-" + e.getMessage());
			return;
		}
		getHandler().postDelayed(scanWindowEnd, SCAN_PERIOD);
	}

	@Override
	public void stopScan() {
		stopScanWindow();
	}

	private static void stopScanWindow() {
		getHandler().removeCallbacks(scanWindowEnd);
		if (!scanning) {
			return;
		}
		scanning = false;
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
			try {
				adapter.getBluetoothLeScanner().stopScan(scanCallback);
			} catch (SecurityException e) {
				Log.e(TAG, "stopScan " + e.getMessage());
			}
		}
	}

	private static String getScanMachineName() {
		return Variable.ProtectMode == 0 ? "SODA" : "Me-SODA";
	}

	private static final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					onDeviceFound(result);
				}
			});
		}

		@Override
		public void onScanFailed(int errorCode) {
			scanning = false;
			report("BluetoothError-Scan failed " + errorCode);
		}
	};

	// Main thread.
	private static void onDeviceFound(ScanResult result) {
		BluetoothDevice device = result.getDevice();
		String name = device.getName();
		if (name == null && result.getScanRecord() != null) {
			name = result.getScanRecord().getDeviceName();
		}
		if (!getScanMachineName().equals(name)) {
			return;
		}
		String mac = device.getAddress();
		if (!seenInWindow.contains(mac)) {
			seenInWindow.add(mac);
		}
		int index = indexOf(mac);
		if (index < 0) {
			dictionary.add(device);
			index = dictionary.size() - 1;
			report("ReSet");
		}
		// 自動連線: the board last linked (lastMAC, saved by BluetoothActivity) is linked again.
		if (Variable.NowSystem != null && Variable.NowSystem.lastMAC != null
				&& Variable.NowSystem.lastMAC.equals(mac) && connectStatus != 1 && !connecting) {
			deviceNum = index;
			report("ReSet");
			report("AutoConnection");
			connect(appContext);
		}
	}

	private static int indexOf(String mac) {
		for (int i = 0; i < dictionary.size(); i++) {
			if (((BluetoothDevice) dictionary.get(i)).getAddress().equals(mac)) {
				return i;
			}
		}
		return -1;
	}

	// End of a scan window: boards not seen any more leave the list, then "Scan-1".
	private static final Runnable scanWindowEnd = new Runnable() {
		@Override
		public void run() {
			stopScanWindow();
			boolean changed = false;
			for (int i = dictionary.size() - 1; i >= 0; i--) {
				String mac = ((BluetoothDevice) dictionary.get(i)).getAddress();
				boolean inUse = (connecting || connectStatus == 1) && i == deviceNum;
				if (!seenInWindow.contains(mac) && !inUse) {
					dictionary.remove(i);
					if (deviceNum >= i) {
						deviceNum--;
					}
					changed = true;
				}
			}
			if (changed) {
				report("ReSet");
			}
			report("Scan-1");
			if (RepeatScan && serviceRunning && connectStatus != 1 && !connecting) {
				startScanWindow();
			}
		}
	};

	/*---------------- Connection ----------------*/

	/**
	 * Links dictionary[deviceNum]: connect, discover the service, switch notifications on, then
	 * connectStatus 1 and the 0A handshake (BluetoothActivity waits for its "Connection").
	 */
	@Override
	public void DoConnection(Context context) {
		connect(context);
	}

	private static void connect(Context context) {
		if (DEBUG_MODE) Log.d(TAG, "DoConnection " + deviceNum);
		if (context != null) {
			appContext = context.getApplicationContext();
		}
		if (!(dictionary != null && deviceNum >= 0 && deviceNum < dictionary.size())) {
			report("ConnectFail");
			return;
		}
		stopScanWindow();
		closeGatt();
		BluetoothDevice device = (BluetoothDevice) dictionary.get(deviceNum);
		connecting = true;
		getHandler().removeCallbacks(connectTimeout);
		getHandler().postDelayed(connectTimeout, CONNECT_TIMEOUT);
		try {
			gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
		} catch (SecurityException e) {
			connectError("BluetoothError-" + e.getMessage());
		}
	}

	public boolean getLinkItemIsExist() {
		return dictionary != null && deviceNum >= 0 && deviceNum < dictionary.size();
	}

	@Override
	public void DisConnect() {
		if (DEBUG_MODE) Log.d(TAG, "DisConnect");
		connecting = false;
		getHandler().removeCallbacks(connectTimeout);
		closeGatt();
		if (connectStatus == 1) {
			connectStatus = 2;
		}
	}

	@Override
	public void closeBluetooth() {
		stopScanWindow();
		DisConnect();
	}

	private static final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			if (connecting) {
				connectError("ConnectFail");
			}
		}
	};

	private static void connectError(String message) {
		connecting = false;
		getHandler().removeCallbacks(connectTimeout);
		closeGatt();
		report(message);
	}

	private static void closeGatt() {
		BluetoothGatt old;
		synchronized (writeLock) {
			old = gatt;
			gatt = null;
			characteristic = null;
		}
		if (old != null) {
			try {
				old.disconnect();
				old.close();
			} catch (SecurityException e) {
				Log.e(TAG, "close " + e.getMessage());
			}
		}
	}

	private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return; // an old link
					}
					if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
						if (!g.discoverServices()) {
							connectError("BluetoothError-Service discovery failed");
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
						if (connecting) {
							connectError("BluetoothError-Connection error " + status);
						} else {
							// Link lost: the protocol loop ends on connectStatus > 1 ("ConnectionEND").
							closeGatt();
							if (connectStatus == 1) {
								connectStatus = 2;
							}
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt || !connecting) {
						return;
					}
					BluetoothGattService service = g.getService(SERVICE_UUID);
					BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
					if (status != BluetoothGatt.GATT_SUCCESS || ch == null) {
						connectError("BluetoothError-Board service not found");
						return;
					}
					if (!g.setCharacteristicNotification(ch, true)) {
						connectError("BluetoothError-Notification failed");
						return;
					}
					characteristic = ch;
					BluetoothGattDescriptor descriptor = ch.getDescriptor(CCC_DESCRIPTOR_UUID);
					if (descriptor == null) {
						linked();
						return;
					}
					boolean written;
					if (Build.VERSION.SDK_INT >= 33) {
						written = g.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
					} else {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						written = g.writeDescriptor(descriptor);
					}
					if (!written) {
						connectError("BluetoothError-Notification failed");
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt || !connecting) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS) {
						linked();
					} else {
						connectError("BluetoothError-Notification failed " + status);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
			received(g, value);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			received(g, ch.getValue());
		}
	};

	// Main thread: GATT ready, notifications on.
	private static void linked() {
		connecting = false;
		getHandler().removeCallbacks(connectTimeout);
		connectStatus = 1;
		if (Variable.protocol_App != null) {
			Variable.protocol_App.InitTranslationTableNum();
		}
	}

	/*---------------- Frames ----------------*/

	/**
	 * Called from the protocol loop's worker thread.
	 */
	@Override
	public void SendMessage(String Message) {
		if (DEBUG_MODE) Log.d(TAG, "SendMessage " + Message);
		byte[] data = encode(Message);
		synchronized (writeLock) {
			if (gatt == null || characteristic == null) {
				return;
			}
			try {
				if (Build.VERSION.SDK_INT >= 33) {
					gatt.writeCharacteristic(characteristic, data, characteristic.getWriteType());
				} else {
					characteristic.setValue(data);
					gatt.writeCharacteristic(characteristic);
				}
			} catch (SecurityException e) {
				Log.e(TAG, "SendMessage " + e.getMessage());
			}
		}
	}

	/**
	 * Mode 1: each comma-separated hex token is one byte (a one-digit token is padded). Otherwise
	 * the text itself goes out.
	 */
	static byte[] encode(String message) {
		if (encodingMode != 1) {
			return AsciiToHex(message);
		}
		StringBuilder hex = new StringBuilder();
		for (String token : message.split(",")) {
			token = token.trim();
			if (token.length() == 1) {
				token = "0" + token;
			}
			hex.append(token);
		}
		return AsciiToHex(HexToAscii(hex.toString()));
	}

	static String decode(byte[] value) {
		if (encodingMode != 1) {
			return getHexToString(getStringToHexBytes(value));
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			if (i > 0) {
				text.append(",");
			}
			text.append(ByteToHex(value[i]));
		}
		return text.toString();
	}

	private static String getStringToHexBytes(byte[] value) {
		StringBuilder hex = new StringBuilder();
		for (byte b : value) {
			hex.append(ByteToHex(b));
		}
		return hex.toString();
	}

	private static void received(BluetoothGatt g, byte[] value) {
		if (value == null || g != gatt) {
			return;
		}
		final String message = decode(value.clone());
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (Variable.protocol_App != null) {
					Variable.protocol_App.Receive(message);
				}
			}
		});
	}

	/**
	 * Every notification goes to the protocol (main thread).
	 */
	@Override
	public void Receive(String Message) {
		if (DEBUG_MODE) Log.d(TAG, "Receive " + Message);
		if (Variable.protocol_App != null) {
			Variable.protocol_App.Receive(Message);
		}
	}

	/*---------------- helpers ----------------*/

	private static Handler mainHandler;

	// One handler, so that posted runnables can be removed again.
	private static synchronized Handler getHandler() {
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static BluetoothAdapter getAdapter() {
		if (appContext != null) {
			BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				return manager.getAdapter();
			}
		}
		return BluetoothAdapter.getDefaultAdapter();
	}

	// Reports go to the page on screen, on the main thread.
	private static void report(final String command) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (Variable.NowActivity != null) {
					Variable.NowActivity.UpdatedInterface(command);
				}
			}
		});
	}
}
