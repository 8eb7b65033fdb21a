/*
 * Shows a list of CommunityListItemBean entries as rows of layout_item_village and turns row taps
 * into actions on that entry. getView fills each row from its bean: type "0" shows the manage and
 * modify buttons, and the state string picks the tag text, its colours and whether the tvChagnzhu
 * option shows. Taps open ManageChildUserActivity or EditVillageOrUserInfoActivity with the bean
 * as an extra, or send a signed community_set_option or community_set_del request through
 * CommonRequest. Delete goes through a confirm dialog first. Tapping the tag of a state "4" entry
 * shows its comment in a dialog.
 */
package com.elnolio.commonapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.EditVillageOrUserInfoActivity;
import com.elnolio.commonapp.activity.ManageChildUserActivity;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.widget.NoDoubleClickListener;

import java.util.List;

public class CommunityListAdapter extends BaseAdapter{

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * The list passed in is held as is, not copied; setNews swaps the reference and getNews
	 * returns that same list.
	 */
	private List<CommunityListItemBean> news;

	public CommunityListAdapter(Context context,List<CommunityListItemBean> news) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.news = news;
	}

	public List<CommunityListItemBean> getNews() {
		return news;
	}


	/**
	 * Replaces the whole list and asks the attached list view to redraw every row.
	 */
	public void setNews(List<CommunityListItemBean> beanList) {
		news = beanList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// news must be non-null here, since size() is called on it directly.
		return news.size();
	}

	@Override
	public CommunityListItemBean getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final CommunityListItemBean bean= getItem(position);
		// A fresh row is inflated only when there is no recycled one; its views are looked up once
		// and kept in the ViewHolder tag so later binds skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item_village, null);
			holder.tvMyVillageName=convertView.findViewById(R.id.tvMyVillageName);
			holder.tvAddressName=convertView.findViewById(R.id.tvAddressName);
			holder.tvManage=convertView.findViewById(R.id.tvManage);
			holder.tvDelete=convertView.findViewById(R.id.tvDelete);
			holder.tvModify=convertView.findViewById(R.id.tvModify);
			holder.tvChagnzhu=convertView.findViewById(R.id.tvChagnzhu);
			holder.tvType=convertView.findViewById(R.id.tvType);
			holder.tvtag=convertView.findViewById(R.id.tvtag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
     
		// Every bind sets the text and visibility again, because a recycled row still shows
		// whatever the previous entry left on it.
		holder.tvMyVillageName.setText(bean.getCommunity_name());
		holder.tvAddressName.setText(bean.getAddress());
		holder.tvType.setText(bean.getType_ex());
		// Type "0" entries get manage and modify, all others lose both; the state branches below
		// may then override this.
		if (bean.getType().equals("0")) {
			holder.tvManage.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.VISIBLE);
		} else {
			holder.tvManage.setVisibility(View.GONE);
			holder.tvModify.setVisibility(View.GONE);
		}
		
		// State decides the tag and the tvChagnzhu option. States "1" and "2" differ only in tag
		// text and the drawable on tvChagnzhu; both hide modify again. For example, type "0" with
		// state "2" ends with manage shown and modify hidden.
		if(bean.getState().equals("1")){
			holder.tvtag.setText("其他居所");
			holder.tvtag.setTextColor(Color.WHITE);
			holder.tvtag.setBackgroundResource(R.mipmap.changzhujus);
			Drawable left =mContext.getResources().getDrawable(
					R.mipmap.daixuan);
			holder.tvChagnzhu.setCompoundDrawablesWithIntrinsicBounds(
					left, null, null, null);
			holder.tvChagnzhu.setCompoundDrawablePadding(10);
			holder.tvChagnzhu.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.GONE);
			if(bean.getType().equals("0")){
			holder.tvManage.setVisibility(View.VISIBLE);	
			}else {
				holder.tvManage.setVisibility(View.GONE);
			}
		}else if(bean.getState().equals("2")){
			holder.tvtag.setText("常住居所");
		
			holder.tvtag.setTextColor(Color.WHITE);
			holder.tvtag.setBackgroundResource(R.mipmap.changzhujus);
			Drawable left =mContext.getResources().getDrawable(
					R.mipmap.xuanzhong);
			holder.tvChagnzhu.setCompoundDrawablesWithIntrinsicBounds(
					left, null, null, null);
			holder.tvChagnzhu.setCompoundDrawablePadding(10);
			holder.tvChagnzhu.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.GONE);
			if(bean.getType().equals("0")){
			holder.tvManage.setVisibility(View.VISIBLE);	
			}else {
				holder.tvManage.setVisibility(View.GONE);
			}
		}else if(bean.getState().equals("0")||bean.getState().equals("5")){
			holder.tvtag.setText("认证中");
			holder.tvtag.setTextColor(Color.GRAY);
			holder.tvtag.setBackgroundResource(R.mipmap.renzhengweitongg);
			holder.tvChagnzhu.setVisibility(View.GONE);
		
			holder.tvManage.setVisibility(View.GONE);
		}else if(bean.getState().equals("4")){
			holder.tvtag.setText("认证未通过");
			holder.tvtag.setTextColor(Color.GRAY);
			holder.tvtag.setBackgroundResource(R.mipmap.renzhengweitongg);
			holder.tvChagnzhu.setVisibility(View.GONE);
			holder.tvManage.setVisibility(View.GONE);
		}
		
		// Listeners are set again on each bind so a recycled row acts on the bean it shows now,
		// not on the one it was inflated for.
		holder.tvManage.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View arg0) {
				Intent intent=new Intent(mContext,ManageChildUserActivity.class);
				intent.putExtra("communityListItemBean", bean);
				mContext.startActivity(intent);
			}
		});
		holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View arg0) {
				del(bean);
			}
		});
		holder.tvModify.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View arg0) {
				modify(bean);
			}
		});
	   holder.tvChagnzhu.setOnClickListener(new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View arg0) {
			// The signature is built from the same api name, time and id that are placed in the
			// URL, so these three values must stay in step.
			Constant con = new Constant();
			String time = String.valueOf(con.TIME);
			String url = BUildConfigNew.getDynimicRequestUrlsForToken(
					"community_set_option", "sign",
					BUildConfigNew.getSignForToken("api=community_set_option",
							"time=" + time, "id=" + bean.getId()), "time", time,
					"id", bean.getId());
		
			CommonRequest.request(mContext, url, "community_set_option");
			
		}
	});
	  holder.tvtag.setOnClickListener(new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View arg0) {
			// Only refused entries (state "4") react; the tag does nothing for other states.
			if(bean.getState().equals("4")){
				showRefuseReason(bean.getComment());
			}
			
		}
	});

		return convertView;
	}
	/**
	 * Shows the text in a cancelable dialog with a fixed title and no buttons.
	 */
	void showRefuseReason(String str){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext,AlertDialog.THEME_HOLO_LIGHT);
		dialogBuilder.setMessage(str);
		dialogBuilder.setTitle("拒绝理由：");
		dialogBuilder.setCancelable(true);
		dialogBuilder.show();
	}
	
	/**
	 * Asks before deleting; only the positive button sends the request, and the negative one just
	 * closes the dialog.
	 */
	void del(final CommunityListItemBean bean){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext,AlertDialog.THEME_HOLO_LIGHT);
		dialogBuilder.setMessage("提醒：确认要删除该小区信息吗？");
		dialogBuilder.setCancelable(true);
	
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The signed URL is built the same way as for community_set_option, with
					// community_set_del as the api name.
					Constant con = new Constant();
					String time = String.valueOf(con.TIME);
					String url = BUildConfigNew.getDynimicRequestUrlsForToken(
							"community_set_del", "sign",
							BUildConfigNew.getSignForToken("api=community_set_del",
									"time=" + time, "id=" + bean.getId()), "time", time,
							"id", bean.getId());
				
					CommonRequest.request(mContext, url, "community_set_del");
				}
			});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
		dialogBuilder.show();
	}
	
	/**
	 * Type "0" opens the editor with isChild false and any other type with isChild true; isAdd
	 * false marks it as editing an existing entry.
	 */
	void modify(final CommunityListItemBean bean){
		Intent intent=new Intent(mContext,EditVillageOrUserInfoActivity.class);
		if (bean.getType().equals("0")) {
			intent.putExtra("isChild", false);
		} else {
			intent.putExtra("isChild", true);
		}
		intent.putExtra("isAdd", false);
		intent.putExtra("communityListItemBean", bean);
		mContext.startActivity(intent);
	}
	
	/**
	 * Holds the views of one row, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView tvMyVillageName;
		TextView tvAddressName;
		TextView tvManage;
		TextView tvDelete;
		TextView tvModify;
		TextView tvChagnzhu;
		TextView tvType;
		TextView tvtag;
	}
}
