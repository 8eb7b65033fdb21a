/*
 * Shows a strip of pictures in square cells sized from the screen width, either read-only or in
 * edit mode. In edit mode the last entry is drawn as an add-picture cell. Every other cell gets a
 * delete button and a label built from the progress and isError maps that setProgress fills.
 * Tapping delete posts a "picIndex" EventBean on the default EventBus carrying the picture, its
 * position and gallaryIndex. An optional OnItemClickLitener receives taps on whole cells.
 * readPictureDegree is a separate static helper that maps a file's EXIF orientation to degrees.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final Context mContext;
    private List<PictureBean> itemList;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Side length in pixels of each square preview, fixed by the constructor used.
     */
    private int width ;
    /**
     * Passed along in the delete event so receivers can tell which gallery it came from; it stays
     * 0 with the two-argument constructor.
     */
    private int gallaryIndex;
    private final boolean isEdit;
    /**
     * Upload percentage of each picture. At 100 the label is hidden in edit mode, unless isError
     * marks a failed upload.
     */
    final Map<PictureBean, Integer> progress = new HashMap<>();
    /**
     * A missing entry counts as false when binding.
     */
    final Map<PictureBean, Boolean> isError = new HashMap<>();
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivdelete;
        private ImageView ivPreview;
        private TextView tvprogress;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }

    /**
     * Must be set before cells are bound; onBindViewHolder attaches the tap handler only when a
     * listener is present at that time.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public GalleryAdapter(Context context, boolean isEdit) {
        mContext = context;
        this.isEdit = isEdit;
        // Example: a 1080 pixel wide screen gives 1080*3/10 = 324 pixel cells.
        width = CommonUtil.getScreenWidth(context)*3/10 ;
    }

    public GalleryAdapter(Context context, boolean isEdit,int index) {
        mContext = context;
        this.isEdit = isEdit;
        gallaryIndex= index;
        // Example: a 1080 pixel wide screen gives 1080*1/6 = 180 pixel cells.
        width = CommonUtil.getScreenWidth(context)*1/6 ;
    }
    public List<PictureBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<PictureBean> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }
    /**
     * Stores progress and error keyed by the picture bean, not the position, so a picture keeps
     * its status if positions shift. An out-of-range position stores nothing but still asks for
     * that cell to redraw.
     */
    public void setProgress(int progress,int position,boolean isError) {
        if (position < itemList.size()) {
            this.progress.put(itemList.get(position), progress);
            this.isError.put(itemList.get(position), isError);
        }
        notifyItemChanged(position);
    }
    @Override
    public int getItemCount() {
        // itemList must be set through setItemList before the RecyclerView asks for a count.
        return itemList.size();
       
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.horizontal_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ivPreview = view
                .findViewById(R.id.img_list_item);
        viewHolder.ivdelete=view
                .findViewById(R.id.ivdelete);
        viewHolder.tvprogress = view
                .findViewById(R.id.tvprogress);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Width is used for both sides, so every preview is square.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
      
        viewHolder.ivPreview.setLayoutParams(params);
        // In edit mode the last entry is the add-picture cell, with no delete button or label.
        // When the list holds 10 entries this cell is hidden instead.
        if(isEdit&&position== itemList.size()-1){//编辑状态下最后一条
        	viewHolder.ivdelete.setVisibility(View.GONE);
        	 viewHolder.tvprogress.setVisibility(View.GONE);
        	 if (itemList.size()==10) {
        		 viewHolder.ivPreview.setVisibility(View.GONE);	
			}else {
				 viewHolder.ivPreview.setVisibility(View.VISIBLE);	
				  Bitmap b= BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.shangchuantup);
	        	 viewHolder.ivPreview.setImageBitmap(b);
			}
        }else{
        	if(isEdit){
        		  // Pictures with no reported progress show 0%.
        		  int progress = this.progress.containsKey(itemList.get(position)) ? this.progress.get(itemList.get(position)) : 0;
        		  boolean isError = Boolean.TRUE.equals(this.isError.get(itemList.get(position)));
        		  viewHolder.ivPreview.setVisibility(View.VISIBLE);	
        		  viewHolder.ivdelete.setVisibility(View.VISIBLE);
        		  // Example: 100 with no error hides the label; 40 shows "40%"; an error shows the
        		  // failure text whatever the percentage.
        		  if (progress==100 && !isError) {
        			  viewHolder.tvprogress.setVisibility(View.GONE);
        		  }else {
        			  viewHolder.tvprogress.setVisibility(View.VISIBLE);	
            		  viewHolder.tvprogress.setText(progress+"%");
            		  if(isError){
            			  viewHolder.tvprogress.setText("失败");
            		  }
				}
        		
        		  String uri= "";
            	   // isModify pictures load from their url and never show the label, which
            	   // overrides the progress branch above; the other pictures load from their local
            	   // path as a file URI.
            	   if(itemList.get(position).isModify()){//网络 图片
            		   viewHolder.tvprogress.setVisibility(View.GONE);
                	     uri= itemList.get(position)!=null?itemList.get(position).getUrl():"";
                		  DwydApplcation.mImageLoader.displayImage(uri, viewHolder.ivPreview,DwydApplcation.mOptions);
                   }else {//本地
                	    uri= "file:///"+(itemList.get(position)!=null?itemList.get(position).getPath():"");  
                		  DwydApplcation.mImageLoader.displayImage(uri, viewHolder.ivPreview,DwydApplcation.mOptions);
        		  }
            	   
        		
        	}else{
        		// Read-only cells show only the url image, with padding on the right and bottom.
        		viewHolder.ivPreview.setPadding(0, 0, 30, 30);
        		viewHolder.ivdelete.setVisibility(View.GONE);
        		viewHolder.tvprogress.setVisibility(View.GONE);
        		 String uri= itemList.get(position)!=null?itemList.get(position).getUrl():"";
        		DwydApplcation.mImageLoader.displayImage(uri, viewHolder.ivPreview,DwydApplcation.mOptions);
        	}
        }
        	
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView,
                            position);
                }
            });
        }
        // The listener is reset on each bind so the event carries the picture and position that
        // this cell shows now.
        viewHolder.ivdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(
						new EventBean("picIndex", itemList.get(position),position,gallaryIndex));
				
			}
		});
  
    }
    /**
     * Returns 90, 180 or 270 for the matching EXIF rotation tags, and 0 for any other orientation
     * or when the file cannot be read.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
   
}
