/*
 * Feeds a ListView of news rows from a list of string-keyed maps, one map per row. Rows are
 * inflated from layout_item_news once and then recycled through a ViewHolder kept in the row's
 * tag, and getView rebinds every field from the map at the row's position. appendToList adds a
 * page and redraws, while setNews and clearToList change the list without redrawing, so callers
 * follow them with notifyDataSetChanged. Every preview image is sized by one LayoutParams built in
 * the constructor.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.widget.CenterImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class NewListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Backing rows read by getCount, getItem and getView, so a list swapped in through setNews
     * shows on the next redraw.
     */
    private List<HashMap<String, Object>> news;
    private final RelativeLayout.LayoutParams lp;
    private final int width;
    private Boolean isSearch = false;

    public Boolean getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(Boolean isSearch) {
        this.isSearch = isSearch;
    }

    public List<HashMap<String, Object>> getNews() {
        return news;
    }

    public void setNews(List<HashMap<String, Object>> news) {
        this.news = news;
    }

    public NewListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.news = new ArrayList<HashMap<String, Object>>();
        // The preview is one third of the screen width with a 16:9 height; for a 1080 px screen
        // the width is 360 and the height is 9*360/16 = 202 after integer division.
        width = 1 * CommonUtil.getScreenWidth(mContext) / 3;
        lp = new RelativeLayout.LayoutParams(width, 9 * width / 16);
    }

    /**
     * A null page is ignored; otherwise the rows go after the current ones and the list redraws,
     * so paging keeps earlier rows.
     */
    public void appendToList(ArrayList<HashMap<String, Object>> list) {
        if (list == null) {
            return;
        }
        news.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying, so the rows vanish only on the next
     * notifyDataSetChanged.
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
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_news, null);
            holder = new ViewHolder();
            holder.rl_news = convertView
                    .findViewById(R.id.rl_news);
            holder.ivPreview = convertView
                    .findViewById(R.id.ivPreview);
            holder.ivNewsType = convertView
                    .findViewById(R.id.iv_news_type);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tv_jstv_biaoqian_type = convertView
                    .findViewById(R.id.tv_jstv_biaoqian_type);
            holder.tvContent = convertView
                    .findViewById(R.id.tvContent);
            holder.tvReview = convertView
                    .findViewById(R.id.tvReview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> bean = getItem(position);
        String type_name = null;
        if (bean.get("type_name") != null) {
            type_name = bean.get("type_name").toString().trim();
        }
        String datetime = "";
        if (bean.get("datetime") != null) {
            datetime = bean.get("datetime").toString();
        }
        // The badge shows type_name, but for "最新" and "最热" only when DateTimeTool.format2 of the
        // datetime is at most DateTimeTool.latestTime; a missing or blank name hides it. Every
        // branch sets both text and visibility because the row may be recycled.
        if (type_name != null && type_name.length() > 0) {
            if (type_name.equals("最新") || type_name.equals("最热")) {
                if (DateTimeTool.format2(datetime) <= DateTimeTool.latestTime) {
                    holder.tv_jstv_biaoqian_type.setText(type_name);
                    holder.tv_jstv_biaoqian_type.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_jstv_biaoqian_type.setText("");
                    holder.tv_jstv_biaoqian_type.setVisibility(View.GONE);
                }
            } else {
                holder.tv_jstv_biaoqian_type.setText(type_name);
                holder.tv_jstv_biaoqian_type.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_jstv_biaoqian_type.setText("");
            holder.tv_jstv_biaoqian_type.setVisibility(View.GONE);
        }
        // All rows share this one LayoutParams instance, so every preview gets the same size.
        // id_type is read through toString and Integer.valueOf, so it must be present as integer
        // text, and only video (3) switches the center image to its small form.
        holder.ivPreview.setLayoutParams(lp);
        // id_type: 1 news, 2 pictures, 3 video
        switch (Integer.valueOf(bean.get("id_type").toString())) {
            case 1:
                holder.ivPreview.setCenterImgShowSmall(false);
                holder.ivNewsType.setVisibility(View.VISIBLE);
                holder.ivNewsType.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.mipmap.type_news));
                break;
            case 2:
                holder.ivPreview.setCenterImgShowSmall(false);
                holder.ivNewsType.setVisibility(View.VISIBLE);
                holder.ivNewsType.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.mipmap.type_pic));
                break;
            case 3:
                holder.ivPreview.setCenterImgShowSmall(true);
                holder.ivNewsType.setVisibility(View.VISIBLE);
                holder.ivNewsType.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.mipmap.type_video));
                break;
        }
        // The bind runs with an empty URL when pic is absent, so every row rebinds its preview
        // with the mOptionsBig options.
        String url = "";
        if (bean.get("pic") != null) {
            url = bean.get("pic").toString();
        }
        x.image().bind(holder.ivPreview, url, DwydApplcation.mOptionsBig);
        // The title is shown twice, parsed as HTML in tvTitle and as raw text in tvContent; unlike
        // the badge code above, these lines need title and datetime to be present.
        holder.tvTitle.setText(Html.fromHtml(bean.get("title").toString()));
        holder.tvContent.setText(bean.get("title").toString());
        holder.tvReview
                .setText(DateTimeTool.format(bean.get("datetime").toString()));
        return convertView;
    }

    /**
     * Ids are row positions, so they shift when rows are inserted earlier in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views of one row, cached in the row's tag so findViewById runs only at inflation.
     */
    static class ViewHolder {
        RelativeLayout rl_news;
        CenterImage ivPreview;
        ImageView ivNewsType;
        TextView tvTitle;
        TextView tvContent;
        TextView tv_jstv_biaoqian_type;
        TextView tvReview;

    }

}
