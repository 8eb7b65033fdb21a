/*
 * Shows a list of maps as grid labels, taking each cell's text from the "name" key. setNews holds
 * the list by reference. LevelSecondAdapter extends this class, so any change to getView or the
 * cell layout also changes the second-level menu.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hot search keys, one per grid cell, each shown by its "name"; LevelSecondAdapter reuses it.
 */
public class HotAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<HashMap<String, Object>> mList;

    public HotAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not redraw. LevelSecondAdapter.setmList adds notifyDataSetChanged, and direct callers
     * must call it themselves.
     */
    public void setNews(ArrayList<HashMap<String, Object>> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty until setNews is called.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_hot, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing or null "name" gives an empty cell rather than the text "null". Other values
        // show through toString, so the number 5 shows as "5".
        Object name = mList.get(position).get("name");
        holder.mTextView.setText(name == null ? "" : name.toString());
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
        public ViewHolder(View convertView) {
            mTextView = convertView.findViewById(R.id.tv_hot);
        }
    }
}
