// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer (ijkplayer-java, not
// served here): IMediaPlayer played by the platform's android.media.MediaPlayer, which handles
// local files, HTTP and RTSP.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class AndroidMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mReleased;

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void release() {
        if (!mReleased) {
            mReleased = true;
            mPlayer.release();
        }
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public boolean isPlaying() {
        try {
            return !mReleased && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getVideoWidth() {
        return mReleased ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mReleased ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mReleased ? 0 : mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mReleased ? 0 : mPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    @Override
    public void setSurface(Surface surface) {
        if (!mReleased) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
