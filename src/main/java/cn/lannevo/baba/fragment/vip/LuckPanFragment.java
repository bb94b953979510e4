/*
 * Runs a prize wheel game. The go button checks the remaining spins, starts the wheel and asks the
 * server for a draw, then turns the wheel to the drawn slot and shows the prize. Between spin
 * start and result, the steps pass through handler messages on the main looper: 1 requests the
 * draw, 2 resets on failure or timeout, and 3 applies a result. The draw is stored in result, and
 * LuckPanLayout's animation-end listener shows it in a dialog. Wheel images come from getGames via
 * bindWheelImages, and loadUserInfo refreshes the spin count text at start and after each draw.
 */
package cn.lannevo.baba.fragment.vip;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.game.DialGameBean;
import cn.lannevo.baba.network.result.game.GameBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.logger.Logger;
import cn.lannevo.baba.view.luck.LuckPanLayout;
import cn.lannevo.baba.view.luck.RotatePan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class LuckPanFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView title;
    private TextView rightText;
    private ImageView rightIcon;
    private LuckPanLayout luckPanLayout;
    private RotatePan rotatePan;
    private ImageView goButton;
    private TextView ticketText;
    private TextView timesText;
    /**
     * Each dialog field is created on first use and reused afterwards; each show call inflates
     * fresh content into it.
     */
    private Dialog tipDialog;
    private Dialog prizeDialog;
    private Dialog ruleDialog;
    /**
     * Wheel entries from getGames. loadRules replaces the whole list, and bindWheelImages uses it
     * only when it holds exactly 8 entries.
     */
    private List<GameBean> games = new ArrayList<>();

    /**
     * Latest draw, written by message 3 on the main thread and read when the wheel animation ends.
     */
    private volatile DialGameBean result = null;

    public static LuckPanFragment newInstance() {
        Bundle args = new Bundle();
        LuckPanFragment fragment = new LuckPanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound to the main looper, so every message and the UI work in it runs on the UI thread. Each
     * spin from checkTimesAndSpin posts message 1 after 2 s and message 2 after 12 s.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 sends the draw request. Its callbacks do not touch views directly
                    // but post message 2 or 3, so both outcomes go through this same handler.
                    addDisposable(NetworkApi.Game.playDialGame()
                            .subscribeWith(new ApiObserver<DialGameBean>(getPageContext()) {
                                @Override
                                public void onFailure(ErrorResult result) {
                                    // On failure, message 2 is sent at once in place of the
                                    // pending 12 s one: it stops the wheel, re-enables go, shows
                                    // the error tip and drops any pending message 3.
                                    handler.removeMessages(2);
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onSuccess(DialGameBean dialGameBean) {
                                    // The draw travels to message 3 in msg.obj.
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    msg.obj = dialGameBean;
                                    handler.sendMessage(msg);
                                }
                            }));
                    break;
                case 2:
                    // Removes a message 3 still in the queue, so a result queued before this reset
                    // is not applied.
                    handler.removeMessages(3);
                    rotatePan.stopRotate();
                    goButton.setEnabled(true);
                    showTip("服务器开小差了");
                    break;
                case 3:
                    // Removing the pending 12 s message 2 keeps the timeout from stopping the
                    // wheel and showing the error after a result has arrived.
                    handler.removeMessages(2);
                    rotatePan.stopRotate();
                    DialGameBean dialGame = (DialGameBean) msg.obj;
                    int prizeId = dialGame.bingoZp.id;
                    Logger.log("中奖号:" + prizeId);
                    //把中奖号换算成转盘上的位置
                    if (prizeId <= 4) {
                        prizeId = prizeId + 4;
                    } else {
                        prizeId = prizeId - 4;
                    }

                    luckPanLayout.rotateTo(prizeId, 500);
                    // Refreshes the remaining-spin text after each draw.
                    loadUserInfo();
                    result = dialGame;
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_luck_pan;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLeftButton();
        setTitleText("转盘游戏");

        leftIcon = findViewSafe(R.id.iv_left);
        title = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        luckPanLayout = findViewSafe(R.id.luckpan_layout);
        rotatePan = findViewSafe(R.id.rotatePan);
        goButton = findViewSafe(R.id.go);
        timesText = findViewSafe(R.id.tv_times);
        ticketText = findViewSafe(R.id.tv_ticket);

        rightText.setText("活动规则");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRuleDialog(getHostResources().getString(R.string.game_luck));
            }
        });
        ticketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(MyTicketsFragment.newInstance());
            }
        });

        // Disabling go at the click keeps a second tap from starting another check and spin. It is
        // re-enabled by the animation end, by message 2, by a failed check or when no spins are
        // left.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goButton.setEnabled(false);
                checkTimesAndSpin();
            }
        });

        // Shows the prize only once a draw has been stored in result; with none stored, it just
        // re-enables go.
        luckPanLayout.setAnimationEndListener(new LuckPanLayout.AnimationEndListener() {
            @Override
            public void onAnimationEnd(int index) {
                goButton.setEnabled(true);
                if (result != null) {
                    //当转盘停止时弹出一个对话框展示中奖结果
                    showPrizeDialog(result);
                }
            }
        });

        // Both requests start together, and the wheel images and the spin count fill in
        // independently as each returns.
        loadRules();
        loadUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A spin left behind neither asks for its draw nor shows its result.
        handler.removeCallbacksAndMessages(null);
    }

    private void loadRules() {
        NetworkApi.Game.getGames()
                .subscribeWith(new ApiObserver<List<GameBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(List<GameBean> gameBeans) {
                        // The list is replaced, not copied into, so bindWheelImages and rotatePan
                        // work on the response object.
                        games = gameBeans;
                        bindWheelImages();
                    }
                });
    }

    private void loadUserInfo() {
        addDisposable(UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        // Both callbacks print the count from UserManager's current user, not from
                        // the callback argument. So a failed fetch still shows whatever count that
                        // user holds.
                        timesText.setText("您今日还有转盘机会：" + UserManager.getInstance().getUser().buZpNum + "次");
                    }

                    @Override
                    public void onSuccess(UserBean userBean) {
                        timesText.setText("您今日还有转盘机会：" + UserManager.getInstance().getUser().buZpNum + "次");
                    }
                }));
    }

    /**
     * 拿到游戏礼物后在进行绑定
     */
    private void bindWheelImages() {
        // With any count other than 8 nothing is bound, and the wheel gets no data.
        if (games.size() == 8) {
            for (int i = 0; i < games.size(); i++) {
                //拿到游戏实体类
                GameBean game = games.get(i);
                //设置图片
                Glide.with(getHostActivity())
                        .load(game.couponImgUrl)
                        .asBitmap()
                        .placeholder(getHostResources().getDrawable(R.mipmap.ic_launcher))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(100, 300)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                game.bitmap = bitmap;
                                // Each finished image hands the whole list to rotatePan again, so
                                // the wheel redraws with the bitmaps loaded so far.
                                rotatePan.setData(games);
                            }
                        });
            }
            // Sets the data once right away, before any image has arrived, so the wheel has
            // entries while the images load.
            rotatePan.setData(games);
        }
    }

    private void checkTimesAndSpin() {
        showProgress("检查剩余次数...");
        UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                        goButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(UserBean user) {
                        // Only a positive buZpNum starts a spin. Zero or less re-enables go and
                        // shows the no-spins toast.
                        if (user.buZpNum > 0) {
                            dismissProgress();
                            rotatePan.startRotate();
                            // Message 1 waits 2 s, so the wheel is already turning when the draw
                            // is requested. Message 2 at 12 s is the fallback reset: message 3
                            // cancels it, and a failed draw sends it early.
                            handler.sendEmptyMessageDelayed(1, 2000);
                            //如果一直无法从服务端拿到数据，12s后就重置它
                            handler.sendEmptyMessageDelayed(2, 12000);
                        } else {
                            dismissProgress();
                            goButton.setEnabled(true);
                            showToast("转盘次数不足，请明天再来");
                        }
                    }
                });

    }

    /**
     * 制作中奖对话框
     */
    private void showPrizeDialog(DialGameBean dialGame) {
        // The dialog is built once and reused, and only its content view is replaced on each call.
        if (prizeDialog == null) {
            prizeDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_egg_game, null);
        TextView des = root.findViewById(R.id.tv_des);
        ImageView adImage = root.findViewById(R.id.iv_ad);
        ImageView close = root.findViewById(R.id.iv_close);

        // A null bingoCoupon shows the no-prize text. Otherwise it shows the coupon name followed
        // by the bingoZp couponNum count.
        des.setText(dialGame.bingoCoupon == null ? "很抱歉，您未砸中大奖！再接再厉！"
                : "恭喜您获得\n" + dialGame.bingoCoupon.couponName + dialGame.bingoZp.couponNum + "张!");
        ImageLoader.loadThumbnail(getHostActivity().getApplicationContext(), dialGame.ad.imgUrl, adImage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prizeDialog != null && prizeDialog.isShowing()) {
                    prizeDialog.dismiss();
                }
            }
        });
        // Tapping the ad closes the dialog, opens adLinkUrl in a web view and reports the click by
        // adId; the outcome of the report is ignored.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prizeDialog != null && prizeDialog.isShowing()) {
                    prizeDialog.dismiss();
                }
                startFragment(WebViewFragment.newInstance(dialGame.ad.adLinkUrl, "广告"));
                addDisposable(NetworkApi.Ad.clickAd(dialGame.ad.adId)
                        .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }
                        }));
            }
        });

        prizeDialog.setContentView(root);
        prizeDialog.setCancelable(false);
        prizeDialog.setCanceledOnTouchOutside(false);
        prizeDialog.show();
    }

    private void showTip(String s) {
        if (tipDialog == null) {
            tipDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_egg_game, null);
        TextView des = root.findViewById(R.id.tv_des);
        ImageView adImage = root.findViewById(R.id.iv_ad);
        ImageView close = root.findViewById(R.id.iv_close);
        // Hides rl_ani while keeping its space, and removes the ad image, so the shared egg-game
        // layout shows only the message and the close button.
        View ani = root.findViewById(R.id.rl_ani);
        ani.setVisibility(View.INVISIBLE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });

        des.setText(s);
        adImage.setVisibility(View.GONE);

        tipDialog.setContentView(root);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    private void showRuleDialog(String rule) {
        if (ruleDialog == null) {
            ruleDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_game_tip, null);
        TextView des = root.findViewById(R.id.tv_des);
        ImageView close = root.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ruleDialog != null && ruleDialog.isShowing()) {
                    ruleDialog.dismiss();
                }
            }
        });
        des.setText(rule);
        ruleDialog.setContentView(root);
        // Unlike the prize and tip dialogs, the rules dialog can be closed with back or by
        // touching outside it.
        ruleDialog.setCancelable(true);
        ruleDialog.setCanceledOnTouchOutside(true);
        ruleDialog.show();
    }
}
