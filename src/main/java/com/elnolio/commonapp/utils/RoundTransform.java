/*
 * Picasso transformation that returns a copy of the loaded bitmap with 8 dp rounded corners and
 * recycles the source.
 */
package com.elnolio.commonapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Transformation;

/**
 * 描述：圆角图片
 */

public class RoundTransform implements Transformation {

    private Context mContext;

    public RoundTransform(Context c) {
        mContext = c;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int w = source.getWidth();
        int h = source.getHeight();
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        int radius = DensityUtil.dp2px(8);

        //根据源图片的大小创建目标bitmap
        Bitmap targetBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0, 0, w, h));
        // Draws the rounded shape as a mask; the corners outside it stay transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        Paint paintImage = new Paint();
        // SRC_ATOP paints the source only where the mask has alpha, so the corners stay clear.
        paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paintImage);
        // Picasso requires the input to be recycled when a new bitmap is returned.
        source.recycle();
        return targetBitmap;

    }

    @Override
    public String key() {
        // Picasso adds this to its cache key, so all instances count as one transformation.
        return "roundcorner";
    }

}
