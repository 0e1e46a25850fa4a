/*
 * Adapts a CourseProjectObject's machine names and finish flags to ListView rows that each show a
 * name and a completion icon. setData takes both lists from the object and fixes the row count
 * from the name list. getView inflates game_result_msg once per row view, tints its divider gray
 * and caches the children in a ViewHolder, then fills the name and icon on every call.
 */
package com.dalrito.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.soda.health.R;

import java.util.ArrayList;

public class GameNextMachine_Adapter extends BaseAdapter {
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<String> machineName = new ArrayList<String>();
	private ArrayList<Boolean> machineState = new ArrayList<Boolean>();
	private CourseProjectObject projectObject;

	/**
	 * Holds the row count, taken from the name list in setData, so getCount is 0 until data is set
	 * and does not follow later changes to the list.
	 */
	private int max = 0;
	private int grayLine = 0;
	public GameNextMachine_Adapter(Context context) { 
		this.context = context; 
		inflater = LayoutInflater.from(context); 
		// The gray divider color is resolved once, and is applied only when a row view is first
		// inflated, since recycled views keep it.
		grayLine = context.getResources().getColor( R.color.gray );
	} 
	
	public void setData(CourseProjectObject object){
		projectObject = object;
		machineName = projectObject.projectItem;
		// The flags are read by the same index as the names, so IsFinish must be at least as long
		// as projectItem.
		machineState = projectObject.IsFinish;

		max = machineName.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return max;
	}

	@Override 
	public Object getItem(int arg0) { 
		return null; 
	}

	@Override 
	public long getItemId(int arg0) { 
		return 0;
	}
		
	class ViewHolder {
		TextView textItem;
		ImageView imgIsFinish; 
		View viewLine;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null; 
	
		if (convertView == null) { 
		
			holder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.game_result_msg, null);
			holder.imgIsFinish = (ImageView) convertView.findViewById(R.id.isFinish);
			holder.textItem = (TextView) convertView.findViewById(R.id.text1);
			holder.viewLine = convertView.findViewById(R.id.viewLine);
			holder.viewLine.setBackgroundColor( grayLine );
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag(); 
		} 

		// The name and icon are set on every call because a recycled view may still show another
		// row.
		holder.textItem.setText( machineName.get(position) );

		if( machineState.get(position) ){
			holder.imgIsFinish.setImageResource( R.drawable.complete_icon_0 );
		}else{
			holder.imgIsFinish.setImageResource( R.drawable.complete_icon_1 );
		}
		 
		return convertView; 
	}

}
