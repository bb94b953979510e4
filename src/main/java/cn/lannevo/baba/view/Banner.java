/*
 * A FrameLayout stacks a ViewPager under a row of dots. The image list, the main-thread handler
 * and the nextPage runnable are shared by setImages, the touch and attach hooks and the page
 * listener. Every path that starts paging first removes the pending runnable, so at most one
 * nextPage is ever queued. The page listener maps pager pages to image indexes for the dots and,
 * once a scroll settles, snaps copy pages back to the real ones.
 */
package cn.lannevo.baba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lannevo.baba.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel. setImages shows the images (through ImageLoader) and starts paging; it pages
 * every delay time, and endlessly: with more than one image the pager holds a copy of the last
 * image before the first and of the first after the last, so the real images sit at pager pages
 * 1..n. A tap reports that page number, which is why click positions start at 1.
 * Paging pauses while a finger is down and while the view is detached.
 */
public class Banner extends FrameLayout {

    public interface OnBannerClickListener {
        void onBannerClick(View view, int position);
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Main-looper handler, so nextPage always runs on the UI thread where the pager may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Owned copy of the URLs that the adapter and realIndex read; it must change only together
     * with a new adapter, as setImages does.
     */
    private final List<String> images = new ArrayList<>();
    private OnBannerClickListener listener;
    private int delayTime = 2000;

    /**
     * Moves one page and reposts itself, forming the paging loop; with one image or none it
     * neither moves nor reposts, which ends the loop.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                int page = pager.getCurrentItem();
                // E.g. with 3 images the first-image copy is page 4; if a scroll has not settled
                // yet, the pager jumps to page 1 first and then animates to 2.
                if (page >= images.size() + 1) {
                    // Still on the copy of the first image: go on from the real one.
                    pager.setCurrentItem(1, false);
                    page = 1;
                }
                pager.setCurrentItem(page + 1, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // The dots follow the real index, so the copy page 4 of 3 images already lights
                // dot 0.
                markDot(realIndex(page));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jump from a copy page to the real page it copies, so paging never runs out.
                if (state == ViewPager.SCROLL_STATE_IDLE && images.size() > 1) {
                    int page = pager.getCurrentItem();
                    if (page == 0) {
                        // E.g. with 3 images, page 0 copies the last image and becomes page 3,
                        // with no animation so the swap cannot be seen.
                        pager.setCurrentItem(images.size(), false);
                    } else if (page == images.size() + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows these image URLs, from the first, and starts paging.
     */
    public void setImages(List<String> urls) {
        // The loop stops before the list changes, so a queued tick never reads the old page count.
        handler.removeCallbacks(nextPage);
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
        // Dots are rebuilt; a single image gets none, so markDot then has nothing to colour.
        indicator.removeAllViews();
        if (images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                indicator.addView(dot, params);
            }
        }
        // A new adapter makes the pager drop every old page and rebuild from the new list.
        pager.setAdapter(new ImagePagerAdapter());
        // Starts on page 1, the real first image, when copies exist, and on page 0 otherwise.
        pager.setCurrentItem(images.size() > 1 ? 1 : 0, false);
        // Dot 0 matches the first image that the line above shows.
        markDot(0);
        startPaging();
    }

    /**
     * Milliseconds between pages; restarts the wait for the next page.
     */
    public void setDelayTime(int delayTime) {
        // Takes effect at once: the pending tick is replaced by one delayTime from now, and a zero
        // or negative value runs it without waiting.
        this.delayTime = delayTime;
        startPaging();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private void startPaging() {
        // Removing first keeps a single tick queued however often this runs, e.g. on touch-up and
        // on attach.
        handler.removeCallbacks(nextPage);
        if (images.size() > 1) {
            handler.postDelayed(nextPage, delayTime);
        }
    }

    /**
     * Pager page to index in images.
     */
    private int realIndex(int page) {
        int count = images.size();
        if (count <= 1) {
            return 0;
        }
        // Page 1 maps to index 0 and page count+1 back to 0; the extra +count keeps page 0
        // non-negative, e.g. with 3 images ((-1) % 3 + 3) % 3 = 2, the last image.
        return ((page - 1) % count + count) % count;
    }

    private void markDot(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets its own oval, white for the current index and translucent grey for the
            // rest; with no dots nothing is coloured.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == index ? Color.WHITE : Color.parseColor("#88888888"));
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger down stops paging so an automatic move never fights a drag; up or cancel
            // restarts the full wait.
            handler.removeCallbacks(nextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPaging();
        }
        // Events still reach the pager; this only watches touches and never consumes them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paging resumes after a reattach; the detach hook removes the tick, so none stays queued
        // for a detached view.
        startPaging();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // n images give n+2 pages, with copies at both ends; one image gives one page and none
            // gives zero.
            return images.size() > 1 ? images.size() + 2 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            // Copy pages resolve to the image they copy, so page 0 loads the last URL and page n+1
            // the first.
            final int index = realIndex(page);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // index+1 equals the real pager page, and copy pages report the image they
                        // copy, e.g. a tap on page 0 with 3 images reports 3.
                        listener.onBannerClick(Banner.this, index + 1);
                    }
                }
            });
            ImageLoader.loadThumbnail(getContext(), images.get(index), image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // Removes exactly the view instantiateItem returned, since isViewFromObject uses that
            // view as its own key.
            container.removeView((View) object);
        }
    }
}
