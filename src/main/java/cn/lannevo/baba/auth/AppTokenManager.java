package cn.lannevo.baba.auth;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.GetAppTokenResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 获取 AppToken：用 app_password 换取 appApiToken，存于 SpConstant.apiToken
 */
public class AppTokenManager {

    /**
     * @return true once the new token is saved
     */
    public static Observable<Boolean> requestAppToken() {
        String appPsw = App.getInstance().getString(R.string.app_password);
        return NetworkApi.Security.getAppToken(appPsw).map(new Function<GetAppTokenResult, Boolean>() {
            @Override
            public Boolean apply(GetAppTokenResult result) {
                PreferenceHelper.putString(SpConstant.apiToken, result.appApiToken);
                return Boolean.TRUE;
            }
        });
    }
}
