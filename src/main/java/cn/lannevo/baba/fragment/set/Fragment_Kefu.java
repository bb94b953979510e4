/*
 * Shows the customer-service page: the layout comes from fragment_kefu, and onViewCreated only
 * sets up the back button and the title, with no other views or listeners.
 */
package cn.lannevo.baba.fragment.set;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

/**
 * 描述：客服咨询
 */
public class Fragment_Kefu extends BaseFragment {

    /**
     * Uses the same factory shape as the other settings pages; the bundle carries no values.
     */
    public static Fragment_Kefu newInstance() {
        Bundle args = new Bundle();

        Fragment_Kefu fragment = new Fragment_Kefu();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_kefu;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLeftButton();
        setTitleText("客服咨询");
    }
}
