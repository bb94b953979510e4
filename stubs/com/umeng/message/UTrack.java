// Stand-in for the Umeng push SDK's UTrack (com.umeng.message), whose real classes fail to load
// under Robolectric: holds the callback type alias calls answer through.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
