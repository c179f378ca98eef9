/*
 * Handler that passes each message to a wrapped Handler's handleMessage, printing and swallowing
 * BadTokenException and IllegalStateException so those failures do not propagate.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class SafeHandler extends Handler {
    private final Handler delegate;

    SafeHandler(Handler handler) {
        this.delegate = handler;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // This calls handleMessage directly rather than dispatchMessage, so a Callback or
            // message runnable on the wrapped handler is not consulted.
            this.delegate.handleMessage(message);
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
