package cn.lannevo.baba.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

/**
 * Activity 基类
 */
public class BaseActivity extends SwipeBackActivity implements PageContext {

    /**
     * Everything passed to addDisposable collects here until onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    /**
     * Runs once the subclass has built its views.
     */
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        disposables.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public PageContext getPageContext() {
        return this;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(TextUtils.isEmpty(message) ? "请稍等...." : message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        ToastUtil.show(message);
    }

    public void startFragment(BaseFragment fragment) {
        FragmentHolderActivity.start(this, fragment);
    }

    public void setTitleBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Refresh hook the pages call from onResume.
     */
    public void refreshState() {
    }

    /**
     * Handle main thead events.
     *
     * @param eventHolder the event holder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(EventHolder eventHolder) {
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void handleBackPress() {
        super.onBackPressed();
    }
}
