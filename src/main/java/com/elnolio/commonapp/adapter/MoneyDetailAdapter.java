/*
 * Lists RenovationMoneyBean entries in rows of layout_item_money_new, showing each entry's name,
 * money_ex text and reason. Rows are recycled through a ViewHolder kept in the view tag. setData
 * swaps the list and redraws the rows, and a null list shows no rows.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.RenovationMoneyBean;

import java.util.List;

public class MoneyDetailAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Package-private and not copied, so code in the same package can see and change the list the
     * adapter shows.
     */
    List<RenovationMoneyBean> data;

    public MoneyDetailAdapter(Context context, List<RenovationMoneyBean> data) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    public List<RenovationMoneyBean> getData() {
        return data;
    }

    /**
     * Replaces the list reference and tells the attached view to redraw every row.
     */
    public void setData(List<RenovationMoneyBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for an item in that case.
        return data != null ? data.size() : 0;
    }

    @Override
    public RenovationMoneyBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_money_new, null);
            holder.tvName = convertView.findViewById(R.id.etname);
            holder.tvmoney = convertView.findViewById(R.id.editmoney);
            holder.tvReason = convertView.findViewById(R.id.tvreason);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is fetched once and used for all three fields; each bind sets them again
        // because a recycled row still holds the previous entry's text.
        RenovationMoneyBean item=getItem(position);
        holder.tvName.setText(item.getName());
        holder.tvmoney.setText(item.getMoney_ex());
        holder.tvReason.setText(item.getReason());


        return convertView;
    }


    static class ViewHolder {
        TextView tvName;
        TextView tvmoney;
        TextView tvReason;

    }
}
