/*
 * Displays an image file through one Matrix on an ImageView. setImage decodes on a worker thread
 * with a power-of-two sample size and posts the bitmap to the main thread, where show records the
 * sizes and fit sets the fitted minimum scale. Touches go to a ScaleGestureDetector and, when no
 * pinch is in progress, to a GestureDetector. Pinch, pan and double tap all edit mMatrix and then
 * pass through applyMatrix, which clamps the image to the view and recomputes mDragable before
 * handing the matrix to the view. mLoadId lets only the latest setImage's result reach the view.
 */
package com.pelveren.lercenker.common.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;

/**
 * Shows an image file fitted to the view, with pinch zoom, pan and double-tap zoom. A horizontal
 * fling while {@link #mDragable} (not zoomed in, or zoomed to an edge) is reported to the
 * {@link SlideListener}. Scales are screen pixels per pixel of the image file.
 */
public class ZoomImageView extends AppCompatImageView {

    public interface SlideListener {
        /** flung to the right: the previous image */
        void right();

        /** flung to the left: the next image */
        void left();
    }

    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    /**
     * True when a horizontal fling should change the image rather than pan it.
     */
    public boolean mDragable = true;

    private SlideListener mSlideListener;
    private OnImageEventListener mOnImageEventListener;
    /**
     * Target scale of a double tap, in screen pixels per file pixel; zoomBy also lets it raise the
     * zoom ceiling above 2.
     */
    private float mDoubleTapZoomScale = 1f;

