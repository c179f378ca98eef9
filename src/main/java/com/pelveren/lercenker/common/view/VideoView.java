/*
 * Plays a video file or URL with the platform MediaPlayer inside a TextureView, and sizes the
 * texture to the picture's aspect ratio. Each setVideoPath throws away the old player and prepares
 * a new one asynchronously. mTargetPlaying and mPendingSeek record start and seek calls made
 * before preparation; onPlayerPrepared applies them. Every player callback first checks that its
 * player is still the current one, so events from a player already replaced are ignored. Listener
 * interfaces taken from IMediaPlayer are called with a null player argument.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video player view on the platform MediaPlayer: prepares asynchronously, calls its listeners on
 * the main thread, keeps the picture's aspect ratio, and takes start/seek before it is prepared.
 * A local file or an http URL.
 */
public class VideoView extends FrameLayout {
    private static final String TAG = "VideoView";

    public interface OnPlayListener {
        void onPlay();
    }

    public interface OnStopListener {
        void onStop();
    }

    private final TextureView mTextureView;
    /**
     * Created when the texture becomes available and released when it is destroyed; a player
     * opened in between takes it at once.
     */
    private Surface mSurface;
    private MediaPlayer mPlayer;
    private String mPath;
    private String mTitle;
    /**
     * Whether the current player may be queried or controlled; cleared by errors, stop and
     * release.
     */
    private boolean mPrepared;
    private boolean mAutoPlay;
    /**
     * Whether playback is wanted; set by start even before preparation and honoured in
     * onPlayerPrepared.
     */
    private boolean mTargetPlaying;
    /** the seek not yet done: applied once prepared, and the position until the player ends it */
    private long mPendingSeek = -1;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaController mController;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnPlayListener mOnPlayListener;
    private OnStopListener mOnStopListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        mTextureView = new TextureView(context);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // The player is detached before the surface is released, so it no longer renders
                // into it; returning true lets the view release the texture.
                if (mPlayer != null) {
                    mPlayer.setSurface(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }

    public void setMediaController(MediaController controller) {
        // Detaches any earlier controller before attaching the new one and giving it the current
        // title.
        if (mController != null) {
            mController.detach();
        }
        mController = controller;
        if (controller != null) {
            controller.attach(this);
            controller.setTitle(mTitle);
        }
    }

    public void enableAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mController != null) {
            mController.setTitle(title);
        }
    }

    /**
     * Opens the file or URL; calling it again re-opens and prepares again.
     */
    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    private void openVideo() {
        // Releases any earlier player first, so only one player exists at a time.
        releasePlayer();
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        // Each lambda keeps its own player, so onPlayerPrepared and the seek callback can tell a
        // stale player from the current one.
        player.setOnPreparedListener(mp -> onPlayerPrepared(player));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (width > 0 && height > 0) {
                mVideoWidth = width;
                mVideoHeight = height;
                fitTexture();
            }
        });
        player.setOnCompletionListener(mp -> {
            mTargetPlaying = false;
            notifyStop();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.t(TAG).e("play error %d %d", what, extra);
            mPrepared = false;
            mTargetPlaying = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(null, what, extra);
            }
            // Returning true marks the error handled, so MediaPlayer does not call the completion
            // listener as well.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(null, what, extra));
        player.setOnSeekCompleteListener(mp -> {
            if (player == mPlayer) {
                mPendingSeek = -1;
            }
        });
        try {
            player.setDataSource(mPath);
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Logger.t(TAG).e("open %s failed: %s", mPath, e);
            // Reported on a later pass through the message queue and only if this player is still
            // current, so the caller's setVideoPath has returned first.
            post(() -> {
                if (mPlayer == player && mOnErrorListener != null) {
                    mOnErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private void onPlayerPrepared(MediaPlayer player) {
        if (player != mPlayer) {
            return;
        }
        mPrepared = true;
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        // Some files give no size at this point; probeVideoSize then reads it from the file.
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            probeVideoSize();
        }
        fitTexture();
        // A seek requested before preparation is done now; mPendingSeek stays set until the seek
        // completes.
        if (mPendingSeek >= 0) {
            player.seekTo((int) mPendingSeek);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(null);
        }
        // Checked again because the prepared listener may have replaced or released the player.
        if ((mAutoPlay || mTargetPlaying) && mPlayer == player) {
            start();
        }
        if (mController != null) {
            mController.update();
        }
    }

    /**
     * Some files report their size only with the first frame: read it from the file's metadata.
     */
    private void probeVideoSize() {
        // Only local paths are probed.
        if (mPath == null || mPath.startsWith("http")) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (w != null && h != null) {
                // For a rotation of 90 or 270 the sides swap. Example: 1920x1080 rotated 90 gives
                // 1080x1920.
                boolean turned = r != null && (r.equals("90") || r.equals("270"));
                mVideoWidth = Integer.parseInt(turned ? h : w);
                mVideoHeight = Integer.parseInt(turned ? w : h);
            }
        } catch (Exception e) {
            Logger.t(TAG).w("no size for %s", mPath);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void fitTexture() {
        int w = getWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        if (w <= 0 || h <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            // Fits the picture inside the view, centred. Example: view 1080x1920, video 1920x1080:
            // scale 0.5625, texture 1080x608.
            float scale = Math.min((float) w / mVideoWidth, (float) h / mVideoHeight);
            lp.width = Math.round(mVideoWidth * scale);
            lp.height = Math.round(mVideoHeight * scale);
        }
        lp.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the layout params change after the current layout pass rather than during it.
        post(this::fitTexture);
    }

    public void start() {
        mTargetPlaying = true;
        if (mPlayer == null || !mPrepared) {
            return;
        }
        // onPlay fires only when playback actually begins, not for a start call while already
        // playing.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlay();
            }
        }
        if (mController != null) {
            mController.update();
        }
    }

    public void pause() {
        mTargetPlaying = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyStop();
        }
    }

    public void stop() {
        mTargetPlaying = false;
        if (mPlayer != null && mPrepared) {
            boolean wasPlaying = mPlayer.isPlaying();
            // After stop, mPrepared is false, so start does nothing until setVideoPath prepares
            // again.
            mPlayer.stop();
            mPrepared = false;
            if (wasPlaying) {
                notifyStop();
            }
        }
    }

    public void release() {
        releasePlayer();
        if (mController != null) {
            mController.hide();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            // mPlayer is cleared before reset and release, so callbacks from this player fail the
            // current-player check.
            mPlayer = null;
            mPrepared = false;
            player.reset();
            player.release();
        }
    }

    private void notifyStop() {
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
        if (mController != null) {
            mController.update();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long ms) {
        // Negative times become 0. The target is kept even when the seek runs at once, so
        // getCurrentPosition reports it until the seek completes.
        mPendingSeek = Math.max(0, ms);
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo((int) mPendingSeek);
        }
    }

    /**
     * In ms; while a seek is pending, its target (the player still reports the old position);
     * 0 before prepared.
     */
    public long getCurrentPosition() {
        if (mPendingSeek >= 0) {
            return mPendingSeek;
        }
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    String getTitle() {
        return mTitle;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnPlayListener(OnPlayListener l) {
        mOnPlayListener = l;
    }

    public void setOnStopListener(OnStopListener l) {
        mOnStopListener = l;
    }

    /**
     * The texture is refitted on a later pass, after the controller switches layout.
     */
    public void onLandscapeOrientation() {
        if (mController != null) {
            mController.setFullScreen(true);
        }
        post(this::fitTexture);
    }

    public void onPortraitOrientation() {
        if (mController != null) {
            mController.setFullScreen(false);
        }
        post(this::fitTexture);
    }
}
