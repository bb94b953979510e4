/*
 * Lets the user edit their display name and send it to the server. onViewCreated finds the views,
 * sets up the back button and title, fills the field from the user cached in UserManager, and
 * wires the save icon. A save checks the trimmed text, shows a progress dialog and calls
 * NetworkApi.User.updateUserName. On success it asks UserManager to reload the user and sets the
 * host activity's result to RESULT_OK.
 */
package cn.lannevo.baba.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;

public class ChangeUserNameFragment extends BaseFragment {

    /**
     * Builds the fragment with an empty arguments bundle, since it reads no arguments.
     */
    public static ChangeUserNameFragment newInstance() {
        Bundle args = new Bundle();

        ChangeUserNameFragment fragment = new ChangeUserNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_user_name;
    }

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private EditText nameEdit;
    private ImageView saveIcon;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        nameEdit = findViewSafe(R.id.et_name);
        saveIcon = findViewSafe(R.id.iv_save);

        initLeftButton();
        setTitleText("修改用户名");

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both checks, so surrounding spaces do not count
                // toward the limit and an all-space entry counts as empty.
                String name = nameEdit.getText().toString().trim();
                // The length check runs first. For example, a 7-character name gets the too-long
                // toast and a 6-character name passes. An empty name falls through to the empty
                // check below.
                if (!TextUtils.isEmpty(name) && name.length() > 6) {
                    showToast("用户名最多6个字符");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入用户名");
                    return;
                }
                // The keyboard is hidden before the progress dialog appears over the form.
                hideKeyboard();
                showProgress("发送中...");
                addDisposable(
                        NetworkApi.User.updateUserName(name).subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                                showToast(result.message);
                                // On failure the server's message is shown and the progress dialog
                                // is closed, leaving the typed name in place for another try.
                                dismissProgress();

                            }

                            @Override
                            public void onSuccess(Boolean value) {
                                dismissProgress();
                                showToast("修改成功");
                                // Reloads the cached user after the success toast. This observer
                                // is given a null context, only closes progress, and is not passed
                                // to addDisposable.
                                UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(null) {
                                    @Override
                                    public void onFailure(ErrorResult result) {
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(UserBean value) {
                                        dismissProgress();
                                    }
                                });
                                // Set as soon as the update succeeds, without waiting for
                                // fetchUser to reply.
                                getHostActivity().setResult(Activity.RESULT_OK);
                            }
                        })
                );
            }
        });
        // The field is prefilled only when the cached user already has a non-empty name.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().buName)) {
            nameEdit.setText(UserManager.getInstance().getUser().buName);
            // Places the cursor at the end of the name, capped at 12. For example, a 4-character
            // name puts it at 4 and a 15-character name puts it at 12.
            nameEdit.setSelection(UserManager.getInstance().getUser().buName.length() > 12 ? 12 : UserManager.getInstance().getUser().buName.length());
        }

    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before the base class handles the back press and decides the return
        // value.
        hideKeyboard();
        return super.onBackPressed();
    }
}
