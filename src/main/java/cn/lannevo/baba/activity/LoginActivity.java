package cn.lannevo.baba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseActivity;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.other.SmsLoginFragment;
import cn.lannevo.baba.fragment.user.WechatLoginSuccessFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.logger.Logger;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 登录页：短信登录（SmsLoginFragment）或微信登录。
 * 登录后发出 LoginSuccess，返回 RESULT_OK。
 */
public class LoginActivity extends BaseActivity {

    /**
     * 微信 openId 尚无账号时绑定手机号
     */
    private static final int REQUEST_BIND_PHONE = 1005;

    private boolean wasLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        wasLoggedIn = UserManager.getInstance().isLoggedIn();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, SmsLoginFragment.newInstance())
                    .commit();
        }

        findViewById(R.id.tv_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().shareApi.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    showToast("请检查是否安装了微信客户端");
                } else {
                    App.getInstance().shareApi.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                }
            }
        });
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            String openId = map.get("openid");
            Logger.log("授权成功  openid:" + openId);
            if (TextUtils.isEmpty(openId)) {
                showToast("授权失败");
                return;
            }
            loginByOpenId(openId);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showToast("授权取消");
        }
    };

    private void loginByOpenId(final String openId) {
        showLoading("登录中...");
        addDisposable(NetworkApi.User.userLogin(openId).subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult error) {
                hideLoading();
                showToast(error.message);
            }

            @Override
            public void onSuccess(UserBean user) {
                hideLoading();
                if (user == null || TextUtils.isEmpty(user.id)) {
                    // 该微信尚无账号：绑定手机号后注册
                    FragmentHolderActivity.startForResult(getActivity(),
                            WechatLoginSuccessFragment.newInstance(openId), REQUEST_BIND_PHONE);
                } else {
                    UserManager.getInstance().saveUser(user);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_PHONE) {
            if (resultCode == RESULT_OK && UserManager.getInstance().isLoggedIn()) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            App.getInstance().shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every way out passes here, including SmsLoginFragment's own finish after it saved the
     * user: a login made on this screen is announced once.
     */
    @Override
    public void finish() {
        if (!wasLoggedIn && UserManager.getInstance().isLoggedIn()) {
            wasLoggedIn = true;
            EventBus.getDefault().post(new EventHolder(EventTag.LoginSuccess));
        }
        super.finish();
    }
}
