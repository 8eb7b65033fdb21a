/*
 * Renders a repair order's progress records as a vertical timeline, one row per
 * OrderRepairProcessBean, with the first row styled as the current step and later rows greyed.
 * Each row shows time, content and a four-column picture grid that opens a pager screen on tap.
 * Action buttons are chosen from the bean's type and is_sure values. They either send a signed
 * request for the repair id given at construction through CommonRequest or open the feedback
 * screen. setHideTraceBtn suppresses every action button from the next getView call on.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.ImagePagerActivity;
import com.elnolio.commonapp.bean.OrderRepairProcessBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.widget.NoDoubleClickListener;

import java.util.ArrayList;

public class TraceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference from the caller, so its order decides the styling: index 0 always gets the
     * current-step look.
     */
    private final ArrayList<OrderRepairProcessBean> traceList;

    /**
     * Sent as id_repairs in every request below and passed as the repairid extra to the feedback
     * screen.
     */
    String repairid;
    /**
     * When true, both button blocks in getView are skipped, so all three buttons stay hidden; the
     * default false lets them show.
     */
    boolean isHideTraceBtn = false;

    public boolean isHideTraceBtn() {
        return isHideTraceBtn;
    }

    public void setHideTraceBtn(boolean hideTraceBtn) {
        isHideTraceBtn = hideTraceBtn;
    }

    public TraceListAdapter(Context context, ArrayList<OrderRepairProcessBean> traceList, String id_repairs) {
        this.context = context;
        this.traceList = traceList;
        this.repairid = id_repairs;
    }

    @Override
    public int getCount() {
        // getCount and getItem read traceList directly, so the caller's list alone decides how
        // many rows exist.
        return traceList.size();
    }

    @Override
    public OrderRepairProcessBean getItem(int position) {
        return traceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    private static final int TYPE_TOP = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_BOTTOM = 2;

    /**
     * Classifies rows by position: with 5 items, 0 is TOP, 4 is BOTTOM and 1 to 3 are NORMAL; with
     * one item, position 0 is TOP because that check runs first; with two items they are TOP and
     * BOTTOM.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else if (position == getCount() - 1) {
            return TYPE_BOTTOM;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderRepairProcessBean bean = getItem(position);
        ViewHolder viewHolder;

        // A recycled row brings its ViewHolder in the tag; otherwise the layout is inflated once
        // and its views are looked up and cached.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();

            // Passing parent with false gives the row the parent's layout params without attaching
            // it, since the list attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_repairpoint,
                    parent, false);
            viewHolder.tvAcceptTime = convertView.findViewById(R.id.tvtime);
            viewHolder.tvoperate = convertView.findViewById(R.id.tvoperate);
            viewHolder.tvoperate2 = convertView.findViewById(R.id.tvoperate2);
            viewHolder.tvoperate3 = convertView.findViewById(R.id.tvoperate3);
            viewHolder.tvAcceptStation = convertView.findViewById(R.id.tvtitle);
            viewHolder.tvTopLine = convertView.findViewById(R.id.tvTopLine);
            viewHolder.tvBottomLine = convertView.findViewById(R.id.tvBottomLine);
            viewHolder.tvDot = convertView.findViewById(R.id.tvDot);
            viewHolder.mRecyclerView = convertView.findViewById(R.id.horizon_listview);
            convertView.setTag(viewHolder);
        }

        // Every branch sets both connector lines, both text colours and the dot, so a recycled row
        // never keeps the look of its previous position.
        if (position == 0) {
            //最顶部节点
            viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
            viewHolder.tvBottomLine.setVisibility(View.VISIBLE);
            viewHolder.tvAcceptStation.setTextColor(context.getResources().getColor(R.color.code_text_color));
            viewHolder.tvAcceptTime.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.tvDot.setBackgroundResource(R.mipmap.dangqianjx);
        } else if (position == traceList.size() - 1) {
            viewHolder.tvTopLine.setVisibility(View.VISIBLE);
            viewHolder.tvBottomLine.setVisibility(View.INVISIBLE);
            viewHolder.tvAcceptTime.setTextColor(0XFF999999);
            viewHolder.tvAcceptStation.setTextColor(0XFF999999);
            viewHolder.tvDot.setBackgroundResource(R.mipmap.guoquzhis);
        } else {
            viewHolder.tvTopLine.setVisibility(View.VISIBLE);
            viewHolder.tvBottomLine.setVisibility(View.VISIBLE);
            viewHolder.tvAcceptTime.setTextColor(0XFF999999);
            viewHolder.tvAcceptStation.setTextColor(0XFF999999);
            viewHolder.tvDot.setBackgroundResource(R.mipmap.guoquzhis);
        }
        viewHolder.tvAcceptTime.setText(bean.getDatetime_add());
        viewHolder.tvAcceptStation.setText(bean.getContent());
        // A fresh four-column GridLayoutManager is set on every bind, even when the grid is hidden
        // below.
        viewHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        // A null or empty picture list hides the grid entirely (GONE), so it takes no space in the
        // row.
        if (bean.getPic() != null && bean.getPic().size() > 0) {
            viewHolder.mRecyclerView.setVisibility(View.VISIBLE);
            // A new GalleryAdapter is built per bind and given this bean's pictures, replacing
            // whatever a recycled row showed.
            GalleryAdapter galleryAdapter = new GalleryAdapter(context, false);
            galleryAdapter.setItemList(bean.getPic());
            viewHolder.mRecyclerView.setAdapter(galleryAdapter);
            galleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                // Here position is the tapped picture's index within bean.getPic(), shadowing the
                // row position of getView.
                @Override
                public void onItemClick(View view, int position) {
                    // A tap that CommonUtil.isFastDoubleClick reports as too quick is dropped
                    // before any screen is opened.
                    if (CommonUtil.isFastDoubleClick())
                        return;

                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("picurl", bean.getPic().get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", bean.getPic());
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.mRecyclerView.setVisibility(View.GONE);
        }

        // Buttons appear only on the top row, only while is_sure is not "1", and only when
        // isHideTraceBtn is false. getIs_sure() and getType() must not be null here, or equals
        // throws. The second and third buttons start hidden, because convertView is reused.
        viewHolder.tvoperate2.setVisibility(View.GONE);
        viewHolder.tvoperate3.setVisibility(View.GONE);
        if (!isHideTraceBtn && position == 0 && !bean.getIs_sure().equals("1")) {
            viewHolder.tvoperate.setVisibility(View.VISIBLE);
            // Worked cases for the top row with is_sure not "1": type "2" or "3" shows two
            // buttons, "7" shows three, "4" and "5" show one, and any other type hides the first
            // button too, leaving none.
            if (bean.getType().equals("2")) {
                viewHolder.tvoperate.setText("确认");
                viewHolder.tvoperate2.setText("拒绝");
                viewHolder.tvoperate2.setVisibility(View.VISIBLE);
            } else if (bean.getType().equals("3")) {
                viewHolder.tvoperate.setText("已完成");
                viewHolder.tvoperate2.setText("未完成");
                viewHolder.tvoperate2.setVisibility(View.VISIBLE);
            } else if (bean.getType().equals("4")) {
                viewHolder.tvoperate.setText("已支付");
                viewHolder.tvoperate2.setVisibility(View.GONE);
            } else if (bean.getType().equals("5")) {
                viewHolder.tvoperate.setText("评价");
            } else if (bean.getType().equals("7")) {
                viewHolder.tvoperate.setText("很满意");
                viewHolder.tvoperate2.setText("知道了");
                viewHolder.tvoperate3.setText("不接受");
                viewHolder.tvoperate2.setVisibility(View.VISIBLE);
                viewHolder.tvoperate3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvoperate.setVisibility(View.GONE);
            }
        } else {
            // tvoperate3 needs no line here because it was already hidden above.
            viewHolder.tvoperate.setVisibility(View.GONE);
            viewHolder.tvoperate2.setVisibility(View.GONE);
        }
        // This runs on every row after the block above, so any row, not only the top one, with
        // is_sure "0" and type "2" gets both buttons; for example row 3 with those values shows
        // them although the first check skipped it.
        if (!isHideTraceBtn && bean.getIs_sure().equals("0") && bean.getType().equals("2")) {
            viewHolder.tvoperate.setText("确认");
            viewHolder.tvoperate2.setText("拒绝");
            viewHolder.tvoperate.setVisibility(View.VISIBLE);
            viewHolder.tvoperate2.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind so the captured bean belongs to the row now shown,
        // not to the row this view last displayed.
        viewHolder.tvoperate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Type "2", "3" and "7" send their request with "1" for this first button; "4"
                // sends the pay request, "5" opens FeedBackActivity with isfeedback false, and
                // every other type falls to the backout request.
                if (bean.getType().equals("2"))//设备报价
                    order_repairs_price_confim("1");
                else if (bean.getType().equals("3"))//师傅上门完成维修
                    order_repairs_success_confim("1");
                else if (bean.getType().equals("4"))//支付
                    order_repairs_pay();
                else if (bean.getType().equals("5"))//评价
                {
                    Intent intent = new Intent(context, FeedBackActivity.class);
                    intent.putExtra("isfeedback", false);
                    intent.putExtra("repairid", repairid);
                    context.startActivity(intent);
                } else if (bean.getType().equals("7"))//回访
                    order_repairs_do_reply("1");
                else//取消订单
                    order_repairs_backout();
            }
        });
        // The second button sends "2" for types "2" and "3" and for the reply call on type "7";
        // every other type does nothing.
        viewHolder.tvoperate2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (bean.getType().equals("2"))//设备报价
                    order_repairs_price_confim("2");
                else //师傅上门完成维修
                    if (bean.getType().equals("3"))
                    order_repairs_success_confim("2");
                else if (bean.getType().equals("7"))//回访
                    order_repairs_do_reply("2");
            }
        });
        // The third button acts only for type "7", sending reply type "3".
        viewHolder.tvoperate3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (bean.getType().equals("7"))//回访
                    order_repairs_do_reply("3");
            }
        });
        return convertView;
    }

    /**
     * Every request method follows this shape: time comes from a new Constant's TIME, the sign is
     * built from "key=value" strings starting with the api name, and the URL carries the api name,
     * sign, time and the same pairs. The tag handed to CommonRequest equals the api name.
     */
    void order_repairs_price_confim(String is_sure)//确认报价
    {
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_price_confim", "sign", BUildConfigNew.getSignForToken("api=order_repairs_price_confim", "time=" + time, "id_repairs=" + repairid, "is_sure=" + is_sure), "time", time, "id_repairs", repairid, "is_sure", is_sure);
        CommonRequest.request(context, url, "order_repairs_price_confim");

    }

    /**
     * Carries only time and id_repairs, with no is_sure value, so the sign covers just those two
     * pairs besides the api name.
     */
    void order_repairs_pay()//确认支付
    {
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_pay", "sign", BUildConfigNew.getSignForToken("api=order_repairs_pay", "time=" + time, "id_repairs=" + repairid), "time", time, "id_repairs", repairid);
        CommonRequest.request(context, url, "order_repairs_pay");

    }

    /**
     * is_sure is "1" from the first button and "2" from the second, matching the price
     * confirmation's pattern.
     */
    void order_repairs_success_confim(String is_sure)//完成维修
    {
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_success_confim", "sign", BUildConfigNew.getSignForToken("api=order_repairs_success_confim", "time=" + time, "id_repairs=" + repairid, "is_sure=" + is_sure), "time", time, "id_repairs", repairid, "is_sure", is_sure);
        CommonRequest.request(context, url, "order_repairs_success_confim");

    }

    /**
     * type is "1", "2" or "3" according to which of the three buttons on a type "7" row was
     * tapped.
     */
    void order_repairs_do_reply(String type)//接口回访
    {
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_do_reply", "sign", BUildConfigNew.getSignForToken("api=order_repairs_do_reply", "time=" + time, "id_repairs=" + repairid, "type=" + type), "time", time, "id_repairs", repairid, "type", type);
        CommonRequest.request(context, url, "order_repairs_do_reply");

    }

    /**
     * Reached from the first button for any type outside "2", "3", "4", "5" and "7"; like the pay
     * request it signs only time and id_repairs.
     */
    void order_repairs_backout()//确认取消订单
    {
        Log.d("", "dwydlog----order_repairs_backout----");
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("order_repairs_backout", "sign", BUildConfigNew.getSignForToken("api=order_repairs_backout", "time=" + time, "id_repairs=" + repairid), "time", time, "id_repairs", repairid);
        CommonRequest.request(context, url, "order_repairs_backout");

    }

    /**
     * Holds the views looked up once when a row is inflated, stored in the row's tag and reused
     * whenever that view is recycled.
     */
    static class ViewHolder {
        public TextView tvAcceptTime;
        public TextView tvoperate;
        public TextView tvoperate2;
        public TextView tvoperate3;
        public TextView tvAcceptStation;
        public TextView tvTopLine;
        public TextView tvBottomLine;
        public ImageView tvDot;
        public RecyclerView mRecyclerView;
    }

}
