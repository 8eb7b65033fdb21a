/*
 * Lists repair or renovation orders held as string-keyed maps, switching labels and action buttons
 * on the index set by setIndex, where 4 means renovation. getView recycles rows through a
 * ViewHolder, picks which of three action buttons to show from the row's authType codes, colours
 * the order number and status by the state_ex text, and rebinds click handlers that capture the
 * current row's map. For repair orders the tvchexiao button sends a signed request at once; for
 * renovation orders it first opens a dialog whose confirm button calls cancelOrderRequest. Every
 * request key ends with the tag passed to setNews.
 */
package com.elnolio.commonapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.renovation.CommitRenovationActivity;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.widget.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepairListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private List<HashMap<String, Object>> news;
    /**
     * Last dialog opened by showDialog, held so its buttons can dismiss it.
     */
    AlertDialog dialog;
    /**
     * 4 selects renovation mode, anything else repair mode; the click handlers read it at click
     * time, so changing it later changes what already bound buttons send.
     */
    int index;
    /**
     * Suffix appended to every request key; set only through setNews.
     */
    String tag;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Replaces the rows and the key suffix together without redrawing, so callers notify
     * afterwards.
     */
    public void setNews(List<HashMap<String, Object>> news, String tag) {
        this.news = news;
        this.tag = tag;
    }

    public RepairListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.news = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Empties the current list in place without notifying; when that list came from setNews, the
     * caller's list is emptied too.
     */
    public void clearToList() {
        news.clear();
    }

    @Override
    public int getCount() {
        return this.news.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return news.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final HashMap<String, Object> bean = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_repair, null);
            holder.tvnum = convertView.findViewById(R.id.tvnum);
            holder.tvtime = convertView.findViewById(R.id.tvtime);
            holder.tvcontent = convertView
                    .findViewById(R.id.tvcontent);
            holder.tvModify = convertView
                    .findViewById(R.id.tvcuicu);
            holder.tvchexiao = convertView
                    .findViewById(R.id.tvchexiao);
            holder.tvPingjia = convertView
                    .findViewById(R.id.tvPingjia);
            holder.tvstatus = convertView
                    .findViewById(R.id.tvstatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // authType entries and id are unboxed as Double, so the map must hold Double values there;
        // any other number type throws ClassCastException.
        ArrayList authType = (ArrayList) bean.get("authType");
        // All three buttons are hidden first because a recycled row may still show buttons from
        // its previous order; each matching code then reveals one.
        holder.tvModify.setVisibility(View.GONE);
        holder.tvchexiao.setVisibility(View.GONE);
        holder.tvPingjia.setVisibility(View.GONE);
        // The code mapping differs by mode. With index 4, 1 shows tvModify, 2 tvchexiao and 3
        // tvPingjia; otherwise 1 shows tvchexiao, 2 tvPingjia, and tvModify stays hidden. For
        // example, authType [1.0, 3.0] in renovation mode shows tvModify and tvPingjia.
        if (authType != null && index == 4) {
            for (int i = 0; i < authType.size(); i++) {
                if ((double) authType.get(i) == 2) {
                    holder.tvchexiao.setVisibility(View.VISIBLE);
                }
                if ((double) authType.get(i) == 3) {
                    holder.tvPingjia.setVisibility(View.VISIBLE);
                }
                if ((double) authType.get(i) == 1) {
                    holder.tvModify.setVisibility(View.VISIBLE);
                }
            }
        } else if (authType != null && index != 4) {
            for (int i = 0; i < authType.size(); i++) {
                if ((double) authType.get(i) == 1) {
                    holder.tvchexiao.setVisibility(View.VISIBLE);
                }
                if ((double) authType.get(i) == 2) {
                    holder.tvPingjia.setVisibility(View.VISIBLE);
                }
            }
        }
        // index 4 lists renovation orders, other indexes list repair orders
        if (index == 4) {
            // The Double id is cut to an int for display, so 1024.0 shows as 1024.
            holder.tvnum.setText("装修单号：" + ((Double) bean.get("id")).intValue());
            if (bean.get("add_time_ex") != null) {
                holder.tvtime.setText("装修申请日期："
                        + bean.get("add_time_ex").toString());
            }
            if (bean.get("renovation_date") != null) {
                holder.tvcontent.setText("计划装修日期："
                        + bean.get("renovation_date").toString());
            }
        } else {
            holder.tvnum.setText("报修单号：" + ((Double) bean.get("id")).intValue());
            if (bean.get("datetime_add") != null) {
                holder.tvtime.setText("报修时间："
                        + bean.get("datetime_add").toString());
            }
            if (bean.get("content") != null) {
                holder.tvcontent.setText(bean.get("content").toString());
            }
        }
        // "已取消", "已拒绝", "已答复" and "已完成" get the gray tag and gray text, "已提交" a blue tag and text,
        // "退款中" a blue tag with red text, and any other state the green tag. With no state_ex, the
        // status text and colours are left as they were.
        if (bean.get("state_ex") != null) {
            holder.tvstatus.setText(bean.get("state_ex").toString());
            if (bean.get("state_ex").toString().equals("已取消")
                    || bean.get("state_ex").toString().equals("已拒绝")
                    || bean.get("state_ex").toString().equals("已答复")
                    || bean.get("state_ex").toString().equals("已完成")) {
                holder.tvnum.setBackgroundResource(R.mipmap.biaoqianhuise);
                holder.tvnum.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep));
                holder.tvstatus.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep));
            } else if (bean.get("state_ex").toString().equals("已提交")) {
                holder.tvnum.setBackgroundResource(R.mipmap.biaoqianlanse);
                holder.tvnum.setTextColor(mContext.getResources().getColor(
                        R.color.code_text_color));
                holder.tvstatus.setTextColor(mContext.getResources().getColor(
                        R.color.code_text_color));
            } else if (bean.get("state_ex").toString().equals("退款中")) {
                holder.tvnum.setBackgroundResource(R.mipmap.biaoqianlanse);
                holder.tvnum.setTextColor(mContext.getResources().getColor(
                        R.color.text_red));
                holder.tvstatus.setTextColor(mContext.getResources().getColor(
                        R.color.text_red));
            } else {
                holder.tvnum.setBackgroundResource(R.mipmap.baiqoainlvse);
                holder.tvnum.setTextColor(mContext.getResources().getColor(
                        R.color.text_green));
                holder.tvstatus.setTextColor(mContext.getResources().getColor(
                        R.color.text_green));
            }
        }
        // Listeners are replaced on each bind and capture this row's final bean, so a recycled
        // row's buttons act on the order now shown. tvModify opens CommitRenovationActivity with
        // the id text as renovationId.
        holder.tvModify.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, CommitRenovationActivity.class);
                intent.putExtra("renovationId", bean.get("id").toString());
                mContext.startActivity(intent);
            }
        });
        // Opens FeedBackActivity with isfeedback false and the id under id_decoration in
        // renovation mode or under repairid otherwise.
        holder.tvPingjia.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, FeedBackActivity.class);
                intent.putExtra("isfeedback", false);
                intent.putExtra(index == 4 ? "id_decoration" : "repairid", bean.get("id").toString());
                mContext.startActivity(intent);
            }
        });
        // Renovation orders go through the showDialog confirmation; repair orders send
        // order_repairs_backout directly.
        holder.tvchexiao.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (index == 4) {
                    showDialog(bean);
                } else {
                    // The same nowtime string goes into both the signed parameters and the URL,
                    // and the id sent is the toString text of the stored id.
                    String nowtime = String.valueOf(new Constant().TIME);
                    String sign = BUildConfigNew.getSignForToken("api=order_repairs_backout", "time=" + nowtime, "id_repairs=" + bean.get("id").toString());
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_backout", "sign", sign, "time", nowtime, "id_repairs", bean.get("id").toString());
                    CommonRequest.request(mContext, url, "order_repairs_backout" + tag);
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a signed request in the same shape as the repair backout, for api cancelOrderRequest
     * with id_decoration. The name=value strings are passed in api, time, id order, and the URL
     * carries the same time and id as the sign.
     */
    void cancelOrderRequest(HashMap<String, Object> bean) {
        String nowTime = String.valueOf(new Constant().TIME);
        String idParam = "id_decoration" + "=" + bean.get("id").toString();
        String timeParam = "time" + "=" + nowTime;
        String apiParam = "api=" + "cancelOrderRequest";
        String sign = BUildConfigNew.getSignForToken(apiParam, timeParam, idParam);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("cancelOrderRequest", "sign", sign, "time", nowTime,
                "id_decoration", bean.get("id").toString());
        CommonRequest.request(mContext, url, "cancelOrderRequest" + tag);
    }

    /**
     * Shows a confirm/cancel dialog inflated from dialog_commit. Confirming sends
     * cancelOrderRequest for the captured bean and then dismisses; cancelling or touching outside
     * only dismisses.
     */
    private void showDialog(final HashMap<String, Object> bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_commit, null);
        TextView tvtitle = view.findViewById(R.id.tvtitle);
        Button btncommit = view.findViewById(R.id.btncommit);
        Button btncancel = view.findViewById(R.id.btncancel);
        tvtitle.setText("确认处理该装修单？");
        btncommit.setText("确定");
        btncancel.setText("取消");
        builder.setView(view);
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);

        btncommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                cancelOrderRequest(bean);
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * tvModify is bound to R.id.tvcuicu; the other fields match their view ids.
     */
    static class ViewHolder {
        TextView tvnum;
        TextView tvtime;
        TextView tvstatus;
        TextView tvcontent;
        TextView tvchexiao;
        TextView tvPingjia;
        TextView tvModify;
    }

}
