/*
 * Wraps one private SharedPreferences file behind a single static instance. Until init binds it,
 * every getter returns its default and every put is dropped without error. Once bound, puts are
 * saved with apply(), so they return before the data reaches disk. The getters without a default
 * use false, 0 and "".
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, set up once by init(Context) (the Application does it first).
 */
public final class SPUtil {

    private static final String SP_NAME = "lercenker_sp";
    private static final SPUtil INSTANCE = new SPUtil();

    private SharedPreferences mSp;

    private SPUtil() {
    }

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Binds to the given app's preferences; called again by a new Application, it binds anew.
     */
    public void init(Context context) {
        // A null context leaves any earlier binding in place.
        if (context != null) {
            // Binding through the application context keeps the singleton from holding an
            // activity.
            mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // For example, getBoolean("k") before init returns false, not an error.
        return mSp == null ? defValue : mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (mSp != null) {
            mSp.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mSp == null ? defValue : mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        if (mSp != null) {
            mSp.edit().putInt(key, value).apply();
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mSp == null ? defValue : mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        if (mSp != null) {
            mSp.edit().putString(key, value).apply();
        }
    }
}
