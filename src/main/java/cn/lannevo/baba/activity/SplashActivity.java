/*
 * Shows the launch screen for a short countdown, then opens either the main screen or the welcome
 * flow, depending on the nomoreshow preference. initView starts the countdown on a main-looper
 * Handler. It also requests an app token and then the opening ad, and shows whatever ad JSON is
 * saved under splashAdInfo. A successful ad request draws into the second image view and
 * overwrites that saved JSON, so a later launch shows it from cache. Each exit path (countdown
 * end, skip tap, cached-ad tap) finishes this activity, and both tap paths first remove the
 * pending countdown message.
 */
package cn.lannevo.baba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.AppTokenManager;
import cn.lannevo.baba.core.BaseActivity;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.set.Welcome1fragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ad.AdBean;

/**
 * 启动页
 * 使用缓存数据填充启动图，接着请求广告结果再填充一次然后缓存更新的广告数据
 */
public class SplashActivity extends BaseActivity {

    /**
     * Shows the cached splash ad.
     */
    private ImageView splashImage;

    /**
     * Receives the freshly requested ad image.
     */
    private ImageView cacheImage;

    // 跳过按钮
    private TextView skipText;

    private volatile boolean adLoaded = false;

    private volatile boolean skipped = false;

    /**
     * Seconds left before leaving the splash screen.
     */
    private volatile int countdown = 3;

    /**
     * Runs on the main looper so the countdown can change views directly; 11111 is only the
     * what-code of the countdown message, and every removeMessages call uses the same code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11111:
                    // Ticks arrive one second apart, starting one second after initView. At 1s
                    // countdown 3 becomes 2 and the label reads "2 跳过", then 1, then 0, and the
                    // fourth tick at about 4s finds 0 and leaves.
                    if (countdown <= 0) {
                        // The countdown and the skip button pick the destination the same way:
                        // nomoreshow true opens MainNewActivity, otherwise Welcome1fragment is
                        // shown in a FragmentHolderActivity with swipe-back off.
                        if (PreferenceHelper.getBoolean(SpConstant.nomoreshow, false)) {
                            Intent intent = new Intent(getActivity(), MainNewActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentHolderActivity.launchWithSwipeBack(getActivity(), Welcome1fragment.newInstance(), false);
                        }
                        // Returning here without queuing another message ends the tick chain.
                        getActivity().finish();
                        return;
                    }
                    // The next tick is queued before the decrement, so the label shows the value
                    // left after this tick.
                    handler.sendEmptyMessageDelayed(11111, 1000);
                    countdown--;

                    //控制倒计时跳过
                    skipText.setText(countdown + " 跳过");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initView();
    }

    private void initView() {
        splashImage = findViewById(R.id.iv);

        cacheImage = findViewById(R.id.iv_cache);
        skipText = findViewById(R.id.tv);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending tick keeps the countdown from launching a second screen
                // after this one.
                handler.removeMessages(11111);
                if (PreferenceHelper.getBoolean(SpConstant.nomoreshow, false)) {
                    Intent intent = new Intent(getActivity(), MainNewActivity.class);
                    startActivity(intent);
                } else {
                    FragmentHolderActivity.launchWithSwipeBack(getActivity(), Welcome1fragment.newInstance(), false);
                }
                getActivity().finish();
            }
        });
        setSwipeBackEnable(false);
        // Queues only the first tick; every later tick is queued by the handler itself.
        handler.sendEmptyMessageDelayed(11111, 1000);
        // The ad is requested only after the token call succeeds. Either failure is ignored, and
        // the splash runs out its countdown with whatever image it already shows.
        AppTokenManager.requestAppToken().subscribeWith(new ApiObserver<Boolean>(null) {
            @Override
            public void onSuccess(Boolean data) {
                NetworkApi.Ad.getOpenAd().subscribeWith(new ApiObserver<AdBean>(null) {


                    @Override
                    public void onSuccess(AdBean adBean) {
                        // The fresh image goes to cacheImage, and only splashImage gets a click
                        // listener, so a tap always opens the link taken from the saved JSON.
                        ImageLoader.loadSplash(getApplicationContext(), adBean.imgUrl, cacheImage);
                        // Saved as Gson JSON under splashAdInfo, the same format showCachedAd
                        // parses.
                        PreferenceHelper.putString(SpConstant.splashAdInfo, RetrofitClient.createGson().toJson(adBean));
                    }

                    @Override
                    public void onFailure(ErrorResult error) {
                    }
                });
            }

            @Override
            public void onFailure(ErrorResult error) {
            }
        });

        // Reads whatever JSON is saved at this moment, normally written by an earlier successful
        // ad request.
        showCachedAd();// 展示缓存广告信息
    }


    /**
     * Handle main thead events.
     *
     * @param eventHolder the event holder
     */
    @Override
    public void onMainTheadEvent(EventHolder eventHolder) {

    }

    /**
     * Show cached ad.
     */
    private void showCachedAd() {
        // Empty or missing JSON skips the cached ad entirely and leaves splashImage with no click
        // listener.
        String adInfoJson = PreferenceHelper.getString(SpConstant.splashAdInfo);
        if (!TextUtils.isEmpty(adInfoJson)) {
            // Any parse error is swallowed, leaving no ad and no listener while the countdown
            // carries on.
            try {
                final AdBean bean = RetrofitClient.createGson().fromJson(adInfoJson, AdBean.class);
                if (bean != null) {
                    ImageLoader.loadSplash(getApplicationContext(), bean.imgUrl, splashImage);
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap stops the countdown, opens adLinkUrl in a WebViewFragment
                            // titled 广告, reports the click by adId, then finishes this activity.
                            handler.removeMessages(11111);
                            startFragment(WebViewFragment.newInstance(bean.adLinkUrl, "广告", true));
                            // The click report's success and failure are both ignored.
                            addDisposable(NetworkApi.Ad.clickAd(bean.adId).subscribeWith(new ApiObserver<Boolean>(getPageContext()){

                                @Override
                                public void onFailure(ErrorResult error) {

                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }
                            }));
                            getActivity().finish();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left with Back must not open the next screen when its countdown ends.
        handler.removeMessages(11111);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
