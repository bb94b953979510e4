/*
 * Shows the signed-in user's account summary as six rows, each a clickable layout paired with a
 * text view that holds a count. onViewCreated binds the rows by numbered ids and attaches handlers
 * that push detail screens onto the same fragment stack. onResume reloads the figures through
 * three independent requests, each filling only its own text views. Every subscription goes
 * through addDisposable, and the views must already be bound when the callbacks run, which holds
 * because onViewCreated always precedes onResume.
 */
package cn.lannevo.baba.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.fragment.integral.MyInegradlHistoryFragment;
import cn.lannevo.baba.fragment.money.MoneyFragment;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ap.UserRewardCountBean;
import cn.lannevo.baba.network.result.user.UserBean;

public class MyCountFragment extends BaseFragment {

    /**
     * 导航栏
     */
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    private LinearLayout balanceLayout;//余额
    private TextView balanceText;

    private LinearLayout ticketLayout;//优惠卷
    private TextView ticketText;


    private LinearLayout pointLayout;//积分
    private TextView pointText;

    private LinearLayout giftLayout;
    private TextView giftText;

    private LinearLayout exchangeLayout;
    private TextView exchangeText;

    /**
     * The sixth row pairs with coinText; it shows the coin count from the user record and opens
     * the history screen in its false mode.
     */
    private LinearLayout historyLayout;
    private TextView coinText;

    /**
     * The argument bundle is empty and nothing in this class reads it back.
     */
    public static MyCountFragment newInstance() {

        Bundle args = new Bundle();

        MyCountFragment fragment = new MyCountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_account;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        // Rows and texts pair by number: rl_1 with tv_tip1 up to rl_6 with tv_tip6, so reordering
        // the layout only needs the ids kept in step.
        balanceLayout = findViewSafe(R.id.rl_1);
        balanceText = findViewSafe(R.id.tv_tip1);

        ticketLayout = findViewSafe(R.id.rl_2);
        ticketText = findViewSafe(R.id.tv_tip2);

        pointLayout = findViewSafe(R.id.rl_3);
        pointText = findViewSafe(R.id.tv_tip3);

        giftLayout = findViewSafe(R.id.rl_4);
        giftText = findViewSafe(R.id.tv_tip4);

        exchangeLayout = findViewSafe(R.id.rl_5);
        exchangeText = findViewSafe(R.id.tv_tip5);

        historyLayout = findViewSafe(R.id.rl_6);
        coinText = findViewSafe(R.id.tv_tip6);

        initLeftButton();
        setTitleText("我的消费赠送账户");

        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(MoneyFragment.newInstance());
            }
        });

        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(MyTicketsFragment.newInstance());
            }
        });

        pointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The points row and the sixth row open the same MyInegradlHistoryFragment and
                // differ only by this flag: true here, false for the sixth row.
                startFragment(MyInegradlHistoryFragment.newInstance(true));
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        exchangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(MyInegradlHistoryFragment.newInstance(false));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated refreshes the counts every time the user comes
        // back from a detail screen, for example after visiting MoneyFragment.
        loadData();
    }

    private void loadData() {
        // Each failure handler is empty, so a failed request leaves that text at its previous
        // value or at the layout's default.
        addDisposable(NetworkApi.User.getRewardCount().subscribeWith(new ApiObserver<UserRewardCountBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {

            }

            @Override
            public void onSuccess(UserRewardCountBean bean) {
                // The count is concatenated with a suffix, so a userCouponCount of 3 shows as
                // "3张".
                ticketText.setText(bean.userCouponCount + "张");//优惠卷

            }
        }));

        // One user fetch supplies both the coin count and the balance, so the first and sixth rows
        // always update together.
        addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {

            }

            @Override
            public void onSuccess(UserBean bean) {
                coinText.setText(bean.buCoin + "个");
                balanceText.setText(bean.buBanlance + "个金元宝");//余额
            }
        }));
        // The points value arrives as a Double; the int cast truncates toward zero, so 12.9 shows
        // as "12分".
        addDisposable(NetworkApi.Shop.getAp().subscribeWith(new ApiObserver<Double>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {

            }

            @Override
            public void onSuccess(final Double value) {
                // If value is null, doubleValue throws, the exception is caught and printed, and
                // pointText keeps its old text.
                try {
                    pointText.setText((int) value.doubleValue() + "分");//积分

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));


    }
}
