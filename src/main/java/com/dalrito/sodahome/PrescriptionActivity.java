/*
 * Edits the training prescription for one item at a time. A cover-flow carousel of nine training
 * icons drives selection: picking a position loads that row's training item into the shared
 * Variable.PrescriptionDB record through setItem, which fills in the name, time and level, then
 * decides through setOpen and setCloseTrainingLevel which plus/minus controls stay live. Each
 * released plus or minus button changes the shown time or level, and saveData writes the time, the
 * level and a frequency of 1 back to that record. onCreate must build the adapter and both touch
 * listeners before the first setItem, because setItem reads the adapter's selected index and
 * setOpen attaches those listeners.
 */
package com.dalrito.sodahome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.util.HashMap;
import java.util.List;

/**
 * Every hard-coded pixel size in this class is multiplied by the inherited ScalingW or ScalingH
 * factor.
 */
public class PrescriptionActivity extends MRAActivity {
	
	private String TAG = "PrescriptionActivity";
	private Configuration configuration;
	private Context context;
	private FancyCoverFlow fancyCoverFlow; 
	/**
	 * Its selectItem holds the current carousel position; setItem and setOpen use it to index
	 * titleId, titleId_en, bg and bg1, so it must stay below 9, the adapter's count.
	 */
	private ViewGroupExampleAdapter mAdapter;
	private TextView textItemName;
	private ImageView trainingImgView;
	private FrameLayout timeFL;
	private FrameLayout levelFL;
	private int nowLevel = 0; // 選方等級
	private boolean open = true; // 選方的開關狀態
	/**
	 * False while only the level section is greyed out by setCloseTrainingLevel; setOpen(true)
	 * checks it, so it restores the normal styling even when open is already true.
	 */
	private boolean levelOpen = true;
	private boolean onPause = false;
	private boolean onScroll = false;
	private int orientationLandscapeHeight = 251;
	private int orientationPortraitHeight = 281;
	private int orientationHeight = orientationLandscapeHeight;
	/**
	 * Indexed by carousel position, in parallel with titleId_en; both hold 10 entries while the
	 * adapter shows 9, so the carousel never reaches the last entry.
	 */
	private static int[] titleId = {R.string.title_reaction,R.string.title_attention,R.string.title_coordination,R.string.title_memory,R.string.title_music,R.string.title_fast_memory,R.string.title_reactionPK,R.string.title_attentionPK,R.string.title_DualCo_op,R.string.title_ghost_card};
	private int[] titleId_en = {R.string.title_reaction_en,R.string.title_attention_en,R.string.title_coordination_en,R.string.title_memory_en,R.string.title_music_en,R.string.title_fast_memory_en,R.string.title_reactionPK_en,R.string.title_attentionPK_en,R.string.title_DualCo_en,R.string.title_ghost_en};
	/**
	 * One row per carousel position, each map holding a Training_Item value; onItemSelected and
	 * setItem index it by position, so it needs at least as many rows as the adapter has icons.
	 */
	private List<HashMap<String, Object>> prescriptionData;
	private boolean IsLock = false;
	private Config config;
	/**
	 * Both listeners are created in InitTouch and attached or detached by setOpen and
	 * setCloseTrainingLevel, so the buttons respond only while their section is enabled.
	 */
	private OnTouchListener timeTouch;
	private OnTouchListener levelTouch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {      
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_prescription);
      