    /**
     * The only source of the view's image matrix, mapping bitmap pixels to view pixels; every
     * change to it is followed by applyMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Sizes passed to show; they stay zero until the first image is shown, which makes fit return
     * early.
     */
    private int mSourceWidth;
    private int mSourceHeight;
    /** pixels of the decoded bitmap per pixel of the file */
    private float mSample = 1f;
    /**
     * Scale that fits the whole image in the view, set by fit; zoom never goes below it, and
     * panning is only allowed above it.
     */
    private float mMinScale = 1f;
    /**
     * Incremented by each setImage; a decode whose id no longer matches is dropped when it reaches
     * the main thread.
     */
    private int mLoadId;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type the view draws using setImageMatrix, so mMatrix alone decides
        // placement.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies the
                // current scale by it around the pinch focus.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted scale the image is already centred with no gap to close, so drags
                // are ignored; above it, applyMatrix clamps the pan so no gap opens at an edge.
                if (getScale() > mMinScale) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling counts, and only while mDragable; other flings
                // return false and leave the image where it is.
                if (mSlideListener != null && mDragable && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A positive velocityX means the finger moved right, which asks for the
                    // previous image.
                    if (velocityX > 0) {
                        mSlideListener.right();
                    } else {
                        mSlideListener.left();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float rounding in the matrix, so a double tap at the
                // fitted scale zooms in rather than refitting.
                if (getScale() > mMinScale * 1.01f) {
                    fit();
                } else {
                    // If the double-tap scale is below the fit, the target is mMinScale and the
                    // tap leaves the scale unchanged.
                    float target = Math.max(mDoubleTapZoomScale, mMinScale);
                    zoomBy(target / getScale(), e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setSlideListener(SlideListener listener) {
        mSlideListener = listener;
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        mOnImageEventListener = listener;
    }

    public void setDoubleTapZoomScale(float scale) {
        mDoubleTapZoomScale = scale;
    }

    /**
     * Decodes the file off the main thread, scaled down to about the screen's size; the events
     * come afterwards on the main thread.
     */
    public void setImage(@NonNull ImageSource source) {
        // The id is taken here and compared in the posted runnable, so results of earlier calls
        // that finish late are discarded.
        final int loadId = ++mLoadId;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Longest screen side in pixels; for a file larger than the screen, sampling keeps the
        // decoded longest side at about this size or more.
        final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                // The first pass reads only the dimensions into options, with no pixel memory; a
                // non-positive size means the file could not be read as an image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getPath(), options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("cannot decode " + source.getPath());
                }
                int sample = 1;
                // Doubles the sample while halving once more still leaves the longest side at
                // least maxSide, e.g. 8000 px against 2340: 8000/2=4000 passes, 8000/4=2000 fails,
                // so sample is 2.
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                bitmap = BitmapFactory.decodeFile(source.getPath(), options);
                // decodeFile reports undecodable data by returning null rather than throwing, so
                // the null is turned into an IOException here.
                if (bitmap == null) {
                    throw new IOException("cannot decode " + source.getPath());
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Exception failure = error;
            final int width = options.outWidth;
            final int height = options.outHeight;
            // The rest runs on the main thread, where the view's fields and listeners are touched.
            post(() -> {
                // A newer setImage has started since; this result is dropped without an event.
                if (loadId != mLoadId) {
                    return;
                }
                if (failure != null) {
                    if (mOnImageEventListener != null) {
                        mOnImageEventListener.onImageLoadError(failure);
                    }
                    return;
                }
                show(result, width, height);
            });
        }, "ZoomImageView").start();
    }

    private void show(Bitmap bitmap, int sourceWidth, int sourceHeight) {
        mSourceWidth = sourceWidth;
        mSourceHeight = sourceHeight;
        // Ratio of decoded bitmap pixels to the given source pixels, used by fit and getScale to
        // convert between bitmap and file scales.
        mSample = (float) bitmap.getWidth() / sourceWidth;
        // The drawable must be set before fit, because applyMatrix returns early while there is
        // none.
        setImageBitmap(bitmap);
        fit();
        if (mOnImageEventListener != null) {
            mOnImageEventListener.onReady();
            mOnImageEventListener.onImageLoaded();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every size change, discarding any zoom or pan; before an image is shown, fit
        // returns at once.
        fit();
    }

    /**
     * Fits the whole image in the view, centred.
     */
    private void fit() {
        // Nothing to fit before show has run or before the view has been measured.
        if (mSourceWidth <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit: a 1080x2000 view and a 4000x3000 source
        // give min(0.27, 0.667) = 0.27.
        mMinScale = Math.min((float) getWidth() / mSourceWidth, (float) getHeight() / mSourceHeight);
        // Divides out mSample because the matrix works on bitmap pixels, not file pixels.
        float bitmapScale = mMinScale / mSample;
        mMatrix.reset();
        mMatrix.postScale(bitmapScale, bitmapScale);
        // Centres the scaled image; in the example x is 0 and y is (2000 - 3000*0.27)/2 = 595.
        mMatrix.postTranslate((getWidth() - mSourceWidth * mMinScale) / 2f, (getHeight() - mSourceHeight * mMinScale) / 2f);
        applyMatrix();
    }

    /**
     * The current scale, in screen pixels per file pixel.
     */
    public float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix scale is screen pixels per bitmap pixel, and multiplying by mSample gives
        // screen pixels per file pixel; only the x scale is read because every postScale here is
        // uniform.
        return values[Matrix.MSCALE_X] * mSample;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The ceiling is the largest of four times the fit, the double-tap scale and 2: mMinScale
        // 0.27 and a double-tap scale of 1 give max(1.08, 2) = 2.
        float max = Math.max(mMinScale * 4f, Math.max(mDoubleTapZoomScale, 2f));
        // Clamps the requested scale, then posts only its ratio to the current scale around the
        // focus point, so that point stays under the fingers.
        float target = Math.max(mMinScale, Math.min(scale * factor, max));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image on screen (centred along a side that fits) and works out mDragable.
     */
    private void applyMatrix() {
        if (getDrawable() == null) {
            return;
        }
        // The drawable's bounds mapped through the matrix give the image's rectangle in the view.
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A side no wider than the view is centred; a wider side is shifted only to close a gap at
        // its left or right edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        rect.offset(dx, dy);
        // Within 1% of the fit, or with the image's left or right edge within one pixel of the
        // view's edge, a horizontal fling goes to the SlideListener.
        mDragable = getScale() <= mMinScale * 1.01f || rect.left >= -1 || rect.right <= getWidth() + 1;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch so the fingers' movement is not also read
        // as a scroll or fling.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
