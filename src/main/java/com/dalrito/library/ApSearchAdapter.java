package com.dalrito.library;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.sodahome.ApSearchActivity;
import com.soda.health.R;

import java.util.ArrayList;
import java.util.HashMap;

import static com.dalrito.api.ApiEncrypt.decryptData;

/**
 * 成員列表: one row per member of UserDB.SelectAllUser() with the decrypted name and community,
 * an edit and a delete button. The buttons hand the stored (encrypted) name and the row position
 * to ApSearchActivity.RunEditUser / RunDelUser; tapping the row itself is the list's item click.
 */
public class ApSearchAdapter extends BaseAdapter {

    private final ApSearchActivity activity;
    private final ArrayList<HashMap<String, Object>> list;

    public ApSearchAdapter(ApSearchActivity activity, ArrayList<HashMap<String, Object>> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);

            holder.name = new TextView(activity);
            holder.name.setTextSize(20);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            holder.edit = new TextView(activity);
            holder.edit.setText(R.string.msg_modifyuser);
            holder.edit.setPadding(pad, 0, pad, 0);
            row.addView(holder.edit);

            holder.delete = new TextView(activity);
            holder.delete.setText(R.string.msg_deluser);
            holder.delete.setPadding(pad, 0, 0, 0);
            row.addView(holder.delete);

            // The buttons take the touch; the rest of the row stays the list's item click.
            holder.edit.setFocusable(false);
            holder.delete.setFocusable(false);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> item = list.get(position);
        final String storedName = String.valueOf(item.get("User_Name"));
        Object community = item.get("User_Community");
        String name = decryptName(storedName);
        if (community != null && !String.valueOf(community).contentEquals(""))
            name = name + " (" + decryptName(String.valueOf(community)) + ")";
        holder.name.setText(name);

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.RunEditUser(storedName, position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.RunDelUser(storedName, position);
            }
        });
        return convertView;
    }

    /** The guest name is stored plain; a value that does not decrypt is shown as stored. */
    private String decryptName(String value) {
        String plain = decryptData(value);
        return plain.contentEquals("") ? value : plain;
    }

    private static class ViewHolder {
        TextView name;
        TextView edit;
        TextView delete;
    }
}
