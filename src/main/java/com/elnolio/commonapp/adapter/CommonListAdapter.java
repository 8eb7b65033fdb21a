/*
 * An adapter showing article-style rows, each with a thumbnail, time, title and summary, from a
 * list of CommonItemsBean. The constructor computes one set of LayoutParams shared by all
 * thumbnails. setNews swaps the backing list, clearToList empties it, and isUseCorner chooses the
 * row layout when a row is inflated.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter  extends BaseAdapter {

	private RelativeLayout.LayoutParams smallPicLp = null; 
	private List<CommonItemsBean> news;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final int smallPicWidth;
	private final int  smallPicMargin;
	private boolean isUseCorner  =false;
	public CommonListAdapter(Context context  ) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		news = new ArrayList<CommonItemsBean>();
		// On a 1080 px wide screen the thumbnail is 360 px wide and 360*9/16 = 202 px tall by
		// integer division, which is about 16:9.
		smallPicWidth = CommonUtil.getScreenWidth(mContext)/3;
		smallPicMargin = CommonUtil.dip2px(mContext, 5.0F);
		smallPicLp = new RelativeLayout.LayoutParams(smallPicWidth,smallPicWidth*9/16);
		// Left margin 0, with 5 dp on the top, right and bottom.
		smallPicLp.setMargins(0, smallPicMargin, smallPicMargin, smallPicMargin);
	}
	public void setNews(List<CommonItemsBean> news) {
		// Stores the caller's list itself, so clearToList later empties that same list.
		this.news = news;
	}
	
	
	
	public boolean isUseCorner() {
		return isUseCorner;
	}
	/**
	 * Affects only rows inflated after the call, because recycled rows keep the layout they were
	 * built with.
	 */
	public void setUseCorner(boolean isUseCorner) {
		this.isUseCorner = isUseCorner;
	}
	public void clearToList() {
		news.clear();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public CommonItemsBean getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommonItemsBean mNewsItem = getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (isUseCorner) {
				convertView = mInflater.inflate(R.layout.layout_item_shapecorner, null);
			} else {
				convertView = mInflater.inflate(R.layout.layout_item_dangjian, null);
			}
			holder.tvtitle = convertView.findViewById(R.id.tvtitle);
			holder.tvcontent = convertView.findViewById(R.id.tvcontent);
			holder.tvtime = convertView.findViewById(R.id.tvtime);
			holder.ivPreview = convertView.findViewById(R.id.ivPreview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The same LayoutParams object is applied to every thumbnail on each bind.
		holder.ivPreview.setLayoutParams(smallPicLp);
		// Loads the picture asynchronously through the application-wide image loader with its
		// shared display options.
		DwydApplcation.mImageLoader.displayImage(mNewsItem.getPic(), holder.ivPreview, DwydApplcation.mOptions);

		holder.tvtime.setText(mNewsItem.getDatetime_add());
		holder.tvtitle.setText(mNewsItem.getTitle());
		holder.tvcontent.setText(mNewsItem.getSummary());

		return convertView;
	}

	static class ViewHolder {
		ImageView ivPreview;
		TextView tvtitle;
		TextView tvtime;
		TextView tvcontent;
	} 



}
