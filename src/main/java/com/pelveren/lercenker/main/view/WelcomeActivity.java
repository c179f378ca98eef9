/*
 * Splash screen that opens HomeActivity two seconds after it starts, using a Timer. A relaunch
 * that only brings the existing task forward finishes at once. OTA checks start only after
 * privacy-policy consent has been stored. On Android 12 and later, the system splash slides up
 * before it is removed. onStop cancels the timer and finishes, so the screen is never returned to.
 */
package com.pelveren.lercenker.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.window.SplashScreenView;

import androidx.annotation.NonNull;

import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.main.contract.Default;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseMVPActivity<Default.View, DefaultPresenter>
        implements Default.View {

    private Timer timer;
    private TimerTask timerTask;

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brought an existing task to the front, this screen closes so the
        // screens already open show instead.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        // Defaults to false, so nothing starts until consent has been saved.
        if (SPUtil.getInstance().getBoolean("privacy_policy_status", false)) {
            OtaCloudManager.getInstance().start();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(splashScreenView -> {
                //Create your custom animation.
                final ObjectAnimator slideUp = ObjectAnimator.ofFloat(splashScreenView, View.TRANSLATION_Y, 0f, -splashScreenView.getHeight());
                slideUp.setInterpolator(new AnticipateInterpolator());
                slideUp.setDuration(500L);

                // Call SplashScreenView.remove at the end of your custom animation.
                slideUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        splashScreenView.remove();
                    }
                });

                // Run your animation.
                slideUp.start();
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new Timer is made on each start because onStop cancels the old one, and a cancelled
        // Timer cannot schedule again.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread after 2000 ms.
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
            }
        };
        timer.schedule(timerTask, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping before the 2000 ms elapse cancels the launch. Finishing here also means that
        // once HomeActivity covers this screen, back cannot return to it.
        timer.cancel();
        timer = null;
        timerTask.cancel();
        timerTask = null;
        finish();
    }

    /**
     * The empty body ignores back presses on the splash.
     */
    @Override
    public void onBackPressed() {
    }
}
