/*
 * Shows a full-width, non-cancelable dialog that lists the next training items and passes the
 * user's choice to listeners held in static fields. showDialog builds GameItem rows from either
 * the daily list or a course project's items with their finish flags. For daily mode with
 * auto-course on, it starts a once-a-second countdown thread that updates the button text and
 * posts autoCloseDialog after the same number of seconds. AutoShowDialog builds a yes/no variant
 * that sets Parameter's open-shortcut flag before calling a listener. All state is static, so only
 * the last shown dialog and countdown are tracked, and closeAlertDialog or closeCountDown stop
 * them.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.soda.health.R;

import java.util.ArrayList;

public class GameNextDialog {
	/**
	 * The listeners are static even though instance setters assign them, so the last listener set
	 * through any instance is the one every dialog calls. They are read when a key or button
	 * fires, not when the dialog is built.
	 */
	private static OnDialogClickListener onDialogClickListener;
	private static OnDialogCancelClickListener onDialogCancelClickListener;
	/**
	 * Holds the most recently shown dialog so that closeAlertDialog and autoCloseDialog can reach
	 * it.
	 */
	private static AlertDialog myDialog;
	private static ListView listView_;
	private static TextView textGoNext;

	/**
	 * 倒數
	 */
	private static Handler myHandler;
	private static Thread myThread;
	/**
	 * Sets the countdown length in seconds; showDialog overwrites it from the auto-course setting
	 * before each countdown starts.
	 */
	private static int maxSec = 10;
	/**
	 * Holds the button label without the counter, so each tick can rebuild the text as the label
	 * plus "(n)".
	 */
	private static String btnNextText = "";

	private static GameNextDialog_Adapter adapter1;
	private static GameNextMachine_Adapter adapter2;

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public void setOnDialogCancelClickListener(
			OnDialogCancelClickListener onDialogCancelClickListener) {
		this.onDialogCancelClickListener = onDialogCancelClickListener;
	}

	public interface OnDialogClickListener {
		void onDialogClick(View v);
	}

	public interface OnDialogCancelClickListener {
		void onDialogClick(View v);
	}

	/**
	 * isDaily selects where the rows come from: the daily list in Parameter, or the items and
	 * finish flags of object, which is read only when isDaily is false.
	 */
	public static void showDialog(Context con, boolean isDaily, CourseProjectObject object) {
		Config mConfig = Config.getInstance(con);

		final View layout = LayoutInflater.from(con).inflate(
				R.layout.dialog_daily_next, null);
		TextView textTitle = (TextView) layout.findViewById(R.id.title_tv);
		TextView Yes = (TextView) layout.findViewById(R.id.dialog_goNext);

		ListView listView = (ListView) layout.findViewById(R.id.listView);

		LinearLayout llayout = (LinearLayout) layout.findViewById(R.id.llayout);
		LinearLayout cancelLayout = (LinearLayout) layout.findViewById(R.id.daily_cancel_l);
		// Hiding this leaves only confirm; the dialog can also be left with the back key or by the
		// auto-close timer.
		cancelLayout.setVisibility(View.GONE);	//不顯示取消

		String goStr = con.getResources().getString(R.string.Daily_Next_Yes);
		String min = con.getResources().getString(R.string.min);
		String difficult = con.getResources().getString(R.string.difficult);
		String title = "";

		if(isDaily){
			title = con.getResources().getString(R.string.nextTraing);
		}else{
			if( Parameter.IsUseSODAOpen() ){
				goStr = con.getResources().getString(R.string.Daily_Next_OK);
			}else{
				goStr = con.getResources().getString(R.string.GoToOtherApp);
			}

			title = con.getResources().getString(R.string.nextTraing);
			Yes.setBackgroundResource(R.drawable.gn_btn_0);//改變背景
			textTitle.setBackgroundResource(R.drawable.gn_base_0);//改變背景
		}


		btnNextText = goStr;
		ArrayList<DailyData> dailyData;

		dailyData = Parameter.getDailyData();

		Yes.setText(goStr);
		textTitle.setText(title);

		// Rows have a fixed height of 60 pixels and a weight of 1, and every added row shares this
		// one params instance.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				60);
		lparams.weight = 1;

		if(isDaily) {
			for (DailyData dd : dailyData) {
				GameItem item = new GameItem(con);
				item.setLayoutParams(lparams);
				item.setParam(dd, min, difficult);
				llayout.addView(item);
			}
		}else{
			int count = 0;
			// projectItem and IsFinish are read as parallel lists, with item i paired to flag i,
			// so IsFinish needs at least as many entries as projectItem.
			ArrayList<String> items = object.projectItem;
			ArrayList<Boolean> states = object.IsFinish;
			for( String item: items){
				GameItem mItem = new GameItem(con);
				mItem.setLayoutParams(lparams);
				mItem.setParamMachine(item, states.get(count));
				llayout.addView(mItem);
				count++;
			}
		}

		listView_ = listView;

		AlertDialog.Builder mDialog = new AlertDialog.Builder(con,
				R.style.FullWidthDialogStyle);
		mDialog.setView(layout).setCancelable(false);
		final AlertDialog dialog = mDialog.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface kdialog, int keyCode,
								 KeyEvent event) {
				// Back closes the dialog and the timer without calling the click listener;
				// returning false leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeAlertDialog();
					return false;
				} else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					closeCountDown();
					dialog.cancel();
					if (onDialogClickListener != null) {

						onDialogClickListener.onDialogClick(null);
					}
					return false;
				}

				return false;
			}
		});

		dialog.show();

		Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCountDown();
				dialog.cancel();
				if (onDialogClickListener != null) {
					onDialogClickListener.onDialogClick(v);
				}
			}
		});

		if(isDaily) {
			Variable.NowActivity.addWaitPlayVoice(Variable.sound.course_s23);
		}else {
			Variable.NowActivity.addWaitPlayVoice(Variable.sound.course_s24);
		}

		myDialog = dialog;

		// The countdown runs only in daily mode. With a setting of 10, the button shows label(9)
		// down to label(1), one step per second, and autoCloseDialog runs at 10000 ms, closing the
		// dialog and calling the click listener with a null view.
		if(mConfig.getIsAutoCourse() && isDaily){
			textGoNext = Yes;
			maxSec = mConfig.getAutoCourseSecond();

			reciprocalThread mRT = new reciprocalThread();
			myThread = new Thread( mRT );
			myThread.start();

			int delay_time = mConfig.getAutoCourseSecond() * 1000;
			myHandler = new Handler();
			myHandler.postDelayed(autoCloseDialog, delay_time);
		}
	}

	/**
	 * Yes sets the open-shortcut flag to true and cancel sets it to false, each before its
	 * listener runs; this variant has no countdown.
	 */
	public static void AutoShowDialog(Context context) {
		final View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_daily_next, null);
		TextView textTitle = (TextView) layout.findViewById(R.id.title_tv);
		TextView Yes = (TextView) layout.findViewById(R.id.dialog_goNext);
		TextView Cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
		LinearLayout llayout = (LinearLayout) layout.findViewById(R.id.llayout);
		ListView listView = (ListView) layout.findViewById(R.id.listView);

		String title = context.getResources().getString(R.string.textGoCourse);
		String goStr = context.getResources().getString(R.string.Daily_Next_Yes);
		String cancel = context.getResources().getString(R.string.Daily_Next_No);
		String min = context.getResources().getString(R.string.min);
		String difficult = context.getResources().getString(R.string.difficult);

		textTitle.setText(title);
		Yes.setText(goStr);
		Cancel.setText(cancel);

		btnNextText = goStr;
		ArrayList<DailyData> dailyData;

		dailyData = Parameter.getDailyData();

		// The same daily list is shown twice: through adapter1 in the ListView and as GameItem
		// rows in llayout.
		adapter1 = new GameNextDialog_Adapter(context);
		listView.setAdapter(adapter1);
		adapter1.setData(dailyData);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);
		lparams.weight = 1;

		for( DailyData dd: dailyData) {
			GameItem item = new GameItem(context);
			item.setLayoutParams(lparams);
			item.setParam(dd, min, difficult);
			llayout.addView(item);
		}

		// When there are no daily items, the views are built but no dialog is shown, and myDialog
		// keeps its earlier value.
		if(dailyData.size() <= 0 ){
			return;
		}

		AlertDialog.Builder mDialog = new AlertDialog.Builder(context,
				R.style.FullWidthDialogStyle);
		mDialog.setView(layout).setCancelable(false);
		final AlertDialog dialog = mDialog.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface kdialog, int keyCode,
								 KeyEvent event) {
				// Any key press cancels the dialog; only back and enter/center go on to notify a
				// listener.
				dialog.cancel();

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The shortcut flag is set only when the matching listener exists, both here
					// and in the button handlers.
					if (onDialogCancelClickListener != null) {
						Parameter.setOpenShortcut(false);
						onDialogCancelClickListener.onDialogClick(null);
					}
				} else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (onDialogClickListener != null) {
						Parameter.setOpenShortcut(true);
						onDialogClickListener.onDialogClick(null);
					}
				}

				return false;
			}
		});

		dialog.show();

		Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (onDialogClickListener != null) {
					Parameter.setOpenShortcut(true);
					onDialogClickListener.onDialogClick(v);
				}
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (onDialogCancelClickListener != null) {
					Parameter.setOpenShortcut(false);
					onDialogCancelClickListener.onDialogClick(v);
				}
			}
		});

		myDialog = dialog;
	}

	private static Runnable autoCloseDialog = new Runnable() {
		public void run() {

			closeAlertDialog();

			if (onDialogClickListener != null) {
				onDialogClickListener.onDialogClick(null);
			}
		}
	};

	/**
	 * Counts down from maxSec once per second on a worker thread and sends each remaining value to
	 * its handler; an interrupt from closeCountDown ends the loop.
	 */
	private static class reciprocalThread implements Runnable {
		@Override
		public void run() {
			// The start value is copied, so a later change to maxSec does not affect a running
			// countdown; with 0 the loop never runs.
			int maxSeconds = maxSec;


			while ( maxSeconds != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// stopped by closeCountDown
					return;
				}
				maxSeconds--;
				Message msg = new Message();
				msg.arg1 = maxSeconds;
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * This handler is created when showDialog constructs reciprocalThread, so it is bound to
		 * the caller's looper, and the TextView is updated there rather than on the worker thread.
		 */
		private Handler myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The 0 tick is skipped, so the last label shown is "(1)" before autoCloseDialog
				// closes the dialog.
				if( msg.arg1 != 0  ){
					int second = msg.arg1;
					textGoNext.setText( btnNextText +  "(" + second + ")" );
				}
			}
		};
	}

	/**
	 * Removes the pending auto-close and interrupts the countdown thread. myHandler is nulled so a
	 * repeated call skips it, and interrupting a thread that has already finished has no effect.
	 */
	private static void closeCountDown(){
		if( myHandler != null){
			myHandler.removeCallbacks(autoCloseDialog);
		}
		myHandler = null;

		if( myThread != null){
			myThread.interrupt();
		}
	}

	public static void closeAlertDialog() {

		closeCountDown();

		if( myDialog != null ){
			if(myDialog.isShowing()){
				boolean canClose = true;
				// The dialog's context is a wrapper; its base context is checked so that cancel is
				// skipped while the owning activity is finishing or destroyed.
				ContextWrapper cw = (ContextWrapper) myDialog.getContext();
				Context con = cw.getBaseContext();
				if(con instanceof Activity){
					Activity ac = (Activity) con;
					if(ac.isFinishing() || ac.isDestroyed()){
						canClose = false;
					}
				}

				if(canClose){
					myDialog.cancel();
				}

				// The reference is cleared only when the dialog was showing.
				myDialog = null;
			}

			adapter1 = null;
			adapter2 = null;
		}
	}
}
