/*
 * Static Glide helpers that load a URL into an ImageView, each with a fixed placeholder and error
 * image. Each one returns without touching the view when the URL is null or empty.
 */
package cn.lannevo.baba.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lannevo.baba.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class ImageLoader {

    /**
     * Load thumbnail.
     */
    public static void loadThumbnail(Context context, String imgUrl, ImageView target) {
        // Center-cropped and cached on disk in every form, with a half-size thumbnail shown first
        // and the launcher icon as placeholder and error image.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context)
                    .load(imgUrl)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(target);
        }
    }

    /**
     * Load splash image.
     */
    public static void loadSplash(Context context, String imgUrl, ImageView target) {
        // No crop; R.drawable.splash serves as placeholder and error image, so a failed ad load
        // still shows that drawable.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context)
                    .load(imgUrl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.splash)
                    .error(R.drawable.splash)
                    .into(target);
        }
    }

    /**
     * Load an image without disk caching, using the holder drawable.
     */
    public static void loadHolder(Context context, String imgUrl, ImageView target) {
        // Memory and disk caches are both skipped, so every call fetches the image again.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context)
                    .load(imgUrl)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(target);
        }
    }
}
