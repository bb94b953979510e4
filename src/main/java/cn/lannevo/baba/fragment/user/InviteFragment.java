/*
 * Shows how many friends the user has invited and lets them share an invitation link.
 * onViewCreated sets up the title bar and asks NetworkApi.Invite.getInvites for the invite list,
 * whose size goes into countText. It also wires two taps: goIcon opens a Umeng share panel
 * offering WeChat chat and moments with a web link built from the user cached in UserManager, and
 * tipIcon shows the rules image in a tip dialog. Share outcomes arrive at the shareListener field,
 * and onDestroy releases the UMShareAPI instance.
 */
package cn.lannevo.baba.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.InviteBean;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

public class InviteFragment extends BaseFragment {

    /**
     * Builds the fragment with an empty arguments bundle, since it reads no arguments.
     */
    public static InviteFragment newInstance() {
        Bundle args = new Bundle();

        InviteFragment fragment = new InviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_invite;
    }

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private TextView countText;
    private ImageView goIcon;
    private ImageView tipIcon;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        countText = findViewSafe(R.id.tv_count);
        goIcon = findViewSafe(R.id.tv_go);
        tipIcon = findViewSafe(R.id.tv_tip);

        initLeftButton();
        setTitleText("邀请好友");

        // The invite count comes from the list's length. On failure only a toast is shown, and
        // countText keeps whatever the layout gave it.
        addDisposable(
                NetworkApi.Invite.getInvites().subscribeWith(new ApiObserver<List<InviteBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(List<InviteBean> value) {
                        // Concatenated into a String so that setText gets text and not an int,
                        // which TextView would treat as a resource id. For example, three invites
                        // display "3".
                        countText.setText("" + value.size() + "");
                    }
                })
        );


        goIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks that WeChat is installed before any share content is built, and shows a
                // toast instead of opening the panel when it is missing.
                if (!UMShareAPI.get(getHostActivity()).isInstall(getHostActivity(), SHARE_MEDIA.WEIXIN)) {
                    showToast("请检查是否安装了微信客户端");
                } else {
                    // The link path carries the user id and then the cached user's mobile number,
                    // followed by a fixed last segment.
                    String shareUrl = "http://h5.app.example/dragon-app/www/index.html#!/inviteUser/" + UserManager.getInstance().getUserId() + "/" + UserManager.getInstance().getUser().buMobile + "/10";
                    // The app's launcher icon serves as the share thumbnail.
                    UMImage image = new UMImage(getHostActivity(), R.mipmap.ic_launcher);

                    UMWeb web = new UMWeb(shareUrl);
                    web.setTitle("Hi，您的好友，邀请您来拍乐宝-省钱王");//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription("接受邀请您将获得永久免费银卡会员");//描述
                    // The display list limits the panel to WeChat chat and moments, and every
                    // outcome is reported to shareListener.
                    new ShareAction(getHostActivity()).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener).open();
                }
            }
        });

        tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a static rules image; no network call is involved.
                showTipDialog(R.drawable.tip_yaoqinghaoyouguize);
            }
        });

    }

    /**
     * Created when the fragment is constructed, so it already exists when goIcon is first tapped.
     * onStart does nothing, and the other three callbacks each show one toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Appends the throwable's message to the failure toast.
            showToast("分享失败" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("您取消了分享");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share API after the base class has finished its own teardown.
        UMShareAPI.get(getHostActivity()).release();
    }
}
