/*
 * Shows a cover-flow menu of training items and starts the chosen one. On creation it loads the
 * prescription rows. When there are none, it falls back to one enhance row per priority level, and
 * the resulting type (0 prescription, 1 enhance) drives labels, icons, introduction texts and the
 * extras passed to GameActivity. The gallery selection listener keeps selectPosition and the
 * adapter's selectItem in step. A background IntroductionLoop thread, started in onResume and
 * stopped in onPause, posts alternating sliding description texts every five seconds. Clicking the
 * selected item either sends prescription mode-6 rows to a detection flow or launches
 * GameActivity, then finishes this screen.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.base.DetectionDialog;
import com.dalrito.data.DailyData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuActivity extends MRAActivity {
	private String TAG="MenuActivity";
	private FancyCoverFlow itemGallery;
	private MyAdapter mAdapter;
	/**
	 * Both lists hold one map per database row, keyed by column name. enhanceData is only loaded
	 * when the prescription table is empty, so it is read only when type is 1.
	 */
	private List<HashMap<String, Object>> prescriptionData, enhanceData; //Prescription TABLE
	/**
	 * onPause set to true ends the IntroductionLoop. onScroll is true from a gallery selection
	 * until the 400 ms scrollR callback, and meanwhile it keeps the loop from posting text.
	 */
	private boolean onPause = false, onScroll = false;
	/**
	 * type 0 means the prescription list and 1 the enhance list. DetectionModeId holds a
	 * Training_Item value that the adapter compares with gallery positions. selectPosition holds
	 * the showItem value of the selected entry and indexes titles and introduction strings.
	 */
	private int type = 0, DetectionModeId = 0, NoBackgroundId = 0, selectPosition = 0; //記錄現在在哪個位置
	private Config config;
	/**
	 * showItem has one entry per gallery item: the prescription row index in type 0, the
	 * Training_Item id in type 1. enhanceRow maps each type 1 gallery position to its enhanceData
	 * row.
	 */
	private ArrayList<Integer> showItem, enhanceRow;

	private IntroductionLoop introductionLoop; //設定說明文字的時間等
	/**
	 * Runs introductionLoop; it is replaced on every onResume and set to null in onPause.
	 */
	private Thread timeThread;
	private Configuration configuration;
	private boolean IsOpenDialog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before InitParmeter, because the IntroductionLoop constructor
		// looks up its TextViews.
		setContentView(R.layout.activity_menu);
	    // InitParmeter must run first: it fills showItem and type, which InitIntenerface reads.
	    // InitTouch attaches a listener to itemGallery, so it must follow InitIntenerface, which
	    // assigns itemGallery.
	    InitParmeter();
		InitIntenerface();
		InitTouch();
        //Update SodaMachineAPP Translation Table
        Variable.protocol_App.InitTranslationTableNum();
	}
	/**
	 * 初始化內容值
	 */
	@Override
	public void InitParmeter()
	{
        // Paired with setStopCheckBluetoothState in onDestroy.
        setStartCheckBluetoothState(); //設定藍芽連線情況
		configuration=getResources().getConfiguration();
		/** Define Current Index **/
		Variable.NextPage = Variable.Page.MenuActivity;
		Variable.nowItem = 0;
		config=Config.getInstance(this);

		//Read training prescription data
		prescriptionData = Variable.PrescriptionDB.SelectAll();
		showItem = new ArrayList<Integer>();
		/** Debug **/
		if(Variable.DEBUG_MODE)Log.d("devtrace","0106" + " prescriptionData.size()=" + prescriptionData.size());
		// maxMode starts at 1, so only rows with Training_Mode above 1 can set DetectionModeId,
		// which ends as the Training_Item of the first row with the highest mode. Example: modes
		// 1, 3, 6, 4 update at rows 1 and 2, leaving the item of row 2. If no mode exceeds 1, it
		// stays 0.
		int maxMode = 1;
		for(int i=0;i<prescriptionData.size();i++){
			int nowLevel = Integer.parseInt(prescriptionData.get(i).get("Training_State").toString());
			int nowMode = Integer.parseInt(prescriptionData.get(i).get("Training_Mode").toString());
			
			/*** Find Max Mode ***/
			if(nowMode > maxMode){
				DetectionModeId = Integer.parseInt(prescriptionData.get(i).get("Training_Item").toString());
				maxMode = nowMode;
			}
			// Every prescription row is shown, and showItem stores the row index itself, so
			// showItem.get(i) equals i in this mode.
			showItem.add(i);
			type = 0;
		}
		// The enhance fallback runs only when the prescription table is empty.
		if(showItem.size() == 0){
			/** Read Enhance DB **/
			enhanceData = Variable.enhanceDB.SelectAll();
			enhanceRow = new ArrayList<Integer>(); //Row index of each shown enhance item
			// Gives at most four items, one per priority 0 to 3, in priority order; a level with
			// no row adds nothing. Example: priorities 2, 0, 0 on rows 0 to 2 give showItem [item
			// of row 1, item of row 0] and enhanceRow [1, 0]. If the enhance table is empty too,
			// the gallery stays empty with type 1.
			for(int level=0;level<4;level++){
				/** search each level **/
				for(int i=0;i<enhanceData.size();i++){
					if(enhanceData.get(i).get("Training_Priority").toString().equals(String.valueOf(level))){
						showItem.add(Integer.parseInt(enhanceData.get(i).get("Training_Item").toString()));
						enhanceRow.add(i);
						break; //Take the first match only
					}
				}

			}
			type = 1;
		}
		// Created here on the UI thread, so the no-argument Handler posts its text updates to the
		// main looper. It reads showItem, type and the data lists, so it must come after them.
		introductionLoop=new IntroductionLoop(new Handler()); //說明文字內容
	}
	@Override
	public void InitIntenerface() {
		addStopPlayVoice();
		TextView typeText = (TextView)findViewById(R.id.typeText);
		if(type == 0){
			typeText.setText(getString(R.string.type_Prescription));
			typeText.setTextColor(getResources().getColor(R.color.orange));
		}else{
			typeText.setText(getString(R.string.type_Strengthen));
			typeText.setTextColor(getResources().getColor(R.color.green));
		}
		mAdapter = new MyAdapter(this);
		itemGallery = (FancyCoverFlow)findViewById(R.id.itemGallery);
		itemGallery.setAdapter(mAdapter);
		itemGallery.setUnselectedAlpha(0.7f);
		itemGallery.setUnselectedSaturation(1.0f);
		itemGallery.setUnselectedScale(0.8f);
		itemGallery.setMaxRotation(0);
		itemGallery.setScaleDownGravity(0.5f);
		// Scaled by ScalingW, like the 202 by 201 item views built in MyAdapter.
		itemGallery.setActionDistance((int) (201 * ScalingW));
		if(configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
			itemGallery.setSpacing(0);
		}else{
			itemGallery.setSpacing(50);
		}
		// selectPosition is still 0 here, so the gallery opens on its first item.
		itemGallery.setSelection(selectPosition);
		itemGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The 13 titles are indexed by selectPosition, in the same order as the strAry rows.
			// Index 11 of the English list reuses the detection title.
			private String[] titleStr = {getString(R.string.title_reaction),getString(R.string.title_attention),getString(R.string.title_coordination),getString(R.string.title_memory),getString(R.string.title_music),getString(R.string.title_fast_memory),getString(R.string.title_reactionPK),getString(R.string.title_attentionPK),getString(R.string.title_DualCo_op),getString(R.string.title_ghost_card),getString(R.string.title_detection),getString(R.string.title_detection_new),getString(R.string.title_detection_dalrito)};
			private String[] titleStr_en = {getString(R.string.title_reaction_en),getString(R.string.title_attention_en),getString(R.string.title_coordination_en),getString(R.string.title_memory_en),getString(R.string.title_music_en),getString(R.string.title_fast_memory_en),getString(R.string.title_reactionPK_en),getString(R.string.title_attentionPK_en),getString(R.string.title_DualCo_en),getString(R.string.title_ghost_en),getString(R.string.title_detection_en),getString(R.string.title_detection_en),getString(R.string.title_detection_dalrito_en)};
			private TextView itemText = (TextView) findViewById(R.id.itemText),NameText = (TextView) findViewById(R.id.NameText),NameText_en = (TextView) findViewById(R.id.NameText_en);
			private Handler scrollHandler = new Handler();
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Marks a scroll in progress and restarts the 400 ms delay, so scrollR runs only
				// after the selection has rested for 400 ms; rapid selections keep pushing it
				// back.
				onScroll = true;
				scrollHandler.removeCallbacks(scrollR);
				scrollHandler.postDelayed(scrollR,400);
				// selectItem keeps the gallery position for numAry and enhanceRow lookups, while
				// selectPosition keeps the showItem value for titles and strings. Example: in type
				// 1 with showItem [0, 3], picking position 1 gives selectItem 1 and selectPosition
				// 3.
				mAdapter.selectItem = position;
				selectPosition = showItem.get(position);
			    itemText.setText(titleStr[selectPosition]);
				NameText.setText(titleStr[selectPosition]);
				NameText_en.setText(titleStr_en[selectPosition]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}

			// Always resumes the loop. Only when the item differs from the one last handled does it
			// interrupt its 5 s sleep so the new text shows at once, and restart from the first text.
			Runnable scrollR = new Runnable() {
				// Starts at 0, matching the initial selectPosition, so settling back on the first
				// item does not restart the texts.
				int lastItem = 0;
				@Override
				public void run() {
					if(!onPause){
						onScroll = false;
						if(selectPosition!=lastItem){
							// timeThread is set whenever onPause is false, since onResume and
							// onPause change both together on the UI thread. The interrupt ends
							// the loop's current sleep early.
							timeThread.interrupt();
							introductionLoop.nowShowText=0;
							lastItem=selectPosition;
						}
					}
				}
			};

		});
	}

	@Override
	public void InitTouch() {
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoMain();
			}
		});
		findViewById(R.id.infoView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoInfo();
			}
		});
		itemGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> item, View v, int position, long id) {
				// The click acts only when position equals selectPosition. Since selectPosition
				// holds the showItem value, in prescription mode this means the clicked item is
				// the selected one.
				if(selectPosition!=position){
					return;
				}
				// Prescription rows with Training_Mode "6" go to a detection flow chosen by
				// Training_Item 9, 10 or 11; a mode-6 row with any other item does nothing. All
				// other rows, and every enhance item, start a game.
				if(type == 0 && prescriptionData.get(position).get("Training_Mode").toString().contentEquals("6")){
					int nowItem=Integer.parseInt(prescriptionData.get(position).get("Training_Item").toString());
					if(nowItem==9){
						Parameter.setDetectionInit();
						Global.nowDetectPageType = Global.DetectPageType.CYUTDetect;
						GoDetectionMode(false);
					}else if(nowItem==10){
						Parameter.setDetectionNewInit();
						Global.nowDetectPageType = Global.DetectPageType.CYUTDetect;
						GoDetectionMode(true);
					}else if(nowItem==11){
						Variable.DetectStatusDB.setInitNewData();
						// Item 11 opens SODADetectActivity directly, without a countdown, and
						// finishes whichever activity Variable.NowActivity holds.
						Intent intent=new Intent(Variable.NowActivity, SODADetectActivity.class);
						Global.nowDetectPageType= Global.DetectPageType.DetectHome;
						startActivity(intent);
						Variable.NowActivity.finish();
					}
				}else{
					Global.nowDetectPageType= Global.DetectPageType.NotDetect;
					GoGame();
				}
			}
		});
	}

	@Override
	public void setBackKeyClick() {
		GoMain();
	}

    @Override
    public void UpdatedInterface(String message) {
        // The base handling runs first. The rest reacts only to messages whose text before the
        // first '-' is "CheckDevice".
        super.UpdatedInterface(message);
        //Update SodaMachineAPP Translation Table
        String[] array = message.split("-");
        if (array[0].equals("CheckDevice")) {
            // Posted to the UI thread, where the dialog must be built and shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects a '-' after "CheckDevice", followed by a comma-separated list.
                    // Example: "CheckDevice-3,7" gives err of length 2, so the title ends with 14,
                    // and "3,7" replaces the literal "%1$d" token in the message.
                    String[] err = array[1].split(",");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Variable.NowActivity);
                    // Not cancelable, so only the button closes it. The button re-initializes the
                    // translation table, as onCreate does.
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.sodaMachineErrorTitle)
                            + (16 - err.length));
                    builder.setMessage(getString(
                            R.string.sodaMachineErrorMessage).replace("%1$d",
                            array[1]));
                    builder.setPositiveButton(
                            getString(R.string.sodaMachineErrorButton),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    Variable.protocol_App
                                            .InitTranslationTableNum();
                                }

                            });
                    builder.show();
                }

            });
        }
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While ModuleClass.isAllExist is false, every touch is consumed without being delivered,
		// so the gallery, back and info views do not respond. Key events do not pass through this
		// method.
		boolean allEixst = ModuleClass.isAllExist;
		if(allEixst == true){
			return super.dispatchTouchEvent(ev);
		}else{
			return true;
		}
	}

	@Override  
	protected void onResume(){
		super.onResume();
		onPause = false;
		// A new thread is created on each resume because a Thread cannot be started twice. onPause
		// is cleared first so the loop does not exit at once.
		timeThread = new Thread(introductionLoop);
		timeThread.start();
	}

	@Override  
	protected void onPause() {  
		super.onPause();
		// The flag is set before the interrupt so the loop, woken from its sleep, sees it and
		// exits. Dropping the reference leaves onResume to start a fresh thread.
		onPause = true;
		if(timeThread!=null)
			timeThread.interrupt();
		timeThread=null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with setStartCheckBluetoothState in InitParmeter.
		setStopCheckBluetoothState();
	}

	public void GoMain(){
		// Leaving for the main screen clears the detection flag. LastPage and NowPage record the
		// move.
		Parameter.IsDetectionMode = false;
		/** Log Activity Index **/
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MainActivity;
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
		finish();
	}
	public void GoInfo(){
		Parameter.IsDetectionMode = false;
		// Unlike GoMain, this also clears the new-detection flag.
		Parameter.IsNewDetectionMode = false;
		/** Log Activity Index **/
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.InfoActivity;
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		finish();
	}

	public void GoDetectionMode(boolean isNewDetect){

		// startDetection reads these flags to decide whether to close the detection dialog. No
		// activity starts here; only a countdown is shown with the current DailyData, using the
		// new variant with argument 1 when isNewDetect is true.
		Parameter.IsDetectionMode = true;
		Parameter.IsNewDetectionMode = isNewDetect;
		/** Log Activity Index **/
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.GameActivity;
		DailyData nowData=Parameter.getNowDetectionData();
		if(isNewDetect)
			showNewDetectionCountDown(nowData, 1);
		else
			showDetectionCountDown(nowData);
	}

	@Override
	public void startDetection(DailyData nowData)
	{
		// The dialog is closed only when detection is on and it is not the new variant.
		if(Parameter.IsDetectionMode && !Parameter.IsNewDetectionMode)
			DetectionDialog.closeAlertDialog();

		Intent intent = new Intent(this, GameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Type", type);
		// Both branches put the same unclamped Time and Level from nowData, so here, unlike in
		// GoGame, the extras do not depend on type.
		if(type == 0){

			bundle.putInt("Time", nowData.getTrainingTime());
			bundle.putInt("Level", nowData.getDifficulty());

		}else{
			bundle.putInt("Time", nowData.getTrainingTime());
			bundle.putInt("Level", nowData.getDifficulty());
		}
		intent.putExtra("Bundle", bundle);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if(Variable.DEBUG_MODE)Log.d(TAG, "GoGame = " + intent);
		finish();
	}
	public void GoGame(){
		Parameter.IsDetectionMode = false;
		/** Log Activity Index **/
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.GameActivity;
		Intent intent = new Intent(this, GameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Type", type);
		// Time and Level go through getStringToInt, so a stored 0 or a negative value becomes 1.
		if(type == 0){

				// In prescription mode selectPosition is the row index itself.
				bundle.putInt("Time", getStringToInt(prescriptionData.get(selectPosition).get("Training_Time").toString()));
				bundle.putInt("Level", getStringToInt(prescriptionData.get(selectPosition).get("Training_Level").toString()));
		}else{
			// Enhance rows are found through enhanceRow by gallery position. Example: enhanceRow
			// [1, 0] with selectItem 1 reads row 0.
			bundle.putInt("Time", getStringToInt(enhanceData.get(enhanceRow.get(mAdapter.selectItem)).get("Training_Time").toString()));
			bundle.putInt("Level", getStringToInt(enhanceData.get(enhanceRow.get(mAdapter.selectItem)).get("Training_Level").toString()));
		}
		// nowItem gets the row's Training_Item in prescription mode, and selectPosition, already
		// an item id, in enhance mode.
		Variable.nowItem = type == 0 ? Integer.valueOf(prescriptionData.get(selectPosition).get("Training_Item").toString()) : selectPosition;
		intent.putExtra("Bundle", bundle);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
		if(Variable.DEBUG_MODE)Log.d(TAG, "GoGame = " + intent);
		finish();
	}

	/**
	 * Parses a database string and raises anything below 1 to 1: "0" gives 1, "-3" gives 1, "5"
	 * stays 5. Text that is not an integer throws NumberFormatException.
	 */
	private int getStringToInt(String temp){
		int output = Integer.parseInt(temp);
		if(output <1){
			output = 1;
		}
		return output;
	}

	/**
	 * Runs on timeThread, not the UI thread. Every view change is posted through handler, while
	 * the loop itself only reads the shared flags and sleeps.
	 */
	class IntroductionLoop implements Runnable{
		private Handler handler;
		private TranslateAnimation moveIn,moveOut;
		/**
		 * nowTextNum tells which TextView holds the visible text: 0 before the first post, 1 for
		 * IntroductionText, 2 for IntroductionText2. nowShowText picks which of an item's two
		 * strings comes next: 0 the one formatted with numbers, 1 the plain one.
		 */
		private int nowTextNum = 0, nowShowText = 0;
		private TextView IntroductionText,IntroductionText2;
		/**
		 * numAry has one row per gallery position, holding the numbers for the first string.
		 * strAry has one row per showItem value, in title order.
		 */
		private short[][] numAry;
		private String [][] strAry;
		public IntroductionLoop(Handler handler){
			this.handler=handler;
			IntroductionText=(TextView)findViewById(R.id.IntroductionText);
			IntroductionText2=(TextView)findViewById(R.id.IntroductionText2);
			if(type == 0){
				// Prescription rows give three numbers: level, frequency and time, in that order.
				numAry=new short[showItem.size()][3];
				strAry = new String[][]{
						{getString(R.string.reaction_Prescription_Introduction_1),getString(R.string.reaction_Prescription_Introduction_2)},
						{getString(R.string.attention_Prescription_Introduction_1),getString(R.string.attention_Prescription_Introduction_2)},
						{getString(R.string.coordination_Prescription_Introduction_1),getString(R.string.coordination_Prescription_Introduction_2)},
						{getString(R.string.memory_Prescription_Introduction_1),getString(R.string.memory_Prescription_Introduction_2)},
						{getString(R.string.music_Prescription_Introduction_1),getString(R.string.music_Prescription_Introduction_2)},
						{getString(R.string.fastMemory_Prescription_Introduction_1),getString(R.string.fastMemory_Prescription_Introduction_2)},
						{getString(R.string.reactionPK_Prescription_Introduction_1),getString(R.string.reactionPK_Prescription_Introduction_2)},
						{getString(R.string.attentionPK_Prescription_Introduction_1),getString(R.string.attentionPK_Prescription_Introduction_2)},
						{getString(R.string.DualCo_Prescription_Introduction_1),getString(R.string.DualCo_Prescription_Introduction_2)},
						{getString(R.string.GhostCard_Prescription_Introduction_1),getString(R.string.GhostCard_Prescription_Introduction_2)},
						{getString(R.string.detection_Prescription_Introduction_1),getString(R.string.detection_Prescription_Introduction_2)},	
						{getString(R.string.detection_new_Prescription_Introduction_1),getString(R.string.detection_new_Prescription_Introduction_2)},
						{getString(R.string.DalritoDetection_Prescription_Introduction_1),getString(R.string.DalritoDetection_Prescription_Introduction_2)}
					};
			}else{
				// Enhance rows give two numbers: level and time.
				numAry=new short[showItem.size()][2];
				strAry = new String[][]{
						{getString(R.string.reaction_Strengthen_Introduction_1),getString(R.string.reaction_Strengthen_Introduction_2)},
						{getString(R.string.attention_Strengthen_Introduction_1),getString(R.string.attention_Strengthen_Introduction_2)},
						{getString(R.string.coordination_Strengthen_Introduction_1),getString(R.string.coordination_Strengthen_Introduction_2)},
						{getString(R.string.memory_Strengthen_Introduction_1),getString(R.string.memory_Strengthen_Introduction_2)},
						{getString(R.string.music_Strengthen_Introduction_1),getString(R.string.music_Strengthen_Introduction_2)},
						{getString(R.string.fastMemory_Prescription_Introduction_1),getString(R.string.fastMemory_Prescription_Introduction_2)},
						{getString(R.string.reactionPK_Strengthen_Introduction_1),getString(R.string.reactionPK_Strengthen_Introduction_2)},
						{getString(R.string.attentionPK_Strengthen_Introduction_1),getString(R.string.attentionPK_Strengthen_Introduction_2)},
						{getString(R.string.DualCo_Strengthen_Introduction_1),getString(R.string.DualCo_Strengthen_Introduction_2)},
						{getString(R.string.GhostCard_Strengthen_Introduction_1),getString(R.string.GhostCard_Strengthen_Introduction_2)},
						{getString(R.string.detection_Strengthen_Introduction_1),getString(R.string.detection_Strengthen_Introduction_2)},	
						{getString(R.string.detection_new_Strengthen_Introduction_1),getString(R.string.detection_new_Strengthen_Introduction_2)},
						{getString(R.string.DalritoDetection_Strengthen_Introduction_1),getString(R.string.DalritoDetection_Strengthen_Introduction_2)}
					};
			}
			for(int i=0;i<numAry.length;i++)
				if(type != 0){
					//Level
					for(int j=0;j<numAry[i].length;j++){
						// Values come from the enhance row that enhanceRow maps to gallery
						// position i.
						numAry[i][0]= Short.parseShort(enhanceData.get(enhanceRow.get(i)).get("Training_Level").toString());
						numAry[i][1]= Short.parseShort(enhanceData.get(enhanceRow.get(i)).get("Training_Time").toString());
					}
				}else {
					// showItem.get(i) equals i in prescription mode, so row i fills numAry row i.
					numAry[i][0]= Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Level").toString());
					numAry[i][1]= Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Frequency").toString());
					numAry[i][2]= Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Time").toString());
				}
				
			// Text slides in from 800 scaled pixels to the right and out by the same distance to
			// the left, each over 500 ms. fillAfter keeps a slid-out view off screen until its
			// next moveIn.
			moveIn = new TranslateAnimation(800*ScalingW, 0, 0, 0);
			moveIn.setDuration(500);
			moveIn.setFillAfter(true);
			moveOut = new TranslateAnimation(0, -800*ScalingW, 0, 0);
			moveOut.setDuration(500);
			moveOut.setFillAfter(true);
		}
		
		@Override
		public void run() {
			// Exits once onPause is true. An interrupt from onPause or scrollR only cuts the
			// current 5 s wait short.
			while (!onPause) {
				// Nothing is posted, and there is no sleep, while a gallery scroll is in progress.
				if(onScroll==false){
					handler.post(new Runnable() {
	
						@Override
						public void run() {
								// The two TextViews take turns: the hidden one gets the next text
								// and slides in while the shown one slides out. Trace: the first
								// post fills IntroductionText with string 0 and sets nowTextNum 1,
								// nowShowText 1. Five seconds later IntroductionText2 gets string
								// 1 and slides in, setting nowTextNum 2, nowShowText 0. Then
								// IntroductionText takes over again.
								if(nowTextNum==1){
									if(nowShowText==0){
										if(type==0){
										// numAry is indexed by gallery position
										// (mAdapter.selectItem), while strAry is indexed by
										// showItem value (selectPosition).
										IntroductionText2.setText(String.format((strAry[selectPosition][nowShowText]),
																numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1],numAry[mAdapter.selectItem][2]));
										}else {
											IntroductionText2.setText(String.format((strAry[selectPosition][nowShowText]),
													numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1]));
										}
									}else{
										IntroductionText2.setText((strAry[selectPosition][nowShowText]));
									}
									IntroductionText2.startAnimation(moveIn);
									IntroductionText.startAnimation(moveOut);
									nowTextNum=2;
								}else{
									if(nowShowText==0){
										if(type==0){
										IntroductionText.setText(String.format((strAry[selectPosition][nowShowText]),
																numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1],numAry[mAdapter.selectItem][2]));
										}else {
											IntroductionText.setText(String.format((strAry[selectPosition][nowShowText]),
													numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1]));
										}										
									}else{
										IntroductionText.setText((strAry[selectPosition][nowShowText]));
									}
									// The very first text appears in place without sliding in.
									if(nowTextNum!=0){
										IntroductionText.startAnimation(moveIn);
									}
									IntroductionText2.startAnimation(moveOut);
									nowTextNum=1;
								}
								// Alternates the two strings, so each item shows string 0 then
								// string 1, unless scrollR resets it to 0.
								nowShowText=nowShowText==0?1:0;
						}
					});
					try {
						// Catching the interrupt is how the wait ends early; the loop then
						// rechecks onPause and onScroll.
						Thread.sleep(5*1000);
					} catch(Exception e) {
					}
				}	
			}
		}
	}


	/**
	 * Builds one gallery view for each showItem entry.
	 */
	public class MyAdapter extends FancyCoverFlowAdapter {
		/**
		 * Gallery position of the current selection; the selection listener sets it, and GoGame
		 * and IntroductionLoop read it.
		 */
		private int selectItem;
		/**
		 * Icons indexed by showItem value; the last three entries share one drawable.
		 */
		public int[] imgId={
				R.drawable.all_btn_a_icon1,R.drawable.all_btn_a_icon2,
				R.drawable.all_btn_a_icon4,R.drawable.all_btn_a_icon3,
				R.drawable.all_btn_a_icon7,R.drawable.all_btn_a_icon12,
				R.drawable.all_btn_a_icon5,R.drawable.all_btn_a_icon6,
				R.drawable.all_btn_a_icon8,R.drawable.all_btn_a_icon9,
				R.drawable.all_btn_a_icon_mmse,R.drawable.all_btn_a_icon_mmse,
				R.drawable.all_btn_a_icon_mmse,
		};
		
        /**
         * The context is not kept; views are built from the parent's context.
         */
        public MyAdapter(Context context) {
        	
        }
 
        @Override
        public int getCount() {
            // One gallery item per showItem entry; with zero entries the gallery is empty.
            return showItem.size();
        }
 
        @Override
        public Object getItem(int i) {
            return i;
        }
 
        @Override
        public long getItemId(int i) {
            return i;
        }
 
        public void reset() {
            notifyDataSetChanged();
        }
        
        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
                // A new FrameLayout is built on every call and reuseableView is not reused. The
                // background and icon are stacked at the same scaled 202 by 201 size.
                ViewGroup.LayoutParams params = new FancyCoverFlow.LayoutParams((int) (202 *  ScalingW), (int) (201 *  ScalingH));
                reuseableView = new FrameLayout(viewGroup.getContext());
                //layout setting
                ((FrameLayout) reuseableView).setLayoutParams(params);
                //img
                ImageView background = new ImageView(viewGroup.getContext());
                ImageView icon = new ImageView(viewGroup.getContext());
                params = new FancyCoverFlow.LayoutParams((int) (202 *  ScalingW), (int) (201 *  ScalingH));
                background.setLayoutParams(params);
                background.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                //Background depends on the training mode
                int mode = type == 0 ? Integer.parseInt(prescriptionData.get(i).get("Training_Mode").toString()) : 0;
                // Modes below 5 get the first background, 5 and above the second. Enhance items
                // have no mode and get the first.
                if(mode<5)
                	background.setImageResource(R.drawable.all_btn_a_bg);
                else if(mode>=5)
                	background.setImageResource(R.drawable.all_btn_b_bg);
                	
                //icon
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                params = new FancyCoverFlow.LayoutParams((int) (202 *  ScalingW), (int) (201 *  ScalingH));
                icon.setLayoutParams(params);
                ((FrameLayout) reuseableView).addView(background);
                ((FrameLayout) reuseableView).addView(icon);
                if(i<showItem.size()){
                	icon.setImageResource(imgId[showItem.get(i).intValue()]);
                }
                // This runs on every view build, so the protocol mode follows the last position
                // built. It sets PK mode from NoBackgroundId onward, except at position
                // DetectionModeId (a Training_Item value compared here with a position), and
                // general mode otherwise.
                if(i>=NoBackgroundId && i!=DetectionModeId){
                	Variable.protocol_App.setPKMode();
                }else{
                	Variable.protocol_App.setGeneralMode();
                }

            return reuseableView;
        }
    }
}
