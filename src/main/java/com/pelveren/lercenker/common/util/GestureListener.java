/*
 * Detects horizontal flings on a view. Set as the view's touch listener, it feeds every event to a
 * GestureDetector built around itself. The detector's onFling checks horizontal travel and speed
 * against the distance and velocity thresholds and calls left() or right(). Those hooks do nothing
 * here and their results are ignored, so a subclass overrides them to react.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    //判断是否为滑动事件的速度阀值
    private int velocity = 200;

    //判断是否为滑动事件的距离阀值
    private int distance = 100;

    private GestureDetector gestureDetector;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    public int getDistance() {
        return distance;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public int getVelocity() {
        return velocity;
    }

    public boolean left() {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With the default thresholds, a move of more than 100 px right to left at over 200 px/s
        // counts as left. The same test from left to right counts as right.
        if (e1.getX() - e2.getX() > distance && Math.abs(velocityX) > velocity) {
            left();
        }
        if (e2.getX() - e1.getX() > distance && Math.abs(velocityX) > velocity) {
            right();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    public boolean right() {
        return false;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }
}
