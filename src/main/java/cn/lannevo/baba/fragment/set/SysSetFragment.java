/*
 * Runs the settings screen: onViewCreated binds the rows of fragment_sysset, shows the stored
 * user's mobile number and sends each row to a page or an action. Three rows push other pages
 * through startFragment, and the call row opens the dialer. Logout drops the WEIXIN authorization,
 * deletes the user's push tag, clears UserManager and closes the host activity. tvPhone is shared
 * with onMainThreadEvent, which rewrites it after a ChangePhoneSuccess event.
 */
package cn.lannevo.baba.fragment.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.user.PersonalCenterFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.logger.Logger;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;


public class SysSetFragment extends BaseFragment {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout llPhone;
    private TextView tvPhone;
    private LinearLayout llAbout;
    private LinearLayout llUserProtocol;
    private LinearLayout llCall;
    private ImageView ivLogout;

    public static SysSetFragment newInstance() {
        Bundle args = new Bundle();

        SysSetFragment fragment = new SysSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sysset;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = findViewSafe(R.id.iv_left);
        tvTitle = findViewSafe(R.id.tv_title);
        tvRight = findViewSafe(R.id.tv_right);
        ivRight = findViewSafe(R.id.iv_right);
        llPhone = findViewSafe(R.id.ll_phone);
        tvPhone = findViewSafe(R.id.tv_phone);
        llAbout = findViewSafe(R.id.ll_about);
        llUserProtocol = findViewSafe(R.id.user_protocol);
        llCall = findViewSafe(R.id.ll_call);
        ivLogout = findViewSafe(R.id.tv_logout);

        initLeftButton();
        setTitleText("设置");
        // getUser() is dereferenced directly, so this screen expects a stored user to exist when
        // its view is created.
        tvPhone.setText(UserManager.getInstance().getUser().buMobile);
        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(PersonalCenterFragment.newInstance());
            }
        });
        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(AboutUsFragment.newInstance());
            }
        });
        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getHostActivity().getString(R.string.phone_num)));
                /* 系统默认的action，用来打开默认的电话界面*/
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deauthorization runs asynchronously and its callbacks do nothing, so the logout
                // steps below do not wait for its outcome.
                UMShareAPI.get(getHostActivity()).deleteOauth(getHostActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }

                });
                //注销登陆时  删除别名设置
                PushAgent.getInstance(getHostActivity().getApplicationContext()).getTagManager().deleteTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        if (isSuccess) {
                            Logger.log("推送别名设置成功，别名是" + UserManager.getInstance().getUserId());
                        } else {
                            Logger.log("推送别名设置失败");
                        }
                    }
                }, UserManager.getInstance().getUserId());
                // Clearing the user and finishing the host happen at once, without waiting for
                // either asynchronous call above to report back.
                UserManager.getInstance().clearUser();
                getHostActivity().finish();
            }
        });
        llUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user protocol in WebViewFragment, passing the page address and the
                // title 用户协议.
                startFragment(WebViewFragment.newInstance("http://h5.app.example/app/www/index.html#!/readProtocol", "用户协议"));
            }
        });
    }


    @Override
    public void onMainThreadEvent(EventHolder eventHolder) {
        switch (eventHolder.getEventTag()) {
            case ChangePhoneSuccess:
                // Fetches the user again. On success the new buMobile is shown, and on failure the
                // number falls back to the locally stored user, so tvPhone is set in both cases.
                UserManager.getInstance().fetchUser().subscribe(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        tvPhone.setText(UserManager.getInstance().getUser().buMobile);
                    }

                    @Override
                    public void onSuccess(UserBean userBean) {
                        tvPhone.setText(userBean.buMobile);
                    }
                });

                break;
            default:
                break;
        }
    }

}
