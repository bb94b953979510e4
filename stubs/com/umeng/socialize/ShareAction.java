// Stand-in for the Umeng social SDK's ShareAction (com.umeng.socialize), a share service no
// registry serves. open() shares to the first listed platform whose app is installed (see
// UMShareAPI for the setting) and reports the result; with none installed it reports an error.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        final UMShareAPI api = UMShareAPI.get(activity);
        SHARE_MEDIA target = null;
        // The SDK's open() shows a share panel of these platforms for the user to choose from; no
        // panel is shown here.
        for (SHARE_MEDIA platform : platforms) {
            if (api.isInstall(activity, platform)) {
                target = platform;
                break;
            }
        }
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        if (target == null) {
            final SHARE_MEDIA first = platforms.length > 0 ? platforms[0] : null;
            api.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(first, new IllegalStateException("no app installed to share " + web));
                }
            });
            return;
        }
        final SHARE_MEDIA platform = target;
        listener.onStart(platform);
        api.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform);
            }
        });
    }
}
