/*
 * Shows one list of the user's coupons, fetched in a single request whose kind (app coupons or
 * seller cash tickets) is fixed by the ISBABA argument. onViewCreated reads that flag, attaches
 * one of two adapters, then calls onRefresh, which starts the matching request and on success
 * copies the response into the shared tickets list. Both adapters read that same list, so
 * whichever one is attached shows the new data after notifyDataSetChanged. Tapping a row opens
 * TicketDetailFragment in FragmentHolderActivity, passing the ticket id and whether the row came
 * from the seller list.
 */
package cn.lannevo.baba.fragment.ticket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.RecycleFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ticket.TicketBean;
import cn.lannevo.baba.util.common.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class MyBabaTicketFragment extends RecycleFragment {

    /**
     * Decides both which request onRefresh sends and which adapter is attached; true selects the
     * app-coupon list.
     */
    private boolean isBaba = true;
    private BabaTicketAdapter babaAdapter;
    private ShopTicketAdapter shopAdapter;
    /**
     * Backing list for both adapters; its size is their item count, so each change to it is
     * followed by notifyDataSetChanged to keep the RecyclerView in step.
     */
    private List<TicketBean> tickets = new ArrayList<>();

    /**
     * Puts the flag in the arguments bundle under ISBABA, the key onViewCreated reads back, so the
     * choice survives the system recreating the fragment.
     */
    public static MyBabaTicketFragment newInstance(boolean isBaba) {
        Bundle args = new Bundle();
        args.putBoolean("ISBABA",isBaba);
        MyBabaTicketFragment fragment = new MyBabaTicketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before the adapter choice and onRefresh below, because the field's default
        // of true only holds until this line.
        isBaba = getArguments().getBoolean("ISBABA");
        // Pull-to-refresh and load-more are both off because the whole list comes back in one
        // response, and onLoadMore does nothing.
        setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Both adapters are created even though only one is attached, because the success
        // callbacks notify both.
        babaAdapter = new BabaTicketAdapter();
        shopAdapter = new ShopTicketAdapter();
        if(isBaba){
            recyclerView.setAdapter(babaAdapter);
        } else {
            recyclerView.setAdapter(shopAdapter);
        }

        // Loads the list once when the view is created, since the disabled pull-to-refresh will
        // not start a load.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        tickets.clear();
        if (isBaba) {
            // isBaba picks the app-coupon request. On error only a toast is shown and loading stops,
            // leaving the list as it was.
            addDisposable(NetworkApi.Ticket.getAppTickets().subscribeWith(new ApiObserver<List<TicketBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopLoading();
                }

                @Override
                public void onSuccess(List<TicketBean> value) {
                    stopLoading();
                    tickets.clear();
                    setTickets(value);
                    babaAdapter.notifyDataSetChanged();
                    shopAdapter.notifyDataSetChanged();
                }
            }));

        } else {
            // Seller cash tickets; the callbacks handle results exactly as the app-coupon branch
            // does.
            addDisposable(NetworkApi.Ticket.getSellerTickets().subscribeWith(new ApiObserver<List<TicketBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopLoading();
                }

                @Override
                public void onSuccess(List<TicketBean> value) {
                    stopLoading();
                    tickets.clear();
                    setTickets(value);
                    babaAdapter.notifyDataSetChanged();
                    shopAdapter.notifyDataSetChanged();
                }
            }));
        }
    }

    /**
     * Swaps the contents instead of assigning a new list, because the adapters read the tickets
     * field directly; an empty response leaves zero rows.
     */
    private void setTickets(List<TicketBean> value) {
        tickets.clear();
        tickets.addAll(value);
        babaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Looks up a row's child views once per inflated row; both row layouts are bound through it,
     * and ShopTicketAdapter uses only container, timeView and descView.
     */
    private static class TicketViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView titleView;
        private TextView typeView;
        private TextView descView;
        private TextView timeView;
        private ImageView tipIcon;

        public TicketViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            titleView = itemView.findViewById(R.id.tv_title);
            typeView = itemView.findViewById(R.id.tv_type);
            descView = itemView.findViewById(R.id.tv_des);
            timeView = itemView.findViewById(R.id.tv_time);
            tipIcon = itemView.findViewById(R.id.iv_tip);
        }

    }

    private class BabaTicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {

        @Override
        public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TicketViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_baba_ticket, parent, false));
        }

        @Override
        public void onBindViewHolder(TicketViewHolder holder, int position) {
            // The ticket is captured as final so the click listener opens the ticket this row
            // showed when it was bound.
            final TicketBean ticket = tickets.get(holder.getAdapterPosition());
            holder.titleView.setText(ticket.couponDesc);
            holder.timeView.setText("有效时间：" + DateFormatter.formatDate(Long.valueOf(ticket.bucValidEndDate)));
            holder.descView.setText(ticket.couponName);
            // Both branches set visibility because a recycled holder keeps what the previous
            // ticket left; INVISIBLE keeps the icon's space so rows line up. A couponDesc of
            // exactly 特价 shows the icon; any other value, including null, hides it, since equals
            // is called on the literal.
            if ("特价".equals(ticket.couponDesc)){
                holder.tipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tipIcon.setVisibility(View.INVISIBLE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // false tells the detail screen this is an app coupon, so it uses the coupon
                    // title and background.
                    FragmentHolderActivity.start(getHostActivity(), TicketDetailFragment.newInstance(ticket.id,false));
                }
            });
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }
    }

    private class ShopTicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {

        @Override
        public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Seller rows use their own layout and set neither the title nor the tip icon.
            return new TicketViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_baba_ticket_shop, parent, false));
        }

        @Override
        public void onBindViewHolder(TicketViewHolder holder, int position) {
            final TicketBean ticket = tickets.get(holder.getAdapterPosition());
            holder.timeView.setText("有效时间：" + DateFormatter.formatDate(Long.valueOf(ticket.bucValidEndDate)));
            holder.descView.setText(ticket.couponName);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true makes the detail screen show the shop name and redeem code of a cash
                    // ticket.
                    FragmentHolderActivity.start(getHostActivity(), TicketDetailFragment.newInstance(ticket.id,true));
                }
            });
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }
    }
}
