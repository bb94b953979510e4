/*
 * Shows the member benefit page: a back button, a fixed title and a fixed description whose label
 * is coloured red. The other views are looked up but keep whatever the layout gives them.
 */
package cn.lannevo.baba.fragment.vip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

public class GiftDetailFragment extends BaseFragment
{
	private ImageView leftIcon;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightIcon;

	private ImageView giftIcon;
	private TextView nameText;
	private TextView giftText;
	private TextView desText;
	public static GiftDetailFragment newInstance()
	{
		Bundle args = new Bundle();
		GiftDetailFragment fragment = new GiftDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_gift_detail;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		leftIcon = findViewSafe(R.id.iv_left);
		titleText = findViewSafe(R.id.tv_title);
		rightText = findViewSafe(R.id.tv_right);
		rightIcon = findViewSafe(R.id.iv_right);
		giftIcon = findViewSafe(R.id.iv_icon);
		nameText = findViewSafe(R.id.tv_name);
		giftText = findViewSafe(R.id.tv_gift);
		desText = findViewSafe(R.id.tv_des);
		initLeftButton();
		setTitleText("我的权益");

		// Html.fromHtml turns the font tag into a colour span. Only the label becomes red; the
		// rest of the text keeps the view's own colour.
		desText.setText(Html.fromHtml("<span><font color='#FF0505'>权益说明：</font>大超市同款同价，爱心返利机现金消费每满20元，送9元（以元宝方式返入会员账户，可当场使用；余额进入下一次累计，元宝消费不享有满返权益，您可以随时用金元宝消费）。</span>"));
	}
}
