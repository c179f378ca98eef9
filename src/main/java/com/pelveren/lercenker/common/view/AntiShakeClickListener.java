/*
 * Forwards a click to onSingleClick only when more than one second has passed since the last
 * forwarded click on the same view.
 */
package com.pelveren.lercenker.common.view;

import android.os.SystemClock;
import android.view.View;

import com.pelveren.lercenker.R;

/**
 * 防止连续点
 */

public abstract class AntiShakeClickListener implements View.OnClickListener {

    /**
     * The check is strict: a click exactly 1000ms later is dropped.
     */
    private static final long TIME_INTERVAL =1000L;

    protected AntiShakeClickListener() {}

    protected abstract void onSingleClick(View view);

    @Override
    public void onClick(View v) {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        if (v == null) return;

        // The time is kept per view in a tag, so a shared listener throttles each view separately;
        // dropped clicks leave the stored time unchanged.
        Object tag = v.getTag(R.id.view_last_click_time);
        if (tag == null) {
            v.setTag(R.id.view_last_click_time, currentTimeMillis);
            onSingleClick(v);
        } else {
            long lastTimeMillis = (long) tag;
            if (currentTimeMillis - lastTimeMillis > TIME_INTERVAL) {
                v.setTag(R.id.view_last_click_time, currentTimeMillis);
                onSingleClick(v);
            }
        }
    }
}
