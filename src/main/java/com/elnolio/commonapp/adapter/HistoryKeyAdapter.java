/*
 * Shows strings from a list passed in through setNews, one per grid cell. The list is held by
 * reference, and the view redraws only when the caller notifies the adapter. Cells are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;

import java.util.List;

/**
 * Search history keys, one per grid cell. The caller passes the part of the history to show.
 */
public class HistoryKeyAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> mList;

    public HistoryKeyAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the reference only. The caller must call notifyDataSetChanged, and later changes to
     * the same list change what is shown.
     */
    public void setNews(List<String> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setNews.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this throws on a null list; the grid asks only for positions below
        // getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with the parent and false applies the parent's layout params without adding
        // the view. The holder kept in the tag lets recycled cells skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_history_key, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(mList.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
        public ViewHolder(View convertView) {
            mTextView = convertView.findViewById(R.id.tv_key);
        }
    }
}
