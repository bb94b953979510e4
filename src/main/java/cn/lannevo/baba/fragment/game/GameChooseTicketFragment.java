/*
 * Shows a coupon picker for one order. Two independent requests fill a clickable list of usable
 * coupons and a read-only list of unusable ones. Each list is backed by its own ArrayList, and its
 * adapter reads that list directly. The preselected coupon id comes in through the arguments and
 * is kept in ticketId. The "no coupon" row and the usable rows both read and write ticketId, and
 * the id is checked against the usable list once that list loads. Any choice finishes the host
 * activity at once, so the result code and extras are the fragment's only output.
 */
package cn.lannevo.baba.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.lannevo.baba.network.result.ticket.UnUseablTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the coupons for one order id and returns the choice to the caller. Picking a row in the
 * first list returns RESULT_OK with the ticket id under "TICKETID". Picking "no ticket" returns
 * result code 3011 with no Intent, and GamePayFragment treats that as clearing the coupon.
 */
public class GameChooseTicketFragment extends BaseFragment {
    private ImageView backIcon;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout noUseLayout;
    private ImageView noUseIcon;
    private TextView canUseText;
    private RecyclerView usableList;
    private View divider;
    private RecyclerView unusableList;

    private UsableTicketAdapter usableAdapter;
    private UnusableTicketAdapter unusableAdapter;

    /**
     * Order id, read from the argument key "GOODSID" that newInstance writes. It is the only
     * parameter passed to both coupon requests.
     */
    private String orderId;
    /**
     * Currently chosen coupon id, or null for none. The usable adapter compares each row against
     * it to draw the check mark, so any change here needs notifyDataSetChanged to show.
     */
    private String ticketId;
    private String money;
    /**
     * True while a coupon counts as selected. The "no coupon" icon is drawn from its negation, so
     * that row shows checked whenever no coupon is selected.
     */
    private boolean ticketChecked = false;

    /**
     * Both lists are refilled in place with clear then addAll rather than replaced, because each
     * adapter reads its field directly by position.
     */
    private List<UnUseablTicket> usableTickets = new ArrayList<>();
    private List<UnUseablTicket> unusableTickets = new ArrayList<>();

