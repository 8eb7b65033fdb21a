/*
 * A list adapter for single-line picker rows backed by a list of mixed objects. getView inflates
 * one row layout, caches its TextView in a ViewHolder and chooses the text by each item's runtime
 * type. It covers several bean types and also HashMap entries.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.BalconyBean;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.CommunityBuildBean;
import com.elnolio.commonapp.bean.CommunityBuildUnitBean;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.RenovationTypeBean;
import com.elnolio.commonapp.bean.RepairTypeBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;

import java.util.HashMap;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter  {

	/**
	 * Kept by reference, so the caller's later changes show after notifyDataSetChanged.
	 */
	private final List<Object> items;
	private final LayoutInflater mInflater;
	private final Context mContext;

	public ChoiceAdapter(Context context, List<Object> items) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses its ViewHolder from the tag, and only a new row is inflated.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item_choice, null);
			holder.tvName = convertView.findViewById(R.id.tvname); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each branch reads the display field of that bean type. An item matching no branch leaves
		// the recycled row's earlier text in place.
		if (getItem(position) instanceof CityBean) {
			CityBean bean = (CityBean)getItem(position);
			holder.tvName.setText(bean.getName_city());
		}else if (getItem(position) instanceof CommunityBean) {
			CommunityBean bean = (CommunityBean)getItem(position);
			holder.tvName.setText(bean.getName());
		}else if (getItem(position) instanceof CommunityBuildBean) {
			CommunityBuildBean bean = (CommunityBuildBean)getItem(position);
			holder.tvName.setText(bean.getBuild_name());
		}else if (getItem(position) instanceof CommunityBuildUnitBean) {
			CommunityBuildUnitBean bean = (CommunityBuildUnitBean)getItem(position);
			holder.tvName.setText(bean.getRoom_num());
		}else if (getItem(position) instanceof UserCommunitysBean) {
			UserCommunitysBean bean = (UserCommunitysBean)getItem(position);
			// Community rows read "name(address)", for example "Garden(No. 5 Road)".
			holder.tvName.setText(bean.getCommunity_name()+"("+bean.getAddress()+")");
		}else if (getItem(position) instanceof RepairTypeBean ) {
			RepairTypeBean bean = (RepairTypeBean)getItem(position);
			holder.tvName.setText(bean.getType_name());
		}else if (getItem(position) instanceof DecorationTypeBean ) {
			DecorationTypeBean bean = (DecorationTypeBean)getItem(position);
			holder.tvName.setText(bean.getName());
		}else if (getItem(position) instanceof BalconyBean) {
			BalconyBean bean = (BalconyBean)getItem(position);
			holder.tvName.setText(bean.getName());
		}
		else if (getItem(position) instanceof RenovationTypeBean ) {
			RenovationTypeBean bean = (RenovationTypeBean)getItem(position);
			holder.tvName.setText(bean.getName());
		}else if (getItem(position) instanceof HashMap ) {
			HashMap<String, Object> bean = (HashMap<String, Object>)getItem(position);
			holder.tvName.setText(bean.get("name").toString());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
	} 



}
