/*
 * Builds and shows a full-width, non-cancelable dialog for adding a new user (showDialog) or
 * editing an existing one (showDialogUpdate). Each method inflates the given layout, stores its
 * widgets in fields, fills spinners for height, weight and birth date from lists cached in static
 * fields, and wires listeners that keep the position fields and the day list in step. On confirm,
 * the entered values are validated and written either into the passed UserDB or into the shared
 * Variable.UserDB record, and the result is reported through the static OnDialogClickListener. The
 * static myDialog holds the dialog last shown so that closeAlertDialog can dismiss it from
 * anywhere.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.soda.health.R;

import java.util.ArrayList;
import java.util.Calendar;

/*
 *執行的UI方法 
 * 
 */
public class NewUserDialog {
	/**
	 * Static, so one listener is shared by every instance and the last call to
	 * setOnDialogClickListener wins; it must be set before any button or key is handled, because
	 * each handler calls it without a null check.
	 */
	private static OnDialogClickListener onDialogClickListener;
	/**
	 * Only the most recently shown dialog is kept here; closeAlertDialog reads it and clears it.
	 */
	private static AlertDialog myDialog;
	/**
	 * Called with an empty name and false on cancel or back, and with the stored (encrypted) user
	 * name and true after a successful save.
	 */
	public interface OnDialogClickListener {
		public void onDialogClick(String member_name,boolean fun);
	}
	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		NewUserDialog.onDialogClickListener = onDialogClickListener;
	}
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private Spinner heightEdit;
	private Spinner heightEdit2;
	private Spinner weightEdit;
	private EditText nameEdit;
	private EditText communityEdit;
	private EditText barcoceEdit;
	private Spinner birthYearEdit;
	private Spinner birthMonthEdit;
	private Spinner birthDayEdit;
	private CheckBox chStatement;
	/**
	 * Unit 1 selects the centimetre and kilogram lists; any other value selects the feet, inch and
	 * pound lists, and the same value decides how the save methods read height and weight.
	 */
	private int Unit;

	private UserDB userDB;

	private Context context;

	/**
	 * Pound labels, one per kilogram value from 13 to 300, so an index here is the same index in
	 * the kilogram list.
	 */
	private ArrayList<String> listWeight_in;
	private String[] listWeight_kg;

	/**
	 * Holds the record given to showDialogUpdate; updateUserDialogClickEnter writes the edited
	 * values into this same object.
	 */
	public UserDB getUserDB(){
		return userDB;
	}


	/**
	 * Defaults for a new user, turned into spinner indexes by subtracting each list's first value:
	 * 150 cm gives index 90 and 50 kg gives index 37.
	 */
	private int presetH = 150;
	private int presetW = 50;
	/**
	 * Positions are zero-based spinner indexes derived from the preset values, not the values
	 * themselves.
	 */
	private int positionH =0;
	private int positionW =0;
	private int presetY = 1942;
	private int positionY = 0;
	private int presetM = 1;
	private int positionM = 0;
	private int presetD = 1;
	private int positionD = 0;
	/**
	 * Day count for the chosen month, recomputed by refreshList5 before the day list is rebuilt.
	 */
	private int BIRD_RANGE_MAX = 30;
	private int positionYNum = 0;
	private int positionMNum = 0;
	/**
	 * Kilograms picked in imperial mode, as weight spinner index plus 13; index 37 gives back 50
	 * kg.
	 */
	private int selectWeight = 50;
	private boolean IsAgree = false;
	/**
	 * 生日下拉式選單
	 */
	private ArrayAdapter listAdapterDay;
	/** 生日下拉式選單-日 */
	private ArrayList<String> listDay;


	/**
	 * Restores the new-user defaults so birth-date and body values preset by an earlier
	 * showDialogUpdate do not carry over into showDialog.
	 */
	public void setReset(){
		presetY = 1942;
		presetM =1;
		presetD =1;
		presetH = 150;
		presetW = 50;
	}


	/**
	 * Static lists are built once, on first use, and then reused by later dialogs and instances,
	 * so a change to any builder loop only takes effect while its cache is still null.
	 */
	private static ArrayList<String> heightList_feet;
	private static ArrayList<String> heightList_inch;
	private static String[] heightList_cm;

	private static ArrayList<String> WeightList_lb;
	private static String[] WeightList_kg;

	/**
	 * Built from 1820 up to the year current when first filled; later dialogs reuse that same
	 * list.
	 */
	private static ArrayList<String> YearList;
	private static String[] MonthList;


	/**
	 * Shows the edit dialog filled from userdb; Unit picks metric or imperial lists, and the
	 * stored height and weight must fall inside those lists for the computed spinner indexes to be
	 * valid.
	 */
	public void showDialogUpdate(Context context,final int Unit,int layoutid,UserDB userdb){
		this.context = context;
		this.Unit = Unit;

		this.userDB = userdb;

		// The stored year, month and day strings become presets; presetD is later matched against
		// the day list by refreshList5 to find positionD.
		presetY = Variable.getStringToInt(userdb.User_Birth);
		presetM = Variable.getStringToInt(userdb.User_Birth_Month);
		presetD = Variable.getStringToInt(userdb.User_Birth_Day);

		// Only an exact match with the msg_man string checks the man button; any other gender text
		// checks the woman button.
		boolean isman = userdb.User_Gender.contentEquals(context.getResources().getString(R.string.msg_man));


		int intHEIGHT;
		int intWEIGHT;
		// setCancelable(false) below stops outside taps from closing the dialog, so the key
		// listener and the two buttons are the ways out.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.FullWidthDialogStyle);

		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutid,null);
		builder.setView(v);

		RadioButton manRadio = (RadioButton) v.findViewById(R.id.manRadio);
		RadioButton womanRadio = (RadioButton) v.findViewById(R.id.womanRadio);

		Spinner weightEdit_ = (Spinner) v.findViewById(R.id.weightEdit);
		EditText nameEdit = (EditText) v.findViewById(R.id.nameEdit);
		// The name field is editable in both dialogs and is validated by getNameTextViewFormat
		// before any save.
		Variable.closeLockEditCopy(nameEdit);
		EditText communityEdit_ = (EditText) v.findViewById(R.id.communityEdit);
		EditText barcoceEdit_ = (EditText) v.findViewById(R.id.barcoceEdit);

		Spinner birthYearEdit_ = (Spinner) v.findViewById(R.id.birYEdit);
		Spinner birthMonthEdit_ = (Spinner) v.findViewById(R.id.birMEdit);
		Spinner birthDayEdit_ = (Spinner) v.findViewById(R.id.birDEdit);

		CheckBox chStatement_ = (CheckBox)v.findViewById(R.id.chStatement);

		TextView nowTextview = (TextView)v.findViewById(R.id.dialogT);

		this.manRadio = manRadio;
		this.womanRadio = womanRadio;
		this.weightEdit = weightEdit_;
		this.nameEdit = nameEdit;
		this.communityEdit = communityEdit_;
		this.barcoceEdit = barcoceEdit_;
		this.birthYearEdit = birthYearEdit_;
		this.birthMonthEdit = birthMonthEdit_;
		this.birthDayEdit = birthDayEdit_;
		this.chStatement = chStatement_;

		nowTextview.setText(R.string.msg_modifyuser);


		// Sets both buttons explicitly because they are kept mutually exclusive by hand in
		// radioClick rather than by the framework.
		if(isman){

			manRadio.setChecked(true);
			womanRadio.setChecked(false);
		}else{
			manRadio.setChecked(false);
			womanRadio.setChecked(true);
		}

		intHEIGHT = Variable.getStringToInt(userdb.HEIGHT);
		intWEIGHT = Variable.getStringToInt(userdb.WEIGHT);

		Spinner HeightList;
		Spinner HeightList2;

		// Metric list covers 60 to 250 cm, 191 entries, so index equals height minus 60; 170 cm
		// selects index 110.
		if(Unit == 1){
			int heightArrayL = 250 - 60 + 1;

			HeightList = (Spinner)v.findViewById(R.id.heightEdit);

			String[] HeightArray = new String[heightArrayL];

			// Reuses the cached array when present; otherwise fills it and stores it for later
			// dialogs.
			if(heightList_cm!=null){
				HeightArray = heightList_cm;
			}else{
				for(int i =60;i<=250;i++){
					HeightArray[i-60] = String.valueOf(i);
				}
				heightList_cm = new String[heightArrayL];
				heightList_cm = HeightArray;
			}

			// Comes from the stored height; a height outside 60 to 250 gives an index outside the
			// list.
			positionH = intHEIGHT-60;

			ArrayAdapter<String> listHeight = new ArrayAdapter<String>(context,R.layout.item_spinners,HeightArray);

			// Weight  kg
			int weightArrayL = 300 - 13 + 1;
			listWeight_kg= new String[weightArrayL];

			if(WeightList_kg!=null){
				listWeight_kg = WeightList_kg;
			}else{
				for(int i=13;i<=300;i++){
					listWeight_kg[i-13] = String.valueOf(i);
				}
				WeightList_kg = new String[weightArrayL];
				WeightList_kg = listWeight_kg;
			}

			// Kilogram list covers 13 to 300, 288 entries; 65 kg selects index 52.
			positionW = intWEIGHT-13;

			ArrayAdapter<String> listWeight = new ArrayAdapter<String>(context,R.layout.item_spinners,listWeight_kg);

			HeightList.setAdapter(listHeight);
			HeightList.setSelection(positionH);
			weightEdit_.setAdapter(listWeight);
			weightEdit_.setSelection(positionW);
			HeightList2 = null;

		}else{
			// A stored height is split into feet and inches, rounded to the nearest inch. 170 cm is
			// 66.93 in, which gives 5 ft 7 in; saving that unchanged gives back 170 cm.
			int[] UnitNum = MetricToImperial(intHEIGHT);

			int heightFeet = 0;
			int heightIn = 0;
			HeightList = (Spinner)v.findViewById(R.id.heightEdit);
			HeightList2 = (Spinner)v.findViewById(R.id.heightEdit2);

			heightFeet = UnitNum[0];
			heightIn = UnitNum[1];

			ArrayList<String> feetItems = new ArrayList<String>();
			if(heightList_feet!=null){
				feetItems = heightList_feet;
			}else{
				for(int i=1;i<=8;i++){
					feetItems.add(""+i);
				}
				heightList_feet = feetItems;
			}

			// Feet list runs 1 to 8, so 5 ft sits at index 4.
			int feetPosition = heightFeet-1;
			ArrayAdapter<String> listHeight = new ArrayAdapter<String>(context,R.layout.item_spinners,feetItems);

			ArrayList<String> inchItems = new ArrayList<String>();
			if(heightList_inch!=null){
				inchItems = heightList_inch;
			}else {
				for (int i = 0; i <= 11; i++) {
					inchItems.add(""+i);
				}
				heightList_inch = inchItems;
			}

			ArrayAdapter<String> listHeight2 = new ArrayAdapter<String>(context,R.layout.item_spinners,inchItems);

			// Weight  lb
			int weightPosition = intWEIGHT-13;
			// The stored weight is kilograms, so its kilogram index is reused for the pound list,
			// whose entries line up one to one.
			listWeight_in = new ArrayList<String>();

			if(WeightList_lb != null){
				listWeight_in = WeightList_lb;
			}else{
				for(int i=13;i<=300;i++){
					// Each label is the kilogram value times 2.20462262, truncated: 50 kg gives
					// 110.23, shown as 110.
					listWeight_in.add(String.valueOf((int)(i * 2.20462262)));
				}
				WeightList_lb = listWeight_in;
			}



			ArrayAdapter<String> listWeight = new ArrayAdapter<String>(context,R.layout.item_spinners,listWeight_in);

			HeightList.setAdapter(listHeight);
			HeightList.setSelection(feetPosition);
			HeightList2.setAdapter(listHeight2);
			// The inch list runs 0 to 11, so the inch value is used directly as its index.
			HeightList2.setSelection(heightIn);
			weightEdit_.setAdapter(listWeight);
			weightEdit_.setSelection(weightPosition);
		}

		this.heightEdit = HeightList;
		this.heightEdit2 = HeightList2;


		// Formats today as yyyy-MM-dd and keeps the first four characters, the current year, as
		// the year list's upper bound.
		String jdate = (String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).subSequence(0, 4);

		ArrayList<String> yearItems = new ArrayList<String>();

		if(YearList != null){
			yearItems = YearList;
		}else{
			for(int i = 1820;i<=Integer.valueOf(jdate);i++){
				yearItems.add(String.valueOf(i));
			}
			YearList = yearItems;
		}

		// The stored birth year minus 1820 is its index; 1942 gives 122.
		positionY = presetY-1820;

		ArrayAdapter<String> listY = new ArrayAdapter<String>(context,R.layout.item_spinners,yearItems);
		birthYearEdit_.setAdapter(listY);
		birthYearEdit_.setSelection(positionY);

		String[] monthItems = new String[12];
		if(MonthList!= null){
			monthItems = MonthList;
		}else{
			for(int i =1;i<=12;i++){
				monthItems[i-1]= String.valueOf(i);
			}
			MonthList = monthItems;
		}

		// Months are listed 1 to 12, so month 3 sits at index 2.
		positionM = presetM-1;

		ArrayAdapter<String> listM = new ArrayAdapter<String>(context,R.layout.item_spinners,monthItems);
		birthMonthEdit_.setAdapter(listM);
		birthMonthEdit_.setSelection(positionM);
		// The day list must exist before refreshList5, which clears and refills it, and before the
		// day adapter is created around it.
		listDay = new ArrayList<String>();
		refreshList5();

		listAdapterDay = new ArrayAdapter<String>(context,R.layout.item_spinners,listDay);

		nameEdit.setText(userdb.getUserName());

		birthDayEdit_.setAdapter(listAdapterDay);
		// positionD was set by refreshList5 from presetD; if presetD is not among the listed days
		// it keeps its earlier value.
		birthDayEdit_.setSelection(positionD);

		communityEdit_.setText(Variable.UserDB.getUser_Community());
		barcoceEdit_.setText(userdb.User_Barcode);
		// Community and barcode are shown but cannot take focus, so the user cannot type into
		// them.
		communityEdit_.setFocusable(false); //於xml設定也可
		barcoceEdit_.setFocusable(false);
		communityEdit_.setFocusableInTouchMode(false);
		barcoceEdit_.setFocusableInTouchMode(false);
		// The statement checkbox is hidden when editing; only the new-user dialog uses it.
		chStatement_.setVisibility(View.GONE);


		// Clicking either button checks it and unchecks the other, so exactly one gender is
		// selected after any click.
		View.OnClickListener radioClick =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.manRadio) {
					manRadio.setChecked(true);
					womanRadio.setChecked(false);
				} else if (id == R.id.womanRadio) {
					manRadio.setChecked(false);
					womanRadio.setChecked(true);
				}
			}
		};

		manRadio.setOnClickListener(radioClick);
		womanRadio.setOnClickListener(radioClick);

		birthYearEdit_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthYearEdit_.getSelectedItem().toString();
				// Changing year or month stores the new index, rebuilds the day list in place for
				// that month and notifies the adapter so the day spinner shows the new count.
				positionY = position;
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		birthMonthEdit_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthMonthEdit_.getSelectedItem().toString();
				positionM = position;
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		birthDayEdit_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthDayEdit_.getSelectedItem().toString();

				positionD = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		// These buttons use dialogUpdateClick, which does not call closeAlertDialog itself, unlike
		// the new-user buttons.
		Button bot1= (Button)v.findViewById(R.id.btnCancel);
		bot1.setOnClickListener(dialogUpdateClick);
		Button bot2= (Button)v.findViewById(R.id.btnEnter);
		bot2.setOnClickListener(dialogUpdateClick);

		AlertDialog dialog = builder.create();
		// Back reports a cancel and closes the dialog; Enter or D-pad center runs the save path
		// and then closes it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					onDialogClickListener.onDialogClick("",false);
					closeAlertDialog();
				}else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
					updateUserDialogClickEnter();
					closeAlertDialog();
				}
				// Returning false leaves the key event to the dialog's default handling as well.
				return false;
			}
		});
		dialog.show();
		myDialog = dialog;
	}


	/**
	 * Shows the new-user dialog with default values; it resets presets first, and its lists,
	 * positions and listeners follow the same order as the edit dialog.
	 */
	public void showDialog(Context context, final int Unit, int layoutid) {
		this.setReset();
		this.context = context;
		this.Unit = Unit;
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.FullWidthDialogStyle);

		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutid, null);
		builder.setView(v);

		RadioButton manRadio = (RadioButton) v.findViewById(R.id.manRadio);
		RadioButton womanRadio = (RadioButton) v.findViewById(R.id.womanRadio);
		Spinner weightEdit = (Spinner) v.findViewById(R.id.weightEdit);
		EditText nameEdit = (EditText) v.findViewById(R.id.nameEdit);
		Variable.closeLockEditCopy(nameEdit);
		EditText communityEdit = (EditText) v.findViewById(R.id.communityEdit);
		EditText barcoceEdit = (EditText) v.findViewById(R.id.barcoceEdit);

		Spinner birthYearEdit = (Spinner) v.findViewById(R.id.birYEdit);
		Spinner birthMonthEdit = (Spinner) v.findViewById(R.id.birMEdit);
		Spinner birthDayEdit = (Spinner) v.findViewById(R.id.birDEdit);

		CheckBox chStatement = (CheckBox) v.findViewById(R.id.chStatement);

		this.manRadio = manRadio;
		this.womanRadio = womanRadio;
		this.weightEdit = weightEdit;
		this.nameEdit = nameEdit;
		this.communityEdit = communityEdit;
		this.barcoceEdit = barcoceEdit;
		this.birthYearEdit = birthYearEdit;
		this.birthMonthEdit = birthMonthEdit;
		this.birthDayEdit = birthDayEdit;
		this.chStatement = chStatement;

		Spinner HeightList;
		Spinner HeightList2;

		if (Unit == 1) {
			int heightArrayL = 250 - 60 + 1;
			HeightList = (Spinner) v.findViewById(R.id.heightEdit);
			String[] HeightArray = new String[heightArrayL];

			if(heightList_cm !=null){
				HeightArray = heightList_cm;
			}else{
				for (int i = 60; i <= 250; i++) {
					HeightArray[i - 60] = String.valueOf(i);
				}
				heightList_cm = HeightArray;
			}

			// With the default 150 cm the index is 90; with 50 kg the weight index below is 37.
			positionH = presetH-60;
			ArrayAdapter<String> listHeight = new ArrayAdapter<String>(context, R.layout.item_spinners, HeightArray);

			// Weight  kg
			int weightArrayL = 300 - 13 + 1;
			listWeight_kg= new String[weightArrayL];

			if(WeightList_kg!=null){
				listWeight_kg = WeightList_kg;
			}else{
				for (int i = 13; i <= 300; i++) {
					listWeight_kg[i - 13] = String.valueOf(i);
				}
				WeightList_kg = listWeight_kg;
			}
			positionW = presetW-13;

			ArrayAdapter<String> listWeight = new ArrayAdapter<String>(context, R.layout.item_spinners, listWeight_kg);

			HeightList.setAdapter(listHeight);
			HeightList.setSelection(positionH);
			weightEdit.setAdapter(listWeight);
			weightEdit.setSelection(positionW);
			HeightList2 = null;
		} else {
			// 1 Ft 1~8
			HeightList = (Spinner) v.findViewById(R.id.heightEdit);
			HeightList2 = (Spinner) v.findViewById(R.id.heightEdit2);

			ArrayList<String> feetItems = new ArrayList<String>();
			if(heightList_feet!=null){
				feetItems = heightList_feet;
			}else{
				for (int i = 1; i <= 8; i++) {
					feetItems.add("" + i);
				}
				heightList_feet = feetItems;
			}

			ArrayAdapter<String> listHeight = new ArrayAdapter<String>(context, R.layout.item_spinners, feetItems);

			ArrayList<String> inchItems = new ArrayList<String>();

			if(heightList_inch!=null){
				inchItems = heightList_inch;
			}else {
				for (int i = 0; i <= 11; i++) {
					inchItems.add("" + i);
				}
				heightList_inch = inchItems;
			}

			ArrayAdapter<String> listHeight2 = new ArrayAdapter<String>(context, R.layout.item_spinners, inchItems);

			// Weight  lb
			listWeight_in = new ArrayList<String>();

			if(WeightList_lb != null){
				listWeight_in = WeightList_lb;
			}else{
				for(int i=13;i<=300;i++){
					listWeight_in.add(String.valueOf((int)(i * 2.20462262)));
				}
				WeightList_lb = listWeight_in;
			}

			ArrayAdapter<String> listWeight = new ArrayAdapter<String>(context, R.layout.item_spinners, listWeight_in);

			HeightList.setAdapter(listHeight);
			// Feet index 3 and inch index 11 select 4 ft 11 in, which is 59 in or 149.86 cm,
			// rounded to the 150 cm default.
			HeightList.setSelection(3);
			HeightList2.setAdapter(listHeight2);
			HeightList2.setSelection(11);
			weightEdit.setAdapter(listWeight);
			// Index 37 is the 50 kg entry, shown as 110 lb, matching the metric default weight.
			weightEdit.setSelection(37);
		}

		this.heightEdit = HeightList;
		this.heightEdit2 = HeightList2;

		String jdate = (String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).subSequence(0, 4);

		ArrayList<String> yearItems = new ArrayList<String>();

		if(YearList != null){
			yearItems = YearList;
		}else{
			for(int i = 1820;i<=Integer.valueOf(jdate);i++){
				yearItems.add(String.valueOf(i));
			}
			YearList = yearItems;
		}
		positionY = presetY-1820;

		ArrayAdapter<String> listY = new ArrayAdapter<String>(context,R.layout.item_spinners,yearItems);
		birthYearEdit.setAdapter(listY);
		birthYearEdit.setSelection(positionY);

		String[] monthItems = new String[12];
		if(MonthList!= null){
			monthItems = MonthList;
		}else{
			for(int i =1;i<=12;i++){
				monthItems[i-1]= String.valueOf(i);
			}
			MonthList = monthItems;
		}

		positionM = presetM-1;
		ArrayAdapter<String> listM = new ArrayAdapter<String>(context,R.layout.item_spinners,monthItems);
		birthMonthEdit.setAdapter(listM);
		birthMonthEdit.setSelection(positionM);
		listDay = new ArrayList<String>();
		refreshList5();
		listAdapterDay = new ArrayAdapter<String>(context,R.layout.item_spinners,listDay);
		birthDayEdit.setAdapter(listAdapterDay);
		birthDayEdit.setSelection(positionD);
		communityEdit.setText(Variable.UserDB.getUser_Community());
		communityEdit.setFocusable(false); //於xml設定也可
		barcoceEdit.setFocusable(false);
		communityEdit.setFocusableInTouchMode(false);
		barcoceEdit.setFocusableInTouchMode(false);

		View.OnClickListener radioClick =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.manRadio) {
					manRadio.setChecked(true);
					womanRadio.setChecked(false);
				} else if (id == R.id.womanRadio) {
					manRadio.setChecked(false);
					womanRadio.setChecked(true);
				}
			}
		};

		manRadio.setOnClickListener(radioClick);
		womanRadio.setOnClickListener(radioClick);

		// add a spinner item selected listener
		final Spinner finalHeightEdit = HeightList;
		// Final copies let the anonymous listeners below reach these spinners.
		final Spinner finalWeightEdit = weightEdit;

		HeightList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				finalHeightEdit.getSelectedItem().toString();
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});

		weightEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				// Turns the spinner index back into kilograms; newUserDialogClickEnter saves this
				// value in imperial mode.
				selectWeight = position + 13;
				finalWeightEdit.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		birthYearEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthYearEdit.getSelectedItem().toString();
				positionY = position;
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		birthMonthEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthMonthEdit.getSelectedItem().toString();
				positionM = position;
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});
		birthDayEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int position, long arg3) {
				birthDayEdit.getSelectedItem().toString();

				positionD = position;


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(context, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}

		});

		// Records the checkbox state in IsAgree on every click.
		chStatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//進行勾選動作事件
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked()){
					IsAgree = true;
				}else{
					IsAgree = false;
				}

			}
		});
		Button bot1= (Button)v.findViewById(R.id.btnCancel);
		bot1.setOnClickListener(dialogClick);
		Button bot2= (Button)v.findViewById(R.id.btnEnter);
		bot2.setOnClickListener(dialogClick);

		AlertDialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					onDialogClickListener.onDialogClick("",false);
					closeAlertDialog();
				}else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
					newUserDialogClickEnter();
					closeAlertDialog();
				}
				return false;
			}
		});
		dialog.show();
		myDialog = dialog;
	}

	/**
	 * Cancel reports false to the listener; Enter runs the update save, which returns early
	 * without reporting if the name fails validation.
	 */
	private View.OnClickListener dialogUpdateClick = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.btnCancel){

				onDialogClickListener.onDialogClick("",false);
			}else if (view.getId() == R.id.btnEnter) {
				updateUserDialogClickEnter();
			}
		}

	};
	/**
	 * Closes the dialog after either button, including when the save returned early on a rejected
	 * or duplicate name.
	 */
	private View.OnClickListener dialogClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnCancel){

				onDialogClickListener.onDialogClick("",false);
			}else if (v.getId() == R.id.btnEnter) {

				newUserDialogClickEnter();
			}
			closeAlertDialog();
		}

	};

	/**
	 * Checks that the entered name is not empty and has no forbidden characters.
	 * @return true if the name can be used
	 */
	private boolean getNameTextViewFormat() {
		// Returns false and shows a toast when the name is empty or contains a slash, underscore
		// or apostrophe.
		String inputName = nameEdit.getText().toString();
		if(inputName.length()>0){
			if(inputName.contains("/")||inputName.contains("_")||inputName.contains("'")){
				Toast.makeText(Variable.NowActivity, "姓名有錯誤字元", Toast.LENGTH_SHORT).show();

				return false;
			}else{
				return true;
			}
		}else{

			Toast.makeText(Variable.NowActivity, "姓名不可空", Toast.LENGTH_SHORT).show();
			return false;
		}
	}


	/**
	 * Copies the dialog's values into userDB and reports the encrypted name with true; nothing is
	 * written here when name validation fails.
	 */
	private void updateUserDialogClickEnter(){
		if(!getNameTextViewFormat()){
			return ;
		}
		Variable.GatDate();
		String gender;
		String height;
		if(manRadio.isChecked()){
			gender = context.getResources().getString(R.string.msg_man);
		}else{
			gender = context.getResources().getString(R.string.msg_women);
		}
		// Name and community are encrypted before they are stored, so the name later passed to the
		// listener is the encrypted form.
		userDB.User_Name = ApiEncrypt.encryptData(nameEdit.getText().toString()); // 加密
		userDB.User_Gender = gender;
		userDB.setUser_Community(ApiEncrypt.encryptData(communityEdit.getText().toString())); // 加密
		userDB.User_Birth = birthYearEdit.getSelectedItem().toString();
		userDB.User_Birth_Month = birthMonthEdit.getSelectedItem().toString();
		userDB.User_Birth_Day = birthDayEdit.getSelectedItem().toString();
		userDB.User_Account = "";
		userDB.User_Password = "";
		userDB.User_Barcode = barcoceEdit.getText().toString();

		// The edit path sets these three flags to true, false, true; the new-user path sets false,
		// true, true.
		userDB.Ins_Upload = "true";
		userDB.Upd_Upload = "false";
		userDB.Del_Upload = "true";

		if(Unit == 1){
			userDB.HEIGHT = heightEdit.getSelectedItem().toString();
			userDB.WEIGHT = weightEdit.getSelectedItem().toString();
		}else{
			// Imperial height is converted back from the feet and inch labels to whole
			// centimetres; weight is read from the spinner index, not from the pound label.
			height = ImperialToMetric(Float.parseFloat(heightEdit.getSelectedItem().toString()), Float.parseFloat(heightEdit2.getSelectedItem().toString()));
			userDB.HEIGHT = height;
			// The weight list starts at 13 kg
			userDB.WEIGHT = String.valueOf(weightEdit.getSelectedItemPosition() + 13);
		}

		onDialogClickListener.onDialogClick(userDB.User_Name, true);
	}

	/**
	 * Creates a new record in the shared Variable.UserDB: validates the name, rejects duplicates,
	 * fills all fields, inserts, sends it to the cloud and advances the member serial.
	 */
	private void newUserDialogClickEnter(){
		if(!getNameTextViewFormat()){
			return;
		}
		String gender;

		// The name is encrypted first, so the duplicate check below compares encrypted values.
		String username = ApiEncrypt.encryptData(nameEdit.getText().toString()); //加密

		// A duplicate name shows a toast and stops before any field is changed or saved.
		if(Variable.UserDB.UserNameSameCheck(username)){
			Toast.makeText(context, context.getResources().getString(R.string.msg_editname_same), context.getResources().getString(R.string.msg_editname_same).length()).show();
			return;
		}

		Variable.GatDate();
		if(manRadio.isChecked()){
			gender = context.getResources().getString(R.string.msg_man);
		}else{
			gender = context.getResources().getString(R.string.msg_women);
		}

		// Clears the shared record before filling it so no values from a previously loaded user
		// remain.
		Variable.UserDB.setClear();
		Variable.UserDB.User_Name = username; // 加密
		Variable.UserDB.User_Gender = gender;
		Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
		Variable.UserDB.User_Barcode = barcoceEdit.getText().toString();
		Variable.UserDB.User_Score = 0;
		// The ID is computed after the community is set above, since it is derived from
		// getUserCommunity().
		Variable.UserDB.User_ID = Variable.UserDB.GetUserID(Variable.UserDB.getUserCommunity());

		SerialDB sqLiteSerial = new SerialDB(context);
		// The next serial is the stored value for this account plus 1; it is written back only
		// after the insert and cloud send below.
		int nextserial = sqLiteSerial.getSerialID(Variable.NowSystem.account)+1;

		// The member code comes from the account and this serial, so each new member for an
		// account gets a distinct code while the stored serial keeps advancing.
		Variable.UserDB.Member_Code = memberIdEncryption(Variable.NowSystem.account, nextserial);
		Variable.UserDB.User_Birth = birthYearEdit.getSelectedItem().toString();
		Variable.UserDB.User_Birth_Month = birthMonthEdit.getSelectedItem().toString();
		Variable.UserDB.User_Birth_Day = birthDayEdit.getSelectedItem().toString();
		Variable.UserDB.User_Account = Variable.NowSystem.account;
		Variable.UserDB.User_Password = "";
		if(Unit == 1){
			Variable.UserDB.HEIGHT = heightEdit.getSelectedItem().toString();
			Variable.UserDB.WEIGHT = weightEdit.getSelectedItem().toString();
		}else{
			String height = ImperialToMetric(Float.parseFloat(heightEdit.getSelectedItem().toString()), Float.parseFloat(heightEdit2.getSelectedItem().toString()));
			Variable.UserDB.HEIGHT = height;
			// In imperial mode the kilogram value tracked by the weight listener is saved instead
			// of the pound label.
			Variable.UserDB.WEIGHT = String.valueOf(selectWeight);
		}
		Variable.UserDB.Ins_Upload = "false";
		Variable.UserDB.Upd_Upload = "true";
		Variable.UserDB.Del_Upload = "true";
		Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
		Variable.UserDB.Fraction = 0;
		Variable.UserDB.User_Score = 0;
		Variable.UserDB.Is_Able = 1;
		if(Variable.DEBUG_MODE)
			Log.d("Ins_Update","RunNewUser: false");
		Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";

		// Inserts the filled shared record, then shows the success toast and starts the cloud
		// send.
		Variable.UserDB.InsertData();
		Toast.makeText(context, context.getResources().getString(R.string.msg_addusersuccess), context.getResources().getString(R.string.msg_addusersuccess).length()).show();

		Variable.saveApiToUserdb = true;
		Variable.SendMemberToCloud(context);

		// Stores the serial used for this member so the next call starts one higher.
		sqLiteSerial.member_index = nextserial;
		sqLiteSerial.Update();

		onDialogClickListener.onDialogClick(Variable.UserDB.User_Name, true);
	}

	/**
	 * Converts feet and inches to centimetres, rounded to a whole number: 5 ft 7 in is 67 in,
	 * 170.18 cm, returned as "170".
	 */
	private String ImperialToMetric(float heightFeet, Float heightInch){

		float It = heightFeet * 12 + heightInch;
		float Cm = It * 2.54F;
		String result = "" + Math.round(Cm);

		return result;
	}

	/**
	 * Decrypts the account, appends the serial as decimal digits and encrypts the joined string.
	 */
	private String memberIdEncryption(String acc, int serial){
		String result = "";
		String uncodeAccount = ApiEncrypt.decryptData(acc);
		result = uncodeAccount + serial;
		result = ApiEncrypt.encryptData(result);
		return result;

	}
	/**
	 * Rebuilds listDay for the year and month at positionY and positionM, and sets positionD to
	 * the index of presetD when that day is listed.
	 */
	private void refreshList5(){
		listDay.clear();
		positionYNum = positionY+1820;
		positionMNum = positionM+1;
		BIRD_RANGE_MAX=30;
		// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days; February is handled below; the rest get 30.
		if(positionMNum==1||positionMNum==3||positionMNum==5||positionMNum==7||positionMNum==8||positionMNum==10||positionMNum==12){
			BIRD_RANGE_MAX=31;
		}else if(positionMNum==2){
			// Gregorian leap rule applied in order, the later checks overriding earlier ones: 1942
			// gets 28, 1944 gets 29, 1900 gets 28 via the century check, 2000 gets 29 via the 400
			// check.
			if(positionYNum%4!=0){
				BIRD_RANGE_MAX=28;
			}
			if(positionYNum%4==0&&positionYNum%100!=0){
				BIRD_RANGE_MAX=29;
			}
			if(positionYNum%100==0&&positionYNum%400!=0){
				BIRD_RANGE_MAX=28;
			}
			if(positionYNum%400==0){
				BIRD_RANGE_MAX=29;
			}
		}else{
			BIRD_RANGE_MAX=30;
		}
		// Days run from 1 to the month's count, so day d sits at index d-1; a presetD of 31 in a
		// 30-day month leaves positionD unchanged.
		for(int j=1;j<=BIRD_RANGE_MAX;j++){
			if(j==presetD){
				positionD = j-1;
			}
			listDay.add(String.valueOf(j));
		}

	}

	/**
	 * Cancels the tracked dialog only while it is showing; when its base context is an Activity,
	 * cancel is skipped if that Activity is finishing or destroyed.
	 */
	public static void closeAlertDialog() {

		if (myDialog != null && myDialog.isShowing()){
			// The dialog context is a ContextWrapper around the one it was built with; unwrapping
			// it reaches that Activity.
			Context context = ((ContextWrapper)myDialog.getContext()).getBaseContext();
			if(context instanceof Activity) {
				if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
					myDialog.cancel();
				}
			} else {
				myDialog.cancel();
			}
			// Cleared whenever the dialog was showing, whether or not cancel ran, so a second call
			// does nothing.
			myDialog = null;
		}
	}
	/**
	 * Rounds centimetres to whole inches, then splits them into feet and inches: 183 cm is 72.05
	 * in, rounded to 72, giving 6 ft 0 in.
	 */
	private int[] MetricToImperial(int Cm){
		int[] UnitNum = new int[2];
		int In = Math.round(Cm/ (float)(2.54));
		// Integer division gives whole feet; the feet list starts at 1, so callers use Ft-1 as the
		// spinner index.
		int Ft = In/12;
		// The height is rounded to whole inches first, so the inch part is always 0 to 11 for a
		// non-negative height and matches the inch list positions.
		int Inch = In%12;
		UnitNum[0] = Ft;
		UnitNum[1] = Inch;
		return UnitNum;
	}

}
