/*
 * Runs a light-pad game on 16 numbered devices. setLevel fills randDevice with device patterns.
 * setProblem turns a pattern into a queue of topics, each a list of device numbers, and lights the
 * first topic red on screen and on the hardware through a 3A string. CheckAsk reads each reported
 * press string and removes matched devices from the first topic. On a finished or failed topic it
 * shows a result image, turns the lights off and schedules the next setProblem. CoordTipRunnable,
 * posted on tipHandler after TipSeconds, animates hands over the pending devices, and each
 * accepted press cancels it. nowTopics and ModuleClass.deviceColor are shared by all of these.
 */
package com.dalrito.game;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.soda.health.R;

import java.util.ArrayList;

public class CoordinationGame extends Game{
	private int[][][] patternArray;
	/**
	 * onProblemNum counts the topics of the current set not yet completed; when it is zero or
	 * below, setProblem builds a new topic list.
	 */
	private int onProblemNum=0,ProblemSum=0;//紀錄題目題數與總題數
	private String lastPat="";
	/**
	 * Device accepted from a two-device topic (oldanswer) or from any other topic (oldanswer2); -1
	 * means none. While either still reads pressed, CheckAsk ignores the report.
	 */
	private int oldanswer=-1;
	private int oldanswer2=-1;
	private int rand;
	/**
	 * Row-0 and row-1 columns picked for the previous level-10 topic; starting at 1 keeps column 1
	 * out of the first pick.
	 */
	private int rand2=1;
	private int rand3=1;
	private long TipSeconds=3000;//答題提示回復時間(毫秒)
	private ArrayList<ArrayList<Integer>> nowTopics;
	/**
	 * Indexed [set][row][column], holding device numbers 1 to 16.
	 */
	public int[][][] randDevice;
	public CoordinationGame(Context context){
		super(context);
		nowGame=Game.GameMode.CoordinationGame;
		nowTopics = new ArrayList<ArrayList<Integer>>();
		// CheckAsk casts tipRunnable to CoordTipRunnable, so it must keep this type.
		tipRunnable = new CoordTipRunnable();
	}
	@Override
	public void onStart() {
		// Zeroing before super.onStart makes the next setProblem build a fresh topic list.
		onProblemNum=0;
		super.onStart();
	}
	@Override
	public void setProblem() {
		super.setProblem();
		lastPat="";
		if(onProblemNum<=0){//當顯示題數為0將大於兩個燈放到topics裡
			nowTopics.clear();
			
			if(gameActivity.nowLevel<10){
				// Topic k gathers column k across every row of one random set. Level 5 gives
				// [13,1], [14,2], [15,3], [16,4], and level 1 gives eight single-device topics.
				int index = (int) (Math.random()*randDevice.length);
				for(int k=0;k<randDevice[0][0].length;k++){
					ArrayList<Integer> tmp = new ArrayList<Integer>();
					for(int i=0;i<randDevice[index].length;i++)
						tmp.add(randDevice[index][i][k]);
					nowTopics.add(tmp);
				}
			}
			else{
			// Level 10 and up: four topics, each pairing one random column from row 0 with one
			// from row 1 of the first set.
			for(int i=0;i<4;i++){
					ArrayList<Integer> tmp = new ArrayList<Integer>();
					for(int k=0;k<randDevice[0].length;k++){
					if(k==0){
						// Row 0's column must differ from both previous picks, and row 1's from
						// its previous pick and the row-0 pick just made, so a pair never reuses a
						// column position.
						do{

							rand= (int) (Math.random()*randDevice[0][k].length);
						}while(rand==rand2||rand==rand3);
						rand2=rand;
					}
					if(k==1){
						do{
							rand= (int) (Math.random()*randDevice[0][k].length);
						}while(rand==rand3||rand==rand2);
						rand3=rand;
					}
						if(Variable.DEBUG_MODE)
							Log.d("TAG","rand++"+randDevice[0][k][rand]);
						tmp.add(randDevice[0][k][rand]);
					}
					nowTopics.add(tmp);
				}
			}
			
			ProblemSum = onProblemNum = nowTopics.size();//將題目的出題數(onProblemNum)和總題數(ProblemSum)都設定成相同都等nowTopics.size
		}	
		
		// An empty list leaves onProblemNum at zero, so the recursive call regenerates topics.
		if(nowTopics.size()<=0){
			setProblem();
			return;
		}
		
		gameActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				for(int k=0;k<nowTopics.get(0).size();k++){//將nowTopics表中第一組的device畫面設為紅色
					int dev = nowTopics.get(0).get(k)-1;
					gameActivity.deviceView[dev].setBackgroundResource(redViewId[dev]);
				}
					setDeviceColor();
			}
			
		});
	}
	/**
	 * Sets Red_Light for devices in the first topic and No_Light for all others, mirrors that on
	 * screen, then sends the whole state.
	 */
	public void setDeviceColor(){
		boolean onTopic;
		for(int i=0;i<ModuleClass.deviceColor.length;i++){
			onTopic = false;
			for(int k=0;k<nowTopics.get(0).size();k++){
				if(i==nowTopics.get(0).get(k)-1){//判斷nowTopics.get(0).get(k)這個device顏色應該為紅色、並將ModuleClass.deviceColor控制(改成紅色燈號)
					onTopic = true;
					break;
				}
			}
			if(onTopic){
				ModuleClass.deviceColor[i] = this.Red_Light;
				gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);
			}else{
				ModuleClass.deviceColor[i] = No_Light;//紀錄每個device值(沒亮燈)
				gameActivity.deviceView[i].setBackgroundDrawable(null);
			}
		}
		
		String str="";//傳給3A字串
		// Each of the 8 comma-separated groups holds devices 2j+2 then 2j+1. The first group is
		// deviceColor[1] followed by deviceColor[0].
		for(int j=0;j<8;j++){
			str+=ModuleClass.deviceColor[j*2+1];
			str+=ModuleClass.deviceColor[j*2];
			if(j<7)
				str+=',';
		}
		if(Variable.DEBUG_MODE){
			Log.d("coordination","dev setDeviceColor 3a");
		 	Log.d("coordination","dev str="+ str);
		}
		Variable.protocol_App.Send_3A(str);
	}
	/**
	 * Judges one press report against the first topic. An accepted press removes its device, and
	 * the topic is then either completed, left waiting for the rest, or failed.
	 */
	@Override
	public void CheckAsk(String str) {
		if(str.equals(lastPat))//判斷上一次處理的字串和接收到的字串是否一樣
			return;
		
		// pat counts pressed pads across the whole report.
		int pat=0;
		for(int k=0;k<str.length();k++)
			if(str.charAt(k)=='1')
				pat++;
		
		if(Variable.DEBUG_MODE){
			Log.d("oldanswer","1209 str="+str);
		 	Log.d("oldanswer","1209 pat="+pat);
		}
		
		// Device d is char d%2 of group (d-1)/2, matching the send order. Device 13 is group 6
		// char 1, and device 14 is group 6 char 0.
		String deviceStr[] = str.split(",");//將字串依逗號分開
		for(int i=0;i< nowTopics.get(0).size();i++){//topics表裡總長度
			// A pad still held from an earlier accepted press makes the whole report ignored
			// rather than judged.
			if(oldanswer!=-1){
			if(deviceStr[(oldanswer-1)/2].charAt(oldanswer%2)=='1')//若上一次answer仍被觸發的話...
				{
					if(Variable.DEBUG_MODE){
						Log.d("oldanswer","1209 oldswer the same="+oldanswer);
					}
					return;
				}
			}
			if(oldanswer2!=-1){
			if(deviceStr[(oldanswer2-1)/2].charAt(oldanswer2%2)=='1')//若上一次answer仍被觸發的話...
				{
					if(Variable.DEBUG_MODE){
						Log.d("oldanswer","1209 oldswer2 the same= "+oldanswer2);
					}
					return;
				}
			}
			int tmp = nowTopics.get(0).get(i);
			if(Variable.DEBUG_MODE){
			Log.d("oldanswer2","1209 i= "+i);
			Log.d("oldanswer2","1209 tmp="+tmp);
			}
			if(deviceStr[(tmp-1)/2].charAt(tmp%2)=='1'){
				if(Variable.DEBUG_MODE){
			Log.d("oldanswer2","1209 nowTopics.get(0).size()= "+nowTopics.get(0).size());
			Log.d("oldanswer2","1209 i= "+i);
			Log.d("oldanswer2","1209 tmp="+tmp);
			}
				// The size is checked before removal, so a two-device topic records its first
				// matched pad in oldanswer.
				if(nowTopics.get(0).size()==2)
					{
					oldanswer = tmp;
					if(Variable.DEBUG_MODE){
						Log.d("oldanswer","1209 oldswer set = "+oldanswer);
					}
					}
				else
				{
					oldanswer2 = tmp;
					if(Variable.DEBUG_MODE){
						Log.d("oldanswer","1209 oldswer2 set = "+oldanswer2);
					}
					}
				lastPat = str;
				// Removing shifts later devices down one index, yet the loop still advances i.
				nowTopics.get(0).remove(i);
			
				gameActivity.runOnUiThread(new Runnable(){//執行緒
					@Override
					public void run() {
						gameActivity.deviceView[tmp-1].setBackgroundDrawable(null);//削掉上一個答對紅色燈
					}
					
				});
				((CoordTipRunnable)tipRunnable).Cancel(i);
				if(nowTopics.get(0).size()>0){										//一組答對有剩下device未答
					// With at most two pads pressed, it waits for the remaining devices. With
					// more, the loop goes on, and a topic not emptied falls into the wrong-answer
					// branch below.
					if(pat<=2){
						ModuleClass.setDeviceColor(tmp,No_Light,Constant_Light);
						return;
					}
				}else{																//沒剩下device未答
					ModuleClass.setDeviceColor(No_Light);		
					// The correct sound plays only while more topics remain in the set.
					onProblemNum--;												//封包所有燈號暗
				if(onProblemNum>0)Variable.sound.play(1);//題目答對音效
				
				}
			}
		}
				((CoordTipRunnable)tipRunnable).Cancel();
				// Init lets the delayed runnable below start the next problem; any other state set
				// in the meantime stops it.
				nowState = Game.State.Init;//表示目前答題狀況:Init
				
				// An emptied first topic counts as correct. Otherwise no matching pad was
				// accepted, or too many pads were pressed.
				if(nowTopics.get(0).size()==0){
				Variable.NowActivity.UpdatedInterface("Send2D");
				nowTopics.remove(0);
				if(nowTopics.size()>0){//更換全暗燈號，下一題
					
					// The next topic starts at once and its hint shows after TipSeconds.
					tipHandler.postDelayed(tipRunnable, TipSeconds);//延遲傳值(資料，延遲的ms)
					setProblem();//跳下一題
					return;
				}	
				oldanswer=-1;
				oldanswer2=-1;
				
				// levelSum is added once per fully completed set.
				sum+=levelSum;
				
				
				gameActivity.runOnUiThread(new Runnable(){//顯示答對答題圖形 game_ef_a_o : game_ef_a_x=答錯圖形

					@Override
					public void run() {
						game_efImg.setImageResource(R.drawable.game_ef_a_o);
						Variable.NowActivity.UpdatedInterface("Answer-0");
					}
					
				});
				
				}else{	
					// A wrong answer drops the rest of the set, because onProblemNum 0 forces new
					// topics next time.
					oldanswer=-1;				
					oldanswer2=-1;
				onProblemNum = 0;//reset
				gameActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						game_efImg.setImageResource(R.drawable.game_ef_a_x);
						Variable.NowActivity.UpdatedInterface("Answer-1");
					}
					
				});
				}
					if(nowTopics.size()>0)
					gameActivity.runOnUiThread(new Runnable(){//清除剩下device的紅色畫面
						@Override
						public void run() {
							for(int i =0;i<nowTopics.get(0).size();i++)
							gameActivity.deviceView[nowTopics.get(0).get(i)-1].setBackgroundDrawable(null);
						}
						
					});
					ModuleClass.setDeviceColor(No_Light);//seven color light turns off
					// After DelayedProblem the result image is cleared and a new problem starts
					// only if the state is still Init.
					tipHandler.postDelayed(new Runnable(){//延遲後圖形關閉，開始下一題
						@Override
						public void run() {
								
								game_efImg.setImageDrawable(null);
								
								if(nowState==Game.State.Init){
									tipHandler.postDelayed(tipRunnable,TipSeconds);
									setProblem();
								}
						}					
					}, DelayedProblem);
		
	}
	
	/**
	 * Hint shown when the player is slow: a swinging hand over each pending device of the first
	 * topic, with the device's red view blinking in step.
	 */
	public class CoordTipRunnable extends TipRunnable {
		private View[] handView;
		@Override
		public void run(){
			isRun = true;
			handView = new View[nowTopics.get(0).size()];
			if(handView.length==0)
				return;
			if(handPoint==null)
				setHandPoint();
			// The voice is queued only while a topic exists.
			if(nowTopics.size()>0)
				Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s16_1);
			else{
				if(nowTopics.size()<=0)
					return;
			}
			for(int i=0;i<handView.length;i++){
				try{
					// The topic can shrink while the hint builds, so a missing index ends the
					// loop.
					num = nowTopics.get(0).get(i)-1;
					}catch(IndexOutOfBoundsException e){
					break;}
				
				handView[i] = new View(gameActivity);//在燈的位置產生手的動畫 (用handPoint定位)
				// handPoint[num] holds x, y, width and height, scaled to the screen by ScalingW
				// and ScalingH.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(handPoint[num][2]*GameActivity.ScalingW), (int)(handPoint[num][3]*GameActivity.ScalingH));
				lp.leftMargin= (int)(handPoint[num][0]*GameActivity.ScalingW);
				lp.topMargin = (int)(handPoint[num][1]*GameActivity.ScalingH);
				handView[i].setLayoutParams(lp);
				boolean Set = true;
				// Devices listed in isRight, which holds numbers from 1, get the right hand and
				// all others the left.
				for(int j=0;j<isRight.length;j++){
					if(num==isRight[j]-1){
						Set = false;
						break;
					}
				}
				if(Set){//左右手部分
					handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_l);
					// The left hand swings from -30 degrees about its bottom-left corner and the
					// right from 30 degrees about its bottom-right, reversing every 300 ms
					// forever.
					rotate = new RotateAnimation(-30f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				}
				else{
					handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_r);
					rotate = new RotateAnimation(30f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);}
				rotate.setDuration(300);
				rotate.setRepeatMode(Animation.REVERSE);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity, android.R.anim.accelerate_interpolator));
				rotate.setAnimationListener(new Animation.AnimationListener() {//動畫每次重複時切換燈的紅色畫面
					// num is a field overwritten on each loop pass, so each listener copies its
					// own device index here.
					private int aniNum = CoordTipRunnable.this.num;
					private boolean onShow = false;
					@Override
					public void onAnimationStart(Animation animation) {
						gameActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
								onShow=true;
								ModuleClass.setDeviceColor(aniNum+1,Red_Light,Constant_Light);
							}
							
						});
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						gameActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								if(!onShow){
									gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
									onShow=true;
								}
								else{
									gameActivity.deviceView[aniNum].setBackgroundDrawable(null);
									onShow=false;
								}
							}
							
						});
					}
					@Override
					public void onAnimationEnd(Animation animation) {}
				});
				GameFLayout.addView(handView[i]);
				handView[i].startAnimation(rotate);	
			}
		}
		/**
		 * Removes every hand view up to the first unset one and sets Constant_Light, but only if
		 * run has started. It always unschedules a pending run.
		 */
		@Override
		public void Cancel(){
			if(isRun){
				gameActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						for(int k=0;k<handView.length;k++){
							if(handView[k]==null)
								break;
							handView[k].clearAnimation();
							GameFLayout.removeView(handView[k]);
						}
						handView = null;
					}
					
				});
				ModuleClass.setDeviceColor(Constant_Light);
			}
			isRun = false;
			tipHandler.removeCallbacks(this);
		}
		/**
		 * num is a position in handView, which was filled in the first topic's order when the hint
		 * started.
		 */
		public void Cancel(final int num){
			if(handView!=null)
				
				gameActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if(handView.length<=num)
							return;
						if(handView[num]==null)
							return;
						handView[num].clearAnimation();
						GameFLayout.removeView(handView[num]);
					}
					
				});		
		}
	}
	public void PlayerWaitPatSound() {
		
	}
	
	/**
	 * The timer starts only while onProblemNum equals ProblemSum, that is, on the first topic of a
	 * set.
	 */
	@Override
	public void WaitPat(){//這邊才開始倒數
		nowState = Game.State.Wait;
		if(onProblemNum==ProblemSum){
			startTimer();
		}
	}
	/**
	 * Gives devices in the first topic color and all others otherColor, then sends the same 3A
	 * string as setDeviceColor().
	 */
	public void setDeviceColor(String color,String otherColor){
		for(int i=0;i< ModuleClass.deviceColor.length;i++){
			// otherColor is written on each non-matching pass and then replaced by a match. With
			// no topics nothing is written.
			for(int k=0;nowTopics.size()>0&&k<nowTopics.get(0).size();k++){
				if(i==nowTopics.get(0).get(k)-1){
					ModuleClass.deviceColor[i] = color;
					break;
				}
				ModuleClass.deviceColor[i] = otherColor;
			}
		}
		
		String str="";
		for(int j=0;j<8;j++){
			str+=ModuleClass.deviceColor[j*2+1];
			str+=ModuleClass.deviceColor[j*2];
			if(j<7)
				str+=',';
		}
		if(Variable.DEBUG_MODE){
			Log.d("coordination","dev setDeviceColor(String color,String otherColor) 3a");
		}
		Variable.protocol_App.Send_3A(str);
	}
	@Override
	public void setLevel(int level) {
		// Levels above 10 count as 10. levelSum is 8 for levels up to 4, 10 for 5 to 7, 12 for 8
		// and 9, and 5 for 10.
		if(level>10)
			level = 10;
		
		if(level<=4)
			levelSum=8f;
		else if(level<=7)
			levelSum=10f;
		else if(level<10)
			levelSum=12f;
		else
			levelSum=5f;
			
		
		// Levels 1 to 4 give single-device topics, 5 and 6 device pairs, and 7 to 9 several sets
		// picked at random. Level 10's two rows of 8 feed the random-pair branch. A level below 1
		// leaves randDevice unchanged.
		switch(level){
		case 1:randDevice = new int[][][]{{{13,14,15,16,1,2,3,4}}};
			break;
		case 2:randDevice = new int[][][]{{{16,12,8,4,13,9,5,1}}};
			break;
		case 3:randDevice = new int[][][]{{{13,1,14,2,15,3,16,4}}};
			break;
		case 4:randDevice = new int[][][]{{{16,13,12,9,8,5,4,1}}};
			break;
		case 5:randDevice = new int[][][]{{{13,14,15,16},{1,2,3,4}}};
			break;
		case 6:randDevice = new int[][][]{{{13,9,5,1},{16,12,8,4}}};
			break;
		case 7:randDevice = new int[][][]{{{13,14,15,16},{9,10,11,12}},{{5,6,7,8},{1,2,3,4}}};
			break;
		case 8:randDevice = new int[][][]{{{13,14,15,16},{12,11,10,9}},{{5,6,7,8},{4,3,2,1}},{{16,15,14,13},{9,10,11,12}},{{8,7,6,5},{1,2,3,4}}};
			break;
		case 9:randDevice = new int[][][]{{{13,14,15,16},{4,3,2,1}},{{16,15,14,13},{1,2,3,4}},{{9,10,11,12},{8,7,6,5}},{{12,11,10,9},{5,6,7,8}},
									{{13,14,15,16},{8,7,6,5}},{{16,15,14,13},{5,6,7,8}},{{9,10,11,12},{4,3,2,1}},{{12,11,10,9},{1,2,3,4}}};
			break;
		case 10:randDevice = new int[][][]{{{9,10,11,12,13,14,15,16},{1,2,3,4,5,6,7,8}}};
		}
	}
	@Override
	public void addScore(int correct,int wrong) {
		if(Variable.DEBUG_MODE)
			Log.d("","correctcoord"+correct);
			int total=0;
			for(int i=0;i<correct;i++){
			if(i<5)
				levelSum=12f;
			else if(i<7)
				levelSum=8f;
			else if(i<10)
				levelSum=6f;
			else{
				levelSum = 2f;						
			}
			total+=levelSum;
			if(Variable.DEBUG_MODE)
				Log.d("","totalcoord"+total);
			}
			Score = total;
			if(Score>100)
				Score = 100;
	}
}
