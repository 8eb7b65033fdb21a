/*
 * Shows notification entries, each a CommonItemsBean, in a ListView whose rows come from
 * layout_item_notification. getView inflates a row once, caches its three text views in a
 * ViewHolder tag, and on every call writes the bean's add time, title and summary. setNews swaps
 * the list without redrawing, so the caller notifies afterwards.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CommonItemsBean;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Starts empty; getCount reports its size and getItem indexes into it.
     */
    private ArrayList<CommonItemsBean> news;

    public ArrayList<CommonItemsBean> getNews() {
        return news;
    }

    public void setNews(ArrayList<CommonItemsBean> news) {
        this.news = news;
    }

    public NotificationListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.news = new ArrayList<CommonItemsBean>();
    }

    @Override
    public int getCount() {
        return this.news.size();
    }

    @Override
    public CommonItemsBean getItem(int position) {
        return news.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CommonItemsBean bean = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_notification,
                    null);
            holder.tvtitle = convertView
                    .findViewById(R.id.tvtitle);
            holder.tvcontent = convertView
                    .findViewById(R.id.tvcontent);
            holder.tvtime = convertView
                    .findViewById(R.id.tvtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are rewritten on every call, so a recycled row never keeps the previous
        // entry's text.
        holder.tvtime.setText(bean.getDatetime_add());
        holder.tvtitle.setText(bean.getTitle());
        holder.tvcontent.setText(bean.getSummary());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not bean identities.
        return position;
    }

    static class ViewHolder {
        TextView tvcontent;
        TextView tvtitle;
        TextView tvtime;
    }

}
