/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners. The radius is
 * given in dp and converted to pixels once, at construction.
 */
package cn.lannevo.baba.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * UI自定义圆角glide变换
 */

public class RoundedCornersTransform extends BitmapTransformation {
    // 默认4dp
    private float radius = 0f;

    /**
     * Each instance draws with its own radius.
     */
    public RoundedCornersTransform(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransform(Context context, int cornerRadiusDp) {
        super(context);
        // Uses the system display density, e.g. 4dp at density 3.0 gives a 12px radius.
        radius = cornerRadiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result always has the source's size.
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // A pooled ARGB_8888 bitmap of the same size is reused when one is available; otherwise a
        // new one is created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source pixels into the round rect; CLAMP only matters outside the
        // bitmap, which the rect never reaches.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the cache key, so different radii are cached apart, e.g. a
        // 12px radius yields a key ending in "RoundedCornersTransform12".
        return getClass().getName() + Math.round(radius);
    }
}
