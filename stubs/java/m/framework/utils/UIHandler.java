package m.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for the share SDK's UIHandler: delivers a message to a callback on the main thread.
 */
public class UIHandler {
    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
