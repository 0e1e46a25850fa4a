/*
 * Drives the device-pairing screen. A scan service is kept running, and the Bluetooth devices it
 * finds appear in a cover-flow gallery. Tapping the centred device connects to it. Once the
 * service reports a connection, the screen saves that device's MAC and moves on to the main,
 * simplified or login screen. Status strings from the service arrive through UpdatedInterface,
 * which rebuilds the list, shows progress and failure dialogs and restarts scanning; those paths
 * share showBlue, BlueData, progress and dialogAll. While the screen is resumed, a worker thread
 * rotates product blurbs, and a four-step voice tutorial advances on sound-completion callbacks
 * and timed reminders.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.base.MyAlert;
import com.dalrito.data.SoundObject;
import com.dalrito.im.IM_Bluetooth;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.service.UpdateMemberServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.dalrito.library.Variable.*;

public class BluetoothActivity extends MRAActivity {

    public static final String TAG= "BluetoothActivity";

    /**
     * Four tutorial panes shown one at a time inside guide_ll. Each pane has its own next button,
     * which stays hidden until that step's voice has finished playing.
     */
    private View guide1,guide2;
    private View guide3;
    private View guide4;
    private FrameLayout guide_ll;
    private Button gNext1,gNext2;
    private Button gNext3;
    private Button gNext4;

    private Configuration configuration;
    /**
     * Set in onPause and cleared in onResume. IntroductionLoop checks it before each cycle to
     * decide whether its thread should end.
     */
    private boolean onPause=false;
    /**
     * Both flags come from the launching intent in onCreate. CommunityFirstLogin picks between the
     * FirstLogin and DailyCheck state checks in IsMain. TodayFirstOpen is forwarded to
     * MainActivity as the FirstOpen extra.
     */
    private boolean CommunityFirstLogin;
    private boolean TodayFirstOpen;
    private LinearLayout bluetoothFL;
    private LinearLayout commodityFL;

    /**
     * A fresh thread running introductionLoop is created on every onResume and interrupted in
     * onPause.
     */
    private Thread timeThread;
    private IntroductionLoop introductionLoop;

    //---藍芽清單相關---
    private List<HashMap<String, Object>> BlueData=null;
    /**
     * The "Connecting" dialog. Whether it is still showing decides whether ConnectionError and
     * BluetoothError do anything at all.
     */
    private ProgressDialog progress;
    private FancyCoverFlow BlueGallery;
    /**
     * True once InitBlue has built the gallery, so a later ReSet only refreshes the adapter. Every
     * restart of scanning clears it, so the next ReSet rebuilds the gallery from scratch.
     */
    private boolean showBlue=false;
    private BlueAdapter blueAdapter;
    /**
     * Holds the failure dialog that is currently open, if any. A BluetoothError is ignored while
     * this is non-null, and the dialog's OK or back handler sets it back to null.
     */
    private AlertDialog dialogAll=null;
    /**
     * Default scan name; InitParmeter replaces it according to Variable.ProtectMode.
     */
    private String ScanMachineName ="Me-SODA";
    private Handler handler;
    /**
     * Base size of each gallery icon, scaled per axis. For example, with ScalingW at 2.0 each icon
     * is 290 pixels wide and the gallery's action distance is also 290.
     */
    private int BlueHeightWidth=145;

    /**
     * One request code serves both permission dialogs, so onRequestPermissionsResult handles both
     * the location and the storage requests.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Used from Android 10 upward, where only fine location is asked for.
     */
    private static final String[] NEED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Used on Android 6 through 9, where storage read and write are requested together with
     * location.
     */
    private final static String[] NEED_PERMISSIONS_M = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Timeout handler posted 100 ms after a ConnectFail. BluetoothError, Connection and onDestroy
     * remove it, so it only runs if nothing else settles the attempt first. It acts only while the
     * connecting dialog is still up: it closes that dialog, stops the scan service and marks
     * connectStatus 2 (unless connectStatus is 4), then shows a non-cancelable timeout dialog. OK
     * on that dialog restarts scanning with RepeatScan unless connectStatus is 1.
     */
    private Runnable ConnectionError = new Runnable(){
        @Override
        public void run() {
            if(progress.isShowing()){
                progress.dismiss();
                if(DEBUG_MODE) Log.d("Asiz", getString(R.string.ble_timeout)+ progress.isShowing());
                showBlue=false;
                if(im_Service.connectStatus != 4)
                {
                    im_Service.connectStatus = 2;
                    if(im_ServiceIntent!=null)
                    {
                        stopService(im_ServiceIntent);
                    }
                    im_ServiceIntent=null;
                }
                AlertDialog.Builder ad = new AlertDialog.Builder(NowActivity);
                ad.setCancelable(false);
                ad.setTitle(getString(R.string.ble_timeout));
                ad.setMessage(getString(R.string.ble_reconnect));
                ad.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogAll=null;
                        if(im_Service.connectStatus != 1){
                            im_Service.RepeatScan=true;
                            startService();
                        }
                    }
                });
                // When NowActivity is finishing no dialog is shown, and dialogAll stays null.
                if(!NowActivity.isFinishing()){
                    ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                dialogAll = null;
                                dialog.dismiss();
                                if(im_Service.connectStatus != 1){
                                    im_Service.RepeatScan = true;
                                    startService();
                                }
                            }
                            // Returning false does not consume the key. Because the dialog is not
                            // cancelable, back acts only on release, closing the dialog and starting the retry.
                            return false;
                        }
                    });
                    dialogAll = ad.show();
                }
            }
        }
    };

    //---語音教學區---
    private final int REQUEST_CODE_BLUETOOTH_ON = 1;
    /**
     * Reminder delay in milliseconds. A value of 60000 plays a hint voice 60 seconds after a next
     * button appears, if the user has not tapped it by then.
     */
    private int delaySec = 60000;
    private soundWaitClickNext waitClick;
    public Handler tipHandler;
    public TipRunnable tipRunnable;

    /**
     * Records which tutorial next button is awaited. soundHandler sets it before it ever posts
     * tipRunnable, and TipRunnable reads it to pick the reminder voice.
     */
    public enum soundWaitClickNext {
        step1_next,
        step2_next,
        step3_next,
        step4_next
    }

    //語音播放順序
    private final int openSound = 0;
    /**
     * msg.arg1 codes for soundHandler. openSound comes from showGuide; the step codes come from
     * onCompletionPlay when the matching voice ends.
     */
    private final int step1Sound = 1;
    private final int step1FinishSound = 2;
    private final int step2Sound = 3;
    private final int step3Sound = 4;
    private final int step4Sound = 5;

    /**
     * The no-argument Handler binds to the looper of the thread that built the activity, so button
     * changes run there. Each step code records the awaited button, arms the 60-second reminder
     * and reveals the button, so the user can only advance once the voice has finished.
     */
    private Handler soundHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case openSound:
                    setStartStep1();
                    break;
                case step1Sound:
                    waitClick = soundWaitClickNext.step1_next;
                    tipHandler.postDelayed(tipRunnable,delaySec);
                    gNext1.setVisibility(View.VISIBLE);
                    break;
                case step2Sound:
                    waitClick = soundWaitClickNext.step2_next;
                    tipHandler.postDelayed(tipRunnable,delaySec);
                    gNext2.setVisibility(View.VISIBLE);
                    break;
                case step3Sound:
                    waitClick = soundWaitClickNext.step3_next;
                    tipHandler.postDelayed(tipRunnable,delaySec);
                    gNext3.setVisibility(View.VISIBLE);
                    break;
                case step4Sound:
                    waitClick = soundWaitClickNext.step4_next;
                    tipHandler.postDelayed(tipRunnable,delaySec);
                    gNext4.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

    /**
     * Order matters here. The layout must be set before InitParmeter, because IntroductionLoop's
     * constructor looks up its text views. InitParmeter also creates tipRunnable, which the guide
     * click listeners and onDestroy rely on. The intent extras are read last and are only
     * consulted later, in GoMain and IsMain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        if(DEBUG_MODE) Log.d("ActivityCreate", "BluetoothActivity onCreate");

        InitParmeter();
        InitIntenerface();
        InitTouch();
        Intent myintent = getIntent();
        TodayFirstOpen = myintent.getBooleanExtra("FirstOpen", false);
        CommunityFirstLogin = myintent.getBooleanExtra("CommunityFirstLogin", false);
    }

    //參數初始化
    @Override
    public void InitParmeter() {
        // protocol_App is built here when absent, because InitParameter is called on it further
        // down.
        if(protocol_App == null)
            setBuildBluetoothService();

        if(Variable.ProtectMode == 0)
            ScanMachineName = "SODA";
        else
            ScanMachineName = "Me-SODA";

        configuration = getResources().getConfiguration();
        UserDB.setUser_Community(NowSystem.community_name);

        NextPage = Variable.Page.BluetoothActivity;

        if(DEBUG_MODE) Log.d("OPEN_PAGE", "BluetoothActivity");

        // Any scan service left over from an earlier screen is stopped here; onResume starts a
        // fresh one.
        if(im_ServiceIntent!=null)
            stopService(im_ServiceIntent);

        im_ServiceIntent=null;

        // Both handlers are created on the UI thread. This lets the slide changes that the worker
        // thread posts, and the delayed ConnectionError, run on the UI thread.
        introductionLoop = new IntroductionLoop(new Handler());
        handler = new Handler();

        protocol_App.InitParameter();

        InitParameterGuide();
    }

    //設定物件
    @Override
    public void InitIntenerface(){
        InitIntentGuide();

        guide_ll = (FrameLayout)findViewById(R.id.guide_ll);

        bluetoothFL = (LinearLayout) findViewById(R.id.bluetoothFL);
        commodityFL = (LinearLayout) findViewById(R.id.commodityFL);
    }

    //設定觸控
    @Override
    public void InitTouch(){
        InitTouchGuide();
    }

    //返回鍵處理
    @Override
    public void setBackKeyClick() {
        // Back on this screen goes through the close-app dialog rather than returning to a
        // previous page.
        showDialogCloseApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are rechecked on every start, including when the user comes back from
        // another app such as system settings.
        checkPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(DEBUG_MODE) Log.d("BluetoothActivity", "----onPause");
        // onPause is set before the interrupt. The interrupt only cuts the 5-second sleep short;
        // the loop then posts one last slide change and exits because it finds onPause true.
        onPause=true;
        if(timeThread!=null)
        {
            timeThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DEBUG_MODE) Log.d("BluetoothActivity", "----onResume");
        onPause=false;
        // A new Thread is needed on each resume, since a Thread cannot be started twice. The same
        // IntroductionLoop is reused, so the blurbs continue from where they stopped.
        timeThread = new Thread(introductionLoop);
        timeThread.start();

        startService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any orientation lock set while connecting, letting the sensor choose again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if(DEBUG_MODE) Log.d("BluetoothActivity", "-----onDestroy");
        // Pending reminder and timeout callbacks are removed so they do not run after destruction,
        // and open dialogs are cancelled before the activity's window goes away.
        tipRunnable.Cancel();
        handler.removeCallbacks(ConnectionError);

        if(dialogAll != null)
            dialogAll.cancel();
        if(progress != null)
            progress.cancel();
    }

    //更新畫面
    @Override
    public void UpdatedInterface(String command) {
        super.UpdatedInterface(command);
        if(DEBUG_MODE)
            Log.d("BluetoothActivity", "UpdatedInterface mode=" + command);
        if(DEBUG_MODE)
            Log.d("BluetoothActivity", "UpdatedInterface showBlue=" + showBlue);
        // Commands are dash-separated. The first part selects the action; for BluetoothError and
        // Scan, the second part carries the error text or the scan flag. For example,
        // "BluetoothError-Timeout" shows Timeout above the reconnect prompt.
        String[] array = command.split("-");
        if (array[0].equals("ReSet")) {
            // The first ReSet builds the gallery. Later ones just reload BlueData and redraw the
            // icons.
            if (!showBlue) {
                findViewById(R.id.bluetoothFL);
                InitBlue();
            } else {
                blueAdapter.reset();
            }
        } else if (array[0].equals("ConnectFail")) {
            // The timeout dialog is delayed 100 ms so that a BluetoothError or Connection arriving
            // right after can remove it and show its own outcome instead.
            handler.postDelayed(ConnectionError, 100);
        } else if (array[0].equals("BluetoothError")) {
            // Any pending timeout is dropped first, so only one failure dialog can result from the
            // attempt.
            handler.removeCallbacks(ConnectionError);
            if(progress != null)
            {
                // A dialog is shown only while the connecting progress is visible and no other
                // dialog is pending.
                if(progress.isShowing()) {
                    if (dialogAll == null) {
                        if (im_ServiceIntent != null)
                            stopService(im_ServiceIntent);
                        im_ServiceIntent = null;
                        showBlue = false;
                        Log.d("20220801", "連線失敗");
                        // runOnUiThread runs the block at once when already on the UI thread, and
                        // otherwise posts it there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                AlertDialog.Builder ad = new AlertDialog.Builder(NowActivity);
                                ad.setCancelable(false);
                                ad.setTitle(getString(R.string.ble_connecterror));
                                // array[1] is the error text that follows the first dash of the
                                // command.
                                ad.setMessage(array[1] + "\n" + getString(R.string.ble_reconnect));
                                ad.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogAll = null;
                                        if (im_Service.connectStatus != 1) {
                                            im_Service.RepeatScan = true;
                                            startService();
                                        }
                                    }
                                });
                                if (!NowActivity.isFinishing()) {
                                    ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                                dialogAll = null;
                                                dialog.dismiss();
                                                if (im_Service.connectStatus != 1) {
                                                    im_Service.RepeatScan = true;
                                                    startService();
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                    dialogAll = ad.show();
                                }
                            }
                        });
                    }
                }
            }
        } else if (array[0].equals("Connection")) {
            // Success clears the pending timeout and the progress dialog. It then saves the MAC of
            // the entry at deviceNum, the index that the gallery selection keeps in step with
            // BlueData, and leaves through GoMain.
            handler.removeCallbacks(ConnectionError);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            NowSystem.lastMAC = BlueData.get(im_Service.deviceNum).get("MAC").toString();
            NowSystem.Save();
            GoMain();
        } else if (array[0].equals("AutoConnection")) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // No tap is involved in this case. The progress dialog and orientation lock are set up
            // the same way a tap on the selected icon does; onDestroy releases the lock.
            progress = ProgressDialog.show(NowActivity, null, "Connecting……");
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (array[0].equals("Scan") && array[1].equals("1")) {
            if(BlueData != null )
            {
                if(BlueData.isEmpty() )
                {
                    if(im_ServiceIntent!=null)
                    {
                        stopService(im_ServiceIntent);
                    }
                    im_ServiceIntent=null;
                    showBlue=false;
                    im_Service.RepeatScan=true;
                    startService();
                    if(DEBUG_MODE)
                        Log.d("blueact", "janet0828 BlueData.isEmpty()=");
                }
            }
            else
            {
                if(im_ServiceIntent!=null)
                {
                    stopService(im_ServiceIntent);
                }
                im_ServiceIntent=null;
                showBlue = false;
                im_Service.RepeatScan = true;
                startService();
                if(DEBUG_MODE)
                    Log.d("blueact", "janet0828 BlueData.isEmpty()=1");
            }
        }
    }

    //---APP中控---
    //設定藍芽列表
    public void InitBlue(){
        // showBlue is set first, so further ReSet commands refresh the adapter instead of
        // rebuilding the gallery.
        showBlue=true;
        //取得藍芽裝置
        blueAdapter=new BlueAdapter(this);

        //設定藍芽列表外觀
        BlueGallery = (FancyCoverFlow) findViewById(R.id.BlueGallery);
        // Unselected icons are drawn at 70% alpha and 80% scale with no rotation, which makes the
        // centred one stand out.
        BlueGallery.setUnselectedAlpha(0.7f);
        BlueGallery.setUnselectedSaturation(1f);
        BlueGallery.setUnselectedScale(0.8f);
        BlueGallery.setMaxRotation(0);
        BlueGallery.setScaleDownGravity(0.5f);
        BlueGallery.setActionDistance((int)(BlueHeightWidth*ScalingW));
        BlueGallery.setAdapter(blueAdapter);

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BlueGallery.setSpacing(0);
        } else {
            BlueGallery.setSpacing(50);
        }

        //藍芽連接物件綁定
        BlueGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Looked up once, when the listener is created, and reused for every selection.
            TextView bluetoothNameText = (TextView) findViewById(R.id.bluetoothNameText);

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int number, long id) {
                bluetoothNameText.setText(BlueData.get(number).get("Name").toString());
                // The adapter is redrawn only when the selection actually moves, so the
                // highlighted icon follows deviceNum.
                if (im_Service.deviceNum != number) {
                    im_Service.deviceNum = number;
                    blueAdapter.reset();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        BlueGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only a tap on the icon that is already selected starts a connection; taps on
                // other icons do nothing here.
                if (position == im_Service.deviceNum) {
                    // If the service no longer holds the link item, the list is refreshed through
                    // ReSet instead of connecting.
                    if (((IM_Bluetooth) im_Service).getLinkItemIsExist()) {
                        ((IM_Bluetooth) im_Service).DoConnection(BluetoothActivity.this);
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // The orientation is locked to the current one before the progress dialog
                        // appears; onDestroy restores sensor control.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        progress = ProgressDialog.show(NowActivity, null, "Connecting……");
                    }else{
                        UpdatedInterface("ReSet");
                    }
                }
            }
        });
    }

    //取得藍芽列表
    public List<HashMap<String, Object>> getBlueData() {
        // Builds one Name/MAC map per entry of im_Service.dictionary, in the same order. Because
        // of this, a gallery position, deviceNum and a dictionary index all refer to the same
        // device. The entries are cast to BluetoothDevice. As a side effect, at least one device
        // shows the list panel and hides the product panel, and an empty result does the reverse.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<im_Service.dictionary.size();i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();

            item.put("Name", ((BluetoothDevice) im_Service.dictionary.get(i)).getName() );
            item.put("MAC", ((BluetoothDevice) im_Service.dictionary.get(i)).getAddress());
            list.add(item);
        }

        //有藍芽 Layout隱藏
        if(list.size()>0){
            commodityFL.setVisibility(View.GONE);
            bluetoothFL.setVisibility(View.VISIBLE);
        }else{
            commodityFL.setVisibility(View.VISIBLE);
            bluetoothFL.setVisibility(View.GONE);
        }

        return list;
    }

    //產品播映文字
    class IntroductionLoop implements Runnable{
        private TextView IntroductionText,IntroductionText2;
        private String[] StrAry;
        private int nowNumber=0;
        /**
         * True while IntroductionText is the view on screen. It is only read and flipped inside
         * the runnables posted to the handler.
         */
        private boolean onOneVisible=true;
        private TranslateAnimation moveIn,moveOut;
        private Handler handler;

        public IntroductionLoop(Handler handler){
            this.handler=handler;
            IntroductionText = (TextView) findViewById(R.id.IntroductionText);
            IntroductionText2 = (TextView) findViewById(R.id.IntroductionText2);

            StrAry =new String[]{
                    getString(R.string.Introduction_1),
                    getString(R.string.Introduction_2),
                    getString(R.string.Introduction_3),
                    getString(R.string.Introduction_4),
                    getString(R.string.Introduction_5),
                    getString(R.string.Introduction_6),
                    getString(R.string.Introduction_7),
                    getString(R.string.Introduction_8),
                    getString(R.string.Introduction_9),
                    getString(R.string.Introduction_10)
            };

            // Each slide moves 800 units scaled by ScalingW over 500 ms. fillAfter keeps a view at
            // its end position, so the view that slid out stays off screen until it slides back
            // in.
            moveIn = new TranslateAnimation(800*ScalingW, 0, 0, 0);
            moveIn.setDuration(500);
            moveIn.setFillAfter(true);
            moveOut=new TranslateAnimation(0, -800*ScalingW, 0, 0);
            moveOut.setDuration(500);
            moveOut.setFillAfter(true);
        }

        @Override
        public void run() {
            while (!onPause){
                try{
                    // The sleep comes before the first post, so the first change appears 5 seconds
                    // after resume. An interrupt from onPause ends the sleep early and is
                    // swallowed.
                    Thread.sleep(5000);
                }catch (Exception e){

                }
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(onOneVisible){
                            IntroductionText2.setText(StrAry[nowNumber]);
                            IntroductionText.startAnimation(moveOut);
                            IntroductionText2.startAnimation(moveIn);
                            onOneVisible=false;
                        }else{
                            IntroductionText.setText(StrAry[nowNumber]);
                            IntroductionText.startAnimation(moveIn);
                            IntroductionText2.startAnimation(moveOut);
                            onOneVisible=true;
                        }
                    }
                });

                // The index wraps after the last blurb. With 10 strings, index 9 is followed by 0.
                nowNumber=((nowNumber<(StrAry.length-1)) ? nowNumber+1 : 0);
            }
        }
    }

    //---class---
    public class BlueAdapter extends FancyCoverFlowAdapter {

        /**
         * The list is loaded in the constructor, so it is ready before InitBlue calls setAdapter.
         */
        public BlueAdapter(Context ctx){
            //取得藍芽裝置
            BlueData=getBlueData();
        }

        @Override
        public int getCount() {
            return BlueData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //藍芽裝置改變行為
        public void reset(){
            //重新取得藍芽裝置
            BlueData=getBlueData();

            notifyDataSetChanged();
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            ImageView imgView = new ImageView(viewGroup.getContext());
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (BlueHeightWidth*ScalingW), (int) (BlueHeightWidth*ScalingH)));
            if (i == im_Service.deviceNum)
                imgView.setImageResource(R.drawable.bt_btn_a_bt_2);
            else
                imgView.setImageResource(R.drawable.bt_btn_a_bt_1);

            return imgView;
        }


    }

    //---讀寫權限---
    //檢查權限
    private void checkPermission() {
        // From Android 10, only fine location is checked; on 6 through 9, storage read and write
        // are checked as well. Below 6, nothing is checked, because permissions there are granted
        // at install time.
        if(DEBUG_MODE)
            Log.d("測試0125", "checkPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS_M);
        }
    }

    /**
     * Collects every permission that is not yet granted, but shows the explanation only when a
     * location permission is among them. For example, on Android 9 with location granted and
     * storage denied, the list holds two entries but the counter stays 0, so no dialog appears.
     * Returns false only for null input and true otherwise, whatever was granted.
     */
    public boolean getPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        int _getCountDenied = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (permission.contentEquals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        permission.contentEquals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    _getCountDenied++;

                }
                else if (permission.contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }
                else if (permission.contentEquals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                }
                listPermissionsNeeded.add(permission);
            }

        }

        if (!listPermissionsNeeded.isEmpty() && _getCountDenied>0) {
            String machineName;
            if(Global.MachineType==Global.MachineSODA) {
                machineName = "SODA";
            }else{
                machineName = "Me-SODA";
            }
            // In the reminder text, %$N is replaced by the app name and %$D by SODA or Me-SODA,
            // chosen from Global.MachineType.
            String text_location_reminder=getString(R.string.text_location_reminder).replace("%$N",getString(R.string.app_name));

            MyAlert.showCommonTwoButtonDialog(this, getString(R.string.positioning_needs), text_location_reminder.replace("%$D", machineName), getString(R.string.Daily_Next_OK), getString(R.string.Daily_Next_No), 3, new MyAlert.OnDialogCommonClickListener() {
                @Override
                public void onDialogClick(View view, boolean btnCancelOrOK) {
                    // OK requests every missing permission at once, and the answer comes back in
                    // onRequestPermissionsResult. Declining shows a settings hint whose button
                    // then starts scanning anyway.
                    if (btnCancelOrOK) {
                            ActivityCompat.requestPermissions(BluetoothActivity.this,listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_PERMISSION_CODE);
                    } else {
                        showToastOpenBySetting();
                    }
                }
            });
        }
        return true;
    }
    /// 顯示讀寫權限說明
    public void showNeedReadWritePermissions(final List<String> item_ListPermission) {
        // Same pattern for storage. Agreeing requests the given list; declining starts scanning
        // without it.
        String text_text_read_write_reminder=getString(R.string.text_read_write_reminder).replace("%$N",getString(R.string.app_name));
        MyAlert.showCommonTwoButtonDialog(this, getString(R.string.readWriteNeed),  text_text_read_write_reminder, getString(R.string.text_give_permission), getString(R.string.text_talk_later), 3, new MyAlert.OnDialogCommonClickListener() {
            @Override
            public void onDialogClick(View view, boolean btnCancelOrOK) {
                if (btnCancelOrOK) {
                    ActivityCompat.requestPermissions(BluetoothActivity.this, item_ListPermission.toArray(new String[item_ListPermission.size()]), REQUEST_PERMISSION_CODE);
                } else {
                    setStartScanBLE();
                }
            }
        });
    }
    public void showToastOpenBySetting(){
        // Whichever button closes this notice, scanning starts through setStartScanBLE.
        MyAlert.showCommonOneButtonDialog(BluetoothActivity.this, getString(R.string.text_open_locstion_title),getString(R.string.text_open_locstion), getString(R.string.Daily_Next_OK),3,new MyAlert.OnDialogCommonClickListener() {
            @Override
            public void onDialogClick(View view, boolean btnCancelOrOK) {
                setStartScanBLE();
            }
        });
    }
    /**
     * Marks permissions as handled in both Config and Global, even when the user declined. It then
     * restarts the scan service from scratch: stops the old one, clears showBlue so the next ReSet
     * rebuilds the gallery, sets RepeatScan, calls setCloseReplayGuide and starts again.
     */
    public void setStartScanBLE(){
        Config.getInstance(this).setHavePermissions(true);
        Global.havePermissions=true;
        {
            if(im_ServiceIntent!=null)
            {
                stopService(im_ServiceIntent);
            }
            im_ServiceIntent=null;
            showBlue=false;
            im_Service.RepeatScan=true;
            setCloseReplayGuide();
            startService();
        }
    }
    //檢查讀寫權限
    public static boolean checkAndRequestPermissions(Activity act) {
        // Reads the grant state of four permissions and gathers the denied ones into a local list.
        // It requests nothing and returns true in every case.
        int permissionCAMERA= ContextCompat.checkSelfPermission(act,Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionInternet=ContextCompat.checkSelfPermission(act,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionFINE_LOCATION=ContextCompat.checkSelfPermission(act,
                Manifest.permission.INTERNET);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionInternet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionFINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        return true;
    }


    //---跳轉至主頁面---
    //前往主頁面
    public void GoMain(){
        // Leaves this screen. It records the page change, stops the reminder and any playing
        // voice, then goes on to IsMain in community mode or when an account is stored, and to
        // login when the account is empty.
        if(DEBUG_MODE) Log.d(TAG, "GoMain");

        LastPage=NowPage;
        NowPage=Variable.Page.MainActivity;
        tipRunnable.Cancel();

        sound.setStop();

        // Whenever the web page type is anything other than NotWeb, the daily task is set to
        // Course before IsMain reads it.
        if(Variable.webPageType!=Variable.WebPageType.NotWeb)
            setDailyTask(Variable.DailyCourse.Course);

        if(Global.IsCommunity){
            IsMain();
        }else{
            if (NowSystem.account.equals("")) {
                NowPage = Variable.Page.LoginActivity;
                gotoLogin();
            } else {
                IsMain();
            }
        }
    }

    private void IsMain() {
        // Starts the member update service, selects the active user row and may request a state
        // check. It then opens SimplifyActivity when getSimplifyStyle is non-zero, and otherwise
        // MainActivity with the FirstOpen extra. finish removes this screen from the back stack.
        tipRunnable.Cancel();
        sound.setStop();

        startService(new Intent(this, UpdateMemberServices.class));
        addStopPlayVoice();

        if(Global.IsCommunity){
            // With a daily task of PauseGame, Finish or Course, the community member is selected
            // by its code and no state check runs. Otherwise the last member code is tried; only
            // if it is not found is the last user selected and either a first-login or a daily
            // check requested.
            if( getDailyTask() == Variable.DailyCourse.PauseGame ||  getDailyTask() == Variable.DailyCourse.Finish || getDailyTask() == Variable.DailyCourse.Course) {
                //社群繞過流程.
                UserDB.SelectCourseMember(Global.getMemberCode());
            }else if(Global.IsCommunity) {
                //預設值
                if (!UserDB.SelectFromData("Member_Code", getConfig().getLastUserMemCode())) {
                    UserDB.SelectLastUser();

                    if (CommunityFirstLogin) {
                        //社群登入流程
                        callDetectStatesService(MRAActivity.DetectStates.FirstLogin);
                    } else {
                        //防爆流程
                        callDetectStatesService(MRAActivity.DetectStates.DailyCheck);
                    }
                }

                setPlaySoundFirstLink();
            }

        }else {
            // Outside community mode, the same three daily tasks skip the user lookup. Any other
            // task selects the personal user by account and requests a daily check.
            if( getDailyTask() == Variable.DailyCourse.PauseGame ||  getDailyTask() == Variable.DailyCourse.Finish ||  getDailyTask() == Variable.DailyCourse.Course) {
                //繞過流程.
            }else if(!Global.IsCommunity) {
                UserDB.SelectPersonalUser(NowSystem.account);
                //防爆流程
                callDetectStatesService(MRAActivity.DetectStates.DailyCheck);
            }
        }
        Intent intent;
        int type=getConfig().getSimplifyStyle();
        if(type!=0){
            intent=new Intent(this,SimplifyActivity.class);
        }else{
            intent = new Intent(this, MainActivity.class);

            intent.putExtra("FirstOpen", TodayFirstOpen);
        }

        startActivity(intent);
        if(DEBUG_MODE) Log.d(TAG, "GoMain = " + intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the user agrees to turn Bluetooth on, the scan service is restarted from scratch
        // with RepeatScan. Any other result leaves things as they are.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {

            if (resultCode == RESULT_OK)
            {
                if(im_ServiceIntent != null)
                {
                    stopService(im_ServiceIntent);
                }
                im_ServiceIntent = null;
                showBlue = false;
                im_Service.RepeatScan = true;
                startService();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (DEBUG_MODE)
                        Log.d("lulu", "permission was granted, yay! Do the");
                    Config.getInstance(this).setHavePermissions(true);
                    Global.havePermissions=true;

                    if (im_ServiceIntent != null)
                    {
                        stopService(im_ServiceIntent);
                    }
                    im_ServiceIntent = null;
                    showBlue = false;
                    im_Service.RepeatScan = true;
                    setCloseReplayGuide();
                    setStartScanBLE();

                    if (DEBUG_MODE)
                        Log.d("lulu", "account:" + NowSystem.account);

                } else {
                    if (DEBUG_MODE)
                        Log.d("lulu", "permission denied, boo! Disable the");
                }
            }
        }
    }

    //-----------語音教學區----------
    /**
     * 設定相關頁面物件
     */
    private void InitIntentGuide() {

        // Each next button is found inside its own pane, so every guide layout must contain its
        // matching btnNext id.
        guide1=findViewById(R.id.guide1_layout);
        guide2=findViewById(R.id.guide2);
        guide3=findViewById(R.id.guide3);
        guide4=findViewById(R.id.guide4);

        gNext1=(Button) guide1.findViewById(R.id.btnNext1);
        gNext2=(Button) guide2.findViewById(R.id.btnNext2);
        gNext3=(Button) guide3.findViewById(R.id.btnNext3);
        gNext4=(Button) guide4.findViewById(R.id.btnNext4);

    }

    /**
     * 初始化相關變數
     */
    private void InitParameterGuide() {

        // Must run before any guide listener or onDestroy uses tipRunnable; InitParmeter calls it
        // during onCreate.
        tipHandler = new Handler();
        tipRunnable = new TipRunnable();

    }

    /**
     * 設定觸控事件
     */
    private void InitTouchGuide() {

        // Each next button stops the reminder and the current voice, swaps to the following pane
        // and starts that pane's voice. The button for the new pane appears only once soundHandler
        // receives that voice's completion.
        gNext1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipRunnable.Cancel();
                sound.setStop();

                tipRunnable.Cancel();
                guide1.setVisibility(View.GONE);
                gNext1.setVisibility(View.GONE);
                guide2.setVisibility(View.VISIBLE);

                setStartStep2();
            }
        });

        gNext2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipRunnable.Cancel();
                sound.setStop();

                guide2.setVisibility(View.GONE);
                gNext2.setVisibility(View.GONE);
                guide3.setVisibility(View.VISIBLE);

                setStartStep3();

            }
        });

        gNext3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipRunnable.Cancel();
                sound.setStop();

                guide3.setVisibility(View.GONE);
                gNext3.setVisibility(View.GONE);
                guide4.setVisibility(View.VISIBLE);

                setStartStep4();
            }
        });

        // The last button hides the whole overlay and puts pane 1 back, so a later replay starts
        // from the beginning.
        gNext4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipRunnable.Cancel();
                sound.setStop();

                guide_ll.setVisibility(View.GONE);
                guide4.setVisibility(View.GONE);

                gNext4.setVisibility(View.GONE);
                gNext1.setVisibility(View.GONE);
                guide1.setVisibility(View.VISIBLE);

                setCloseReplayGuide();
            }
        });
    }

    @Override
    public void setReplayGuide() {

        showGuide();
    }

    /**
     * 顯示第一次進入功能頁面指引
     */
    public void showGuide() {
        // The overlay is shown first; 200 ms later, openSound is sent so that soundHandler starts
        // step 1's voice.
        guide_ll.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = openSound;
                soundHandler.sendMessage(msg);

            }
        }, 200);
    }

    public void setStartStep1() {
        // Steps 1 and 2 use a different voice per machine type, while steps 3 and 4 share one
        // voice for both types.
        if(Global.MachineType==Global.MachineMeSODA)
            addWaitPlayVoice(sound.guide_S02);
        else
            addWaitPlayVoice(sound.guide_S02_SODA);
    }

    public void setStartStep2() {
        if(Global.MachineType==Global.MachineMeSODA)
            addWaitPlayVoice(sound.guide_S03);
        else
            addWaitPlayVoice(sound.guide_S03_SODA);
    }

    public void setStartStep3() {
        addWaitPlayVoice(sound.guide_S04);
    }

    public void setStartStep4() {
        addWaitPlayVoice(sound.guide_S05);
    }

    @Override
    public void onCompletionPlay(SoundObject singleSound) {
        // Maps a finished voice to its step code, and SODA and Me-SODA variants give the same
        // step. Codenames outside these cases send nothing.
        Message msg = new Message();
        switch (singleSound.getSoundCodename()) {
            case S02:
            case S02_SODA:
                msg.arg1 = step1Sound;
                soundHandler.sendMessage(msg);
                break;
            case S03:
            case S03_SODA:
                msg.arg1 = step2Sound;
                soundHandler.sendMessage(msg);
                break;
            case S04:
                msg.arg1 = step3Sound;
                soundHandler.sendMessage(msg);
                break;
            case S05:
                msg.arg1 = step4Sound;
                soundHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Reminder that replays a hint voice and re-arms itself every delaySec while NowPage is still
     * this screen. Step 1 uses guide_S02_1 and the later steps use guide_S03_1. Once the page
     * changes, nothing re-posts it, so the chain stops.
     */
    public class TipRunnable implements Runnable {
        @Override
        public void run() {
            switch (waitClick) {
                case step1_next:
                    if(NowPage== Variable.Page.BluetoothActivity){
                        addWaitPlayVoice(sound.guide_S02_1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipHandler.postDelayed(tipRunnable, delaySec);
                            }
                        });
                    }
                    break;
                case step2_next:
                case step3_next:
                case step4_next:
                    if(NowPage== Variable.Page.BluetoothActivity){
                        addWaitPlayVoice(sound.guide_S03_1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipHandler.postDelayed(tipRunnable,delaySec);
                            }
                        });
                    }
                    break;


            }
        }

        /**
         * Removes only a pending post, not a voice that is already playing. It is called before
         * each step change so that a reminder from an earlier step never fires later.
         */
        public void Cancel () {
            tipHandler.removeCallbacks(this);
        }
    }
}
