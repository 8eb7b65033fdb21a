/*
 * Lists a community's sub-accounts as rows showing username, mobile and a type label, each with
 * manage and delete actions. The list starts empty and is replaced through setNews. The
 * CommunityListItemBean given at construction is passed on to the edit screen. Manage opens
 * EditVillageOrUserInfoActivity for the tapped user. Delete asks for confirmation in a dialog and,
 * on the positive button, sends a signed community_set_del request for that user's id through
 * CommonRequest.
 */
package com.elnolio.commonapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.EditVillageOrUserInfoActivity;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.bean.UserListItemBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Replaced as a whole by setNews; getCount and getItem read whichever list was set last, so
     * setting null would make getCount throw.
     */
    private List<UserListItemBean> news;
    CommunityListItemBean communityBean;

    public List<UserListItemBean> getNews() {
        return news;
    }

    public void setNews(List<UserListItemBean> news) {
        this.news = news;
    }

    public UserListAdapter(Context context, CommunityListItemBean bean) {
        super();
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.news = new ArrayList<UserListItemBean>();
        communityBean = bean;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public UserListItemBean getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final UserListItemBean childBean = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_item_user,
                    null);
            // The mobile number goes into the tvAddressName view and the username into
            // tvMyVillageName, as these lookups pair them.
            viewHolder.tvMobile = convertView
                    .findViewById(R.id.tvAddressName);
            viewHolder.tvUsername = convertView
                    .findViewById(R.id.tvMyVillageName);
            viewHolder.tvType = convertView
                    .findViewById(R.id.tvType);
            viewHolder.tvManage = convertView
                    .findViewById(R.id.tvManage);
            viewHolder.tvDelete = convertView
                    .findViewById(R.id.tvDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvUsername.setText(childBean.getUsername());
        viewHolder.tvMobile.setText(childBean.getMobile());
        viewHolder.tvType.setText(childBean.getType_ex());
        // Both listeners are replaced on every bind so a recycled row acts on the childBean it now
        // shows.
        viewHolder.tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditVillageOrUserInfoActivity.class);
                // isChild true and isAdd false open the edit screen for an existing child account,
                // and both the community and the user bean travel as extras.
                intent.putExtra("isChild", true);
                intent.putExtra("isAdd", false);
                intent.putExtra("communityListItemBean", communityBean);
                intent.putExtra("childUser", childBean);
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del(childBean);
            }
        });
        return convertView;
    }

    /**
     * The prompt depends on getType_ex: the two labels tested get the sub-account removal message,
     * and any other label gets the community deletion message; a null label throws on equals.
     */
    void del(UserListItemBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT);
        if (bean.getType_ex().equals("租户") || bean.getType_ex().equals("家属"))
            builder.setMessage("提醒：是否移除子账户？");
        else
            builder.setMessage("提醒：确认要删除该小区信息吗？");
        // 设置属性
        builder.setCancelable(true);
        // The positive button signs api, time and the user's id, then sends the request; this
        // method leaves news unchanged.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Constant constant = new Constant();
                String time = String.valueOf(constant.TIME);
                String url = BUildConfigNew.getDynimicRequestUrlsForToken("community_set_del", "sign", BUildConfigNew.getSignForToken("api=community_set_del", "time=" + time, "id=" + bean.getId()), "time", time, "id", bean.getId());
                CommonRequest.request(mContext, url, "community_set_del");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only dismisses; setCancelable(true) also lets the dialog be
                // closed with back or an outside tap.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Caches the five text views of one inflated row in its tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView tvUsername, tvMobile, tvType, tvManage, tvDelete;
    }

}
