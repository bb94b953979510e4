// Stand-in for the Umeng push SDK's TagManager (com.umeng.message.tag), whose real classes fail to
// load under Robolectric. This device has no push tags set (the app sets none), so deleting named
// tags succeeds; naming none fails. Answers on the main thread.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void deleteTags(final TCallBack callback, String... tags) {
        final boolean success = tags != null && tags.length > 0 && !Arrays.asList(tags).contains(null);
        final ITagManager.Result result = new ITagManager.Result(success ? "ok" : "fail");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(success, result);
            }
        });
    }
}
