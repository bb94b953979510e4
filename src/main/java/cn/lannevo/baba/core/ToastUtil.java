/*
 * Shows long toasts from any thread by posting the text to one background HandlerThread. That
 * thread creates a single Toast on first use and reuses it afterwards. setContext must be called
 * before the first message is handled, or the text is only logged.
 */
package cn.lannevo.baba.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lannevo.baba.util.logger.Logger;

public class ToastUtil {

    static Toast toast;
    /**
     * Built during class loading, so the first use of ToastUtil starts the thread.
     */
    private static ToastUtil instance = new ToastUtil();

    HandlerThread thread = new HandlerThread("mytoastthread");
    Handler handler;

    public static void show(String text) {
        // Null or empty text is dropped here and never posted.
        if (!TextUtils.isEmpty(text)) {
            instance.postMessage(text);
        }
    }

    private static Context context;

    public static void setContext(Context context) {
        ToastUtil.context = context;
    }

    public ToastUtil() {

        thread.start();

        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String text = (String) msg.obj;
                        // The first message creates the Toast, and later messages reuse that same
                        // Toast by changing its text.
                        if (toast == null && !TextUtils.isEmpty(text)) {
                            if (ToastUtil.context==null){
                                Logger.log("请先手动初始化");
                                // Leaves the switch without showing anything; toast stays null, so
                                // the next message tries again.
                                break;
                            }
                            toast = Toast.makeText(ToastUtil.context, text, Toast.LENGTH_LONG);
                        } else {
                            toast.setText(text);
                        }
                        toast.show();
                        break;
                }
            }
        };
    }

    private void postMessage(String msg) {
        Message ms = Message.obtain();
        // what = 1 is the only case the handler acts on.
        ms.what = 1;
        ms.obj = msg;
        handler.sendMessage(ms);
    }
}
