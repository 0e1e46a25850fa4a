/*
 * RecyclerView adapter that shows one row per title, each with a left and a right text taken from
 * parallel arrays of the same length. setItemTitle must run first, because it sets the row count
 * and allocates the left and right arrays. setTitle then fills row 0 of both, and setLeftParam and
 * setRightParam fill rows 1 onward. setReload redraws the whole list.
 */
package com.dalrito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soda.health.R;

public class DetectResultAdapter extends RecyclerView.Adapter<DetectResultAdapter.MyViewHolder> {

    private LayoutInflater mInflater;

    private String[] leftParam;

    private String[] rightParam;
    private String[] titleParam;

    /**
     * Stays 0 until setItemTitle runs, so until then the list is empty and the copy loops do
     * nothing.
     */
    private int totalCount = 0;

    public DetectResultAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }


    public void setRightParam(String[] data){
        // Starts at 1 because row 0 comes from setTitle; data needs at least totalCount entries or
        // this throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < totalCount; i++) {
            rightParam[i] = data[i];
        }
    }
    public void setLeftParam(String[] data){
        for (int i = 1; i < totalCount; i++) {
            leftParam[i] = data[i];
        }
    }
    public void setTitle(String[] data){
        // Reads data[1] and data[2], so data needs at least three entries, and both arrays must
        // already exist.
        rightParam[0] = data[1];
        leftParam[0] = data[2];

    }
    public void setItemTitle(String[] data){
        // Calling this again discards earlier left and right values, since both arrays are
        // allocated fresh. titleParam keeps the caller's array itself, so later changes to it
        // appear on the next bind.
        totalCount = data.length;
        titleParam = data;
        leftParam = new String[totalCount];
        rightParam = new String[totalCount];

    }
    public void setReload(){
        // The setters only change arrays, so the list shows new values only after this call.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_detect_result, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.textTitle.setText(titleParam[position]);
        // Slots not yet filled by a setter hold null.
        holder.textLeft.setText(leftParam[position]);
        holder.textRight.setText(rightParam[position]);

    }

    @Override
    public int getItemCount() {
        return totalCount;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textTitle)
        TextView textTitle;
        @BindView(R.id.textRight)
        TextView textRight;
        @BindView(R.id.textLeft)
        TextView textLeft;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the three annotated fields through
            // DetectResultAdapter$MyViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);


        }
    }


}
