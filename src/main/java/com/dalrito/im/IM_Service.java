/*
 * Holds shared connection settings as static fields and supplies static converters between text,
 * bytes and hexadecimal strings. The service is started rather than bound: onBind returns null,
 * and its connection methods only log when DEBUG_MODE is on. onStart sets RepeatScan back to true
 * on every start.
 */
package com.dalrito.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class IM_Service extends Service {
	/**
	 * Gates only this class's log calls.
	 */
	public static boolean DEBUG_MODE = false;
	
	// 傳送模式常數
	public static int encodingMode = 0;

	//裝置編號
	public static int deviceNum = -1;
	public static ArrayList<Object> dictionary ;
	// BLE連線裝置 與 傳送頻率
	public static int connectMode = 0;

	// 重送頻率(次數) , 預設為零
	public static int sendFreq = 0;

	//  Y : 繼續掃描度連線 ,  N : 停止掃描跟連線
	public static boolean RepeatScan = true;
	
	public static final String TAG = "Service";
	public static int connectStatus = 0;
	@Override
	public IBinder onBind(Intent arg0) {
		if(DEBUG_MODE) Log.d(TAG, "Method:onBind");
		
		// Returning null means clients that bind get no interface; IM_ServiceBinder is never
		// handed out.
		return null;
	}
	
	@Override
	public void onCreate() {
		if(DEBUG_MODE) Log.d(TAG, "Method:onCreate");
		
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		if(DEBUG_MODE) Log.d(TAG , "Method:onStart");
		RepeatScan = true ;
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		if(DEBUG_MODE) Log.d(TAG, "Method:onDestroy");
		super.onDestroy();
	}
	
	
	public void closeBluetooth(){
		if(DEBUG_MODE) Log.d(TAG, "Method:closeBluetooth");
	}
	
	public void DoScan(){
		if(DEBUG_MODE) Log.d(TAG, "Method:DoScan");
	}

	public void DoConnection(Context context){
		if(DEBUG_MODE) Log.d(TAG, "Method:DoConnection");
	}

	public void DisConnect(){
		if(DEBUG_MODE) Log.d(TAG, "Method:DisConnect");
	}
	
	public void SendMessage(String Message){
		if(DEBUG_MODE) Log.d(TAG, "Method:SendMessage");
	}
	
	public void Receive(String Message){
		if(DEBUG_MODE) Log.d(TAG, "Method:Receive");
	}
	
	public void stopScan(){
		if(DEBUG_MODE) Log.d(TAG, "Method:stopScan");
	}

	//Ascii To Hex
	public static String getStringToHex(String str) {
		// Each ISO-8859-1 byte becomes two uppercase hex digits; for example, "A\n" gives "410A".
		// On an exception, the digits built so far are returned.
		String result = "";
		try {
			byte[] b = str.getBytes("ISO8859-1");
			for ( int i = 0 ; i < b.length ; i++)
			{
				int bt = (int)b[i];
				if (bt < 0)  // for this condition : -96 => 160 , -1 => 255
					bt = bt + 256;
				if(bt < 16)
				{
					result = result + "0"+Integer.toHexString(bt).toUpperCase();
				}
				else
				{
					result = result + Integer.toHexString(bt).toUpperCase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//Hex to Ascii
	public static String getHexToString(String sHex) {
		String result = "";
		try {
			// Reads two characters per byte from the front, so an odd trailing character is
			// ignored; for example, "4142" gives "AB". A non-hex pair throws inside the try, and
			// "" is returned.
			byte[] bret=new byte [sHex.length()/2];
			for ( int i = 0 ; i < bret.length; i++)
			{
				String bt = sHex.substring(0, 2);
				sHex = sHex.substring(2);

				int bInt = Integer.parseInt(bt, 16);
				// values above 128 map to negative byte values, e.g. A0 => -96, FF => -1
				bInt = bInt > 128 ? bInt - 256 : bInt;
				bret[i]=(byte) bInt;
			}
			result = new String(bret , "ISO8859-1");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	//Byte to Hex
	public static String ByteToHex(byte b) {
		// Shift binds tighter than &, so this is (b >> 4) & 0xf, which drops the sign extension of
		// negative bytes; for example, (byte)0xA5 gives "A5".
		return ""+"0123456789ABCDEF".charAt(0xf & b >> 4)
				+ "0123456789ABCDEF".charAt(b&0xf);
	}

	public static String HexToAscii(String strPart) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<strPart.length(); i+=2) {
			// An odd-length input throws StringIndexOutOfBoundsException on the last pair, and
			// non-hex text throws NumberFormatException; for example, "4869" gives "Hi".
			String output = strPart.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);
		}
		return sb.toString();
	}

	public static byte[] AsciiToHex(String strPart) {
		char[] nbyte = strPart.toCharArray();
		int len = nbyte.length;

		byte[] retdata = new byte[len];

		for (int i=0; i<len; i++) {
			// Keeps only the low 8 bits of each char, so 'A' becomes 0x41 and no hexadecimal text
			// is produced.
			retdata[i] = (byte)nbyte[i];
		}
		return retdata;
	}


	public class IM_ServiceBinder extends Binder {

	}

}
