/*
 * Fills a side menu with one text row per map in the list, showing its "name" value. The row at
 * currentItem is drawn red with its underline view shown. Other rows have the underline hidden and
 * are gray when SharePrefsUtil reports night mode, black otherwise.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelFirstAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<HashMap<String, Object>> mList;
    /**
     * Index of the highlighted row; it starts at the first row.
     */
    private int currentItem = 0 ;// 选中的栏目

    public LevelFirstAdapter(Context context,ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        this.mList = list;
    }

    /**
     * Only stores the index; rows pick it up the next time getView runs, so the caller has to
     * trigger a redraw.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.slidemenu_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         
    	// Constant.isUseFonts switches the row text to the monospace typeface.
    	if(Constant.isUseFonts){//字体
        	holder.mTextView.setTypeface(Typeface.MONOSPACE);
    	}
    	
    	// The name is turned into text by string concatenation, so any non-null value type works;
    	// a null map or a null name skips setText.
    	if (mList.get(position)!=null&&mList.get(position).get("name") != null) {
    		holder.mTextView.setText(mList.get(position).get("name")
				+ "");
		}
        
        // Color and underline are set in both branches because recycled rows carry the previous
        // row's styling.
        if (currentItem == position) {
            holder.mTextView.setTextColor(Color.RED);
            holder.view_line.setVisibility(View.VISIBLE);

        } else {
            if (SharePrefsUtil.getIsNight(mContext)) {
                holder.mTextView.setTextColor(Color.GRAY);
            } else {
                holder.mTextView.setTextColor(Color.BLACK);

            }

            holder.view_line.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Looks up the text and underline views once per inflated row.
     */
    class ViewHolder {
        TextView mTextView;
        View view_line;
        public ViewHolder(View convertView) {
            mTextView= convertView.findViewById(R.id.tv_first);
            view_line= convertView.findViewById(R.id.view_line);
        }
    }
}
