/*
 * Runs the app's home screen. onCreate picks the community or personal layout from
 * Global.IsCommunity and asks the server for subscription or member-service state. It then runs
 * InitParmeter, InitIntenerface and InitTouch in that order and registers a network receiver. The
 * daily-course button's text, colour, enabled state and animation are recomputed by
 * wifiStateChange, setUpdateCourseState and getDailyCourse from shared static flags such as
 * Global.HaveSubject, Global.IsSodaFinish and Variable.IsNoLogin. onResume routes on
 * Variable.getDailyTask(): it forwards to the game, closes the app, or fetches training days and
 * may offer the day's course once per date. One shared click listener sends each button to a
 * navigation method, and most of these finish this activity.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.GameNextDialog;
import com.dalrito.base.MyAlert;
import com.dalrito.base.NewUserDialog;
import com.dalrito.data.DailyData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.receiver.NetworkConnectChangedReceiver;
import com.dalrito.sql.SODABillingDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home-screen activity; lifecycle hooks and the Init methods come from MRAActivity, which calls
 * wifiStateChange and setUpdateCourseState back on this class.
 */
public class MainActivity extends MRAActivity {
	
	private String TAG = "MainActivity";
	/**
	 * Null until InitTouch looks it up; wifiStateChange, updateCourseButton, getDailyCourse and
	 * setUpdateCourseState all dereference it, so they depend on InitTouch having run.
	 */
	private TextView DailyCourseText = null;
	/**
	 * Measurement unit read from config in InitParmeter and passed to the new-user dialog together
	 * with layoutNewuser.
	 */
	private int nowUnit = 0;
	/**
	 * Default matches unit 0; InitParmeter replaces it once the real unit is known.
	 */
	private int layoutNewuser = R.layout.item_newuser2;
	/**
	 * Decides what an online tap on the daily-course button does: true opens the web daily task,
	 * false goes to billing or the community check. InitTouch copies it from Global.HaveSubject
	 * and getDailyCourse refreshes it.
	 */
	private boolean isBuyCourse = false;
	private DisplayMetrics metric;

