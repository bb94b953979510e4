/*
 * Displays the user's profile (avatar, name, phone and linked WeChat name) and routes each row to
 * an editing screen. The avatar, name and phone editors run in a FragmentHolderActivity started
 * for a result; when one of them returns RESULT_OK, onActivityResult refetches the user and
 * repaints. The WeChat row is pushed with startFragment instead, so it never reaches
 * onActivityResult. showUser is the only place that writes user fields into the views; it is first
 * fed from the cached UserManager user.
 */
package cn.lannevo.baba.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalCenterFragment extends BaseFragment {


    /**
     * 导航栏
     */
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    private LinearLayout headLayout;
    private CircleImageView headImage;

    private LinearLayout nameLayout;
    private TextView nameText;

    private LinearLayout phoneLayout;
    private TextView phoneText;

    private LinearLayout wechatLayout;
    private TextView wechatText;

    /**
     * The argument bundle is empty and nothing in this class reads it back.
     */
    public static PersonalCenterFragment newInstance() {

        Bundle args = new Bundle();

        PersonalCenterFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        headLayout = findViewSafe(R.id.ll_head_img);
        headImage = findViewSafe(R.id.iv_personal_head);
        nameLayout = findViewSafe(R.id.ll_user_name);
        nameText = findViewSafe(R.id.tv_name);
        phoneLayout = findViewSafe(R.id.ll_phone);
        phoneText = findViewSafe(R.id.tv_phone);
        wechatLayout = findViewSafe(R.id.ll_wechat);
        wechatText = findViewSafe(R.id.tv_wechat_name);

        setTitleText("个人中心");
        initLeftButton();
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult never inspects the request code, so 114 here, 118 and 1201
                // below all lead to the same refresh when the result is RESULT_OK.
                FragmentHolderActivity.startForResult(getHostActivity(), ChangeHeadImgFragment.newInstance(), 114);
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHolderActivity.startForResult(getHostActivity(), ChangeUserNameFragment.newInstance(), 118);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHolderActivity.startForResult(getHostActivity(), ChangePhoneNumFragment.newInstance(), 1201);
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat screen is pushed in this fragment's stack instead of being started
                // for a result, so within this class the views repaint only on the next
                // onViewCreated or on a RESULT_OK from the other editors.
                startFragment(WechatFragment.newInstance());
            }
        });

        // The first paint uses the cached user with no network call; showUser dereferences its
        // argument immediately, so getUser must return a non-null user here.
        showUser(UserManager.getInstance().getUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled editor, leaves the views unchanged and makes
        // no request.
        if (resultCode == Activity.RESULT_OK) {
            addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    // When the fetch fails, the cached user is painted instead, so the screen
                    // still shows whatever UserManager currently holds.
                    showUser(UserManager.getInstance().getUser());
                }

                @Override
                public void onSuccess(UserBean bean) {
                    showUser(bean);
                }
            }));
        }
    }

    private void showUser(UserBean bean) {
        // An empty or null URL skips loading, so headImage keeps its current picture instead of
        // being cleared.
        if (!TextUtils.isEmpty(bean.buHeadImgUrl)) {
            ImageLoader.loadThumbnail(getHostActivity(), bean.buHeadImgUrl, headImage);
        }

        // These fields are set unconditionally; a null value shows as empty text because TextView
        // treats a null text as an empty string.
        nameText.setText(bean.buName);
        phoneText.setText(bean.buMobile);
        wechatText.setText(bean.buWxname);
    }
}
