/*
 * Confirms a finished payment or membership purchase. It is built from arguments that carry the
 * displayed amount, a type, an order id and whether to fetch a tip. The type chooses the title,
 * the second button's image and the screen that button opens. Every exit path, including the back
 * key, finishes the host activity. When showTip is set, the tip line is filled from a server call
 * for the order; otherwise a fixed tip is shown.
 */
package cn.lannevo.baba.fragment.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.drink.DrinkHistoryFragment;
import cn.lannevo.baba.fragment.vip.GiftDetailFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;

public class PaySuccessFragment extends BaseFragment {
    public static int TYPE_PAY = 1;
    public static int TYPE_MEMBER = 2;

    private String orderId;
    private int type;
    private String count;

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;

    private ImageView rightIcon;

    private LinearLayout actionBar;

    private TextView countView;
    private RelativeLayout actionLayout;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView stateView;

    private boolean showTip;

    /**
     * Stores every input under string keys that onViewCreated reads back, so the keys here and
     * there must stay identical. The count is kept as a string and shown as given.
     */
    public static PaySuccessFragment newInstance(String count, int type, String orderId, boolean showTip) {

        Bundle args = new Bundle();
        args.putString("COUNT", count);
        args.putInt("TYPE", type);
        args.putString("ORDERID", orderId);
        args.putBoolean("showTip", showTip);
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pay_success;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read in onViewCreated, so they are available to the listeners and the tip
        // request set up below.
        count = getArguments().getString("COUNT");
        type = getArguments().getInt("TYPE");
        orderId = getArguments().getString("ORDERID");
        showTip = getArguments().getBoolean("showTip");
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        actionBar = findViewSafe(R.id.ll_top);
        countView = findViewSafe(R.id.tv_count);
        actionLayout = findViewSafe(R.id.rl_action);
        firstIcon = findViewSafe(R.id.iv1);
        secondIcon = findViewSafe(R.id.iv2);
        stateView = findViewSafe(R.id.tv_state);

        // The count is prefixed with the yuan sign and never reformatted, so any decimals come
        // from the caller.
        countView.setText("￥" + count);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        // The first action only closes the screen and returns to whatever the host activity was
        // launched from.
        firstIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });

        // Only TYPE_PAY takes this branch. Every other type value, not just TYPE_MEMBER, falls
        // through to the membership variant.
        if (type == TYPE_PAY) {
            secondIcon.setImageResource(R.drawable.chakanwodedingdan2);
            secondIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is finished before the history screen is started from it, so the
                    // new screen opens in place of this one.
                    getHostActivity().finish();
                    FragmentHolderActivity.start(getHostActivity(), DrinkHistoryFragment.newInstance());
                }
            });
            setTitleText("支付");
        } else {
            // Opens the gift detail screen in place of this one.
            secondIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().finish();
                    FragmentHolderActivity.start(getHostActivity(), GiftDetailFragment.newInstance());
                }
            });
            setTitleText("购买会员");
            secondIcon.setImageResource(R.drawable.chakanwodequanyi);
        }
        // Runs after leftIcon already has its click listener, so the listener only matters if the
        // button is made visible again.
        setLeftVisible(false);
        if (showTip) {
            // The order id is sent only on this path. If the request fails, a toast is shown and
            // the tip text keeps its layout default.
            addDisposable(NetworkApi.Order.getConsumeSuccessTips(orderId)
                    .subscribeWith(new ApiObserver<String>(getPageContext()) {
                        @Override
                        public void onFailure(ErrorResult error) {
                            showToast(error.message);
                        }

                        @Override
                        public void onSuccess(String s) {
                            stateView.setText("*温馨提示:" + s);
                        }
                    }));
        } else {
            // This fixed text is shown whenever showTip is false.
            stateView.setText("*温馨提示:金元宝消费不享有满返权益");
        }
    }

    /**
     * Returning true after finishing reports the back press as handled here.
     */
    @Override
    public boolean onBackPressed() {
        getHostActivity().finish();
        return true;
    }
}