	/**
	 * Loaded in InitParmeter, started on the course button by getDailyCourse and reset in
	 * onDestroy, so onDestroy assumes InitParmeter already ran.
	 */
	private ScaleAnimation scaleAnimation;
	private Config config;
	/**
	 * Created with the activity, registered at the end of onCreate, and set to null after
	 * unregistering so a second onDestroy path does not unregister it twice.
	 */
	private NetworkConnectChangedReceiver networkConnectChangedReceiver = new NetworkConnectChangedReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The community edition uses its own layout; only the personal edition takes part in the
		// first-load handling below.
		if (Global.IsCommunity) {
			setContentView(R.layout.activity_main);
			config = Config.getInstance(this);
		}
		else {
			setContentView(R.layout.activity_main_personal);
			config = Config.getInstance(this);
			//first loading main page
			if (config.getIsFirstLoadingPage()) {
				if (Variable.sound.getIsJapanese()) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							config.setIsFirstLoadingPage(false);
							getDailyCourse();
						}
					}, 1000);
				}
				else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							config.setIsFirstLoadingPage(false);
							getDailyCourse();
						}
					}, 1000);
				}
			}
		}

		if (!Global.IsCommunity) {
			if (!Variable.IsNoLogin) {
				// Both answers from the member-service query refresh the billing contract and then
				// treat the device as online. A failure leaves the course button as InitTouch set
				// it.
				ApiConnection.get_member_service(Variable.UserDB.User_Account, Config.getInstance(MainActivity.this), new ApiConnection.OnGetMemberServiceListener() {
					@Override
					public void onResponse(boolean isHadPlan) {
						if (isHadPlan) {
							getLastBilling_Contract();
							wifiStateChange(true);
						} else {
							getLastBilling_Contract();
							wifiStateChange(true);
						}
					}

					@Override
					public void onFailure() {

					}
				});
			}
		}
		else { //社區版
			// The community edition checks its subscription through the inherited call instead of
			// the member-service query.
			callAPIGetSubscriptionStatus();
		}

		// protocol_App may not exist yet; when it does, the disconnect countdown is switched to
		// the main-screen value.
		if (Variable.protocol_App != null) {
			Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInMain);
		}

		if (Variable.DEBUG_MODE) Log.d("ActivityCreate", "MainActivity onCreate" );

		// InitParmeter must come first: it loads nowUnit, layoutNewuser and scaleAnimation, which
		// InitTouch can use right away through RunNewUser.
		InitParmeter();
		InitIntenerface();
		InitTouch();

		// The receiver is registered last, after the views its wifiStateChange callbacks touch
		// have been looked up.
		initNetworkLister();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Bluetooth state polling that onResume starts.
		setStopCheckBluetoothState();
		// Both dialogs are closed through static helpers so neither stays attached to this
		// destroyed activity.
		NewUserDialog.closeAlertDialog();
		GameNextDialog.closeAlertDialog();
		if (networkConnectChangedReceiver != null) {
			unregisterReceiver(networkConnectChangedReceiver);
			networkConnectChangedReceiver=null;
		}
		scaleAnimation.reset();
	}

	private void langCheck() {
		// Clears the process-wide first-open flag on the first call only; later calls change
		// nothing.
		if (Variable.IsFirstOpen) {
			Variable.IsFirstOpen = false;
			getString(R.string.sys_lang);
		}
	}

	private void initNetworkLister()
	{
		// Watches Wi-Fi connection state, Wi-Fi on/off state and general connectivity changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkConnectChangedReceiver, filter);

	}
	@Override
	public void wifiStateChange(boolean isConnect) {
		if (!isConnect && Variable.IsNoLogin) {
			DailyCourseText.setText(R.string.BuyCourse);
			updateCourseButton(false);
			return;
		}
		else if (!isConnect && !Variable.IsNoLogin) {
			// A stored billing record for the current account counts as an active plan while
			// offline. Without one HaveSubject is cleared and the button text is left as it was.
			if (new SODABillingDB(this).getLastItem(Variable.NowSystem.account) != null) {
				updateCourseButton(true);
				Global.IsSodaFinish = Variable.offlineCourseDB.getTodayCourseFinish(Variable.UserDB.Member_Code);
				if (Global.IsSodaFinish) {
					DailyCourseText.setText(R.string.DailyCourseFinish);
				}
				else {
					DailyCourseText.setText(R.string.DailyCourse);
				}

				Global.HaveSubject = true;
				// Loads the locally stored course items so the course can run without a network.
				setDownloadOfflineCourse(DownloadAiOfflineCoursesState.READ_ITEM);
			}
			else {
				Global.HaveSubject = false;
			}
		}
		else {
			updateCourseButton(true);
			// A member code of "no_data" means no user has been set up yet, so the button offers a
			// purchase even when a subject exists.
			if (!Variable.UserDB.Member_Code.contentEquals("no_data") &&
					Global.HaveSubject) {
				if (Global.HaveSubject) {
					if (Global.IsSodaFinish) {
						DailyCourseText.setText(R.string.DailyCourseFinish);
					}
					else {
						DailyCourseText.setText(R.string.DailyCourse);
					}

					// While online, offline results are queued for upload through the inherited
					// download state machine.
					setDownloadOfflineCourse(DownloadAiOfflineCoursesState.UPLOAD_ITEM);
				}
				else {
					DailyCourseText.setText(R.string.BuyCourse);
				}
			}
			else {
				DailyCourseText.setText(R.string.BuyCourse);
			}

			//token is expire, go to update again
			if (Variable.IS_NEED_NEW_GOOGLE_TOKEN) {
				Intent i = new Intent(this, TokenKitActivity.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}
	}

	/**
	 * Enabled uses the orange normal background; disabled uses the grey background and also blocks
	 * taps.
	 */
	private void updateCourseButton(boolean isOnLine) {
		if (isOnLine) {
			DailyCourseText.setEnabled(true);
			DailyCourseText.setTextColor(getResources().getColor(R.color.orange));
			DailyCourseText.setBackgroundResource(R.drawable.main_btn_a_1);
		}
		else {
			DailyCourseText.setEnabled(false);
			DailyCourseText.setTextColor(getResources().getColor(R.color.gray));
			DailyCourseText.setBackgroundResource(R.drawable.main_btn_a_3);
		}
	}


	@Override
	public void InitParmeter() {
		// On the first open, more than 14 offline days shows a warning. Confirming resets the
		// offline-day counter; the other button opens the system Wi-Fi settings for a result.
		if (this.getIntent().getBooleanExtra("FirstOpen", false)) {
			if (config.getLastOfflineDays() > 14) {
				MyAlert.showOver14DayCourse(MainActivity.this, new MyAlert.OnDialogClickListener() {
					@Override
					public void onDialogClick(View view, boolean isEnter) {
						if (isEnter) {
							config.setReLastOfflineDays();
						}
						else {
							startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 6848);
						}
					}
				});
			}
		}

		// Screen width is stored globally for other screens to lay out against.
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Variable.ScreenWidth = metric.widthPixels;
		
		// Now and next page are both set to the main page, so later navigation records
		// MainActivity as the page it came from.
		Variable.NowPage = Variable.Page.MainActivity;
		Variable.NextPage = Variable.Page.MainActivity;
		
		if (Variable.DEBUG_MODE) Log.d("OPEN_PAGE", "MainActivity");
		
		ModuleClass.InitDeviceColor();
		
		// 0 selects the Ft/Lb layout below; any other value selects the Cm/Kg layout.
		nowUnit = config.getUnit();
		
		// Unit 0 (Imperial) selects the Ft/Lb layout, any other unit the Cm/Kg layout.
		if (nowUnit == 0) {
			//Ft、Lb
			layoutNewuser = R.layout.item_newuser2;
		} else {
			//Cm、Kg
			layoutNewuser = R.layout.item_newuser;
		}
		scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.scale);
	}

	@Override
	public void InitIntenerface() {
		//設定版本號
		TextView txtVersion = (TextView) findViewById(R.id.VersionText);
		// The version string is appended directly after the app name with no separator.
		txtVersion.setText(getString(R.string.app_name) + Variable.getSysVersion(this));

		TextView txtTitle = (TextView) findViewById(R.id.titleMain);

		// ProtectMode 0 shows the standard title; any other value shows the alternate one.
		if(Variable.ProtectMode == 0) {
			txtTitle.setText(R.string.title_main);
		} else {
			txtTitle.setText(R.string.title_me_main);
		}

		updateUserName();

		// This button opens a password dialog, and the database export runs only when the dialog
		// reports success.
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyAlert.showInputPasswordDialog(MainActivity.this, "匯出資料", "請輸入工程密碼", new MyAlert.OnEditDialogClickListener() {
					@Override
					public void onDialogClick(boolean isOK) {
						if (isOK)
							setOutputSQL();
					}
				});
			}
		});
	}

	@Override
	public void InitTouch() {
		DailyCourseText = (TextView)this.findViewById(R.id.DailyCourseText);
		TextView prescriptionText = (TextView)this.findViewById(R.id.prescriptionText);
		TextView resultsText = (TextView)this.findViewById(R.id.resultsText);
		TextView startText = (TextView)this.findViewById(R.id.startText);
		TextView newuserText = (TextView)this.findViewById(R.id.newuserText);
		TextView selectuserText = (TextView)this.findViewById(R.id.selectuserText);
		TextView settingsText = (TextView)this.findViewById(R.id.settingsText);
		TextView logoutText = (TextView)this.findViewById(R.id.LogoutText);
		LinearLayout communityLin = (LinearLayout)this.findViewById(R.id.communityLinear);

		// The community row is hidden outside the community edition. The null check lets layouts
		// without that view pass.
		if (!Global.IsCommunity) {
			if(communityLin != null){
				communityLin.setVisibility(View.GONE);
			}
		}

		if (Variable.DEBUG_MODE) Log.d("LuLu", "HaveSubject:" + Variable.UserDB.getHaveSubject());
		// isBuyCourse takes the subscription state as it is now; getDailyCourse updates it later
		// when the server answers.
		if (Global.HaveSubject) {
			isBuyCourse = true;
		}
		else {
			isBuyCourse = false;
		}
		
		// One listener serves all buttons. It draws the pressed style (white text, pressed
		// background) at once, then posts the action with zero delay so it runs after the current
		// click handling returns. Only the new-user, select-user and some daily-course branches
		// restore the orange style; the branches that leave the screen do not.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((TextView)v).setTextColor(getResources().getColor(R.color.white));
				((TextView)v).setBackgroundResource(R.drawable.main_btn_a_2);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						switch (v.getId()) {
						// a1 normal
						// a2 pressed
						// a3 gray
							case R.id.newuserText:
								RunNewUser();
								((TextView)v).setTextColor(getResources().getColor(R.color.orange));
								((TextView)v).setBackgroundResource(R.drawable.main_btn_a_1);

								break;
							case R.id.startText:
								GoMenu();
								break;
							case R.id.selectuserText:
								GoSelectUser();
								((TextView)v).setTextColor(getResources().getColor(R.color.orange));
								((TextView)v).setBackgroundResource(R.drawable.main_btn_a_1);
								break;
							case R.id.prescriptionText:
								GoPrescription();
								break;
							case R.id.resultsText:
								GoResults();
								break;
							// A session without login only clears the saved account, tells the
							// connected device via Send_1A when IM_Service.connectStatus is 1, and
							// returns to the logo screen; a real login goes through RunLogout.
							case R.id.LogoutText:
								if (Variable.IsNoLogin) {
									Variable.NowSystem.account = "";
									Variable.NowSystem.Save();
									if (IM_Service.connectStatus == 1) {
										Variable.protocol_App.Send_1A();
									}
									GoLogo();
								} else {
									RunLogout();
								}
								break;
							// Not logged in: taps are ignored. Online: a bought course opens the
							// web task. Otherwise the community edition opens it only when
							// ProtectFlag is false and shows an error when it is true, and the
							// personal edition opens billing. Offline: a subject allows the stored
							// course unless today's is finished; no subject shows a
							// connect-to-network toast.
							case R.id.DailyCourseText:
								if (Variable.IsNoLogin) {
									return;
								}
								if (Variable.getWifiState(MainActivity.this)) {
									if (isBuyCourse) {
										((TextView) v).setTextColor(getResources().getColor(R.color.orange));
										((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
										GoWebDailyTask();
									} else {
										((TextView) v).setTextColor(getResources().getColor(R.color.orange));
										((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
										if (Global.IsCommunity) {
											if (!Variable.ProtectFlag) {
												GoWebDailyTask();
											}
											else {
												MyAlert.showErrorMessage(MainActivity.this, getString(R.string.billing_community_title), getString(R.string.billing_community_msg));
											}
										}
										else {
											GoInAppBilling();
										}
									}
								} else {
									if (Global.HaveSubject) {
										if (Global.IsSodaFinish) {
											Toast.makeText(MainActivity.this, R.string.FinishApp, Toast.LENGTH_SHORT).show();
											return;
										}

										// Prepares the offline run: resets course parameters,
										// binds the member code, loads today's stored course and
										// marks the daily task as Course before leaving for it.
										Variable.offlineCourseDB.resetParam();
										Parameter.setCourseMemCode(Variable.UserDB.Member_Code);
										Parameter.setPresetCourse();
										Parameter.setFromOtherAppOpen();
										Variable.offlineCourseDB.getTodayCourse(Variable.UserDB.Member_Code);
										Variable.setDailyTask(Variable.DailyCourse.Course);
										setGoToCourse();
									} else {
										Toast.makeText(MainActivity.this, R.string.please_link_network, Toast.LENGTH_SHORT).show();
									}
								}
								break;
							case R.id.settingsText:
								GoSettings();
								break;
						}
					}
				}, 0);
				
			}
		};
		DailyCourseText.setOnClickListener(click);
		prescriptionText.setOnClickListener(click);
		resultsText.setOnClickListener(click);
		startText.setOnClickListener(click);
		newuserText.setOnClickListener(click);
		selectuserText.setOnClickListener(click);
		logoutText.setOnClickListener(click);
		settingsText.setOnClickListener(click);
		
		// With no user yet, the new-user dialog opens once and the flag is cleared. Otherwise a
		// pending daily task may be resumed.
		if (Variable.IsNoUser) {
			RunNewUser();
			Variable.IsNoUser = false;
		}else {
			IsDailyTask();
		}
	}
	
	@Override
	public void setBackKeyClick() {
		showDialogCloseApp();
	}

	private void IsDailyTask() {
		// The course URL is set even when offline, before the offline check below. The community
		// edition first reloads the user record by member code, with a newline appended to the
		// code.
		if (Parameter.IsOpenDailyTask()) {
			if (Global.IsCommunity) {
				Variable.UserDB.SelectFromData("Member_Code",  Global.getMemberCode() + "\n");
			}
			setCourseUrl();
		}

		//Offline Mode,return
		if (!Variable.getWifiState(MainActivity.this)) {
			return;
		}

		// A task that is paused, finished or running reopens the web course page. This activity is
		// not finished here, so it stays underneath.
		if (Variable.getDailyTask() == Variable.DailyCourse.PauseGame || 
			Variable.getDailyTask() == Variable.DailyCourse.Finish || 
			Variable.getDailyTask() == Variable.DailyCourse.Course ) {

			addStopPlayVoice();
			Variable.webPageType = Variable.WebPageType.CoursePage;
			Intent intent = new Intent(MainActivity.this, DailyTaskActivity.class);
			this.startActivity(intent);
			overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
			if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoMenu = " + intent );
		}
	}
	private void getDailyCourse() {
		// A "no_data" member code means no account, so the button is only disabled and nothing
		// else changes.
		if (Variable.UserDB.Member_Code.contentEquals("no_data")) {
			//NO Account
			DailyCourseText.setEnabled(false);
		}
		else {
			if (Global.HaveSubject) {
				isBuyCourse = true;
				if (!Global.IsSodaFinish) {
					// The button pulses only while today's course is still unfinished.
					DailyCourseText.startAnimation(scaleAnimation);
				}

				// Returns early during the first-load delay; the runnable in onCreate clears the
				// flag and calls this method again.
				if (config.getIsFirstLoadingPage()) return;

				//first open today: voice reminder
				if (Variable.IsTodayFirstOpen) {
					Variable.IsTodayFirstOpen = false;

					if (!Variable.sound.getIsJapanese()) {
						if (Global.IsSodaFinish) {
							addWaitPlayVoice(Variable.sound.course_s09);
						}
						else {
							if (Variable.getDailyTask() != Variable.DailyCourse.Course) {
								addWaitPlayVoice(Variable.sound.course_s07);
							}
						}
					}
				}
			}
			else {
				isBuyCourse = false;
			}
		}
	}

	private void RunLogout() {
		// Looks for user updates not yet uploaded, first in UserDB and then in RecordDB. With none
		// in either, the logout dialog shows at once. With pending data and no Wi-Fi, only the
		// Wi-Fi prompt appears and logout is not offered. Online, both tables are sent before the
		// dialog.
		ArrayList<HashMap<String, Object>> memberID = new ArrayList<HashMap<String, Object>>();
		
		memberID = Variable.UserDB.SelectUPdateUser();
		
		if (memberID.size() == 0) {
			memberID = Variable.RecordDB.SelectUPdateUser();
			if (memberID.size() == 0) {
				showLogoutMsg();
				return;
			}
		}
		
		if (!Variable.getWifiState(getApplicationContext()) ) {
			showWifiMsg();
		}else {
			Variable.UserDBSend();
			Variable.RecordSend();
			showLogoutMsg();
		}
	}

	private void showLogoutMsg() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);

		LinearLayout linear$Mail = (LinearLayout)v.findViewById(R.id.logoutMail);
		linear$Mail.setVisibility(View.VISIBLE);

		final TextView txtMail = (TextView)v.findViewById(R.id.txtMail);
		LinearLayout linear$InputPwd = (LinearLayout)v.findViewById(R.id.inputPwd);
		final EditText et_password = (EditText)v.findViewById(R.id.et_password);
		// The community edition shows the decrypted community name and a password field. isOpenEye
		// is a one-element array so the anonymous listener can flip a value captured from this
		// method. The personal edition hides the password row and adds a question to the name.
		if (Global.IsCommunity) {
			txtMail.setText(ApiEncrypt.decryptData(Variable.NowSystem.community_name));
			Variable.closeLockEditCopy(et_password);
			final ImageView ivEye = (ImageView) v.findViewById(R.id.iv_eye);
			final boolean[] isOpenEye = {false};
			ivEye.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isOpenEye[0]) {
						ivEye.setSelected(true);
						isOpenEye[0] = true;
						et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

					}else {
						ivEye.setSelected(false);
						isOpenEye[0] = false;
						et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
		}
		else {
			linear$InputPwd.setVisibility(View.GONE);
			txtMail.setText(ApiEncrypt.decryptData(Variable.NowSystem.community_name) + "是否登出帳號");
		}


		alertDialog.setTitle(getString(R.string.msg_logout));
		alertDialog.setView(v);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String pwd = et_password.getText().toString();
				String passwordDec = ApiEncrypt.decryptData(Variable.NowSystem.password);

				// These three settings are reset on every confirm, even when the password check
				// below then fails and no logout happens.
				config.setLAST_COURSES_ASK("");
				config.setSPOZType(0);
				config.setNextCallDownloadOfflineDays(0);

				// Logout happens when the typed password equals the decrypted stored one, when the
				// stored one decrypts to empty, or always in the personal edition. A community
				// user with a wrong password loses the reset settings, and the dialog closes
				// without logging out.
				if (pwd.contentEquals(passwordDec) || passwordDec.contentEquals("") || !Global.IsCommunity) {
					Variable.NowSystem.setLogout();
					Variable.UserDB.setLogout();
					Variable.UserDBAPI.setLogout();
					Variable.UserSynchronizeDB.setLogout();

					// The device is told through Send_1A only when IM_Service.connectStatus is 1,
					// before local config is cleared and the logo screen opens.
					if (IM_Service.connectStatus == 1) {
						Variable.protocol_App.Send_1A();
					}
					config.setLogout();
					GoLogo();
				}

			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
			});

		alertDialog.show();
	}
	
	/**
	 * Not cancelable, so only the settings or cancel button closes it. Title and message use the
	 * same string.
	 */
	private void showWifiMsg() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.msg_dataupload));
		builder.setMessage(getString(R.string.msg_dataupload));
		builder.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goWifiSeting();
			}
		});
		builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}
	
	/**
	 * Opens the main system Settings activity through an explicit component and closes this
	 * screen.
	 */
	private void goWifiSeting() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings"));
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
		finish();
	}
	
	/**
	 * After the user is sent, the FirstLogin detection state is reported and the header name is
	 * refreshed.
	 */
	private void RunNewUser() {
		NewUserDialog newUserDialog = new NewUserDialog();
		newUserDialog.showDialog(MainActivity.this, nowUnit, layoutNewuser);
		newUserDialog.setOnDialogClickListener(new NewUserDialog.OnDialogClickListener() {
			
			@Override
			public void onDialogClick(String msg, boolean isSend) {
				if (isSend) {
					callDetectStatesService(MRAActivity.DetectStates.FirstLogin);
					updateUserName();
				}
			}
		});
	}
	
	/**
	 * Also records this member as the last user in config, so every name refresh updates that
	 * setting.
	 */
	private void updateUserName() {
		TextView txtUser = (TextView) findViewById(R.id.UserText);
		txtUser.setText(getString(R.string.main_user) + Variable.UserDB.getUserName());
		
		config.setLastUserMemCode(Variable.UserDB.Member_Code);
	}
	
	/**
	 * Each Go method copies NowPage into LastPage before overwriting it, so the target screen
	 * knows it came from here. Most then finish this activity.
	 */
	public void GoMenu() {
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MenuActivity;
		Intent intent = new Intent(MainActivity.this, MenuActivity.class);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoMenu = " + intent );
		finish();
	}
	
	public void GoSelectUser() {
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "janet GoSelectUser() " );
		
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.ApSearchActivity;
		Intent intent = new Intent(MainActivity.this, ApSearchActivity.class);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoSelectUser = " + intent );
		finish();
	}
	
	public void GoPrescription() {
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.PrescriptionActivity;
		Intent intent = new Intent(MainActivity.this, PrescriptionActivity.class);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoPrescription = " + intent );
		finish();
	}
	
	public void GoResults() {
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.ResultsActivity;
		Intent intent = new Intent(MainActivity.this, ResultsActivity.class);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoMenu = " + intent );
		finish();
	}
	
	public void GoLogo() {
		// Clearing HaveSubject and stopping voice before the logo screen means no course state or
		// sound carries over to the next login. The "Logout" extra tells LogoActivity why it was
		// opened.
		Global.HaveSubject = false;
		addStopPlayVoice();
		setIntent(null);
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.LogoActivity;
		Intent intent = new Intent(MainActivity.this, LogoActivity.class);
		intent.putExtra("Logout", true);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoLogo = " + intent );
		finish();
	}
	
	public void GoSettings() {
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.SettingActivity;
		Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoLogo = " + intent );
		finish();
	}
	
	/**
	 * Unlike the other Go methods it leaves the page variables unchanged.
	 */
	public void GoInAppBilling() {
		Intent intent = new Intent(MainActivity.this, BillingActivity.class);
		this.startActivity(intent);
		finish();
	}
	
	/**
	 * The URL is the api_url string, a path, a member id, "/" and the system language. The
	 * community edition uses the area member id, and unbuilt courses switch to the health-post
	 * path with "/soda/" before the language. This screen is not finished, so back returns here.
	 */
	public void GoWebDailyTask() {
		String url = "";
		if (Global.IsCommunity) {
			if (Global.IsUnbuiltCourses) {
				url = getString(R.string.api_url) + ApiConstant.getHealthPostURL() + Variable.UserDB.getArea_Member_Id() + "/soda/" + Variable.getSysLanguage();
			}
			else {
				url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getArea_Member_Id() + "/" + Variable.getSysLanguage();
			}
		}
		else {
			url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getPersonalMember_Code() + "/" + Variable.getSysLanguage();
		}
		Variable.webPageType = Variable.WebPageType.CoursePage;
		if (Variable.DEBUG_MODE) Log.w("LuLu", "Daily Course url:" + url);

		Parameter.setUrlDaily(url);

		Intent intent = new Intent(MainActivity.this, DailyTaskActivity.class);
		intent.putExtra("Daily", Parameter.DailyState.OPEN);
		this.startActivity(intent);
		overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
		if (Variable.DEBUG_MODE) Log.d(this.TAG, "GoMenu = " + intent );
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// A running game resumes directly in GameActivity with type 0 and the current item's time
		// and difficulty. If there is no current item, the NullPointerException is logged and the
		// main screen stays.
		if (Variable.getDailyTask() == Variable.DailyCourse.Play) {
			try {
				DailyData dailyData = Parameter.getNowItem();
				Variable.LastPage = Variable.NowPage;
				Variable.NowPage = Variable.Page.GameActivity;
				Variable.nowItem = Parameter.getTrainingType(dailyData.getTrainingType());
				Intent intent = new Intent(this, GameActivity.class);
				Bundle data = new Bundle();
				data.putInt("Type", 0);
				data.putInt("Time", dailyData.getTrainingTime());
				data.putInt("Level", dailyData.getDifficulty());
				intent.putExtra("Bundle", data);
				this.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				finish();
			} catch (NullPointerException ex) {
				Log.e("onResume", "MainActivity: " + ex.getMessage());
			}
		}
		else if (Variable.getDailyTask() == Variable.DailyCourse.HomeClose) {
			if (IM_Service.connectStatus == 1) {
				Variable.protocol_App.Send_1A();
			}
			Variable.setDailyTask(Variable.DailyCourse.None);
			backgroundMode = true;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				finishAffinity();
			}else{
				finish();
			}
		}
		else {
			// Bluetooth polling starts on every normal resume. Offline, nothing more happens.
			setStartCheckBluetoothState();
			if (!Variable.getWifiState(MainActivity.this)) {
				return;
			}

			// After the training days arrive, the button is refreshed as online. The course prompt
			// appears at most once per date: the stored ask date must differ from today, a subject
			// must exist and today's course must be unfinished. Failures are ignored.
			ApiConnection.getAiTrainingDay("all", true, new ApiConnection.OnGetAiTrainingDay() {
				@Override
				public void onRequestSuccess() {
					getDailyCourse();
					wifiStateChange(true);

					if (!Variable.GatDate().equals(config.getLAST_COURSES_ASK())) {
						// The personal edition keys the course by the system account; the
						// community edition uses the user's member code.
						Parameter.setCourseMemCode(!Global.IsCommunity ? Variable.NowSystem.account : Variable.UserDB.Member_Code);
						if (Variable.DEBUG_MODE) Log.d("0129", "getMemCode=" + Parameter.getMemCode());
						if (!Global.IsSodaFinish && Global.HaveSubject) {
							showCourseWindows();
						}
					}
				}

				@Override
				public void onNetworkOrServerFailed(String message) {

				}

				@Override
				public void onRequestFail(String message) {

				}
			});
		}
	}

	/**
	 * Accepting sets the course URL and starts today's course; cancelling only closes the dialog.
	 * Both also save today's date.
	 */
	public void showCourseWindows() {
		GameNextDialog gameNextDialog = new GameNextDialog();
		gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(View view) {
				config.setLAST_COURSES_ASK(Variable.GatDate());
				GameNextDialog.closeAlertDialog();
				setCourseUrl();
				Parameter.setFromOtherAppOpen();
				Variable.setDailyTask(Variable.DailyCourse.Course);
				setGoToCourse();
			}
		});
		gameNextDialog.setOnDialogCancelClickListener(new GameNextDialog.OnDialogCancelClickListener() {
			@Override
			public void onDialogClick(View view) {
				config.setLAST_COURSES_ASK(Variable.GatDate());
				GameNextDialog.closeAlertDialog();
			}
		});
		// Today's date is saved as the ask date before showing, so any way of closing the dialog
		// still suppresses it until tomorrow. Nothing is shown while the activity is finishing.
		if (!isFinishing()) {
			config.setLAST_COURSES_ASK(Variable.GatDate());
			GameNextDialog.AutoShowDialog(MainActivity.this);
		}
	}

	@Override
	public void setCourseUrl() {
		String url = "";
		if (Global.IsCommunity) {
			url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getArea_Member_Id() + "/" + Variable.getSysLanguage();
		}
		else {
			url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getPersonalMember_Code() + "/" + Variable.getSysLanguage();
		}

		if (!Variable.IsAuditMode)
			Parameter.setUrlDaily(url);
		else
			Parameter.setUrlDaily(url + "2");
	}

	@Override
	public void setUpdateCourseState() {
		if (Global.HaveSubject) {
			if (Global.IsSodaFinish) {
				DailyCourseText.setText(R.string.DailyCourseFinish);
			}
			else {
				DailyCourseText.setText(R.string.DailyCourse);
			}

			setDownloadOfflineCourse(DownloadAiOfflineCoursesState.UPLOAD_ITEM);
		}
		else {
			DailyCourseText.setText(R.string.BuyCourse);
		}

		getDailyCourse();
	}
}
