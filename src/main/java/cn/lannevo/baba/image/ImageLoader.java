package cn.lannevo.baba.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lannevo.baba.R;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Every loader does nothing for a null or empty URL, and the target keeps its current image.
 */
public final class ImageLoader {

    /**
     * Load thumbnail.
     */
    public static void loadThumbnail(Context context, String imgUrl, ImageView target) {
        if (!TextUtils.isEmpty(imgUrl)) {
            g_2.b(context)
                    .a(imgUrl)
                    .b()
                    .d()
                    .a(DiskCacheStrategy.ALL)
                    .a(0.5f)
                    .a(R.mipmap.ic_launcher)
                    .b(R.mipmap.ic_launcher)
                    .a(target);
        }
    }

    /**
     * Load splash image.
     */
    public static void loadSplash(Context context, String imgUrl, ImageView target) {
        if (!TextUtils.isEmpty(imgUrl)) {
            g_2.b(context)
                    .a(imgUrl)
                    .d()
                    .a(DiskCacheStrategy.ALL)
                    .a(R.drawable.splash)
                    .b(R.drawable.splash)
                    .a(target);
        }
    }

    /**
     * Load an image without disk caching, using the holder drawable.
     */
    public static void loadHolder(Context context, String imgUrl, ImageView target) {
        if (!TextUtils.isEmpty(imgUrl)) {
            g_2.b(context)
                    .a(imgUrl)
                    .b()
                    .a(true)
                    .a(DiskCacheStrategy.NONE)
                    .d()
                    .a(0.5f)
                    .a(R.drawable.holder)
                    .b(R.drawable.holder)
                    .a(target);
        }
    }
}
