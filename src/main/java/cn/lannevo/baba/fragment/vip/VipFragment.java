/*
 * Shows the signed-in user's profile page: head image, nickname, registration date, one row per
 * VIP level held, and entries that open the related pages. onViewCreated looks up the views, shows
 * the user cached in the UserManager singleton and binds the navigation listeners. Each onResume
 * then starts two requests. One fetches the level counts that showVipLevels turns into row
 * visibility and listeners. The other re-fetches the user and falls back to the cached user on
 * failure. Both subscriptions go through addDisposable. onActivityResult repeats the user refresh
 * for request codes 2010 and 2011. The buy button starts its page with 2010.
 */
package cn.lannevo.baba.fragment.vip;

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
import cn.lannevo.baba.fragment.drink.DrinkHistoryFragment;
import cn.lannevo.baba.fragment.game.GameBuyVipFragment;
import cn.lannevo.baba.fragment.integral.IntegradlSignFragment;
import cn.lannevo.baba.fragment.set.SysSetFragment;
import cn.lannevo.baba.fragment.user.ChangeHeadImgFragment;
import cn.lannevo.baba.fragment.user.ChangePhoneNumFragment;
import cn.lannevo.baba.fragment.user.ChangeUserNameFragment;
import cn.lannevo.baba.fragment.user.InviteFragment;
import cn.lannevo.baba.fragment.user.WechatFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.ProfitCountBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.common.DateFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * vip-用户个人信息
 */

public class VipFragment extends BaseFragment {


