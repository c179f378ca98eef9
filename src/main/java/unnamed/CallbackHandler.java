/*
 * Handler subclass whose constructors pass an optional Looper and Callback straight to
 * android.os.Handler, adding no message handling of its own.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler extends Handler {
    private static HandlerProvider provider;

    public CallbackHandler() {
    }

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    public CallbackHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
