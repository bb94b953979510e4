/*
 * Shows a daily sign-in page made of a calendar of the current month and a sign button.
 * onViewCreated wires the header, tip and sign buttons, then calls loadData. loadData fetches the
 * user, which sets the button state through updateSignState, and fetches the sign calendar list.
 * When the list arrives, buildDayCells turns it into 35 DayCell entries and renderCalendarGrid
 * inflates them as 5 rows of 7. A successful sign-in reloads both and then shows a reused success
 * dialog.
 */
package cn.lannevo.baba.fragment.integral;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.SignResult;
import cn.lannevo.baba.network.result.user.SignCalendarItem;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.common.DateFormatter;
import cn.lannevo.baba.util.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IntegradlSignFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    private TextView monthText;
    private LinearLayout calendarContainer;
    /**
     * Cleared and refilled by each buildDayCells call; renderCalendarGrid reads it by index i * 7
     * + j, so it must hold at least 35 entries before rendering.
     */
    private List<DayCell> dayCells = new ArrayList<>();
    /**
     * Null until the first calendar response arrives; isDaySigned iterates it, so buildDayCells
     * may only run after this is assigned.
     */
    private List<SignCalendarItem> signCalendarItems;

    private ImageView signTipIcon;
    private ImageView signButton;

    /**
     * One slot of the 5 x 7 grid; visible is false for padding slots past the month's last day,
     * which are drawn invisible but still take up space.
     */
    private static class DayCell {
        public boolean visible;
        public boolean signed;
        public String text;
    }

    public static IntegradlSignFragment newInstance() {
        Bundle args = new Bundle();
        IntegradlSignFragment fragment = new IntegradlSignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        monthText = findViewSafe(R.id.tv_month);
        calendarContainer = findViewSafe(R.id.ll_container);
        signButton = findViewSafe(R.id.iv_sign);
        signTipIcon = findViewSafe(R.id.iv_sign_tip);

        setTitleText("签到");
        initLeftButton();
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.go_duihuanshangcheng);

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(ShopCenterFragment.newInstance());
            }
        });

        signTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(R.drawable.tip_sign);
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("正在签到...");
                // Both callbacks dismiss the progress. On success, loadData refreshes the button
                // state and the calendar before the dialog opens.
                addDisposable(NetworkApi.Message.signIn()
                        .subscribeWith(new ApiObserver<SignResult>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                                showToast(result.message);
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(SignResult signResult) {
                                loadData();
                                dismissProgress();

                                showSignSuccessDialog();
                            }
                        }));
            }
        });

        loadData();
    }

    /**
     * Moves the caller's calendar to midnight of day dayOfMonth + 1 in its current month, because
     * the caller passes a zero-based index. It then looks for an item whose signDate equals that
     * millisecond value exactly. For example, index 0 maps to day 1 at 00:00:00.000 local time,
     * and a signDate with any time-of-day part never matches.
     */
    private boolean isDaySigned(int dayOfMonth, Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        Logger.log(time + "");
        boolean signed = false;
        for (SignCalendarItem item : signCalendarItems) {
            if (item.signDate == time) {
                signed = true;
                break;
            }
        }
        return signed;
    }

    private void buildDayCells() {
        dayCells.clear();
        Calendar calendar = Calendar.getInstance();
        monthText.setText(DateFormatter.formatMonth(new Date()));
        // Read before the loop changes the calendar's day field. For a 30-day month this gives 30
        // visible cells, and the padding loop adds 5 hidden ones.
        int dayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int d = 1;
        // i is the zero-based index handed to isDaySigned, and d is the one-based label shown in
        // the cell.
        for (int i = 0; i < dayInMonth; i++, d++) {
            DayCell dayCell = new DayCell();
            dayCell.visible = true;
            dayCell.signed = isDaySigned(i, calendar);
            dayCell.text = d + "";
            dayCells.add(dayCell);
        }

        // Fill the rest of the 5 x 7 grid with hidden cells
        for (int i = dayInMonth; i < 7 * 5; i++) {
            // A month has at most 31 days, so this loop always adds at least 4 padding cells and
            // the list always ends at exactly 35 entries.
            DayCell dayCell = new DayCell();
            dayCell.visible = false;
            dayCell.signed = false;
            dayCell.text = "0";
            dayCells.add(dayCell);
        }
    }

    /**
     * Rebuilds the grid from nothing. Each row gets height 0 with weight 1, so the five rows split
     * the container's height evenly. Each cell gets width 0 with weight 1, so seven cells split a
     * row's width. Cells are placed in list order, starting at the top-left slot.
     */
    private void renderCalendarGrid() {
        calendarContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(params);

            for (int j = 0; j < 7; j++) {
                DayCell dayCell = dayCells.get(i * 7 + j);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_sign, null);
                // Relies on the item_sign root being a ViewGroup whose first child is the day's
                // TextView.
                TextView textView = (TextView) view.getChildAt(0);
                view.setLayoutParams(p);
                textView.setGravity(Gravity.CENTER);
                textView.setText(dayCell.text);
                textView.setVisibility(dayCell.visible ? View.VISIBLE : View.INVISIBLE);
                // Only signed days are restyled; unsigned cells keep the layout defaults because
                // every cell view is freshly inflated.
                if (dayCell.signed) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.shape_circle_red_white);
                }
                linearLayout.addView(view);
            }
            calendarContainer.addView(linearLayout);
        }
    }

    /**
     * Fires two independent requests whose results can arrive in either order, since one only
     * touches the button and the other only the grid. If the user fetch fails, the cached user
     * from UserManager is used instead.
     */
    private void loadData() {
        addDisposable(UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        // Falls back to the cached user so the button still reflects the last
                        // known state.
                        updateSignState(UserManager.getInstance().getUser());
                    }

                    @Override
                    public void onSuccess(UserBean bean) {
                        updateSignState(bean);
                    }
                }));

        addDisposable(NetworkApi.User.getSignCalendar()
                .subscribeWith(new ApiObserver<List<SignCalendarItem>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        // On failure the previous grid, if any, stays on screen unchanged.
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(List<SignCalendarItem> signCalendarItems) {
                        IntegradlSignFragment.this.signCalendarItems = signCalendarItems;
                        buildDayCells();
                        renderCalendarGrid();
                    }
                }));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the button from the cached user whenever the fragment becomes visible again,
        // without a network call.
        if (!hidden) {
            updateSignState(UserManager.getInstance().getUser());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same cached refresh on resume, so the button matches the cached user's state when the
        // page returns.
        updateSignState(UserManager.getInstance().getUser());
    }

    private void updateSignState(UserBean userBean) {
        // Any buSign value other than "SIGNED", including null, enables the button; userBean
        // itself must not be null.
        if ("SIGNED".equals(userBean.buSign)) {
            signButton.setEnabled(false);
            signButton.setImageResource(R.drawable.bt_signed);
        } else {
            signButton.setEnabled(true);
            signButton.setImageResource(R.drawable.bt_sign);
        }
    }

    /**
     * Created lazily on first success and kept for the fragment's lifetime.
     */
    private Dialog successDialog;

    /**
     * Reuses the same Dialog but inflates and sets a new content view on every call, so the close
     * listener always targets the current dialog.
     */
    protected void showSignSuccessDialog() {
        if (successDialog == null) {
            successDialog = new Dialog(getHostActivity(), R.style.dialog);
        }

        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_sign_success, null);
        ImageView iv_close = viewGroup.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a dismiss when the dialog is already closed.
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        });
        successDialog.setContentView(viewGroup);

        // Besides the close icon, the back key and a touch outside the dialog also close it.
        successDialog.setCancelable(true);
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.show();
    }

}
