/*
 * A dialog that changes the user's mobile number through four panels in one layout, switched by
 * visibility. Step 1 offers to text a code to the current number, step 2 checks it, step 3 takes a
 * new number and its code and calls the update API, and step 4 shows the outcome. Each step's
 * listeners are installed when that step is shown. Every SMS request returns a token that is kept
 * and compared with the typed code. A shared countdown in App sends EventBus events that relabel
 * and disable both send buttons while the dialog is registered, and success is announced with a
 * ChangePhoneSuccess event.
 */
package cn.lannevo.baba.fragment.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;
import cn.lannevo.baba.core.ToastUtil;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangePhoneFragmentDialogStep1 extends DialogFragment {
    private TextView titleText;


    private LinearLayout step1Layout;
    private TextView step1TipText;
    private LinearLayout actionLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;

    private LinearLayout step2Layout;
    private TextView step2TipText;
    private EditText step2Input;
    private TextView step2SendText;
    private TextView step2ErrorText;
    private ImageView step2LeftIcon;
    private ImageView step2RightIcon;

    private LinearLayout step3Layout;
    private TextView step3TipText;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView step3SendText;
    private TextView step3ErrorText;
    private LinearLayout step3ActionLayout;
    private ImageView step3LeftIcon;
    private ImageView step3RightIcon;

    private LinearLayout step4Layout;
    private TextView step4TipText;
    private ImageView step4RightIcon;

    /**
     * Token returned when the code was sent to the current number; step 2 compares the typed code
     * with it.
     */
    private String smsToken;
    /**
     * Token returned when the code was sent to the new number in step 3.
     */
    private String verifyToken;
    /**
     * Number the last step-3 code went to. Submission requires the typed number to still equal it,
     * so editing the number after sending forces a new code.
     */
    private String pendingPhone;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so repeated onStart calls are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, no countdown event reaches onMainThreadEvent, which touches
        // the step views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.dialog_change_phone_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        step1Layout = view.findViewById(R.id.ll_step1);
        step1TipText = view.findViewById(R.id.tv_step1_tip);
        actionLayout = view.findViewById(R.id.ll_action);
        leftIcon = view.findViewById(R.id.iv_left);
        rightIcon = view.findViewById(R.id.iv_right);
        step2Layout = view.findViewById(R.id.ll_step2);
        step2TipText = view.findViewById(R.id.tv_step2_tip);
        step2Input = view.findViewById(R.id.step2_et);
        step2SendText = view.findViewById(R.id.step2_tv_send);
        step2ErrorText = view.findViewById(R.id.step2_tv_error);
        step2LeftIcon = view.findViewById(R.id.iv_step2_left);
        step2RightIcon = view.findViewById(R.id.iv_step2_right);
        step3Layout = view.findViewById(R.id.ll_step3);
        step3TipText = view.findViewById(R.id.tv_step3_tip);
        phoneInput = view.findViewById(R.id.step3_et_phone);
        codeInput = view.findViewById(R.id.step3_et);
        step3SendText = view.findViewById(R.id.step3_tv_send);
        step3ErrorText = view.findViewById(R.id.step3_tv_error);
        step3ActionLayout = view.findViewById(R.id.step3_ll_action);
        step3LeftIcon = view.findViewById(R.id.step3_iv_left);
        step3RightIcon = view.findViewById(R.id.step3_iv_right);
        step4Layout = view.findViewById(R.id.ll_step4);
        step4TipText = view.findViewById(R.id.tv_step4_tip);
        step4RightIcon = view.findViewById(R.id.step4_iv_right);
        titleText = view.findViewById(R.id.tv_title);

        step1TipText.setText("为了保护帐号安全，需要验证原手机号 系统将发送一条有验证码的短信至手机" + UserManager.getInstance().getUser().buMobile);

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks duplicate sends while the request is pending. It is re-enabled only on
                // failure, because on success step 1 is hidden.
                rightIcon.setEnabled(false);
                NetworkApi.Sms.sendGetBackSms(UserManager.getInstance().getUser().buMobile).
                        subscribe(new ApiObserver<String>(null) {
                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                ToastUtil.show(errorResult.message);
                                rightIcon.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(String s) {
                                smsToken = s;
                                App.getInstance().startCountdown();
                                showStep2();
                            }
                        });
            }
        });

    }

    /**
     * Also called again by the step-2 resend, which clears the error text and reinstalls the same
     * listeners.
     */
    private void showStep2() {
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
        step2ErrorText.setText("");

        step2LeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        step2SendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button isn't disabled here; countdown events disable it until the count
                // reaches zero.
                NetworkApi.Sms.sendGetBackSms(UserManager.getInstance().getUser().buMobile).
                        subscribe(new ApiObserver<String>(null) {
                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                ToastUtil.show(errorResult.message);
                            }

                            @Override
                            public void onSuccess(String s) {
                                smsToken = s;
                                App.getInstance().startCountdown();
                                showStep2();
                            }
                        });
            }
        });
        step2RightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textStr = step2Input.getText().toString().trim();
                if (TextUtils.isEmpty(textStr)) {
                    step2ErrorText.setText("请输入验证码");
                } else {
                    // The typed code is checked against smsToken here and not on the server. For
                    // example, if the send returned "123456", typing "123456" moves to step 3.
                    if (textStr.equals(smsToken)) {
                        showStep3();
                        // The shared countdown is reset when moving on, before the new number's
                        // code is requested.
                        App.getInstance().resetCountdown();
                    } else {
                        step2ErrorText.setText("验证码错误");
                    }
                }
            }
        });
    }

    private void showStep3() {
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.VISIBLE);
        step3ErrorText.setText("");
        // Countdown events during step 2 may have left this button disabled with a seconds label,
        // so the label and enabled state are restored first.
        step3SendText.setText("获取验证码");
        enableButton(step3SendText);

        step3LeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        step3SendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation and re-enabled on a bad number or a failed request.
                // After a successful send, countdown events take over.
                disableButton(step3SendText);
                final String textPhone = phoneInput.getText().toString().trim();
                // Accepts non-empty input of at least 11 characters starting with '1'.
                // "13800000000" passes; "1380000" (too short) and "23800000000" fail.
                if (TextUtils.isEmpty(textPhone) || textPhone.length() < 11 || !textPhone.startsWith("1")) {
                    ToastUtil.show("请输入正确的手机号");
                    enableButton(step3SendText);
                } else {
                    NetworkApi.Sms.sendGetBackSms(textPhone).subscribe(new ApiObserver<String>(null) {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            ToastUtil.show(errorResult.message);
                            enableButton(step3SendText);
                        }

                        @Override
                        public void onSuccess(String s) {
                            verifyToken = s;
                            // pendingPhone is set only after a successful send, from the captured
                            // textPhone and not the live input.
                            pendingPhone = textPhone;
                            App.getInstance().startCountdown();
                        }
                    });
                }
            }
        });
        step3RightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString().trim();
                String verifyCode = codeInput.getText().toString().trim();
                // Checks in order: number format, same number as the last send, then a 6-character
                // code equal to verifyToken. Sending to A and then typing B gives the
                // request-again error even if the code is right.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11 || !phoneNumber.startsWith("1")) {
                    step3ErrorText.setText("请输入正确的手机号");
                } else {
                    if (!phoneNumber.equals(pendingPhone)) {
                        step3ErrorText.setText("请重新获取验证码");
                    } else {
                        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6 || !verifyCode.equals(verifyToken)) {
                            step3ErrorText.setText("验证码错误");
                        } else {
                            NetworkApi.User.updateUserMobile(pendingPhone).subscribe(new ApiObserver<Boolean>(null) {
                                @Override
                                public void onFailure(ErrorResult errorResult) {
                                    // Only this exact server message moves to the result panel.
                                    // Other failures just toast and leave step 3 open for another
                                    // try.
                                    if (errorResult.message.equals("该手机号已注册")) {
                                        showResult("该号码已被注册", false);
                                        // The keyboard is hidden because the step-3 inputs it was
                                        // serving are now gone.
                                        InputMethodManager imm = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                                    } else {
                                        ToastUtil.show(errorResult.message);
                                    }
                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // Posted before the result panel appears so the hosting screen
                                    // can refresh the number.
                                    EventBus.getDefault().post(new EventHolder(EventTag.ChangePhoneSuccess));
                                    showResult("手机号修改成功", true);
                                    InputMethodManager imm = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                                }
                            });

                        }
                    }
                }
            }
        });

    }

    /**
     * Replaces step 3 with the result panel. isRight picks the confirm or acknowledge button
     * image, and either one just dismisses.
     */
    private void showResult(String text, boolean isRight) {
        step3Layout.setVisibility(View.GONE);
        step4Layout.setVisibility(View.VISIBLE);

        step4TipText.setText(text);
        step4RightIcon.setImageResource(isRight ? R.drawable.bt_sure : R.drawable.bt_zhidaol);
        step4RightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must come before content is set, which is why it runs here and not
        // in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
        return dialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(EventHolder holder) {
        switch (holder.getEventTag()) {
            case SendSMSCountDonwn:
                // Both send buttons are updated whatever step is showing. Data 30 disables both
                // with a 30-second label; 0 or less enables both with the retry label.
                final Integer countdown = (Integer) holder.getData();
                if (countdown <= 0) {
                    enableButton(step2SendText);
                    step2SendText.setText("重新获取");

                    enableButton(step3SendText);
                    step3SendText.setText("重新获取");
                } else {
                    disableButton(step2SendText);
                    step2SendText.setText(countdown + "秒");

                    disableButton(step3SendText);
                    step3SendText.setText(countdown + "秒");
                }
                break;
        }
    }

    /**
     * Text color and enabled state change together, so a grey button is always a disabled one.
     */
    protected void enableButton(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
        textView.setEnabled(true);
    }

    protected void disableButton(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.textcolor_normal_gray));
        textView.setEnabled(false);
    }
}
