/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. A listener must be
 * set first, which creates the inner receiver. startWatch then registers that receiver on the
 * given context with a filter for that action, and stopWatch unregisters it. On each broadcast the
 * receiver reads the "reason" extra and calls onHomePressed for "homekey" or onHomeLongPressed for
 * "recentapps".
 */
package com.dalrito.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
	static final String TAG = "HomeWatcher";
	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;
 
	/**
	 * The same context is used to both register and unregister, and the filter matches only the
	 * close-system-dialogs action.
	 */
	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
 
	/**
	 * 設置監聽
	 */
	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		// The receiver exists only once a listener is set, so startWatch and stopWatch do nothing
		// before this call. Calling this again keeps the same receiver, which then uses the new
		// listener.
		if (mRecevier == null) mRecevier = new InnerRecevier();
	}
 
	/**
	 * 開始監聽，註冊廣播
	 */
	public void startWatch() {
		if (mRecevier != null) {
			// The same receiver object is passed here and to stopWatch, which lets the unregister
			// call match this registration.
			mContext.registerReceiver(mRecevier, mFilter);
		}
	}
 
	/**
	 * 停止監聽，注銷廣播
	 */
	public void stopWatch() {
		if (mRecevier != null) {
			mContext.unregisterReceiver(mRecevier);
		}
	}
 
	/**
	 * 廣播接收者
	 */
	class InnerRecevier extends BroadcastReceiver {
		final static String TAG = "HomeKeyEvent";
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			   String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// A broadcast without a reason extra is dropped, and so is any reason other than
				// the two checked below; "globalactions" is declared but never matched.
				if (reason != null) {
					if (Variable.DEBUG_MODE) Log.e(TAG, "action:" + action + ",reason:" + reason);
                    // The listener is read when each broadcast arrives, so replacing it takes
                    // effect without registering again.
                    if (mListener != null) {
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							if (Variable.DEBUG_MODE) Log.i(TAG, "收到home按键点击");
							// 短按Home键
							mListener.onHomePressed();
						    }
                        else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
							if (Variable.DEBUG_MODE) Log.i(TAG, "收到recent按键点击");
							// 长按Home键
							mListener.onHomeLongPressed();
						}
					}
				}
			}
		}
	}
 
	public interface OnHomePressedListener {
		public void onHomePressed();
		public void onHomeLongPressed();
	}
}
