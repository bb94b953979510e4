/*
 * Drives a countdown on a given text button: every tick disables it and shows the seconds left,
 * and the finish re-enables it with reset text in white; the caller starts it with start().
 */
package cn.lannevo.baba.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import cn.lannevo.baba.R;

/**
 * 验证码倒计时：倒计时期间按钮显示剩余秒数且不可点，结束后恢复为“重新获取”
 */
public class SendCodeTimer extends CountDownTimer {

    private TextView sendView;

    public SendCodeTimer(TextView sendView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.sendView = sendView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        sendView.setEnabled(false);
        // Rounds up, so 59001 ms left gives (59001 + 999) / 1000 = 60 and the label never reads 0秒
        // while time remains.
        sendView.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        sendView.setText("重新获取");
        sendView.setTextColor(sendView.getResources().getColor(R.color.white));
        sendView.setEnabled(true);
    }
}
