/*
 * Adapts a list of DailyData to ListView rows, each showing one text line and a completion icon.
 * setData swaps in the list and notifies the view. getView builds rows from the game_result_msg
 * layout and keeps their child views in a ViewHolder tag, so recycled rows skip the lookups.
 * getItem returns the position itself and getItemId always returns 0.
 */
package com.dalrito.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.soda.health.R;

import java.util.ArrayList;

public class GameNextDialog_Adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DailyData> list = new ArrayList<DailyData>();
	private String min = "";
	private String diff = "";
	
	/**
	 * The minute and difficulty labels are read once here and reused for every row.
	 */
	public GameNextDialog_Adapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		min = context.getResources().getString(R.string.min);
		diff = context.getResources().getString(R.string.difficult);
	}

	public void setData(ArrayList<DailyData> list) {
		// The caller's list is kept by reference, not copied, so later changes to it appear after
		// the next notify.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView textItem;
		ImageView imgIsFinish;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		DailyData mDaily = list.get(position);
		// A row reads as type name, time with the minute label, then the difficulty label with the
		// level, joined by full-width commas; for example, time 30 and difficulty 2 give
		// "name，30<min>，<difficult>2".
		String item =  Parameter.getTrainingTypeName(context, mDaily.getTrainingType()) + "，" + mDaily.getTrainingTime() +min + "，" + diff + mDaily.getDifficulty();

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.game_result_msg, null);
			holder.imgIsFinish = (ImageView) convertView.findViewById(R.id.isFinish);
			holder.textItem = (TextView) convertView.findViewById(R.id.text1);
			holder.textItem.setText(item);

			// Only a value of 1 counts as finished; any other value shows the unfinished icon.
			if( mDaily.getIsFinished() == 1 ){
				holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
			}else{
				holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view still shows the previous row, so the text and icon are reset here as
			// well.
			holder.textItem.setText(item);

			if( mDaily.getIsFinished() == 1 ){
				holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
			}else{
				holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
			}
		}

		
		return convertView;
	}

}
