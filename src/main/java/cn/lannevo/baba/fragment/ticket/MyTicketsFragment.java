/*
 * Hosts the "my coupons" screen as two tabs, each a MyBabaTicketFragment: the first loads app
 * coupons, the second seller cash tickets. onViewCreated finds the header and tab views, adds tab
 * titles and pages in matching order, hands both lists to MyFragmentPageAdapter and then links the
 * TabLayout to the ViewPager.
 */
package cn.lannevo.baba.fragment.ticket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.adapter.MyFragmentPageAdapter;
import cn.lannevo.baba.core.BaseFragment;

import java.util.ArrayList;

public class MyTicketsFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public static MyTicketsFragment newInstance() {
        Bundle args = new Bundle();
        MyTicketsFragment fragment = new MyTicketsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        tabLayout = findViewSafe(R.id.tab_title);
        viewPager = findViewSafe(R.id.vp_pager);

        initLeftButton();
        setTitleText("我的优惠券");

        // Titles and pages are added in the same order, so index 0 of each is the coupon tab and
        // index 1 the cash-ticket tab.
        titles.add("优惠券");
        titles.add("现金券");

        fragments.add(MyBabaTicketFragment.newInstance(true));
        fragments.add(MyBabaTicketFragment.newInstance(false));

        // Fixed mode spreads the two tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        final MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 3 keeps both fragments alive, so switching tabs does not
        // recreate them and rerun their requests.
        viewPager.setOffscreenPageLimit(3);
        // Runs after setAdapter so the tabs are filled from the adapter's titles right away.
        tabLayout.setupWithViewPager(viewPager);

    }
}
