/*
 * A LinearLayout row that inflates game_result_msg into itself and shows one line of text beside a
 * completion icon. setParam fills it from a DailyData: training type name, time with a day suffix,
 * and difficulty with a prefix. setParamMachine fills it from a plain string and boolean and grays
 * the divider.
 */
package com.dalrito.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.soda.health.R;

//*--遊戲結果項目
public class GameItem extends LinearLayout {
    /**
     * grayLine caches the gray color resource once per view for setParamMachine.
     */
    private int max = 0, grayLine = 0;
    class ViewHolder{
        ImageView imgIsFinish;
        TextView textItem;
        View viewLine;
    }
    private ViewHolder vh;
    private Context context;
    /**
     * Every constructor routes through setInit, so the child views and ViewHolder exist however
     * the view is created.
     */
    public GameItem(Context context) {
        super(context);
        setInit(context);
    }
    public GameItem(Context context, AttributeSet attrs){
        super(context, attrs);
        setInit(context);
    }
    public GameItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInit(context);
    }

    private void setInit(Context c) {
        context = c;
        vh = new ViewHolder();
        //載入元件版面設計檔
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views as children of this LinearLayout.
        View view = inflater.inflate(R.layout.game_result_msg, this);

        //將畫面元件指定給私有變數
        vh.imgIsFinish = (ImageView) view.findViewById(R.id.isFinish);
        vh.textItem = (TextView) view.findViewById(R.id.text1);
        vh.viewLine = view.findViewById(R.id.viewLine);
        //取得資源的 color 色碼
        grayLine = context.getResources().getColor(R.color.gray);
        view.setTag(vh);
    }

    public void setParam(DailyData data, String stringDay, String stringDiff)
    {
        String pName = Parameter.getTrainingTypeName(context, data.getTrainingType());

        String description =
                pName+
                "\uff0c"+
                data.getTrainingTime()+stringDay+
                "\uff0c"+
                stringDiff+data.getDifficulty();

        vh.textItem.setText(description);

        // Only an IsFinished value of exactly 1 gets complete_icon_0; any other value shows
        // complete_icon_1.
        if(data.getIsFinished()==1)
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        else
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
    }

    public void getProductName(){};

    public void setDetectionNote(int count){};
    public void setLastItem(){};

    public void setParamMachine(String dt, boolean result){
        // Only this path recolors the divider; rows filled by setParam keep the layout's color.
        vh.viewLine.setBackgroundColor(grayLine);
        vh.textItem.setText(dt);
        if(result)
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        else
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
    }
}