    /**
     * The Bundle is empty and nothing in this class reads arguments, so the factory only gives a
     * fresh instance.
     */
    public static VipFragment newInstance() {

        Bundle     args       = new Bundle();
        VipFragment fragment = new VipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getLayoutResId() {return R.layout.fragment_vip;}

    private ImageView      leftImage;    //返回按钮
    private TextView       titleText;    //标题
    private TextView       rightText;    //右侧文字
    private ImageView      rightImage;   //右侧图标
    private CircleImageView headImage;    //头像
    private TextView       nameText;     //用户昵称

    /**
     * The six rows map to counts in ProfitCountBean. Row 1 stands for holding neither GOLD nor
     * SILVER. Rows 2 to 6 follow SILVER, GOLD, LV1, LV2 and LV3. Each vipText shows the count when
     * it is above one.
     */
    private LinearLayout vipLayout1;  //用户等级
    private TextView     vipText1;    //用户vip1等级
    private LinearLayout vipLayout2;  //用户等级
    private TextView     vipText2;    //用户vip2等级
    private LinearLayout vipLayout3;  //用户等级
    private TextView     vipText3;    //用户vip3等级
    private LinearLayout vipLayout4;  //用户等级
    private TextView     vipText4;    //用户vip4等级
    private LinearLayout vipLayout5;  //用户等级
    private TextView     vipText5;    //用户vip5等级
    private LinearLayout vipLayout6;  //用户等级
    private TextView     vipText6;    //用户vip6等级


    private TextView  registerDateText;   //注册时间
    private ImageView buyImage;           //购买VIP
    private ImageView signImage;          //积分签到

    private LinearLayout userNameLayout;          //用户昵称
    private LinearLayout phoneLayout;             //手机
    private LinearLayout orderLayout;             //订单
    private LinearLayout inviteLayout;            //邀请好友
    private LinearLayout wechatLayout;            //微信
    private LinearLayout setLayout;              //系统设置

    /**
     * The lookups must finish before showUserInfo and bindClickListeners run, because both use the
     * fields set here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftImage = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightImage = findViewSafe(R.id.iv_right);

        headImage = findViewSafe(R.id.iv_personal_head);
        nameText = findViewSafe(R.id.tv_name);

        vipLayout1 = findViewSafe(R.id.ll_vip_1);
        vipText1 = findViewSafe(R.id.tv_vip_1);
        vipLayout2 = findViewSafe(R.id.ll_vip_2);
        vipText2 = findViewSafe(R.id.tv_vip_2);
        vipLayout3 = findViewSafe(R.id.ll_vip_3);
        vipText3 = findViewSafe(R.id.tv_vip_3);
        vipLayout4 = findViewSafe(R.id.ll_vip_4);
        vipText4 = findViewSafe(R.id.tv_vip_4);
        vipLayout5 = findViewSafe(R.id.ll_vip_5);
        vipText5 = findViewSafe(R.id.tv_vip_5);
        vipLayout6 = findViewSafe(R.id.ll_vip_6);
        vipText6 = findViewSafe(R.id.tv_vip_6);

        registerDateText = findViewSafe(R.id.tv_register_date);
        buyImage = findViewSafe(R.id.iv_buy);
        signImage = findViewSafe(R.id.iv_sign);

        userNameLayout = findViewSafe(R.id.ll_user_name);
        phoneLayout = findViewSafe(R.id.ll_phone);
        orderLayout = findViewSafe(R.id.ll_order);
        inviteLayout = findViewSafe(R.id.ll_yaoqing);
        wechatLayout = findViewSafe(R.id.ll_wechat);
        setLayout = findViewSafe(R.id.ll_set);

        initLeftButton();
        setTitleText("个人信息");

        // Cached data goes on screen straight away. The fresh user fetched in onResume then
        // replaces it.
        showUserInfo(UserManager.getInstance().getUser());

        bindClickListeners();
    }

    /**
     * Every entry except the buy button opens its page through startFragment with a fresh
     * instance, so repeated taps build new fragments each time.
     */
    private void bindClickListeners() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(ChangeHeadImgFragment.newInstance());
            }
        });

        buyImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The buy page is started for a result with code 2010. onActivityResult checks for
                // this code and re-fetches the user after the page returns.
                FragmentHolderActivity.startForResult(getHostActivity(), GameBuyVipFragment.newInstance(), 2010);
            }
        });

        signImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(IntegradlSignFragment.newInstance());
            }
        });

        userNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                startFragment(ChangeUserNameFragment.newInstance());
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(ChangePhoneNumFragment.newInstance());
            }
        });

        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                startFragment(DrinkHistoryFragment.newInstance());
            }
        });

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(InviteFragment.newInstance());
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(WechatFragment.newInstance());
            }
        });

        setLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                startFragment(SysSetFragment.newInstance());
            }
        });

    }


    /**
     * 显示用户信息
     *
     * @param userBean 用户信息
     */
    private void showUserInfo(UserBean userBean) {
        // Head image and nickname are read from the UserManager's cached user, not from the
        // userBean argument. Only the registration date comes from the argument, so a fresh result
        // shows new data here only if the manager's user holds it too.
        ImageLoader.loadThumbnail(getHostActivity(), UserManager.getInstance().getUser().buHeadImgUrl, headImage);
        // TextUtils.isEmpty is true for both null and "", so a missing nickname shows as an empty
        // field.
        nameText.setText(TextUtils.isEmpty(UserManager.getInstance().getUser().buName) ? "" : UserManager.getInstance().getUser().buName);
        // The date is passed through DateFormatter behind a fixed label.
        registerDateText.setText("注册时间:" + DateFormatter.format(userBean.addDate));
    }


    /**
     * 获取vip等级信息
     */
    private void loadProfitCount() {
        // On failure nothing on screen changes. The rows keep the visibility and listeners from
        // the last success, and before any success they stay as the layout defines them.
        addDisposable(NetworkApi.User.getProfitCount()
                .subscribeWith(new ApiObserver<ProfitCountBean>(getPageContext()) {
                    @Override public void onFailure(ErrorResult error) {

                    }

                    @Override public void onSuccess(ProfitCountBean result) {
                        showVipLevels(result);
                    }
                }));

    }

    /**
     * 展示各vip等级
     */
    private void showVipLevels(ProfitCountBean result) {

        // Listeners are set again on every successful load, each replacing the one before. Rows 1
        // to 3 open GiftDetailFragment and rows 4 to 6 open GiftFragment.
        vipLayout1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftDetailFragment.newInstance());
            }
        });

        vipLayout2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftDetailFragment.newInstance());
            }
        });

        vipLayout3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftDetailFragment.newInstance());
            }
        });

        vipLayout4.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftFragment.newInstance());
            }
        });

        vipLayout5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftFragment.newInstance());
            }
        });

        vipLayout6.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragment(GiftFragment.newInstance());
            }
        });



        // Row 1 appears only when GOLD and SILVER are both 0, whatever the LV counts are, and its
        // count text is always hidden. For example, GOLD 0, SILVER 0 and LV1 2 shows row 1 and row
        // 4 with "2".
        if (result.GOLD == 0 && result.SILVER == 0) {
            vipLayout1.setVisibility(View.VISIBLE);
            vipText1.setVisibility(View.GONE);
        } else {
            vipLayout1.setVisibility(View.GONE);
        }

        // Each row below follows the same rule: a count of 1 or more shows the row and a count of
        // 2 or more also shows the number. SILVER 1 shows row 2 with no number, and SILVER 3 shows
        // it with "3". A count of 0 or below hides the row.
        vipLayout2.setVisibility(result.SILVER > 0 ? View.VISIBLE : View.GONE );
        vipText2.setVisibility(result.SILVER > 1 ? View.VISIBLE : View.GONE );
        if (result.SILVER > 1) {
            // Text is written only when it will be visible, so a hidden count text may still hold
            // an earlier number.
            vipText2.setText(result.SILVER + "");
        }

        vipLayout3.setVisibility(result.GOLD > 0 ? View.VISIBLE : View.GONE );
        vipText3.setVisibility(result.GOLD > 1 ? View.VISIBLE : View.GONE );
        if (result.GOLD > 1) {
            vipText3.setText(result.GOLD + "");
        }

        vipLayout4.setVisibility(result.LV1 > 0 ? View.VISIBLE : View.GONE );
        vipText4.setVisibility(result.LV1 > 1 ? View.VISIBLE : View.GONE );
        if (result.LV1 > 1) {
            vipText4.setText(result.LV1 + "");
        }

        vipLayout5.setVisibility(result.LV2 > 0 ? View.VISIBLE : View.GONE );
        vipText5.setVisibility(result.LV2 > 1 ? View.VISIBLE : View.GONE );
        if (result.LV2 > 1) {
            vipText5.setText(result.LV2 + "");
        }

        vipLayout6.setVisibility(result.LV3 > 0 ? View.VISIBLE : View.GONE );
        vipText6.setVisibility(result.LV3 > 1 ? View.VISIBLE : View.GONE );
        if (result.LV3 > 1) {
            vipText6.setText(result.LV3 + "");
        }
    }

    /**
     * This also runs on first display, right after onViewCreated. The two requests are independent
     * and may finish in either order. Since showUserInfo and showVipLevels touch different views,
     * the order does not matter.
     */
    @Override public void onResume() {
        super.onResume();
        loadProfitCount();

        addDisposable(UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override public void onFailure(ErrorResult error) {
                        // On failure the cached user is shown again, so the page keeps the last
                        // known data rather than staying blank.
                        showUserInfo(UserManager.getInstance().getUser());
                    }

                    @Override public void onSuccess(UserBean result) {
                        showUserInfo(result);
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2010 is the code used by the buy button above, and 2011 is not started anywhere in this
        // class. Both trigger the same user refresh with the cached fallback that onResume uses.
        if(requestCode == 2011 || requestCode == 2010) {
            addDisposable(UserManager.getInstance().fetchUser()
                    .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                        @Override public void onFailure(ErrorResult error) {
                            showUserInfo(UserManager.getInstance().getUser());
                        }

                        @Override public void onSuccess(UserBean result) {
                            showUserInfo(result);
                        }
                    }));
        }
    }
}
