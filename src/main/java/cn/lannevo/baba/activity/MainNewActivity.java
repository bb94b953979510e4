/*
 * Home screen that wires each tile to a destination and fills the header, balance and ticker from
 * network calls. Most taps go through checkLoggedIn, which sends a logged-out user to
 * LoginActivity under request code 1004 instead of navigating. onCreate loads the banner ads, the
 * shop ad ticker and the latest-version check once, while onResume reloads the balance, unread
 * count, reward tip and profit count on every return. A scan goes through IntentIntegrator into
 * SimpleScannerActivity; the decoded link comes back via onActivityResult to handleScanResult,
 * which either creates an order or shows UnUsefulLinkFragment under request code 2021, and an OK
 * result from that screen starts a new scan.
 */
package cn.lannevo.baba.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseActivity;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.game.GameBuyVipFragment;
import cn.lannevo.baba.fragment.game.GamePayFragment;
import cn.lannevo.baba.fragment.integral.ShopCenterFragment;
import cn.lannevo.baba.fragment.other.SeeAdFragment;
import cn.lannevo.baba.fragment.other.UnUsefulLinkFragment;
import cn.lannevo.baba.fragment.set.Fragment_Kefu;
import cn.lannevo.baba.fragment.user.MessageFragment;
import cn.lannevo.baba.fragment.user.MyCountFragment;
import cn.lannevo.baba.fragment.vip.GiftDetailFragment;
import cn.lannevo.baba.fragment.vip.GiftFragment;
import cn.lannevo.baba.fragment.vip.VipFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.AppVersionResult;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.ap.ApShopAdResult;
import cn.lannevo.baba.network.result.order.OrderBean;
import cn.lannevo.baba.network.result.user.ProfitCountBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionCallback;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionHelper;
import cn.lannevo.baba.util.logger.Logger;
import cn.lannevo.baba.view.Banner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Request codes used across methods: 1 for the camera permission prompt, 1004 for the login screen
 * and 2021 for the invalid-link screen; onActivityResult branches on the last two.
 */
public class MainNewActivity extends BaseActivity {

    private ImageView leftIcon;
    private ImageView titleIcon;
    private TextView rightText;
    private ImageView rightIcon;

    /**
     * Unread-message badge; onResume shows it only for a positive count and makes it INVISIBLE,
     * keeping its space, for zero or when logged out.
     */
    private TextView countText;
    private Banner banner;
    private TextView bannerText;
    private LinearLayout accountLayout;
    private TextView goldCountText;
    private RelativeLayout tequanLayout;
    private LinearLayout buyVipLayout;
    private LinearLayout getMoneyLayout;
    private TextView leftGoldText;
    private TextView goldTipText;
    private RelativeLayout gameLayout;
    private RelativeLayout shopLayout;
    private RelativeLayout mapLayout;
    private LinearLayout bottomLayout;
    private TextView jiamengText;
    private RelativeLayout scanLayout;
    private TextView kefuText;

