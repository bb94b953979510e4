/*
 * Placeholder page that inflates fragment_waiting and shows a back button with the 敬请期待 ("coming
 * soon") title; it has no newInstance factory and is built with its constructor.
 */
package cn.lannevo.baba.fragment.set;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

public class Fragment_empty extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_waiting;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLeftButton();
        setTitleText("敬请期待");
        initLeftButton();
    }

}
