/*
 * Reports whether the active network is metered, and answers false when the connectivity service
 * is unavailable.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {

    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }
}
