package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;

/**
 * Settings screen: the cache size row and clearing the cache.
 */
public interface Setting {
    interface View {
        void updateCacheSize(String size);
    }

    interface Presenter {
        void setCacheSize(Context context);

        void clearAllCache(Activity activity);
    }
}
