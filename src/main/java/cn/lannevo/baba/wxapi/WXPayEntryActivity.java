/*
 * Receives the result of a WeChat payment and passes it on as an EventBus event. onCreate and
 * onNewIntent hand the intent to App.wxApi.handleIntent, which calls back onResp. The activity
 * finishes when the intent can't be handled, and after every response, so it never stays on
 * screen.
 */
package cn.lannevo.baba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lannevo.baba.App;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;
import cn.lannevo.baba.util.logger.Logger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调。支付成功时按 PayReq.extData（"Pay" 或 "BuyVip"）发出对应事件。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.wxApi == null || !App.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        if (App.wxApi == null || !App.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.log("onPayFinish, errCode = " + resp.errCode);
        // Only a successful pay response posts anything; a cancelled or failed payment just
        // finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK
                && resp instanceof PayResp) {
            String extData = ((PayResp) resp).extData;
            if (extData != null) {
                try {
                    // valueOf matches extData to an EventTag constant by exact name. A value with
                    // no matching constant throws and is logged instead of posted.
                    EventBus.getDefault().post(new EventHolder(EventTag.valueOf(extData)));
                } catch (IllegalArgumentException e) {
                    Logger.error("unknown extData: " + extData);
                }
            }
        }
        finish();
    }
}
