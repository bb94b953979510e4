/*
 * Logs a user in with a phone number and an SMS code. Sending a code stores both the phone number
 * it was sent to and the code the server returns, and it starts a 60-second resend countdown on
 * the send button. Login is accepted only when the entered phone equals that stored phone and the
 * entered code is six characters that equal the stored code. Then phoneRegister is called, the
 * returned user is saved, and the host activity finishes with RESULT_OK. The sendCode path must
 * succeed before login can pass.
 */
package cn.lannevo.baba.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.lannevo.baba.util.SendCodeTimer;

public class SmsLoginFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;

    private ImageView rightIcon;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendButton;
    private ImageView loginButton;

    /**
     * Both are null until the first successful send. Each later successful send overwrites them.
     */
    private String smsCode;
    private String phone;

    /**
     * Kept so that a new send and onDestroyView can cancel a countdown that is still running.
     */
    SendCodeTimer countDownTimer;

    public static SmsLoginFragment newInstance() {

        Bundle args = new Bundle();

        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sms_login;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        phoneInput = findViewSafe(R.id.et_phone);
        codeInput = findViewSafe(R.id.et_code);
        sendButton = findViewSafe(R.id.tv_send);
        loginButton = findViewSafe(R.id.iv_login);
        setTitleText("短信登录");
        initLeftButton();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables the send button whenever the phone field holds any text, and disables it
                // when the field is empty.
                if (editable.length() > 0) {
                    setTextEnabled(sendButton);
                } else {
                    setTextDisabled(sendButton);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                // The phone number must be non-empty, at least 11 characters long, and begin with
                // "1". For example, ten characters fail, while twelve characters that begin with
                // "1" pass, because only a minimum length is checked.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11 && phone.startsWith("1")) {
                    sendCode(phone);
                } else {
                    showToast("请输入正确的手机号");
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || phone.length() < 11 || !phone.startsWith("1")) {
                    showToast("请输入正确的手机号");
                    return;
                }
                // Ties the code to the number it was sent to. Editing the number after sending, or
                // never having sent, leads here, since equals on a null stored phone is false.
                if (!phone.equals(SmsLoginFragment.this.phone)) {
                    showToast("请重新获取验证码");
                    return;
                }
                // The code must be exactly six characters long and equal to the code the server
                // returned for the last send.
                if (TextUtils.isEmpty(code) || !(code.length() == 6) || !code.equals(smsCode)) {
                    showToast("请输入正确的验证码");
                    return;
                }

                // Passes the stored phone, which the check above has shown to equal the entered
                // one.
                login(SmsLoginFragment.this.phone);
            }
        });
    }

    /**
     * On success, the user is saved before the host activity finishes with RESULT_OK, so the
     * caller sees the saved user when it gets the result.
     */
    private void login(String phone) {
        showProgress("登录中...");
        addDisposable(NetworkApi.User.phoneRegister(phone)
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        dismissProgress();
                        showToast(error.message);
                    }

                    @Override
                    public void onSuccess(UserBean userBean) {
                        dismissProgress();
                        UserManager.getInstance().saveUser(userBean);
                        Intent intent = new Intent();
                        getHostActivity().setResult(Activity.RESULT_OK, intent);
                        getHostActivity().finish();
                    }
                }));
    }

    /**
     * The button is disabled right after the request is subscribed. A failure enables it again,
     * and a success hands it to the countdown timer.
     */
    private void sendCode(final String phone) {
        showProgress("发送中");
        addDisposable(NetworkApi.Sms.sendLoginSms(phone)
                .subscribeWith(new ApiObserver<String>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        dismissProgress();
                        showToast(error.message);
                        // Re-enables the button so the user can try sending again after a failed
                        // send.
                        setTextEnabled(sendButton);
                    }

                    @Override
                    public void onSuccess(String code) {
                        dismissProgress();
                        // The phone and code are recorded only on success, so a failed send leaves
                        // any earlier pair in place.
                        SmsLoginFragment.this.phone = phone;
                        smsCode = code;
                        // Cancelling the old timer first stops two countdowns from writing to the
                        // same button.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Counts down 60 seconds in 1-second steps, driving sendButton.
                        countDownTimer = new SendCodeTimer(sendButton, 60000, 1000);
                        countDownTimer.start();
                    }
                }));
        setTextDisabled(sendButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so that it no longer updates sendButton after the view is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
