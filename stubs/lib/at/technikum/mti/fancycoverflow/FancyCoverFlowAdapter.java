package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for FancyCoverFlowAdapter of the FancyCoverFlow library (at.technikum.mti.fancycoverflow),
 * which no registry here serves. Written from the app's adapters (BluetoothActivity, MenuActivity,
 * PrescriptionActivity): they give each item's view through getCoverFlowItem, which getView hands on.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
