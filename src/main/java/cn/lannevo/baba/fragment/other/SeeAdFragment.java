/*
 * Shows an ad image together with a countdown, and grants a consumption reward once the countdown
 * expires. A main-thread Handler ticks once per second and counts secondsLeft down. When the count
 * is spent, it requests the reward, reports an ad click if an ad loaded, and turns the countdown
 * label into a close button. The ad itself is fetched in parallel with the timer, and the timer
 * never waits for it. Back is blocked until the countdown has finished.
 */
package cn.lannevo.baba.fragment.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ad.AdBean;

public class SeeAdFragment extends BaseFragment {
    private ImageView iconView;
    private TextView countdownView;
    private AdBean ad;

    private boolean finished = false;
    /**
     * Seconds still to wait. With the initial value of 3, the reward fires on the fourth tick,
     * about four seconds after the view is created.
     */
    private volatile int secondsLeft = 3;

    /**
     * Bound to the main looper so that ticks can touch views directly. Only the tick message id is
     * handled here, and any other message is ignored.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11111:
                    // Each tick first schedules the next one and then decrements. From 3, the
                    // label reads 2, then 1, then 0 over three ticks, and the fourth tick sees 0
                    // and takes the else branch.
                    if (secondsLeft > 0) {
                        timerHandler.sendEmptyMessageDelayed(11111, 1000);
                        secondsLeft--;
                        countdownView.setText("剩余" + secondsLeft + "秒");
                    } else {
                        // The else branch never reschedules, so the timer stops after granting the
                        // reward once.
                        addDisposable(NetworkApi.Order.receiveConsumeReward()
                                .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                                    @Override
                                    public void onFailure(ErrorResult error) {
                                        showToast(error.message);
                                    }

                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        showToast("领取成功");
                                    }
                                }));
                        // The ad can still be null if its request failed or has not yet returned.
                        // In that case no click is reported. A failure of the click report is
                        // silently ignored.
                        if (ad != null) {
                            addDisposable(NetworkApi.Ad.clickAd(ad.adId)
                                    .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                                        @Override
                                        public void onFailure(ErrorResult error) {

                                        }

                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                        }
                                    }));
                        }
                        // The title-bar left button is set up only now, which matches the back key
                        // being blocked until this point.
                        initLeftButton();
                        finished = true;
                        countdownView.setText("关闭");
                        countdownView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getHostActivity().finish();
                            }
                        });
                    }
                    break;
            }
        }
    };

    public static SeeAdFragment newInstance() {

        Bundle args = new Bundle();

        SeeAdFragment fragment = new SeeAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_see_ad;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setLeftVisible(false);
        iconView = findViewSafe(R.id.iv);
        countdownView = findViewSafe(R.id.tv);
        setTitleText("看广告领金元宝");

        // The first tick is posted before the ad request, so the countdown runs whether or not an
        // ad ever loads.
        timerHandler.sendEmptyMessageDelayed(11111, 1000);

        addDisposable(NetworkApi.Ad.getConsumeProfitAd()
                .subscribeWith(new ApiObserver<AdBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        showToast(error.message);
                    }

                    @Override
                    public void onSuccess(AdBean adBean) {
                        // Stored so that the click report at the end of the countdown can send its
                        // id.
                        ad = adBean;
                        ImageLoader.loadHolder(getHostActivity(), ad.imgUrl, iconView);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick, so no further tick or reward request runs against views that are
        // gone.
        timerHandler.removeMessages(11111);
    }

    /**
     * Returns true while the countdown runs, and false once finished has been set.
     */
    @Override
    public boolean onBackPressed() {
        return !finished;
    }
}
