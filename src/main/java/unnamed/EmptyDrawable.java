/*
 * Stateless Drawable for places that need a non-null drawable that shows nothing. It ignores alpha
 * and color filters and reports itself as transparent.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws nothing; one shared instance.
 */
final class EmptyDrawable extends Drawable {

    /**
     * One instance is shared because the class has no state that could differ between uses.
     */
    static final EmptyDrawable INSTANCE = new EmptyDrawable();

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
