/*
 * Runs the second welcome page for new users, offering a VIP purchase button and a way into the
 * main screen. The purchase button is hidden when a user is already logged in. Tapping it while
 * logged out starts LoginActivity for a result, and onActivityResult then opens MainNewActivity if
 * a user is logged in by then. The other button opens MainNewActivity and finishes the host
 * activity.
 */
package cn.lannevo.baba.fragment.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.activity.LoginActivity;
import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.util.logger.Logger;

public class Welcome2Fragment extends BaseFragment {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;

    private TextView tvBuyVip;
    private TextView tvToMain;

    public static Welcome2Fragment newInstance() {
        Bundle args = new Bundle();
        Welcome2Fragment fragment = new Welcome2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_welcome2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        ivLeft = findViewSafe(R.id.iv_left);
        tvTitle = findViewSafe(R.id.tv_title);
        tvRight = findViewSafe(R.id.tv_right);
        ivRight = findViewSafe(R.id.iv_right);
        tvBuyVip = findViewSafe(R.id.tv_buy_vip);
        tvToMain = findViewSafe(R.id.tv_to_main);

        initLeftButton();
        setTitleText("我是新手");
        tvBuyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin opens the login page when needed; when it returns true, nothing
                // further happens here.
                if (checkLogin()) {

                }
            }
        });
        tvToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), MainNewActivity.class);
                startActivity(intent);
                getHostActivity().finish();
            }
        });
        // Visibility is decided once, when the view is created, and is not updated after a later
        // login.
        if (UserManager.getInstance().isLoggedIn()){
            tvBuyVip.setVisibility(View.GONE);
        }else {
            tvBuyVip.setVisibility(View.VISIBLE);
        }

    }

    // 未登录时打开登录页
    private boolean checkLogin() {
        boolean loggedIn = false;
        if (UserManager.getInstance().isLoggedIn()) {
            loggedIn = true;
        } else {
            Intent loginIntent = new Intent(getHostActivity(), LoginActivity.class);
            // Request code 1004 is passed here, but onActivityResult does not check it and reacts
            // to any result.
            startActivityForResult(loginIntent, 1004);
        }
        return loggedIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode:" + requestCode);

        // Login state is read from UserManager rather than from resultCode or data: if the user is
        // now logged in, the main screen opens, and otherwise the page stays.
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getHostActivity(), MainNewActivity.class));
            getHostActivity().finish();
        }
    }


}
