/*
 * Completes a WeChat login by attaching a phone number. The user enters a phone, requests an SMS
 * code and types it in, and then the fragment registers the openid together with that phone.
 * openId comes from the arguments set by newInstance. sendCode records the phone and the code
 * string returned by the SMS request, and the done handler proceeds only when the current input
 * matches both. On success the user is saved in UserManager and the host activity finishes with
 * RESULT_OK; timer drives the resend countdown and is cancelled in onDestroyView.
 */
package cn.lannevo.baba.fragment.user;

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

public class WechatLoginSuccessFragment extends BaseFragment {


    /**
     * 导航栏
     */
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendText;
    private ImageView doneIcon;


    /**
     * sentPhone and sentCode stay null until a send succeeds, so tapping done before that always
     * shows the re-request message.
     */
    private String openId;
    private String sentPhone;
    private String sentCode;
    /**
     * Set only after a successful send, so it is null until then.
     */
    SendCodeTimer timer;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_wechat_login_success;
    }

    public static WechatLoginSuccessFragment newInstance(String openId) {

        Bundle args = new Bundle();
        // Stored under "OPENID" and read back with the same key in onViewCreated.
        args.putString("OPENID", openId);


        WechatLoginSuccessFragment fragment = new WechatLoginSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // finish only schedules the end of the activity; the rest of this method still runs and
        // binds the views even when openId is empty.
        openId = getArguments().getString("OPENID");
        if (TextUtils.isEmpty(openId)) {
            getHostActivity().finish();
        }

        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        phoneInput = findViewSafe(R.id.et_phone);//手机号
        codeInput = findViewSafe(R.id.et_code); //验证吗
        sendText = findViewSafe(R.id.tv_send);//发送验证
        doneIcon = findViewSafe(R.id.tv_done);

        setTitleText("微信登录");
        initLeftButton();


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send text is enabled for any non-empty input; the phone format is checked
                // only when it is tapped.
                if (editable.length() > 0) {
                    setTextEnabled(sendText);
                } else {
                    setTextDisabled(sendText);
                }
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString().trim();
                // A phone passes when it is non-empty, has at least 11 characters and starts with
                // "1": "12345678901" passes, "22345678901" and the 10-character "1234567890" fail,
                // and longer strings also pass.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11 && phone.startsWith("1")) {
                    sendCode(phone);
                } else {
                    showToast("请输入正确的手机号");
                }
            }
        });

        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();

                if (!TextUtils.isEmpty(phone) && phone.length() >= 11 && phone.startsWith("1")) {
                    // The phone must equal the one the code was sent to, so editing the number
                    // after sending forces a new request.
                    if (phone.equals(sentPhone)) {
                        // The code must be exactly 6 characters and equal the stored sentCode; for
                        // example "123456" passes only if sentCode is "123456".
                        if (!TextUtils.isEmpty(code) && code.length() == 6 && code.equals(sentCode)) {
                            bindPhone(sentPhone);
                        } else {
                            showToast("请输入正确的验证码");
                        }
                    } else {
                        showToast("请重新获取验证码");
                    }
                } else {
                    showToast("请输入正确的手机号");
                }
            }
        });
    }

    private void bindPhone(String phone) {
        showProgress("关联中...");
        // Registration sends the openId from the arguments together with the verified phone.
        addDisposable(NetworkApi.User.userRegister(openId, phone).subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                dismissProgress();
                showToast(result.message);
            }

            @Override
            public void onSuccess(UserBean bean) {
                dismissProgress();
                UserManager.getInstance().saveUser(bean);
                // setResult is called before finish so that a caller waiting for a result receives
                // RESULT_OK.
                getHostActivity().setResult(Activity.RESULT_OK, new Intent());
                getHostActivity().finish();
            }
        }));
    }

    private void sendCode(final String phone) {
        showProgress("发送中");
        // Disabled while the request runs; a failure re-enables it, and on success the text view
        // is handed to SendCodeTimer.
        setTextDisabled(sendText);
        addDisposable(NetworkApi.Sms.sendRegisterSms(phone).subscribeWith(new ApiObserver<String>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                dismissProgress();
                showToast(result.message);
                setTextEnabled(sendText);
            }

            @Override
            public void onSuccess(String code) {
                dismissProgress();
                // The phone captured at tap time is stored, not the current input, so later edits
                // are caught by the equality check on done.
                sentPhone = phone;
                sentCode = code;
                //开始计时
                timer = new SendCodeTimer(sendText, 60 * 1000L, 1000L);
                timer.start();
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers screens closed before any code was sent, when no timer exists.
        if (timer != null) {
            timer.cancel();
        }
    }
}
