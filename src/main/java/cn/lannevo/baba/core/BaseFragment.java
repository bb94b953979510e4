/*
 * Base for swipe-back pages that inflate getLayoutResId() into a root view, which findViewSafe and
 * the title-bar and refresh helpers search by id. The host Activity is captured in onAttach, with
 * onCreate falling back to getActivity(), and most helpers that need a Context or Resources go
 * through it. Between onStart and onDestroyView the fragment is registered with the default
 * EventBus. onDestroyView also closes the progress dialog and disposes the subscriptions gathered
 * with addDisposable, so work started from a view ends with that view.
 */
package cn.lannevo.baba.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * 基类
 */
public abstract class BaseFragment extends SwipeBackFragment implements PageContext {

    private String tagName = getClass().getSimpleName();
    /**
     * The Root view.
     */
    private ViewGroup rootView;
    /**
     * Collects the subscriptions passed to addDisposable until onDestroyView clears them.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    protected PageContext getPageContext() {
        return this;
    }

    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Formats with the default locale, e.g. 3.14159 gives "3.14" and 2 gives "2.00".
     */
    protected static String formatTwoDecimals(double value) {
        return String.format("%.2f", value);
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    private Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With a null activity, hostActivity stays unset until onCreate falls back to
        // getActivity().
        if (activity == null) {
            return;
        }
        pageContext = this;
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    protected Resources getHostResources() {
        return getHostActivity().getResources();
    }

    protected void showToast(String msgContent) {
        ToastUtil.show(msgContent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every start-for-result from this fragment slides the new screen in from the right.
        getActivity().overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }

    /**
     * Gets layout res id.
     *
     * @return the layout res id
     */
    protected abstract int getLayoutResId();

    /**
     * On create view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // Kept in rootView so findViewSafe can search it. The layout is inflated without a parent,
        // then wrapped by attachToSwipeBack, whose result is the view this fragment shows.
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return attachToSwipeBack(rootView);
    }

    /**
     * On view created.
     *
     * @param view               the view
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() is read without a null check, so each instance needs an arguments Bundle;
        // without the SWIPBACKENABLE key, swipe-back stays on.
        setSwipeBackEnable(getArguments().getBoolean("SWIPBACKENABLE", true));
    }

    protected <T extends View> T findViewSafe(final int viewId) {
        // Returns null before onCreateView, which every caller here treats as a missing view and
        // skips.
        return rootView == null ? null : rootView.findViewById(viewId);
    }

    /**
     * On start. register event
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page is started again; the check avoids a second
        // registration, which EventBus rejects.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On destroy view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dismissProgress runs first so a showing dialog closes with the view. clear() disposes
        // each pending subscription but leaves the composite usable if the view is created again.
        dismissProgress();
        // clear disposable and unSubscribe eventBus
        disposables.clear();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    private TextView titleView;

    /**
     * Sets title text.
     *
     * @param title the title
     */
    protected void setTitleText(String title) {
        // Looks up tv_title on each call; in a layout without that view, the title is ignored.
        titleView = findViewSafe(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Init left button.
     */
    protected void initLeftButton() {
        ImageView leftButton = findViewSafe(R.id.iv_left);
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops back to the previous fragment in this stack, or finishes the host when
                    // this is the first one.
                    if (getPreFragment() != null) {
                        BaseFragment.this.pop();
                    } else {
                        getHostActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the left button (iv_left) of the title bar.
     */
    protected void setLeftVisible(boolean visible) {
        View leftButton = findViewSafe(R.id.iv_left);
        if (leftButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            leftButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Hides the soft keyboard from this page.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        View focus = getHostActivity().getCurrentFocus();
        if (imm != null) {
            // Uses the focused view's window token, falling back to the root view's when nothing
            // has focus.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : rootView.getWindowToken(), 0);
        }
    }

    /**
     * Init right button.
     *
     * @param rightText the right text
     * @param listener  the listener
     */
    protected void initRightButton(String rightText, View.OnClickListener listener) {
        TextView rightTextView = findViewSafe(R.id.tv_right);
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(listener);
        }
    }

    /**
     * Handle main thread events.
     *
     * @param eventHolder the event holder
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onMainThreadEvent(EventHolder eventHolder) {
        // No tag is handled here, so every event is ignored unless this method is overridden.
        switch (eventHolder.getEventTag()) {
            default:
        }
    }

    /**
     * Handle background thread events.
     *
     * @param eventHolder the event holder
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(EventHolder eventHolder) {
    }

    private ProgressDialog progressDialog;

    /**
     * Show progress dialog.
     *
     * @param progress the progress
     */
    protected void showProgress(String progress) {
        // Does nothing unless the fragment is added to an activity.
        if (isAdded()) {
            // One non-cancelable dialog is created lazily and reused. Repeated calls only change
            // its message, and an empty or null message falls back to "请稍等....".
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(hostActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
            }
            if (!TextUtils.isEmpty(progress)) {
                progressDialog.setMessage(progress);
            } else {
                progressDialog.setMessage("请稍等....");
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismiss progress.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isPageResumed() {
        return isResumed();
    }

    private PageContext pageContext;

    /**
     * 全局依赖当前Fragment加载Activity
     *
     * @param fragment the fragment
     */
    protected void startFragment(BaseFragment fragment) {
        // Opens the fragment in a new FragmentHolderActivity rather than in this fragment's own
        // stack.
        FragmentHolderActivity.start(getHostActivity(), fragment);
    }


    /**
     * Enabled pairs with white text and disabled with textcolor_normal_gray, so the color follows
     * the clickable state.
     */
    protected void setTextEnabled(TextView textView) {
        textView.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        textView.setEnabled(true);
    }

    protected void setTextDisabled(TextView textView) {
        textView.setTextColor(getHostActivity().getResources().getColor(R.color.textcolor_normal_gray));
        textView.setEnabled(false);
    }

    protected void stopRefreshing() {
        // Ends both pull-to-refresh and load-more, whichever is running; does nothing if the
        // layout has no swipeToLoadLayout.
        SwipeToLoadLayout swipeToLoadLayout = findViewSafe(R.id.swipeToLoadLayout);
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private Dialog tipDialog;

    protected void showTipDialog(int resIdTipImg) {
        // The Dialog is reused, but its content is inflated again on each call, so only the latest
        // image and close listener remain.
        if (tipDialog == null) {
            tipDialog = new Dialog(getHostActivity(), R.style.dialog);
        }
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_tip, null);

        LinearLayout llResult = view.findViewById(R.id.ll_result);
        ImageView ivTip = view.findViewById(R.id.iv_tip);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });
        ivTip.setImageResource(resIdTipImg);
        tipDialog.setContentView(view);
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();

        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置窗口宽度
        tipDialog.getWindow().setAttributes(lp);

    }

}
