/*
 * Turns a list of string-keyed maps into rows of a list view, one row per map. getView fills a
 * single inflated layout holding three alternative blocks and shows one of them: a large header
 * for position 0, a text row with a thumbnail for id_type 1 or 3, or a picture-set row for id_type
 * 2. The constructor sizes the images once from the screen width, and every row reuses those
 * shared layout params. appendToList adds rows and refreshes the view. clearToList empties the
 * list without notifying, so the view changes only after a later notify, such as the one
 * appendToList makes.
 */
package com.elnolio.commonapp.ui.home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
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
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.widget.CenterImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class CommonAdapter extends BaseAdapter {

    /**
     * One third of the screen width in pixels; on a 1080-pixel screen this is 360, giving a
     * thumbnail height of 360*9/16 = 202 after integer division.
     */
    private final int smallPicWidth;
    /**
     * Full screen width; at 1080 pixels the big image is 1080*9/16 = 607 pixels high.
     */
    private final int bigPicWidth;
    /**
     * 5dp converted to pixels for the current density.
     */
    private final int margin;
    /**
     * A single instance is set on every row's thumbnail, so any change to it affects all rows at
     * once.
     */
    private final RelativeLayout.LayoutParams smallPicLp;
    private final RelativeLayout.LayoutParams picBigLp;
    /**
     * Row data, keyed by strings such as id_type, area_type, title, pic, bg_image, datetime,
     * type_name and pic_num.
     */
    private List<HashMap<String, Object>> news;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public List<HashMap<String, Object>> getNews() {
        return news;
    }

    /**
     * Stores the caller's list reference and does not call notifyDataSetChanged, so the caller
     * must trigger a refresh.
     */
    public void setNews(List<HashMap<String, Object>> news) {
        this.news = news;
    }

    public CommonAdapter(final Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        news = new ArrayList<>();
        // Sizes are read once here, from the screen width at construction time.
        smallPicWidth = CommonUtil.getScreenWidth(mContext) / 3;
        bigPicWidth = CommonUtil.getScreenWidth(mContext);
        margin = CommonUtil.dip2px(mContext, 5);
        // Both image sizes keep a 16:9 width-to-height ratio.
        smallPicLp = new RelativeLayout.LayoutParams(smallPicWidth, smallPicWidth * 9 / 16);
        // Margins go on the top, right and bottom only, leaving the thumbnail flush on its left.
        smallPicLp.setMargins(0, margin, margin, margin);
        picBigLp = new RelativeLayout.LayoutParams(bigPicWidth, bigPicWidth * 9 / 16);
    }

    /**
     * A null list is ignored; otherwise the rows are added after the existing ones and the view is
     * refreshed.
     */
    public void appendToList(ArrayList<HashMap<String, Object>> list) {
        if (list == null) {
            return;
        }
        news.addAll(list);
        notifyDataSetChanged();
    }

    public void clearToList() {
        news.clear();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and shift when rows are inserted
        // before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Missing id_type and area_type default to "1". id_type is later passed to
        // Integer.valueOf, so a non-numeric value throws NumberFormatException, and a number other
        // than 1, 2 or 3 matches no case, leaving the recycled row's content visible apart from
        // the header block.
        final HashMap<String, Object> map = getItem(position);
        final String idtype = map.get("id_type") != null ? map.get("id_type").toString() : "1";
        final String areaType = map.get("area_type") != null ? map.get("area_type").toString() : "1";
        ViewHolder holder;
        // The layout is inflated only when there is no view to recycle; its child views are looked
        // up once, cached in a ViewHolder and stored as the view's tag so that recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_pic, null);
            holder.rl_news_first = convertView.findViewById(R.id.rl_news_first);
            holder.tv_title_first = convertView.findViewById(R.id.tv_title_first);
            holder.tv_time_first = convertView.findViewById(R.id.tv_time_first);
            holder.ivPreview_first = convertView.findViewById(R.id.ivPreview_first);
            holder.ivNewsType = convertView.findViewById(R.id.iv_news_type);
            holder.ivPreview = convertView.findViewById(R.id.ivPreview);
            holder.ivPreviewBig = convertView.findViewById(R.id.ivPreviewBig);
            holder.rl_news = convertView.findViewById(R.id.rl_news);
            holder.rl_pics = convertView.findViewById(R.id.rl_pics);
            holder.tvContent = convertView.findViewById(R.id.tvContent);
            holder.tvCount = convertView.findViewById(R.id.tv_count);
            holder.tvColumn = convertView.findViewById(R.id.tvcolumn);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvReview = convertView.findViewById(R.id.tvReview);
            holder.tvpicTitle = convertView.findViewById(R.id.tvpicTitle);
            holder.tv_jstv_biaoqian_type = convertView.findViewById(R.id.tv_jstv_biaoqian_type);
            holder.tvBiaoqianType = convertView.findViewById(R.id.tvBiaoqianType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The monospace typeface is applied only while the flag is set; nothing here resets it to
        // another typeface.
        if (Constant.isUseFonts) {
            holder.tvTitle.setTypeface(Typeface.MONOSPACE);
            holder.tvpicTitle.setTypeface(Typeface.MONOSPACE);
            holder.tv_title_first.setTypeface(Typeface.MONOSPACE);
            holder.tvContent.setTypeface(Typeface.MONOSPACE);
            holder.tvCount.setTypeface(Typeface.MONOSPACE);
            holder.tvColumn.setTypeface(Typeface.MONOSPACE);
            holder.tvReview.setTypeface(Typeface.MONOSPACE);
            holder.tvpicTitle.setTypeface(Typeface.MONOSPACE);
            holder.tv_jstv_biaoqian_type.setTypeface(Typeface.MONOSPACE);
        }
        // A blank or missing type_name hides both label views. A label equal to either of the two
        // fixed strings is also hidden when DateTimeTool.format2 of the datetime exceeds
        // DateTimeTool.latestTime. Any other label is shown in tv_jstv_biaoqian_type, while
        // tvBiaoqianType receives the same text but stays hidden.
        String label = null;
        if (map.get("type_name") != null) {
            label = map.get("type_name").toString().trim();
        }
        String time = "";
        if (map.get("datetime") != null) {
            time = map.get("datetime").toString();
        }
        if (null != label && 0 < label.length()) {
            if ((label.equals("最新") || label.equals("最热")) && DateTimeTool.format2(time) > DateTimeTool.latestTime) {
                holder.tv_jstv_biaoqian_type.setVisibility(View.GONE);
                holder.tvBiaoqianType.setVisibility(View.GONE);
            } else {
                holder.tv_jstv_biaoqian_type.setText(label);
                holder.tv_jstv_biaoqian_type.setVisibility(View.VISIBLE);
                holder.tvBiaoqianType.setText(label);
                holder.tvBiaoqianType.setVisibility(View.GONE);
            }
        } else {
            holder.tv_jstv_biaoqian_type.setVisibility(View.GONE);
            holder.tvBiaoqianType.setVisibility(View.GONE);
        }
        // Layout params are set on every call because a recycled view may come from any row.
        holder.ivPreview.setLayoutParams(smallPicLp);
        holder.ivPreview_first.setLayoutParams(picBigLp);
        holder.ivPreviewBig.setLayoutParams(picBigLp);
        // The first position always uses the header block, whatever its id_type; id_type "3" only
        // turns on the centred overlay on the header image.
        if (position == 0) {
            holder.rl_news.setVisibility(View.GONE);
            holder.rl_pics.setVisibility(View.GONE);
            holder.rl_news_first.setVisibility(View.VISIBLE);
            holder.ivPreview_first.setCenterImgShow(idtype.equals("3"));
            // bg_image takes precedence over pic; if both are missing, an empty string is bound.
            if (map.get("bg_image") != null) {
                x.image().bind(holder.ivPreview_first, map.get("bg_image") != null ? map.get("bg_image").toString() : "", DwydApplcation.mOptionsX);
            } else {
                x.image().bind(holder.ivPreview_first, map.get("pic") != null ? map.get("pic").toString() : "", DwydApplcation.mOptionsX);
            }
            holder.tv_title_first.setText(map.get("title") != null ? map.get("title").toString() : "");
            // The header's time indicator is an ImageView and appears only when area_type is "0".
            if (areaType != null && areaType.equals("0")) {
                holder.tv_time_first.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time_first.setVisibility(View.GONE);
            }
        } else {
            holder.rl_news_first.setVisibility(View.GONE);
            // Each case sets the visibility of both rl_news and rl_pics, because a recycled row
            // may have shown either block.
            switch (Integer.valueOf(idtype)) {
                // News row: a news-type icon and the thumbnail without overlay. The title goes to
                // tvContent as plain text and to tvTitle parsed as HTML.
                case 1:
                    holder.ivPreview.setCenterImgShowSmall(false);
                    holder.rl_news.setVisibility(View.VISIBLE);
                    holder.rl_pics.setVisibility(View.GONE);
                    holder.ivNewsType.setVisibility(View.VISIBLE);
                    holder.ivNewsType.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.type_news));
                    holder.tvColumn.setVisibility(View.GONE);
                    x.image().bind(holder.ivPreview, map.get("pic") != null ? map.get("pic").toString() : "", DwydApplcation.mOptionsX);
                    holder.tvContent.setText(map.get("title") != null ? map.get("title").toString() : "");
                    holder.tvTitle.setText(map.get("title") != null ? Html.fromHtml(map.get("title").toString()) : "");
                    // Without a datetime, tvReview is emptied, not left with the previous row's text.
                    if (map.get("datetime") != null) {
                        holder.tvReview.setText(DateTimeTool.format(map.get("datetime").toString()));
                    } else {
                        holder.tvReview.setText("");
                    }
                    break;
                // Picture-set row. pic_num is written only when present; otherwise tvCount keeps
                // whatever text the recycled view held. The big image prefers bg_image over pic,
                // as in the header.
                case 2:
                    holder.ivPreview.setCenterImgShowSmall(false);
                    holder.tvBiaoqianType.setVisibility(View.GONE);
                    holder.rl_news.setVisibility(View.GONE);
                    holder.rl_pics.setVisibility(View.VISIBLE);
                    if (map.get("pic_num") != null) {
                        holder.tvCount.setText(map.get("pic_num").toString());
                    }
                    holder.tvpicTitle.setText(map.get("title") != null ? map.get("title").toString() : "");
                    if (map.get("bg_image") != null) {
                        x.image().bind(holder.ivPreviewBig, map.get("bg_image") != null ? map.get("bg_image").toString() : "", DwydApplcation.mOptionsX);
                    } else {
                        x.image().bind(holder.ivPreviewBig, map.get("pic") != null ? map.get("pic").toString() : "", DwydApplcation.mOptionsX);
                    }
                    break;
                // Video row: built the same way as case 1, but with the centred overlay on the
                // thumbnail and the video-type icon. Unlike case 1, tvColumn's visibility is not
                // set here.
                case 3:
                    holder.ivPreview.setCenterImgShowSmall(true);
                    holder.rl_news.setVisibility(View.VISIBLE);
                    holder.rl_pics.setVisibility(View.GONE);
                    holder.ivNewsType.setVisibility(View.VISIBLE);
                    holder.ivNewsType.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.type_video));
                    Log.e("", "fyk----pic----" + String.valueOf(map.get("pic")));
                    x.image().bind(holder.ivPreview, map.get("pic") != null ? map.get("pic").toString() : "", DwydApplcation.mOptionsX);
                    holder.tvContent.setText(map.get("title") != null ? map.get("title").toString() : "");
                    holder.tvTitle.setText(map.get("title") != null ? Html.fromHtml(map.get("title").toString()) : "");
                    if (map.get("datetime") != null) {
                        holder.tvReview.setText(DateTimeTool.format(map.get("datetime").toString()));
                    } else {
                        holder.tvReview.setText("");
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so that getView can rebind them without another
     * lookup.
     */
    static class ViewHolder {
        RelativeLayout rl_news_first;
        TextView tv_title_first;
        ImageView tv_time_first;
        CenterImage ivPreview_first;
        ImageView ivNewsType;
        CenterImage ivPreview;
        ImageView ivPreviewBig;
        RelativeLayout rl_news;
        RelativeLayout rl_pics;
        TextView tvContent;
        TextView tvCount;
        TextView tvColumn;
        TextView tvTitle;
        TextView tvReview;
        TextView tvpicTitle;
        TextView tv_jstv_biaoqian_type;
        TextView tvBiaoqianType;
    }

}
