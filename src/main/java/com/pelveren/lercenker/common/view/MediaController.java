/*
 * Builds its own views in code: a top title bar, and a bottom bar holding play/pause, the
 * position, a seek bar from 0 to 1000, the duration and a full-screen label. A VideoView adds it
 * as a full-size child through attach, and it reads playback state through that player. show makes
 * the bar visible and restarts a hide timer, while a progress runnable re-posts itself every half
 * second as long as the player plays and the controller is visible. The chained enable calls set
 * flags, and applyModes turns those flags into child visibilities. Touches go to a GestureDetector
 * first: a tap toggles the bars, and swipes act only with gesture control on.
 */
package com.pelveren.lercenker.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelveren.lercenker.R;

import java.util.Locale;

/**
 * Controls over a VideoView: play/pause, position and length, a seek bar, a title and a
 * full-screen toggle; hides itself after a while. Simple control shows only play/pause and the
 * time; gesture control seeks with a horizontal swipe and sets volume (right half) or
 * brightness (left half) with a vertical one.
 */
public class MediaController extends FrameLayout {
    /**
     * Time the bars stay up after the last show call.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoView mPlayer;
    private boolean mSimple;
    private boolean mAutoRotation;
    private boolean mShowTitle;
    private boolean mGesture;
    private boolean mFullScreen;
    /**
     * True while the seek bar thumb is held; updateProgress skips its work meanwhile, so playback
     * does not pull the thumb away from the finger.
     */
    private boolean mDragging;

    private final LinearLayout mBottomBar;
    private final ImageView mPlayPause;
    private final TextView mPositionTv;
    private final SeekBar mSeekBar;
    private final TextView mDurationTv;
    private final TextView mFullScreenTv;
    private final TextView mTitleTv;
    private final GestureDetector mGestureDetector;

    private final Runnable mHideRunnable = this::hide;
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Re-posts only while playing and visible; hide and update also remove it, so at most
            // one refresh loop runs.
            if (mPlayer != null && mPlayer.isPlaying() && getVisibility() == VISIBLE) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        mTitleTv = new TextView(context);
        mTitleTv.setTextColor(Color.WHITE);
        mTitleTv.setBackgroundColor(0x66000000);
        mTitleTv.setPadding(24, 12, 24, 12);
        mTitleTv.setVisibility(GONE);
        addView(mTitleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.setBackgroundColor(0x66000000);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mPlayPause = new ImageView(context);
        mPlayPause.setId(R.id.media_controller_play_pause);
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mPlayPause.setOnClickListener(v -> togglePlay());
        mBottomBar.addView(mPlayPause, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mPositionTv = timeText(context);
        mBottomBar.addView(mPositionTv);

        mSeekBar = new SeekBar(context);
        // The seek bar works in thousandths of the duration.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    // Example: a duration of 120000 ms at progress 250 shows 00:30; the player
                    // seeks only when the thumb is released.
                    long position = mPlayer.getDuration() * progress / 1000;
                    mPositionTv.setText(format(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // The hide timer is cancelled so the bar stays up for the whole drag.
                mHandler.removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                if (mPlayer != null) {
                    mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / 1000);
                }
                // show re-arms the hide timer and calls update, which restarts the progress
                // refresh now that mDragging is false.
                show();
            }
        });
        // Zero width with weight 1 lets the seek bar fill whatever the other items leave.
        mBottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mDurationTv = timeText(context);
        mBottomBar.addView(mDurationTv);

        mFullScreenTv = timeText(context);
        mFullScreenTv.setText(R.string.media_controller_full_screen);
        mFullScreenTv.setOnClickListener(v -> toggleFullScreen());
        mBottomBar.addView(mFullScreenTv);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            private int mScrollMode; // 0 none, 1 seek, 2 volume, 3 brightness

