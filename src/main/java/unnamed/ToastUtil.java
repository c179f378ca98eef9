/*
 * Shows short toasts on the main thread, whatever thread calls, once init has stored the
 * application context.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from anywhere; the Application gives it its context once with init.
 */
public final class ToastUtil {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void init(Context context) {
        // The application context, not the caller's, is kept, so the static field holds no
        // activity.
        sContext = context.getApplicationContext();
    }

    public static void show(String message) {
        // Before init, or for a null message, nothing is shown.
        if (sContext == null || message == null) {
            return;
        }
        // Toasts are made on the main thread, so calls from other threads are posted to its
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(() -> Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Same as show.
     */
    public static void showToast(String message) {
        show(message);
    }
}
