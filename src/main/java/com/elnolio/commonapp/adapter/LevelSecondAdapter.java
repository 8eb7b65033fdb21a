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
 * Second-level menu: the "lv2" entries of the selected first-level item, shown by "name".
 */
public class LevelSecondAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<HashMap<String, Object>> mList;

    public LevelSecondAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        this.mList = list;
    }

    /**
     * Replaces the entries and redraws.
     */
    public void setmList(ArrayList<HashMap<String, Object>> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_level_second, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object name = mList.get(position).get("name");
        holder.mTextView.setText(name == null ? "" : name.toString());
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
        public ViewHolder(View convertView) {
            mTextView = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }
}