            @Override
            public boolean onDown(MotionEvent e) {
                // Resetting on each touch down lets the first scroll of every gesture choose its
                // mode afresh.
                mScrollMode = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getChildVisible()) {
                    hide();
                } else {
                    show();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mGesture || mPlayer == null || e1 == null) {
                    return false;
                }
                if (mScrollMode == 0) {
                    // The first scroll event locks the mode for the gesture: mostly horizontal
                    // movement seeks; otherwise a start in the right half sets volume and one in
                    // the left half sets brightness.
                    mScrollMode = Math.abs(dx) > Math.abs(dy) ? 1 : (e1.getX() > getWidth() / 2f ? 2 : 3);
                }
                float h = Math.max(1, getHeight());
                if (mScrollMode == 1) {
                    // dx is the previous x minus the current x, so moving the finger right makes
                    // it negative and seeks forward; a full-width swipe moves 60 s.
                    long target = mPlayer.getCurrentPosition() - (long) (dx / Math.max(1, getWidth()) * 60000);
                    mPlayer.seekTo(Math.max(0, Math.min(target, mPlayer.getDuration())));
                    show();
                } else if (mScrollMode == 2) {
                    AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // dy is positive when the finger moves up. A full-height swipe changes
                        // volume by twice the maximum, and each event is rounded on its own, so a
                        // step that rounds to 0 is dropped. Example: max 15, height 1000 and dy 20
                        // give 0.6, which rounds to 1 step.
                        int step = Math.round(dy / h * max * 2);
                        if (step != 0) {
                            int v = am.getStreamVolume(AudioManager.STREAM_MUSIC) + step;
                            am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, v)), 0);
                        }
                    }
                } else {
                    Activity activity = activity();
                    if (activity != null) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        // A negative window brightness means "follow the system"; it is treated as
                        // 0.5 as a starting point.
                        float b = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                        // Clamped between 0.01 and 1, with 0.01 keeping the window brightness
                        // above zero; a full-height upward swipe adds 1.
                        lp.screenBrightness = Math.max(0.01f, Math.min(1f, b + dy / h));
                        activity.getWindow().setAttributes(lp);
                    }
                }
                return true;
            }
        });
        // Applies the default flags (all false): seek bar visible, full-screen label and title
        // hidden.
        applyModes();
    }

    private static TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(12, 0, 12, 0);
        tv.setText(format(0));
        return tv;
    }

    public MediaController enableSimpleControl(boolean simple) {
        mSimple = simple;
        applyModes();
        return this;
    }

    public MediaController enableAutoRotation(boolean autoRotation) {
        mAutoRotation = autoRotation;
        applyModes();
        return this;
    }

    public MediaController enableTitle(boolean title) {
        mShowTitle = title;
        applyModes();
        return this;
    }

    /**
     * No applyModes call is needed here because onScroll reads the flag on each event.
     */
    public MediaController enableGestureControl(boolean gesture) {
        mGesture = gesture;
        return this;
    }

    private void applyModes() {
        mSeekBar.setVisibility(mSimple ? GONE : VISIBLE);
        mFullScreenTv.setVisibility(mAutoRotation && !mSimple ? VISIBLE : GONE);
        // The title depends on the bottom bar's current visibility, which is why show makes the
        // bar visible before calling this.
        mTitleTv.setVisibility(mShowTitle && mBottomBar.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    void attach(VideoView player) {
        mPlayer = player;
        // A view can have only one parent, so the controller is taken out of any previous one
        // before being added to the player.
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        player.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show();
    }

    void detach() {
        hide();
        if (mPlayer != null) {
            mPlayer.removeView(this);
        }
        mPlayer = null;
    }

    void setTitle(String title) {
        mTitleTv.setText(title);
    }

    void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        mFullScreenTv.setText(fullScreen ? R.string.media_controller_exit_full_screen : R.string.media_controller_full_screen);
    }

    private boolean getChildVisible() {
        return mBottomBar.getVisibility() == VISIBLE;
    }

    public void show() {
        mBottomBar.setVisibility(VISIBLE);
        // Re-applies the mode flags so the title reappears with the bar and simple mode stays in
        // force.
        applyModes();
        update();
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    public void hide() {
        mHandler.removeCallbacks(mHideRunnable);
        // Stopping the progress loop too means no refresh runs while the bars are hidden; the next
        // show restarts it through update.
        mHandler.removeCallbacks(mProgressRunnable);
        mBottomBar.setVisibility(GONE);
        mTitleTv.setVisibility(GONE);
    }

    /**
     * Called by the player whenever it prepares, starts or stops.
     */
    void update() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        updateProgress();
        // Removing before posting keeps a single refresh loop however often update is called.
        mHandler.removeCallbacks(mProgressRunnable);
        if (playing) {
            mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL_MS);
        }
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        mPositionTv.setText(format(position));
        mDurationTv.setText(format(duration));
        // Example: position 30000 ms of 120000 gives progress 250; an unknown or zero duration
        // gives 0.
        mSeekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
    }

    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        show();
    }

    private void toggleFullScreen() {
        Activity activity = activity();
        if (activity != null) {
            // Which orientation is requested depends on mFullScreen, and only setFullScreen
            // changes that flag and the label; this method itself only requests the orientation.
            activity.setRequestedOrientation(mFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        show();
    }

    private Activity activity() {
        Context c = getContext();
        // Walks down the ContextWrapper chain until it reaches an Activity, and returns null when
        // it finds none.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending hide and progress runnables so none run after the view leaves the
        // window.
        mHandler.removeCallbacksAndMessages(null);
    }

    static String format(long ms) {
        // Negative values count as 0. Hours appear only from one hour up: 65000 ms gives "01:05",
        // and 3725000 ms gives "1:02:05".
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