    private volatile boolean loading = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_new);
        setSwipeBackEnable(false);

        leftIcon=findViewById(R.id.iv_left);
        titleIcon=findViewById(R.id.tv_title);
        rightText=findViewById(R.id.tv_right);
        rightIcon=findViewById(R.id.iv_right);
        countText=findViewById(R.id.tv_count);
        banner=findViewById(R.id.banner);
        bannerText=findViewById(R.id.text_banner);
        accountLayout=findViewById(R.id.ll_acount);
        goldCountText=findViewById(R.id.tv_gold_count);
        tequanLayout=findViewById(R.id.rl_go_tequan);
        buyVipLayout=findViewById(R.id.ll_buy_vip);
        getMoneyLayout=findViewById(R.id.rl_get_money);
        leftGoldText=findViewById(R.id.tv_left_gold);
        goldTipText=findViewById(R.id.tv_gold_tip);
        gameLayout=findViewById(R.id.rl_go_game);
        shopLayout=findViewById(R.id.rl_go_shop);
        mapLayout=findViewById(R.id.rl_go_map);
        bottomLayout=findViewById(R.id.ll_bottom);
        jiamengText=findViewById(R.id.tv_jiameng);
        scanLayout=findViewById(R.id.rl_scan);
        kefuText=findViewById(R.id.tv_kefu);

        // The header icons, like most tiles below, open their screen only for a logged-in user.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    FragmentHolderActivity.start(getActivity(), VipFragment.newInstance());
                }
            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    FragmentHolderActivity.start(getActivity(), MessageFragment.newInstance());
                }
            }
        });

        //广告Banner
        addDisposable(NetworkApi.Ad.getFrontAds()
                .subscribeWith(new ApiObserver<List<AdBean>>(getPageContext()) {
                    // A failed ad request hides the whole banner rather than leaving it empty.
                    @Override public void onFailure(ErrorResult e) {
                        banner.setVisibility(View.GONE);
                    }

                    // Each AdBean contributes its imgUrl in list order, so image i pairs with
                    // result.get(i); the click listener relies on that pairing.
                    @Override public void onSuccess(final List<AdBean> result) {
                        List<String> list = new ArrayList<>();
                        for (AdBean ad : result) {
                            list.add(ad.imgUrl);
                        }
                        banner.setImages(list);
                        // Slides advance every 3000 ms.
                        banner.setDelayTime(3000);
                        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                            @Override public void onBannerClick(View bannerView, int position) {
                                // The listener's position is treated as one-based: position 1
                                // opens result.get(0), and the same offset picks the adId for the
                                // click report, whose outcome is ignored.
                                FragmentHolderActivity.start(getActivity(), WebViewFragment.newInstance(result.get(position-1).adLinkUrl, "广告"));
                                addDisposable(NetworkApi.Ad.clickAd(result.get(position - 1).adId)
                                        .subscribeWith(new ApiObserver<Boolean>(MainNewActivity.this.getPageContext()) {
                                            @Override
                                            public void onFailure(ErrorResult e) {
                                            }

                                            @Override
                                            public void onSuccess(Boolean aBoolean) {

                                            }
                                        }));
                            }
                        });
                    }
                }));


        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    FragmentHolderActivity.start(getActivity(), MyCountFragment.newInstance());
                }
            }
        });

        //屌丝特权
        tequanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    FragmentHolderActivity.start(getActivity(), GiftFragment.newInstance());
                }
            }
        });

        //游戏视频区
        gameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 商城购物区
        shopLayout.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (MainNewActivity.this.checkLoggedIn()) {
                    startFragment(ShopCenterFragment.newInstance());
                }
            }
        });
        //去地图
        mapLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map tile opens MainActivity without a login check.
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });
        //加盟区域
        jiamengText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainNewActivity.this.checkLoggedIn()) {
                    startFragment(WebViewFragment.newInstance("http://h5.app.example/dragon-app/www/join/jiameng.html", "我要买机器收租金"));
                }
            }
        });

        kefuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainNewActivity.this.checkLoggedIn()) {
                    startFragment(Fragment_Kefu.newInstance());
                }
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    // On Android M and later the camera grant is checked at tap time; without it
                    // the system prompt is shown with request code 1 and no scan starts on this
                    // tap. Before M the grant comes with installation, so the scan starts
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        // IntentIntegrator launches SimpleScannerActivity for a result; the
                        // decoded text returns through onActivityResult.
                        new IntentIntegrator(getActivity())
                                .setCaptureActivity(SimpleScannerActivity.class)
                                .initiateScan();
                    }
                }
            }
        });
        //赚金币
        getMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    FragmentHolderActivity.launchWithSwipeBack(getActivity(), SeeAdFragment.newInstance(), false);
                }
            }
        });

        buyVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    startFragment(GameBuyVipFragment.newInstance());
                }
            }
        });

        // Asks PermissionHelper for its permissions on every creation; both callbacks are empty,
        // so the outcome only matters when the scan tile checks the camera grant again.
        requestCameraPermission();

        // Callers can pass the extra TO=1 to jump straight to the VIP purchase flow; performClick
        // runs the same listener, so the login check still applies.
        if(getIntent().getIntExtra("TO", 0) == 1) {
            buyVipLayout.performClick();
        }

        addDisposable(NetworkApi.AppVersion.getLatestVersion().subscribeWith(new ApiObserver<AppVersionResult>(null) {
            @Override
            public void onFailure(ErrorResult e) {

            }

            @Override
            public void onSuccess(AppVersionResult result) {
                // Only a reported version above 8 opens the dialog, with no custom text and not
                // forced, so its dismiss image just closes it.
                if (result.andriodVersion > 8) {
                    showUpdateDialog(null, false,result.andriodDownloadUrl);
                }
            }
        }));

        addDisposable(NetworkApi.Shop.getShopAdList().subscribeWith(new ApiObserver<List<ApShopAdResult>>(getPageContext()) {
            @Override public void onFailure(ErrorResult e) {
            }

            @Override public void onSuccess(List<ApShopAdResult> result) {
                String text = "";
                for (ApShopAdResult ap : result) {
                    // Titles are joined with three spaces after each, so titles A and B give "A
                    // B   ", then parsed as HTML, so markup inside a title is rendered.
                    text += (ap.title + "   ");
                }
                Logger.log(text);
                bannerText.setText(Html.fromHtml(text));
                // A TextView's marquee scrolling only runs while the view is selected.
                bannerText.setSelected(true);
            }
        }));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        PermissionHelper.getInstance().requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result, whatever its request code, including the camera prompt's code
        // 1, is passed to PermissionHelper; no scan is launched from here.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Returns true when a user is logged in; otherwise opens LoginActivity for a result under 1004
     * and returns false, so the caller skips its navigation. After login, onActivityResult
     * refreshes the user info, but the tap that triggered it is not replayed.
     */
    private boolean checkLoggedIn() {
        if(UserManager.getInstance().isLoggedIn()) {
            return true;
        } else {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1004);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.log(requestCode + "-" + resultCode);
        // A login return is handled on its own and never reaches super; the user is refreshed only
        // if login actually succeeded, whatever the resultCode.
        if(requestCode == 1004) {
            if(UserManager.getInstance().isLoggedIn()) {
                refreshUserInfo();
            }
        } else {
            // Request code 2021 comes back from UnUsefulLinkFragment; RESULT_OK from it launches a
            // new scan.
            if(requestCode == 2021 && resultCode == RESULT_OK) {
                new IntentIntegrator(getActivity())
                        .setCaptureActivity(SimpleScannerActivity.class)
                        .initiateScan();
            }

            // parseActivityResult returns null for request codes other than IntentIntegrator's
            // own, so the 2021 return passes through untouched; a result with null contents means
            // the scan was cancelled.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if(result != null) {
                if (result.getContents() == null) {
                    Log.d("MainActivity", "Cancelled scan");
                } else {
                    Log.d("MainActivity", "Scanned");
                    handleScanResult(result.getContents());
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Accepts only a link whose query carries non-empty mOrderId, vmgId, machineId, price and
     * discountPrice; if any one is missing or empty, the user is sent to UnUsefulLinkFragment
     * under 2021. The host is only logged.
     */
    private void handleScanResult(String text) {
        Logger.log(text);
        try {
            // An opaque link such as mailto:x makes getQueryParameter throw, and the catch routes
            // it to the same invalid-link screen. Plain text like abc parses as a relative link
            // with no query, so every parameter is null and the empty check catches it.
            Uri uri = Uri.parse(text);
            String host = uri.getAuthority();
            String mOrderId = uri.getQueryParameter("mOrderId");
            String vmgId = uri.getQueryParameter("vmgId");
            String machineId = uri.getQueryParameter("machineId");
            String price = uri.getQueryParameter("price");
            String discountPrice = uri.getQueryParameter("discountPrice");
            Logger.log(host);
            if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(vmgId)
                    || TextUtils.isEmpty(machineId) || TextUtils.isEmpty(price) || TextUtils.isEmpty(discountPrice)) {
                FragmentHolderActivity.startForResult(getActivity(),UnUsefulLinkFragment.newInstance(),2021);

            } else {
                createOrder(mOrderId, vmgId, machineId, price, discountPrice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Uri Parse Error");
            FragmentHolderActivity.startForResult(getActivity(),UnUsefulLinkFragment.newInstance(),2021);
        }
    }

    /**
     * Sends the five scanned strings to saveOrder and blocks the page with a loading indicator
     * until either callback hides it; on success the returned OrderBean opens GamePayFragment, on
     * failure the server message is shown as a toast.
     */
    private void createOrder(String mOrderId, String vmgId, String machineId, String price, String discountPrice){
        showLoading("正在请求...");
        NetworkApi.Order.saveOrder(mOrderId, vmgId,machineId, price, discountPrice)
                .subscribeWith(new ApiObserver<OrderBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult e) {
                hideLoading();
                showToast(e.message);
            }

            @Override
            public void onSuccess(final OrderBean result) {
                hideLoading();
                startFragment(GamePayFragment.newInstance(result));
            }
        });
    }

    /**
     * Created lazily and reused by every showUpdateDialog call.
     */
    private Dialog updateDialog;

    /**
     * Used after login; if the fetch fails it falls back to whatever user UserManager already
     * holds, and showUserInfo ignores a null.
     */
    private void refreshUserInfo() {
        addDisposable(UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override public void onFailure(ErrorResult e) {
                        showUserInfo(UserManager.getInstance().getUser());
                    }

                    @Override public void onSuccess(UserBean result) {
                        showUserInfo(result);
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything in this branch reruns on every resume, so balances, badge and tips reflect
        // changes made on other screens.
        if (UserManager.getInstance().isLoggedIn()) {
            addDisposable(UserManager.getInstance().fetchUser()
                    .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                        @Override public void onFailure(ErrorResult e) {
                            showUserInfo(UserManager.getInstance().getUser());
                        }

                        @Override public void onSuccess(UserBean result) {
                            showUserInfo(result);
                        }
                    }));

            addDisposable(NetworkApi.Message.getUnreadCount()
                    .subscribeWith(new ApiObserver<Integer>(getPageContext()) {
                        @Override
                        public void onFailure(ErrorResult e) {}

                        @Override
                        public void onSuccess(Integer count) {
                            if (count > 0) {
                                countText.setVisibility(View.VISIBLE);
                                // Counts above 99 are capped: 150 shows as 99.
                                countText.setText(count > 99 ? "99" : count.toString());
                            } else {
                                countText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }));

            addDisposable(NetworkApi.Order.getConsumeRewardTips().subscribeWith(new ApiObserver<String>(getPageContext()) {
                @Override public void onFailure(ErrorResult e) {
                }

                @Override public void onSuccess(String result) {
                    // The server text is wrapped in HTML behind a red label and rendered by
                    // Html.fromHtml, so markup inside it is rendered too.
                    String text = "<span><font color='#FF0505'>满返累计提示：</font>" + result + "</span>";
                    goldTipText.setText(Html.fromHtml(text));
                }
            }));
            addDisposable(NetworkApi.User.getProfitCount()
                    .subscribeWith(new ApiObserver<ProfitCountBean>(getPageContext()) {
                        @Override
                        public void onFailure(ErrorResult e) {

                        }

                        @Override
                        public void onSuccess(final ProfitCountBean result) {
                            // This replaces the listener set in onCreate, so after the first
                            // successful response the privilege tile no longer checks login: any
                            // positive LV1, LV2 or LV3 opens GiftFragment, and all three at zero
                            // or below open GiftDetailFragment.
                            if(result.LV1 > 0 || result.LV2 > 0 || result.LV3 > 0) {
                                tequanLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FragmentHolderActivity.start(getActivity(), GiftFragment.newInstance());
                                    }
                                });
                            } else {
                                tequanLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FragmentHolderActivity.start(getActivity(), GiftDetailFragment.newInstance());
                                    }
                                });
                            }
                        }
                    }));

        } else {
            // Logged out: the badge is hidden and the balance label reset to zero.
            countText.setVisibility(View.INVISIBLE);
            goldCountText.setText("0 元");
        }

        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A null user leaves the fields unchanged. Remaining coins are the consume amount minus the
     * received amount, cast to int for the label (12 and 5 show 7). The earn tile stops taking
     * clicks once that difference is zero or below; this test uses the difference before the cast.
     */
    private void showUserInfo(UserBean user) {
        if(user != null) {
            goldCountText.setText(user.buBanlance + "个金元宝");
            leftGoldText.setText("您还可领" + ((int)(user.buConsumeAmount - user.buReceivedConsumeAmount)) + "个金元宝");
            if(user.buConsumeAmount - user.buReceivedConsumeAmount <= 0) {
                getMoneyLayout.setClickable(false);
            } else {
                getMoneyLayout.setClickable(true);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    private long lastBackPressTime = 0;

    @Override
    public void handleBackPress() {
        // Exit needs two presses within 2000 ms: a press at 10000 stores the time and shows the
        // hint, a second at 11500 finishes, but one at 12500 just restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            getActivity().finish();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showToast("再按一次退出");
        }
    }




    /**
     * Inflates fresh content on each call, so the listeners always capture the current url and
     * isForcedUpdate. The dialog cannot be cancelled by back or by an outside touch, so only the
     * two images close it.
     */
    protected void showUpdateDialog(String updateContent, boolean isForcedUpdate, final String url) {
        if (updateDialog == null) {
            updateDialog = new Dialog(getActivity(), R.style.dialog);
        }
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update, null);
        ImageView ivLater = inflate.findViewById(R.id.iv_see_detail);
        ImageView ivUpdate = inflate.findViewById(R.id.iv_close);
        TextView tvUpdateContent = inflate.findViewById(R.id.tv_tip);
        if (!TextUtils.isEmpty(updateContent)) {
            tvUpdateContent.setText(updateContent);
        }
        TextView tvTitle = inflate.findViewById(R.id.tv_title);

            ivLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    // A forced update leaves no way to continue: dismissing exits the process.
                    if (isForcedUpdate) {
                        System.exit(1);
                    }
                }
            });
            // 打开下载地址
            ivUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty url makes this image do nothing and leaves the dialog open.
                    if (TextUtils.isEmpty(url)) {

                    } else {
                        // Opens the url in whatever app handles ACTION_VIEW, then closes the
                        // dialog and this activity; if no app can handle it, startActivity throws
                        // and the catch leaves the dialog up.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                            updateDialog.dismiss();
                            //关闭app
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        updateDialog.setContentView(inflate);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        // After showing, the window is stretched to the full display width; the height keeps the
        // layout's value.
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();
        updateDialog.getWindow().setAttributes(params);
    }
}