      context = this;
      // Order matters: InitParmeter creates mAdapter and prescriptionData, InitTouch creates the
      // listeners, and setItem needs both to show the first item.
      InitParmeter();
      InitIntenerface();
      InitTouch();
      setItem();
     
    }
    
    @Override
    public void InitParmeter(){ 

    	// Paired with setStopCheckBluetoothState in onDestroy.
    	setStartCheckBluetoothState();
    	configuration = getResources().getConfiguration();
    
    	Variable.NextPage = Variable.Page.PrescriptionActivity;
		// Reset to 0 and used just below as the initial carousel position; onItemSelected later
		// overwrites it with a Training_Item value rather than a position.
		Variable.nowItem = 0;
		// 選單資料
		prescriptionData = Variable.PrescriptionDB.SelectMode_One();
		trainingImgView = (ImageView) findViewById(R.id.trainingImgView);
		timeFL = (FrameLayout) findViewById(R.id.timeFL);
		levelFL = (FrameLayout) findViewById(R.id.levelFL);
		textItemName = (TextView) findViewById(R.id.textItemName);
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.itemGallery);
        mAdapter = new ViewGroupExampleAdapter();
        fancyCoverFlow.setAdapter(mAdapter);
        fancyCoverFlow.setUnselectedAlpha(0.7f);
        fancyCoverFlow.setUnselectedSaturation(1.0f);
        fancyCoverFlow.setUnselectedScale(0.8f);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        // 201 px scaled by ScalingW, like the other sizes here.
        fancyCoverFlow.setActionDistance((int) (201 * ScalingW));
        fancyCoverFlow.setSelection(Variable.nowItem);
        // Landscape packs the icons edge to edge; other orientations leave 50 px between them.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fancyCoverFlow.setSpacing(0);
			orientationHeight = orientationPortraitHeight;
		}else{
			fancyCoverFlow.setSpacing(50);
		}
        
        fancyCoverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {         	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onScroll = true;
				// position indexes both the carousel and prescriptionData, while Variable.nowItem
				// gets the row's Training_Item, which timeTouch compares against 2 for its
				// minimum.
				int TrainingItem = Integer.parseInt(prescriptionData.get(position).get("Training_Item").toString());
				mAdapter.selectItem = position;
				Variable.nowItem = TrainingItem;
				// setItem reads selectItem, so it must be set first; this reloads the record and
				// redraws the whole screen for the new position.
				setItem(); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	  	
    }
    
    
    
	@Override
	public void setBackKeyClick() { // 實體 BACK 鍵
		// Leaves without calling saveData; every plus/minus release has already saved, while the
		// on-screen back view saves once more before leaving.
		GoMain();
	}
    @Override
    public void InitIntenerface(){
    	// Runs the inherited LayoutScanner over the root frame of this screen.
    	LayoutScanner(findViewById(R.id.PrescriptionFLayout));
    }
    
    @Override
    public void InitTouch(){
    	// 時間調整狀態
    	timeTouch = new OnTouchListener() {
    		private int minTime = 1;
    		private int maxTime = 15;
    		// Looked up once when InitTouch runs, which is after setContentView, so the view
    		// exists.
    		private TextView numberText = (TextView) findViewById(R.id.numberTextTM);	
		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
			
    			// Items whose Training_Item is 2 or more cannot go below 2; e.g. with nowItem 3
    			// and 2 shown, minus leaves 2, while with nowItem 0 it drops to 1.
    			if (Variable.nowItem>=2) {
    				minTime = 2;
    			}
    			else{
    				minTime = 1;
    			}
	
    			// DOWN only swaps in the pressed image; UP restores it, applies the change and
    			// saves. Returning true for every event keeps this view receiving the rest of the
    			// gesture, including UP.
    			switch (event.getAction()) {
			
    			case MotionEvent.ACTION_DOWN:
    				if (v.getId() == R.id.minusImgTM) {
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_minus2);
    				}
    				else{
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_plus2);
    				}	
    				break;
				
    			case MotionEvent.ACTION_UP:
    				int number = Integer.parseInt(numberText.getText().toString());
    				if (v.getId() == R.id.minusImgTM) {
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_minus1);
    					// Training_Change 3 locks the time: the button image is reset, but neither
    					// the number nor the record changes.
    					if(Variable.PrescriptionDB.Training_Change == 3){
    						return true;
    					}
    					if (number > minTime) {
    						numberText.setText(String.valueOf(number-1));
    					}
    				}
    				else if(v.getId() == R.id.plusImgTM){
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_plus1);
    					if(Variable.PrescriptionDB.Training_Change == 3){
    						return true;
    					}
    					// Range is minTime..15; at a bound the release still reaches saveData,
    					// which rewrites the same values.
    					if (number < maxTime) {
    						numberText.setText(String.valueOf(number+1));
    					} 
    				}
    				saveData();
    				break;
    			}
    			return true;
    		}
    	};
	
    	// 等級調整狀態
    	levelTouch = new OnTouchListener() {
    		// Looked up once, after setContentView; setLevel writes the same view, so this always
    		// reads the current level.
    		private TextView numberText = (TextView) findViewById(R.id.numberTextFL);	
		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
			
    			switch (event.getAction()) {
			
    			case MotionEvent.ACTION_DOWN:	
				
    				if (v.getId() == R.id.minusImgFL) {
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_minus2);
    				}
    				else{
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_plus2);
    				}	
    				break;
    			case MotionEvent.ACTION_UP:
    				int number = Integer.parseInt(numberText.getText().toString());
    				if (v.getId() == R.id.minusImgFL) {
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_minus1);
    					// Training_Change 2 locks the level, matching setItem, which greys this
    					// section through setCloseTrainingLevel.
    					if(Variable.PrescriptionDB.Training_Change == 2){
    						return true;
    					}
    					if (number > 1) {
    						setLevel(number-1);
    					}
    				}
    				else if(v.getId() == R.id.plusImgFL){
    					((ImageView)v).setImageResource(R.drawable.prescrip_btn_a_plus1);
    					if(Variable.PrescriptionDB.Training_Change == 2){
    						return true;
    					}
    					// Level stays within 1..10; setLevel redraws the stars and updates
    					// nowLevel, which saveData then stores.
    					if (number < 10) {
    						setLevel(number+1);
    					} 
    				}
    				saveData();
    				break;
    			}
    			return true;
    		}
    	};
	
    	// The on-screen back view saves the current time and level before leaving.
    	findViewById(R.id.backView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
				GoMain();
			}
		});
    	
    }
    
    /**
     * Loads the record for the selected carousel position into Variable.PrescriptionDB, then shows
     * its names, time and level and chooses which controls are enabled.
     */
    private void setItem(){
    	
    	int TrainingItem = Integer.parseInt(prescriptionData.get(mAdapter.selectItem).get("Training_Item").toString());
		// Select fills the PrescriptionDB fields read below, and it also decides which record
		// saveData later writes.
		Variable.PrescriptionDB.Select(TrainingItem); 	
		textItemName.setText(getString(titleId[mAdapter.selectItem]));
		((TextView)findViewById(R.id.NameText)).setText(getString(titleId[mAdapter.selectItem]));
		((TextView)findViewById(R.id.NameText_en)).setText(titleId_en[mAdapter.selectItem]);	
		((TextView)findViewById(R.id.numberTextTM)).setText(String.valueOf(Variable.PrescriptionDB.Training_Time));	
		setLevel(Variable.PrescriptionDB.Training_Level);
		// E.g. Mode 6 with Change 0 greys everything; Mode 6 with Change 2 opens the controls and
		// then greys only the level; Mode 3 with Change 3 opens all of them, and timeTouch alone
		// ignores time presses.
		if(Variable.PrescriptionDB.Training_Mode>=5 && !(Variable.PrescriptionDB.Training_Change == 2)){
			setOpen(false);
    	}
    	else{
    		setOpen(true);
    		if(Variable.PrescriptionDB.Training_Change == 2){
    			// Must follow setOpen(true), which reattaches levelTouch; this call detaches it
    			// again and repaints the stars grey.
    			setCloseTrainingLevel();
    		}
    	}	
		
		if (Variable.DEBUG_MODE) {  // 看目前資料庫處方	
			Log.d("Asiz", "============ 目前處方狀態 ============");
			Log.d("Asiz", "Training_Item = "+Variable.PrescriptionDB.Training_Item);
			Log.d("Asiz", "Training_Frequency = "+Variable.PrescriptionDB.Training_Frequency);
			Log.d("Asiz", "Training_Level = "+Variable.PrescriptionDB.Training_Level);
			Log.d("Asiz", "Training_Time = "+Variable.PrescriptionDB.Training_Time);
			Log.d("Asiz", "Training_State = "+Variable.PrescriptionDB.Training_State);
			Log.d("Asiz", "Training_Count = "+Variable.PrescriptionDB.Training_Count);
			Log.d("Asiz", "============ 目前處方狀態 ============");
		}
		
    }
    
    /**
     * Keeps levelLL showing one star view per two levels, with a half star last when Level is odd,
     * by adding or removing only the difference from nowLevel instead of rebuilding. It assumes
     * levelLL's children already match nowLevel, i.e. ceil(nowLevel/2) stars.
     */
    public void setLevel(int Level){
    	
    	LinearLayout levelLL = (LinearLayout) findViewById(R.id.levelLL);
    	int check = (nowLevel-Level);
    	// Rising, e.g. 5 to 8: checkLevel 3 gives ivNumber 2, but the old level is odd, so its
    	// half star is filled and ivNumber drops to 1, adding one full star for 4 in total.
    	if (check <0) {
    		int checkLevel = Math.abs(check); 
        	int ivNumber = checkLevel/2;
        	if (Math.abs(checkLevel)%2 == 1) {
				ivNumber++;
			}
        	// An odd old level ends in a half star, which is filled in here before new stars are
        	// appended.
        	if (nowLevel%2==1) {
        		if (checkLevel%2 == 1) {
    				ivNumber--;
    			}
				levelLL.getChildAt(levelLL.getChildCount()-1).setBackgroundResource(R.drawable.all_a_star2);
			}
        	for (int i = 0; i < ivNumber; i++) {
        		View view = new View(PrescriptionActivity.this);
				view.setLayoutParams(new LayoutParams((int)(45*ScalingW),(int)(37*ScalingH)));
				// Only the last added star can be half, when the new level is odd; e.g. 0 to 5
				// adds 3 views and the third is half.
				if (i == ivNumber-1 && Level%2 ==1) {
					view.setBackgroundResource(R.drawable.all_a_star2_half);
				}
				else {
					view.setBackgroundResource(R.drawable.all_a_star2);
				}
				levelLL.addView(view);
        	}	
		}
    	else if(check>0) {
    		// Falling, e.g. 9 to 6: check 3 gives ivNumber 1, plus 1 because the old level is odd,
    		// so two of five stars go and 3 full stars remain.
    		int ivNumber = check/2;
    		if (nowLevel%2 == 1) {
				if (check%2 == 1) {
					ivNumber++;
				}
			}
    		for (int i = 0; i < ivNumber; i++) {
				levelLL.removeViewAt(levelLL.getChildCount()-1);
			}
    		// E.g. 6 to 5 removes nothing (ivNumber 0) and turns the last of the 3 stars into a
    		// half star.
    		if (Level%2 ==1) {
    			levelLL.getChildAt(levelLL.getChildCount()-1).setBackgroundResource(R.drawable.all_a_star2_half);
			}
		}
    		
    	// The arithmetic above uses the old nowLevel, so it is updated only at the end; saveData
    	// reads this value.
    	nowLevel = Level;
    		((TextView) findViewById(R.id.numberTextFL)).setText(String.valueOf(nowLevel));	
    	
    }
    
    /**
	 * 關閉等級流程
	 * */
    private void setCloseTrainingLevel() {
		
    	// Greys the level title, number, buttons and line, detaches the level listeners and
    	// repaints the stars with the grey set, leaving the time controls as they are.
    	int color = getResources().getColor(R.color.gray_bg);
    	((TextView)findViewById(R.id.titleTextFL)).setTextColor(color);
		((TextView)findViewById(R.id.numberTextFL)).setTextColor(color);
		((ImageView)findViewById(R.id.minusImgFL)).setImageResource(R.drawable.prescrip_btn_a_minus3);
		((ImageView)findViewById(R.id.plusImgFL)).setImageResource(R.drawable.prescrip_btn_a_plus3);
		View v = findViewById(R.id.lineViewFL);
		v.setBackgroundColor(color);
		findViewById(R.id.minusImgFL).setOnTouchListener(null);
		findViewById(R.id.plusImgFL).setOnTouchListener(null);
		// false makes the next setOpen(true) restore the orange styling even though open is still
		// true.
		levelOpen = false;
		// Read back from numberTextFL, which setLevel has just written, so the last star is drawn
		// half when the level is odd.
		int level = Integer.parseInt(((TextView)findViewById(R.id.numberTextFL)).getText().toString());
		int[] src = {R.drawable.all_a_star3,R.drawable.all_a_star3_half};
		LinearLayout levelLL = (LinearLayout) findViewById(R.id.levelLL);
		for (int i = 0; i < levelLL.getChildCount(); i++) {   
			levelLL.getChildAt(i).setBackgroundResource(src[0]);
			if (i == levelLL.getChildCount()-1 && level%2 ==1) {
				levelLL.getChildAt(i).setBackgroundResource(src[1]);
			}
		}
		

		
	}

	/**
	 * Switches the time and level controls between their enabled and greyed looks. Styling changes
	 * only on a real transition, from closed (or level-only closed) to open or from open to
	 * closed; every call then reattaches or detaches all four touch listeners, picks the icon from
	 * bg or bg1 by carousel position and repaints the stars.
	 */
	private void setOpen(boolean b){
    	
      	// bg and bg1 hold 9 icons each, one per carousel position; bg is shown when open and bg1
      	// when closed.
      	int[] bg = {R.drawable.all_btn_a_icon1,R.drawable.all_btn_a_icon2,R.drawable.all_btn_a_icon4,R.drawable.all_btn_a_icon3,R.drawable.prescrip_btn_a_icon5,R.drawable.all_btn_a_icon5,R.drawable.all_btn_a_icon6,R.drawable.all_btn_a_icon8,R.drawable.all_btn_a_icon9};
      	int[] bg1 ={R.drawable.prescrip_btn_a_icon1,R.drawable.prescrip_btn_a_icon2,R.drawable.prescrip_btn_a_icon4,R.drawable.prescrip_btn_a_icon3,R.drawable.prescrip_btn_a_icon5,R.drawable.all_btn_a_icon5,R.drawable.all_btn_a_icon6,R.drawable.all_btn_a_icon8,R.drawable.all_btn_a_icon9} ;
      	ImageView bgImg = (ImageView) findViewById(R.id.trainingBgImgView);
      	ImageView IconImg = (ImageView) findViewById(R.id.trainingImgView);
      	TextView t = (TextView) findViewById(R.id.NameText);
      	TextView tt = (TextView) findViewById(R.id.NameText_en);
      	TextView i = (TextView) findViewById(R.id.infoText);
      	LinearLayout l = (LinearLayout) findViewById(R.id.levelLL);
      	
      	// white holds R.color.gray_bg and is the greyed-out colour used in the closing branch.
      	int white = getResources().getColor(R.color.gray_bg);
      	int orange = getResources().getColor(R.color.orange);
      	int gray = getResources().getColor(R.color.gray_dark);
      	
    	// Reopening also clears a level-only lock from setCloseTrainingLevel, so levelOpen is set
    	// true below.
    	if((!open || !levelOpen) && b){
    		
    		bgImg.setImageResource(R.drawable.all_btn_a_bg);
    		t.setTextColor(orange);
    		tt.setTextColor(gray);
    		i.setTextColor(orange);
    		((TextView)findViewById(R.id.titleText)).setTextColor(gray);
    		((TextView)findViewById(R.id.numberTextTM)).setTextColor(orange);
    		((ImageView)findViewById(R.id.minusImgTM)).setImageResource(R.drawable.prescrip_btn_a_minus1);
    		((ImageView)findViewById(R.id.plusImgTM)).setImageResource(R.drawable.prescrip_btn_a_plus1);
    		View view = findViewById(R.id.lineView);
    		view.setBackgroundColor(orange);
    		
    		((TextView)findViewById(R.id.titleTextFL)).setTextColor(gray);
    		((TextView)findViewById(R.id.numberTextFL)).setTextColor(orange);
    		((ImageView)findViewById(R.id.minusImgFL)).setImageResource(R.drawable.prescrip_btn_a_minus1);
    		((ImageView)findViewById(R.id.plusImgFL)).setImageResource(R.drawable.prescrip_btn_a_plus1);
    		View v = findViewById(R.id.lineViewFL);
    		v.setBackgroundColor(orange);

    		open = b;
    		levelOpen = true;
    		
    	}
    	else if(open && !b){
    		
    		bgImg.setImageResource(R.drawable.prescrip_btn_a_bg);
    		t.setTextColor(white);
    		tt.setTextColor(white);
    		i.setTextColor(white);
    		((TextView)findViewById(R.id.titleText)).setTextColor(white);
    		((TextView)findViewById(R.id.numberTextTM)).setTextColor(white);
    		((ImageView)findViewById(R.id.minusImgTM)).setImageResource(R.drawable.prescrip_btn_a_minus3);
    		((ImageView)findViewById(R.id.plusImgTM)).setImageResource(R.drawable.prescrip_btn_a_plus3);
    		View view = findViewById(R.id.lineView);
    		view.setBackgroundColor(white);
    		
    		((TextView)findViewById(R.id.titleTextFL)).setTextColor(white);
    		((TextView)findViewById(R.id.numberTextFL)).setTextColor(white);
    		((ImageView)findViewById(R.id.minusImgFL)).setImageResource(R.drawable.prescrip_btn_a_minus3);
    		((ImageView)findViewById(R.id.plusImgFL)).setImageResource(R.drawable.prescrip_btn_a_plus3);
    		View v = findViewById(R.id.lineViewFL);
    		v.setBackgroundColor(white);
    		open = b;
    	}
    	
    	// The stars are repainted from the shown level, e.g. 7 over 4 stars makes the fourth a
    	// half star in the chosen colour set.
    	int level = Integer.parseInt(((TextView)findViewById(R.id.numberTextFL)).getText().toString());
    	int[] src = new int[2];
    	if (open) { 		
    		src[0]=R.drawable.all_a_star2;
    		src[1]=R.drawable.all_a_star2_half;
    		IconImg.setImageResource(bg[mAdapter.selectItem]);
    		findViewById(R.id.minusImgTM).setOnTouchListener(timeTouch);
    		findViewById(R.id.plusImgTM).setOnTouchListener(timeTouch);  
    		findViewById(R.id.minusImgFL).setOnTouchListener(levelTouch);
    		findViewById(R.id.plusImgFL).setOnTouchListener(levelTouch);   
    		
		}
    	else {
    		src[0] = R.drawable.all_a_star3;
    		src[1] = R.drawable.all_a_star3_half;		
    		findViewById(R.id.minusImgTM).setOnTouchListener(null); 		
    		findViewById(R.id.plusImgTM).setOnTouchListener(null);
    		findViewById(R.id.minusImgFL).setOnTouchListener(null);
    		findViewById(R.id.plusImgFL).setOnTouchListener(null);
			IconImg.setImageResource(bg1[mAdapter.selectItem]);			
		}
    	
    	
    	for (int j = 0; j < l.getChildCount(); j++) {   		
			l.getChildAt(j).setBackgroundResource(src[0]);
			if (j == l.getChildCount()-1 && level%2 ==1) {
				l.getChildAt(j).setBackgroundResource(src[1]);
			}
		}

    }
    
    /**
     * Writes to the record chosen by the last Select: time from the on-screen number, level from
     * nowLevel, and a fixed frequency of 1. Integer.parseInt throws NumberFormatException if
     * numberTextTM holds non-numeric text.
     */
    private void saveData(){     
      	  int time = Integer.parseInt(((TextView)findViewById(R.id.numberTextTM)).getText().toString());   	  
      	  Variable.PrescriptionDB.Training_Frequency = 1;
      	  Variable.PrescriptionDB.Training_Time = time;
      	  Variable.PrescriptionDB.Training_Level = nowLevel;
      	  Variable.PrescriptionDB.Save();
    }
 
    /**
     * Records the page change in Variable, starts MainActivity and finishes this activity, so back
     * does not return here.
     */
    public void GoMain(){
    	
    	Variable.LastPage = Variable.NowPage;
    	Variable.NowPage = Variable.Page.MainActivity;
    	Intent intent = new Intent(PrescriptionActivity.this,MainActivity.class);
    	startActivity(intent);
    	// Must follow startActivity to apply the backward slide animation.
    	overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    	finish();
	
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Bluetooth check started in InitParmeter.
		setStopCheckBluetoothState();
	}


	/**
	 * Supplies the 9 carousel cells; the item and the id are both just the position.
	 */
	private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {

        private final int[] images = new int[]{
        		R.drawable.all_btn_a_icon1,R.drawable.all_btn_a_icon2,R.drawable.all_btn_a_icon4,R.drawable.all_btn_a_icon3,R.drawable.all_btn_a_icon7,R.drawable.all_btn_a_icon5,R.drawable.all_btn_a_icon6,R.drawable.all_btn_a_icon8,R.drawable.all_btn_a_icon9
        };
        
        /**
         * Written by onItemSelected and read by setItem and setOpen; it defaults to 0, the first
         * cell.
         */
        private int selectItem;
        
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Integer getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

            // Each cell stacks the shared background image under the position's icon in a new
            // FrameLayout sized 182 by 181 scaled px.
            View v = new FrameLayout(viewGroup.getContext());
            v.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(182*ScalingW),(int)(181*ScalingH)));
            ImageView iv=new ImageView(viewGroup.getContext());
            ImageView ivIc=new ImageView(viewGroup.getContext());
            iv.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(182*ScalingW),(int)(181*ScalingH)));
            iv.setScaleType(ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.all_btn_a_bg);
     
            ivIc.setScaleType(ScaleType.FIT_CENTER);
            ivIc.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(182*ScalingW),(int)(181*ScalingH)));
            ((FrameLayout)v).addView(iv);
            ((FrameLayout)v).addView(ivIc);
            ivIc.setImageResource(images[getItem(i)]);
            
            return v;
        }

        
	}
	
	/**
	 * A vertical layout whose inner column holds a frame with a background image under an item
	 * image, followed by a horizontally centred caption.
	 */
	private class CustomViewGroup extends LinearLayout {

        private ImageView bgView;
        private ImageView itemView;
        private TextView textView;
        private LinearLayout l;
        private FrameLayout t;

        private TextView getTextView() {
            return textView;
        }

        private ImageView getBgView() {
            return bgView;
        }
        
        private ImageView getItemView() {
            return itemView;
        }

        private CustomViewGroup(Context context) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);
          
            bgView = new ImageView(context);
            itemView = new ImageView(context);
            textView = new TextView(context);
            l=new LinearLayout(context);
            t= new FrameLayout(context);
            
            l.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(
            		FancyCoverFlow.LayoutParams.MATCH_PARENT,
                    FancyCoverFlow.LayoutParams.MATCH_PARENT);
            
            l.setLayoutParams(flp);
            t.setLayoutParams(flp);
            bgView.setScaleType(ScaleType.CENTER_INSIDE);
            itemView.setAdjustViewBounds(true);
            bgView.setScaleType(ScaleType.CENTER_INSIDE);
            itemView.setAdjustViewBounds(true);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            
            bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(170*ScalingW),(int)(169*ScalingH)));
            // These FIT_CENTER calls come last, so they override the earlier CENTER_INSIDE setting
            // on bgView.
            bgView.setScaleType(ScaleType.FIT_CENTER);
            itemView.setScaleType(ScaleType.FIT_CENTER);
            itemView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(170*ScalingW),(int)(169*ScalingH)));
          
            t.addView(bgView);
            t.addView(itemView);
           
            l.addView(t);
            l.addView(textView);
            this.addView(l);
            
        }
    }
  


}
