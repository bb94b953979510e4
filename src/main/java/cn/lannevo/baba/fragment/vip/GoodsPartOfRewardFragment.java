/*
 * Lists the user's chips with owned-versus-needed progress and lets a completed chip be exchanged.
 * onViewCreated builds the title bar, whose right image opens GoodsOfRewardFragment, then sets up
 * the list and calls onRefresh for page 0. onLoadMore appends the next page to the same chips
 * list, and the page field tracks how far loading has got. Tapping a complete row opens
 * showExchangeDialog, whose confirm button sends the exchange and, on success, calls onRefresh to
 * reload from page 0.
 */
package cn.lannevo.baba.fragment.vip;

import android.app.Dialog;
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
import cn.lannevo.baba.fragment.RecycleWithTitleFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.chip.ChipBean;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsPartOfRewardFragment extends RecycleWithTitleFragment {

    /**
     * Index of the last page that returned rows. It starts at 0 and onRefresh resets it to 0.
     */
    private volatile int page = 0;
    /**
     * Rows shown by ChipAdapter. onRefresh clears and refills it and onLoadMore appends to it; the
     * object itself is never reassigned, so the adapter and the callbacks share it.
     */
    private List<ChipBean> chips = new ArrayList<>();
    private ChipAdapter adapter;
    /**
     * The exchange dialog last created by showExchangeDialog. Its button listeners read this field
     * when clicked, so they dismiss whichever dialog it holds at that moment.
     */
    private Dialog dialog;

    public static GoodsPartOfRewardFragment newInstance() {
        Bundle args = new Bundle();
        GoodsPartOfRewardFragment fragment = new GoodsPartOfRewardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Reset before the request is sent, so after a refresh onLoadMore continues from page 0
        // even when this request fails.
        page = 0;
        addDisposable(NetworkApi.Chip.getChips(page)
                .subscribeWith(new ApiObserver<List<ChipBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(List<ChipBean> chipBeans) {
                        stopLoading();
                        // Clearing before adding makes a refresh replace all rows, including pages
                        // that onLoadMore appended earlier.
                        chips.clear();
                        chips.addAll(chipBeans);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onLoadMore() {
        // Asks for page + 1 without advancing first. page only moves when the response has rows,
        // so a failure or empty page lets the next onLoadMore retry the same index. Example: after
        // pages 0 and 1, page is 1 and this requests 2.
        addDisposable(NetworkApi.Chip.getChips(page + 1)
                .subscribeWith(new ApiObserver<List<ChipBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(List<ChipBean> chipBeans) {
                        stopLoading();
                        if (chipBeans.size() > 0) {
                            page = page + 1;
                        } else {
                            showToast("没有更多了");
                        }
                        // An empty page appends nothing and the notify just redraws the same rows.
                        // For example, a page of 10 after 20 rows leaves 30 rows.
                        chips.addAll(chipBeans);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLeftButton();
        setTitleText("碎片仓库");
        // The title bar's right image is shown here and leads to the reward goods list.
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.go_suipian);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(GoodsOfRewardFragment.newInstance());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter is attached before onRefresh because its onSuccess calls
        // adapter.notifyDataSetChanged. Load-more stays enabled here, since onLoadMore fetches
        // further pages.
        adapter = new ChipAdapter();
        recyclerView.setAdapter(adapter);
        onRefresh();
    }

    private class ChipAdapter extends RecyclerView.Adapter<ChipViewHolder> {
        @Override
        public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ChipViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public ChipViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ChipViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_goods_part_of_reward, parent, false));
        }

        public void bindHolder(ChipViewHolder holder, int position) {
            // The chip is taken at the holder's adapter position, and its chipPic thumbnail is
            // loaded with the application context.
            ChipBean chip = chips.get(holder.getAdapterPosition());
            ImageLoader.loadThumbnail(getHostActivity().getApplicationContext(), chip.chipPic, holder.icon);
            holder.name.setText(chip.chipName);
            // Complete once myChipNum is at least chipNum. The bar is then full (progress 1 of max
            // 1). Otherwise, 3 owned of 5 shows "3/5" with the bar at 3 of max 5.
            if (chip.myChipNum >= chip.chipNum) {
                holder.stateText.setText("合成");
                holder.progressBar.setMax(1);
                holder.progressBar.setProgress(1);
                // The listener captures this row's chip, so the dialog exchanges the chip that was
                // bound here, not whatever row later sits at this position.
                holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showExchangeDialog(chip);
                    }
                });
            } else {
                holder.stateText.setText(chip.myChipNum + "/" + chip.chipNum);
                holder.progressBar.setMax(chip.chipNum);
                holder.progressBar.setProgress(chip.myChipNum);
                // An empty listener replaces the old one. A recycled holder may still carry a
                // listener from a complete row, which would open the exchange dialog for that
                // earlier chip.
                holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return chips.size();
        }
    }

    private class ChipViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private RelativeLayout stateLayout;
        private RoundCornerProgressBar progressBar;
        private TextView stateText;

        public ChipViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            name = itemView.findViewById(R.id.tv_name);
            // ll_state is cast to RelativeLayout and is the view that gets the row's click
            // listener in bindHolder.
            stateLayout = itemView.findViewById(R.id.ll_state);
            progressBar = itemView.findViewById(R.id.progressBar);
            stateText = itemView.findViewById(R.id.tv_state);
        }
    }

    private void showExchangeDialog(ChipBean chip) {
        // A new Dialog is built on every call and stored in dialog, replacing the reference to any
        // earlier one.
        dialog = new Dialog(getHostActivity(), R.style.dialog);
        // Inflated with no parent because the view becomes the dialog's content through
        // setContentView below.
        ViewGroup root = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_goods_part, null);

        TextView des = root.findViewById(R.id.tv_des);
        TextView cancle = root.findViewById(R.id.tv_cancle);
        TextView sure = root.findViewById(R.id.tv_sure);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress indicator is dismissed first in both callbacks, before the toast.
                showProgress("兑换中....");
                // The dialog closes on both success and failure. A success reloads the chip list.
                addDisposable(NetworkApi.Chip.exchangeChip(chip.id)
                        .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                                dismissProgress();
                                showToast(result.message);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                dismissProgress();
                                showToast("兑换成功");
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                onRefresh();
                            }
                        }));
            }
        });

        dialog.setContentView(root);
        // Neither back nor an outside touch closes it, so the dialog closes only through the
        // cancel button or when the exchange request finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