    /**
     * Packs the three values into the arguments so onViewCreated can read them back under the same
     * keys. A null or empty ticketId means no coupon is preselected.
     */
    public static GameChooseTicketFragment newInstance(String orderId, String ticketId, String money) {
        Bundle bundle = new Bundle();
        bundle.putString("GOODSID", orderId);
        bundle.putString("TICKETID", ticketId);
        bundle.putString("MONEY", money);
        GameChooseTicketFragment fragment = new GameChooseTicketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_choose_ticket;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderId = getArguments().getString("GOODSID");
        ticketId = getArguments().getString("TICKETID");
        money = getArguments().getString("MONEY");
        // A preselected id counts as chosen before the list arrives. The usable-list reply clears
        // it again if the id is not among the returned coupons.
        if (!TextUtils.isEmpty(ticketId)) {
            ticketChecked = true;
        }
        backIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        noUseLayout = findViewSafe(R.id.ll_no_use);
        noUseIcon = findViewSafe(R.id.iv_no_use);
        canUseText = findViewSafe(R.id.tv_canuse);
        usableList = findViewSafe(R.id.recycle1);
        divider = findViewSafe(R.id.view);
        unusableList = findViewSafe(R.id.recycle2);
        usableList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        unusableList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Nested scrolling is turned off on both lists, so neither scrolls on its own apart from
        // its parent.
        usableList.setNestedScrollingEnabled(false);
        unusableList.setNestedScrollingEnabled(false);
        usableAdapter = new UsableTicketAdapter();
        usableList.setAdapter(usableAdapter);
        unusableAdapter = new UnusableTicketAdapter();
        unusableList.setAdapter(unusableAdapter);

        // Clears the selection and redraws the icon and rows before closing with code 3011.
        noUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticketChecked = false;
                ticketId = null;
                setCheckIcon(noUseIcon, !ticketChecked);
                usableAdapter.notifyDataSetChanged();
                getHostActivity().setResult(3011);
                getHostActivity().finish();
            }
        });

        initLeftButton();
        setTitleText("选择优惠券");
        // Draws the initial state from the argument alone. The usable-list reply redraws it once
        // the id has been checked.
        setCheckIcon(noUseIcon, !ticketChecked);
        loadTickets();
    }

    /**
     * These are two independent requests whose callbacks can arrive in either order. Each callback
     * touches only its own list and views. The getUsableTickets response fills usableTickets,
     * which is the clickable list.
     */
    private void loadTickets () {
        addDisposable(NetworkApi.Ticket.getUsableTickets(orderId).subscribeWith(new ApiObserver<List<UnUseablTicket>>
                (getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                canUseText.setText("无优惠券可用");
            }

            @Override
            public void onSuccess(List<UnUseablTicket> tickets) {
                usableTickets.clear();
                usableTickets.addAll(tickets);
                // Checks the incoming id against the fresh list. For example, ticketId "7" with
                // returned ids "3" and "5" finds no match, so the id is dropped and the no-coupon
                // row becomes checked. A match also sets checked on that ticket object.
                if (!TextUtils.isEmpty(ticketId)) {
                    boolean exist = false;
                    for (UnUseablTicket ticket : usableTickets) {
                        if (ticket.id.equals(ticketId)) {
                            ticket.checked = true;
                            exist = true;
                        }
                    }
                    if (exist) {
                        ticketChecked = true;
                    } else {
                        ticketChecked = false;
                        ticketId = null;
                    }
                } else {
                    ticketChecked = false;
                    ticketId = null;
                }
                setCheckIcon(noUseIcon, !ticketChecked);
                usableAdapter.notifyDataSetChanged();
                // The label comes from the list size; for example, three coupons give "3张优惠券可用".
                // An empty list and a failed request both show the no-coupon text.
                if (usableTickets.size() == 0) {
                    canUseText.setText("无优惠券可用");
                } else {
                    canUseText.setText(usableTickets.size() + "张优惠券可用");
                }
            }
        }));

        addDisposable(NetworkApi.Ticket.getUnusableTickets(orderId).subscribeWith(new ApiObserver<List<UnUseablTicket>>
                (getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                // A failure hides only the list and leaves the divider as the layout has it. A
                // success shows both the list and the divider.
                unusableList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<UnUseablTicket> tickets) {
                unusableList.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                unusableTickets.clear();
                unusableTickets.addAll(tickets);
                unusableAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Draws the checked image for true and the unchecked image for false.
     */
    private void setCheckIcon(ImageView icon, boolean isCheck) {
        icon.setImageResource(isCheck ? R.drawable.checked : R.drawable.checked_un);
    }

    /**
     * Adapter for the rows of usableTickets; its rows are the only clickable coupon rows.
     */
    private class UsableTicketAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TicketViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TicketViewHolder createHolder(ViewGroup parent, int viewType) {
            return new TicketViewHolder(LayoutInflater
                    .from(getHostActivity())
                    .inflate(R.layout.adapter_game_choose_ticket, parent, false));
        }

        public void bindHolder(TicketViewHolder holder, int position) {
            // Reads the row through getAdapterPosition instead of the position argument.
            final UnUseablTicket ticket = usableTickets.get(holder.getAdapterPosition());
            holder.typeText.setText(ticket.couponName);
            holder.timeText.setText(ticket.msg);
            // The check mark is drawn from ticketId, not from the ticket's checked field.
            if (ticketId != null && ticketId.equals(ticket.id)) {
                holder.checkIcon.setImageResource(R.drawable.checked);
            } else {
                holder.checkIcon.setImageResource(R.drawable.checked_un);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the ticket bound to this row, so the id it returns is
                    // the one shown when the row was last bound.
                    ticketId = ticket.id;
                    notifyDataSetChanged();
                    Intent data = new Intent();
                    data.putExtra("TICKETID", ticketId);
                    getHostActivity().setResult(Activity.RESULT_OK, data);
                    getHostActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return usableTickets.size();
        }
    }

    /**
     * Adapter for the rows of unusableTickets. It uses its own row layout and has no click
     * handling or check mark.
     */
    private class UnusableTicketAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TicketViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TicketViewHolder createHolder(ViewGroup parent, int viewType) {
            return new TicketViewHolder(LayoutInflater
                    .from(getHostActivity())
                    .inflate(R.layout.adapter_choose_ticket_unuseable, parent, false));
        }

        public void bindHolder(TicketViewHolder holder, int position) {
            UnUseablTicket ticket = unusableTickets.get(holder.getAdapterPosition());
            holder.typeText.setText(ticket.couponName);
            holder.timeText.setText(ticket.msg);
        }

        @Override
        public int getItemCount() {
            return unusableTickets.size();
        }
    }

    /**
     * Holder shared by both adapters. The unusable adapter reads only typeText and timeText, so
     * its layout needs only tv_type and tv_time; container and checkIcon are used only by the
     * usable adapter.
     */
    private class TicketViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private TextView typeText;
        private TextView timeText;
        private ImageView checkIcon;

        public TicketViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            typeText = itemView.findViewById(R.id.tv_type);
            timeText = itemView.findViewById(R.id.tv_time);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }
    }
}
