package cn.lannevo.baba;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.ToastUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;

/**
 * 全局Application
 */
public class App extends Application {

    private static App instance;

    /**
     * 微信支付，已用 wx_app_id 注册
     */
    public static IWXAPI wxApi;

    /**
     * 友盟第三方登录/分享
     */
    public UMShareAPI shareApi;

    /**
     * 短信验证码倒计时
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            EventHolder holder = new EventHolder(EventTag.SendSMSCountDonwn);
            holder.setData(Integer.valueOf(secondsLeft));
            EventBus.getDefault().post(holder);
            if (secondsLeft > 0) {
                secondsLeft--;
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceHelper.initPrefs(this);
        ToastUtil.setContext(this);

        String wxAppId = getString(R.string.wx_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        wxApi.registerApp(wxAppId);

        shareApi = UMShareAPI.get(this);
    }

    /**
     * 服务器地址，不带路径
     */
    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    /**
     * Starts (or restarts) the 60 s countdown: one SendSMSCountDonwn event per second carrying
     * the seconds left, ending with 0.
     */
    public void startCountdown() {
        countdownHandler.removeCallbacks(countdownTick);
        secondsLeft = COUNTDOWN_SECONDS;
        countdownHandler.post(countdownTick);
    }

    /**
     * Stops the countdown without posting.
     */
    public void resetCountdown() {
        countdownHandler.removeCallbacks(countdownTick);
    }
}
