// Stand-in for ijkplayer's example widget tv.danmaku.ijk.media.example.widget.media.TextureRenderView
// (not served here): a TextureView the video is drawn on, which reports taps on the video to its
// VideoViewOnclickListener.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureRenderView extends TextureView {

    public TextureRenderView(Context context) {
        super(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoViewOnclickListener(VideoViewOnclickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onVideoClick());
    }

    public interface VideoViewOnclickListener {
        void onVideoClick();
    }
}
