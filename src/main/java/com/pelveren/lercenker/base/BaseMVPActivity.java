/*
 * Base activity for MVP screens. It applies the saved app language before the activity's resources
 * are built. From onCreate to onDestroy it holds a local-broadcast receiver for app foreground and
 * background that switches the Link heartbeat on or off. It also sets or clears full-screen mode
 * with orientation. LoadingDialog is initialised in onCreate and again in onStart, and released in
 * onDestroy.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelveren.android.common.mvp.AbsMVPActivity;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.open.link.Link;
import com.pelveren.xplayer.IOrientationChanged;

public abstract class BaseMVPActivity<V, P extends AbsPresenter<V>> extends AbsMVPActivity<V, P> implements IOrientationChanged {

    /**
     * Lazily created; through LocalBroadcastManager it sees only broadcasts sent within this
     * process.
     */
    private BroadcastReceiver mAppLifecycleReceiver = null;

    private void registerAppLifecycleReceiver() {
        if (mAppLifecycleReceiver == null) {
            mAppLifecycleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra reads as false, which counts as background and turns the
                    // heartbeat off.
                    boolean isForeground = intent.getBooleanExtra("extra_app_state", false);
                    onAppLifecycleChanged(isForeground);
                }
            };
        } else {
            // Re-registering drops the old registration first, so the receiver is held once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppLifecycleReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("application_lifecycle_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppLifecycleReceiver, filter);
    }

    private void unregisterAppLifecycleReceiver() {
        if (mAppLifecycleReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppLifecycleReceiver);
            mAppLifecycleReceiver = null;
        }
    }

    /**
     * Applies the full-screen rule for the current orientation when onConfigurationChanged has not
     * run, such as right after creation. Any orientation other than landscape or portrait leaves
     * the window flags unchanged.
     */
    public final void checkScreenOrientation() {
        final int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortraitOrientation();
        }
    }

    /**
     * Foreground turns the Link heartbeat on and background turns it off; overrides should call
     * super to keep that.
     */
    protected void onAppLifecycleChanged(boolean isForeground) {
        if (isForeground) {
            Link.getInstance().heartbeatOn();
        } else {
            Link.getInstance().heartbeatOff();
        }
    }

    /**
     * Android calls this only for configuration changes the activity handles itself; otherwise the
     * activity is recreated, and checkScreenOrientation must apply the mode.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                onPortraitOrientation();
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                onLandscapeOrientation();
                break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Each activity gets the saved app language; the Application's Resources do not reach it.
        super.attachBaseContext(MultiLanguageUtil.getInstance().setAppLanguage(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerAppLifecycleReceiver();

        // Called again in onStart, so the dialog is re-initialised with this activity each time it
        // comes back to the front.
        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance().release(this);
        unregisterAppLifecycleReceiver();
    }

    @Override
    public void onLandscapeOrientation() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置全屏
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Changes to the copied attributes take effect only once they are handed back through
        // setAttributes; portrait clears the same flag below.
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPortraitOrientation() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //取消全屏设置
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
