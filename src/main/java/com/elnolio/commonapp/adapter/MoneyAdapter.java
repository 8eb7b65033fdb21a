/*
 * Lists RenovationMoneyBean entries in rows of layout_item_money, showing each entry's name and
 * money_ex text. Rows are recycled through a ViewHolder kept in the view tag. The list is fixed at
 * construction, with no setter for swapping it.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.RenovationMoneyBean;

import java.util.List;

public class MoneyAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<RenovationMoneyBean> data;
    private int selectedEditTextPosition = -1;


    public MoneyAdapter(Context context, List<RenovationMoneyBean> data) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RenovationMoneyBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when none is recycled and caches its views in the tag; every bind then
     * resets the name and amount from the bean at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_money, null);
            holder.tvName = convertView.findViewById(R.id.etname);
            holder.tvmoney = convertView.findViewById(R.id.editmoney);
            holder.btnModify = convertView.findViewById(R.id.btnModify);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list directly, so position must be within data.
        holder.tvName.setText(getItem(position).getName());
        holder.tvmoney.setText(getItem(position).getMoney_ex());


        return convertView;
    }


    /**
     * Caches the row's views; btnModify is found when the row is inflated but gets no listener in
     * this adapter.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvmoney;
        Button btnModify;

    }
}
