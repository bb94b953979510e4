/*
 * Shows one coupon's details, fetched by id with getTicket when the view is created. The ISSELL
 * flag, set by the list row that opened it, picks the screen title and, once the response arrives,
 * which fields fill the type, title and subtitle views and which background the ticket card gets.
 * On failure only a toast appears and the views keep their layout contents.
 */
package cn.lannevo.baba.fragment.ticket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ticket.TicketBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class TicketDetailFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightIcon;
    private TextView typeView;
    private RelativeLayout ticketLayout;
    private TextView ticketTitle;
    private TextView ticketTitleExt;
    private LinearLayout dividerLayout;
    private TextView descView;
    private CircleImageView imageView;

    private String ticketId;
    /**
     * True for seller cash tickets, false for app coupons; read from the arguments in
     * onViewCreated and checked again inside the success callback.
     */
    private boolean isSell;

    /**
     * The id goes under DATA and the flag under ISSELL, the keys onViewCreated reads back.
     */
    public static TicketDetailFragment newInstance(String ticketId, boolean isSell) {
        Bundle args = new Bundle();
        args.putString("DATA",ticketId);
        args.putBoolean("ISSELL",isSell);
        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ticekt_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ticketId = getArguments().getString("DATA");
        isSell = getArguments().getBoolean("ISSELL");

        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        typeView = findViewSafe(R.id.tv_type);
        ticketLayout = findViewSafe(R.id.rl_ticket);
        ticketTitle = findViewSafe(R.id.tv_ticket_title);
        ticketTitleExt = findViewSafe(R.id.tv_ticket_title_ext);
        dividerLayout = findViewSafe(R.id.ll_div);
        descView = findViewSafe(R.id.tv_des);
        imageView = findViewSafe(R.id.iv);

        initLeftButton();

        // The title depends only on the flag, so it is set before the request and shows while the
        // data loads.
        setTitleText(isSell ? "现金券" : "优惠券");

        // The request is sent only after ticketId has been read from the arguments above.
        addDisposable(NetworkApi.Ticket.getTicket(ticketId).subscribeWith(new ApiObserver<TicketBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
            }

            @Override
            public void onSuccess(TicketBean value) {
                ImageLoader.loadThumbnail(getHostActivity(),value.couponImgUrl,imageView);
                // Seller tickets show the shop name, the redeem code as subtitle and the coupon
                // name as title; app coupons show the machine type, couponDesc plus 优惠券 as title
                // and the coupon name as subtitle. For example, a couponDesc of 特价 gives the title
                // 特价优惠券.
                if(isSell){
                    typeView.setText(value.shopShortName);
                    ticketTitleExt.setText("卡券编号:" + value.bucRedeemCode);
                    ticketTitle.setText(value.couponName);
                    ticketLayout.setBackgroundResource(R.drawable.ticket_detail_bg3);
                } else {
                    typeView.setText(value.vmMachineTypeDesc);
                    ticketTitle.setText(value.couponDesc + "优惠券");
                    ticketTitleExt.setText(value.couponName);
                    ticketLayout.setBackgroundResource(R.drawable.ticket_detail_bg1);
                }
                // The usage description is filled the same way for both kinds.
                descView.setText(value.couponUsageDesc);

            }
        }));
    }
}
