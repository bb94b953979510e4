/*
 * Shows the partner application form screen. The layout comes from getLayoutResId. Once the view
 * exists, onViewCreated looks up the header views and the name, mobile, note and confirm views by
 * id, then sets up the back button and puts a fixed title in the header.
 */
package cn.lannevo.baba.fragment.vip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

/**
 * vip-申请加盟商
 */

public class RequestForPartnerFragment extends BaseFragment {


    /**
     * The ids passed to findViewSafe in onViewCreated are looked up in the view built from this
     * layout.
     */
    @Override protected int getLayoutResId() {return R.layout.fragment_request_for_partner;}


    private ImageView leftImage;    //返回按钮
    private TextView  titleText;    //标题
    private TextView  rightText;    //右侧文字
    private ImageView rightImage;   //右侧图标

    private EditText  nameEdit;     //真实姓名
    private EditText  mobileEdit;   //手机号
    private EditText  noteEdit;     //申请说明
    private ImageView sureImage;    //确认申请


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups run after super.onViewCreated, so they act on the view passed in for this
        // screen.
        leftImage  = findViewSafe(R.id.iv_left);
        titleText  = findViewSafe(R.id.tv_title);
        rightText  = findViewSafe(R.id.tv_right);
        rightImage = findViewSafe(R.id.iv_right);
        nameEdit   = findViewSafe(R.id.tv_name);
        mobileEdit = findViewSafe(R.id.et_mobile);
        noteEdit   = findViewSafe(R.id.et_note);
        sureImage  = findViewSafe(R.id.iv_sure);

        // Header setup comes after the lookups and uses the fixed title string below.
        initLeftButton();
        setTitleText("加盟合伙人");

    }
}
