// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message), whose real classes fail to load
// under Robolectric. Keeps the device's aliases (one per alias type) and its tags in memory;
// answers on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new HashMap<>();
    private final TagManager tagManager = new TagManager();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Sets the alias of the given type; fails for an empty alias or type. */
    public void addAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        final boolean success = alias != null && !alias.isEmpty() && type != null && !type.isEmpty();
        if (success) {
            aliases.put(type, alias);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(success, success ? "alias " + type + "=" + alias + " set" : "alias or type is empty");
            }
        });
    }
}
