/*
 * Shows a live stream by joining a TextureRenderView to an AndroidMediaPlayer. The surface and the
 * player are created independently, and whichever arrives second connects them: setVideoPath
 * passes an existing mSurface, or onSurfaceTextureAvailable hands a new surface to an existing
 * player. Each player's callbacks first check that it is still mMediaPlayer, so events from a
 * replaced or released player are dropped. Listener fields are read when an event arrives, so they
 * may be set before or after setVideoPath.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;

import tv.danmaku.ijk.media.example.widget.media.TextureRenderView;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays the camera's live stream: setVideoPath opens the URL and starts playing once prepared.
 * Opening a path again replaces the player. A tap on the video goes to the VideoViewOnclickListener.
 */
public class XLiveVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "XLiveVideoView";

    /**
     * Created once in the constructor and kept for the view's lifetime; the view reports its
     * surface through the TextureView callbacks below.
     */
    private final TextureRenderView mRenderView;
    private IMediaPlayer mMediaPlayer;
    /**
     * Made when the texture becomes available and released when it is destroyed; null in between,
     * and also before the first layout.
     */
    private Surface mSurface;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public XLiveVideoView(Context context) {
        this(context, null);
    }

    public XLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new TextureRenderView(context);
        mRenderView.setSurfaceTextureListener(this);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoViewOnclickListener(TextureRenderView.VideoViewOnclickListener listener) {
        mRenderView.setVideoViewOnclickListener(listener);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Opens path and plays it once prepared. A path the player cannot open is reported to the
     * error listener on the next frame.
     */
    public void setVideoPath(String path) {
        // Releasing first detaches the old player's listeners, so nothing it reports later reaches
        // this view's callers.
        release();
        IMediaPlayer player = new AndroidMediaPlayer();
        // The field is set before the data source is opened, so any callback from this player
        // passes the identity checks below.
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            // A late prepare from a player that has since been replaced is ignored, and that
            // player is never started.
            if (mp != mMediaPlayer) {
                return;
            }
            mp.start();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        });
        // Answers false, meaning unhandled, when the player is stale or no listener is set;
        // otherwise the result is the listener's own answer.
        player.setOnErrorListener((mp, what, extra) ->
                mp == mMediaPlayer && mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
        player.setOnCompletionListener(mp -> {
            if (mp == mMediaPlayer && mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        try {
            player.setDataSource(path);
            // Without a surface the player still prepares; onSurfaceTextureAvailable attaches one
            // when the texture appears.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Logger.t(TAG).w("cannot open %s: %s", path, e);
            // The error is posted rather than called directly, so it arrives after setVideoPath
            // returns; if another path was opened in between, the identity check drops it.
            post(() -> {
                if (player == mMediaPlayer && mOnErrorListener != null) {
                    mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * The video's size, 0 until prepared.
     */
    public int getVideoWidth() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
    }

    /**
     * Copies the frame on screen into target, scaled to its size; false when there is none.
     */
    public boolean snapshot(Bitmap target) {
        // A null or recycled target, or a texture with no surface yet, cannot receive a frame, so
        // each of these returns false before getBitmap is tried.
        if (target == null || target.isRecycled() || !mRenderView.isAvailable()) {
            return false;
        }
        try {
            // getBitmap draws into target and returns it, so a non-null result means the copy was
            // made.
            return mRenderView.getBitmap(target) != null;
        } catch (RuntimeException e) {
            Logger.t(TAG).w("snapshot failed: %s", e);
            return false;
        }
    }

    /**
     * Stops and frees the player; calling it again does nothing.
     */
    public void release() {
        // The field is cleared before teardown, so isPlaying and the size getters report no player
        // during and after release.
        IMediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            // Listeners are removed before release, so the release itself cannot call back into
            // this view.
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it never renders into a
        // released surface.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
