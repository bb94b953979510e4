// Stand-in for the Umeng social SDK's UMShareAPI (com.umeng.socialize), a sign-in and share service
// no registry serves. Whether a platform's app is installed comes from the system property
// "umeng.<platform>.installed" (e.g. umeng.weixin.installed=true; default: not installed). An
// authorization completes with the account whose id is in "umeng.<platform>.openid" (e.g.
// umeng.weixin.openid), or is cancelled when none is set. Answers come on the main thread, after
// the call returns, as they would once the platform's app hands back.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    /** Lifetime, in seconds, of the access tokens this stand-in hands out. */
    private static final String TOKEN_LIFETIME = "7200";

    private static UMShareAPI instance;

    final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    static String setting(SHARE_MEDIA platform, String name) {
        return System.getProperty("umeng." + platform.name().toLowerCase() + "." + name);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // The SDK checks whether the platform's app is present on the device; this reads only the
        // property.
        return Boolean.parseBoolean(setting(platform, "installed"));
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // The SDK opens the platform's app or page to sign in; no activity is started here.
        listener.onStart(platform);
        final boolean installed = isInstall(activity, platform);
        final String openId = setting(platform, "openid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(platform + " is not installed"));
                } else if (openId == null || openId.isEmpty()) {
                    listener.onCancel(platform, ACTION_AUTHORIZE);
                } else {
                    Map<String, String> data = new HashMap<>();
                    data.put("openid", openId);
                    data.put("uid", openId);
                    // A fresh random token on each call, not one the platform issued.
                    data.put("access_token", UUID.randomUUID().toString());
                    data.put("expires_in", TOKEN_LIFETIME);
                    listener.onComplete(platform, ACTION_AUTHORIZE, data);
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** The stand-in answers through its callbacks, not through activity results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops answers not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
