/*
 * Shows whether the account is linked to WeChat and, when it is not, links it. loadUserInfo
 * fetches the user and showWechatState turns the save icon into either a link action or a back
 * action, depending on buWx. The link action starts UMeng OAuth for WeChat; authListener takes the
 * result, sends the openid and access token to the server, and then bindWechat binds the openid
 * and reloads the user, so the screen switches to its linked state. onActivityResult forwards
 * activity results to shareApi so the SDK sees how the authorization ended.
 */
package cn.lannevo.baba.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.SaveWxInfoResult;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.logger.Logger;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class WechatFragment extends BaseFragment {


    /**
     * 导航栏
     */
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    private EditText nameInput;
    private ImageView saveIcon;


    /**
     * Taken from the App instance in onViewCreated, so the click handler and onActivityResult both
     * depend on the view having been created first.
     */
    private UMShareAPI shareApi;

    public static WechatFragment newInstance() {

        Bundle args = new Bundle();

        WechatFragment fragment = new WechatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_wechat;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before any view setup so that the click handler attached later in
        // showWechatState never sees a null shareApi.
        shareApi = App.getInstance().shareApi;

        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        nameInput = findViewSafe(R.id.et_name);
        saveIcon = findViewSafe(R.id.iv_save);

        initLeftButton();
        setTitleText("账号关联");

        loadUserInfo();
    }

    /**
     * Held as a field so the same listener object is passed to doOauthVerify on every tap.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            showToast("授权成功!");
            //这 里只做了 微信 登录,若有 其他方式需要判断 登录方式
            final String openId = map.get("openid");
            // Each value is read by key from the map the SDK returns; a missing key yields null,
            // which is passed on as is.
            String uid = map.get("uid");
            String accessToken = map.get("access_token");
            String expiration = map.get("expires_in");

            // tokens are kept out of the log
            Logger.log("" + map.keySet().toString());
            Logger.log("授权成功  openid:" + openId + "uid:" + uid + "expiration:" + expiration);

            // Linking takes two server steps in order: first the openid and access token are
            // saved, and only if that succeeds is the openid bound to the account in bindWechat.
            NetworkApi.User.saveWxInfo(openId, accessToken).subscribeWith(new ApiObserver<SaveWxInfoResult>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                }

                @Override
                public void onSuccess(SaveWxInfoResult result) {
                    bindWechat(openId);
                }
            });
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

    //关联微信
    private void bindWechat(String openId) {
        // dismissProgress runs on both outcomes, so any progress indicator shown by the base class
        // is closed whether or not the bind succeeds.
        addDisposable(NetworkApi.User.bindUserOpenId(openId).subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                dismissProgress();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                dismissProgress();
                showToast("绑定成功");
                // Reloading the user after a successful bind makes showWechatState see a non-empty
                // buWx and switch the icon to its back action.
                loadUserInfo();
            }
        }));
    }

    private void loadUserInfo() {
        addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                // On failure the cached user is shown instead, so the screen always settles into
                // one of the two states.
                showWechatState(UserManager.getInstance().getUser());
            }

            @Override
            public void onSuccess(UserBean bean) {
                showWechatState(bean);
            }
        }));
    }

    private void showWechatState(UserBean bean) {
        // TextUtils.isEmpty treats both null and "" as unlinked.
        if (TextUtils.isEmpty(bean.buWx)) {
            nameInput.setHint("您的账号暂未关联微信账号");
            saveIcon.setImageResource(R.drawable.bt_guanlian);
            // setOnClickListener replaces the previous listener, so repeated loadUserInfo calls
            // swap the action instead of stacking handlers.
            saveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The installation check runs first, so doOauthVerify is only called when the
                    // WeChat client is present.
                    if (!shareApi.isInstall(getHostActivity(), SHARE_MEDIA.WEIXIN)) {
                        showToast("请检查是否安装了微信客户端");
                    } else {
                        shareApi.doOauthVerify(getHostActivity(), SHARE_MEDIA.WEIXIN, authListener);
                    }
                }
            });
        } else {
            saveIcon.setImageResource(R.drawable.bt_back);
            nameInput.setHint("您已关联微信账号:" + bean.buWxname);
            saveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the linked state the icon closes the screen: pop when a previous fragment
                    // exists in this host, otherwise finish the whole activity.
                    if (getPreFragment() != null) {
                        pop();
                    } else {
                        getHostActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base call runs first; shareApi then receives every result without filtering by
        // request code.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

}
