/*
 * Lists the member benefit levels from the server in a vertical RecyclerView. loadGifts fills
 * giftList, and the adapter reads that list for both the item count and each row's content. Each
 * row shows level, coupon, return, remaining and end texts, with an icon picked by the level type.
 */
package cn.lannevo.baba.fragment.vip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.ProFitBean;
import cn.lannevo.baba.util.common.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseFragment
{
	private ImageView leftIcon;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightIcon;
	private RecyclerView recyclerView;

	private GiftAdapter adapter;
	public static GiftFragment newInstance()
	{
		Bundle args = new Bundle();
		GiftFragment fragment = new GiftFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_gift;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		leftIcon = findViewSafe(R.id.iv_left);
		titleText = findViewSafe(R.id.tv_title);
		rightText = findViewSafe(R.id.tv_right);
		rightIcon = findViewSafe(R.id.iv_right);
		recyclerView = findViewSafe(R.id.recycle);

		initLeftButton();
		setTitleText("我的会员权益说明");

		recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
		adapter = new GiftAdapter();
		recyclerView.setAdapter(adapter);

		loadGifts();
	}
	/**
	 * Shared by loadGifts and GiftAdapter. It starts empty, so no rows show until the first load
	 * succeeds.
	 */
	private List<ProFitBean> giftList = new ArrayList<>();
	private void loadGifts()
	{
		// On success the list's contents are replaced and the adapter redraws every row. On
		// failure a toast shows the message and the previous rows stay.
		addDisposable(NetworkApi.User.getProfitList().subscribeWith(new ApiObserver<List<ProFitBean>>(getPageContext()){
			@Override
			public void onFailure(ErrorResult result)
			{
				showToast(result.message);
			}

			@Override
			public void onSuccess(List<ProFitBean> list)
			{
				giftList.clear();
				giftList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}));
	}

	private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder>
	{
		@Override
		public void onBindViewHolder(GiftViewHolder holder, int position)
		{
			ProFitBean bean = giftList.get(holder.getAdapterPosition());
			// Any exception while binding is swallowed and stops the rest of that row's binding.
			// Causes include a VIP_LV shorter than two characters, an unparsable VIP_END, or a
			// null VIP_TYPE reaching the switch.
			try{
				// Takes the first two characters as a prefix and adds a line break after every
				// place that prefix occurs. For example, "ABXY" becomes "AB" followed by "XY" on
				// the next line.
				String prefix = bean.VIP_LV.substring(0,2);
				String content = bean.VIP_LV.replace(prefix,prefix+"\n");
				holder.levelText.setText(content);
				holder.couponText.setText(bean.VIP_COUPON);
				holder.returnText.setText(bean.VIP_RETURN);
				holder.leftText.setText(bean.VIP_LEFT);
				// The literal long-term-validity text is shown unchanged. Any other value is
				// parsed as a date, reformatted by DateFormatter and broken after the year
				// character "年".
				if("长期有效".equals(bean.VIP_END))
				{
					holder.endText.setText(bean.VIP_END);
				}else{
					holder.endText.setText(DateFormatter.formatDate(DateFormatter.parseDate(bean.VIP_END).getTime()).replace("年","年\n"));
				}
				// Picks the level icon by type. A type not listed here leaves whatever icon the
				// holder already had.
				switch (bean.VIP_TYPE)
				{
					case "LV1":
						holder.iconImage.setImageResource(R.drawable.vip_yiji);
						break;
					case "LV2":
						holder.iconImage.setImageResource(R.drawable.vip_erji);
						break;
					case "LV3":
						holder.iconImage.setImageResource(R.drawable.vip_sanji);
						break;
					case "GOLD":
						holder.iconImage.setImageResource(R.drawable.vip_baijinhuiyuan);
						break;
					case "SILVER":
						holder.iconImage.setImageResource(R.drawable.vip_huangjinhuiyuan);
						break;
					case "NORMAL":
						holder.iconImage.setImageResource(R.drawable.vip_baiyinhuiyuan);
						break;
				}

			}catch (Exception e)
			{

			}
		}

		@Override
		public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new GiftViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_gift,parent,false));
		}

		@Override
		public int getItemCount()
		{
			return giftList.size();
		}
	}

	/**
	 * Holds the row's views, found once when the row is inflated.
	 */
	private static class GiftViewHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout containerLayout;
		private ImageView iconImage;
		private TextView levelText;
		private TextView couponText;
		private TextView returnText;
		private TextView leftText;
		private TextView endText;
		public GiftViewHolder(View itemView)
		{
			super(itemView);
			containerLayout = itemView.findViewById(R.id.ll_container);
			iconImage = itemView.findViewById(R.id.iv_icon);
			levelText = itemView.findViewById(R.id.tv1);
			couponText = itemView.findViewById(R.id.tv_2);
			returnText = itemView.findViewById(R.id.tv_3);
			leftText = itemView.findViewById(R.id.tv_4);
			endText = itemView.findViewById(R.id.tv_5);
		}
	}
}
