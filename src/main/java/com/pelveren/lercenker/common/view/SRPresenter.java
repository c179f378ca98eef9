/*
 * Supplies the per-frame overlay for an SR renderer that is given an input path, an output path
 * and a start/end range. Callers set the paths, range, GPS record list, listener and components
 * through the setters, then call initSR, which registers the prepare, frame-request, completion
 * and error callbacks and calls prepare. On prepare, the pixel buffer and bitmap are sized to the
 * video and the renderer is started. Each frame request advances a record index at most once per
 * second of presentation time and redraws the components at a limited rate. Completion and error
 * both stop the renderer and empty the component list, so components must be added again before
 * another run.
 */
package com.pelveren.lercenker.common.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.sr.Creator;
import com.pelveren.open.android.sr.SR;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SRPresenter {

    private String mInputPath;
    private String mOutPath;
    private int mStartPosition;
    private int mEndPosition;
    private List<ADSEGPSDataModel> SRDataList;

    /**
     * Target number of overlay redraws per second of video; it is also pushed to every component
     * on each draw.
     */
    private static final int BITMAP_FRAME = 10;

    private List<BaseSRComponent> mSRComponentList;
    private SRListener mListener;
    private SR mSR;

    private Bitmap mOutputBitMap = null;
    private Canvas mCanvas = null;
    /**
     * Direct buffer sized in onPrepared at 4 bytes per pixel, reused and returned for every frame
     * request.
     */
    private ByteBuffer byteBuffer = null;

    private int FPS;
    /**
     * mIndex counts frame requests, mFrameIndex counts overlay redraws, mPosition indexes
     * SRDataList and lastTime holds the whole second at which the record last advanced.
     */
    private int mIndex;
    private int mFrameIndex = 0;
    private int mPosition;
    private double lastTime;

    private long stime;
    private long drawTime;

    public SRPresenter() {
        mSRComponentList = new ArrayList<>();
        mSR = Creator.createSR();
    }

    /**
     * Resets the counters and drops the previous run's buffer and bitmap; onPrepared calls it
     * before allocating new ones.
     */
    private void initParam() {
        mIndex = 0;
        mFrameIndex = 0;
        lastTime = 0;
        mPosition = 0;
        if (byteBuffer != null) {
            byteBuffer = null;
        }
        if (mOutputBitMap != null && !mOutputBitMap.isRecycled()) {
            mOutputBitMap.recycle();
            mOutputBitMap = null;
        }
    }

    public void clearSRView() {
        if (mSRComponentList != null && !mSRComponentList.isEmpty()) {
            mSRComponentList.clear();
        }
    }

    /**
     * Reads the paths and range at call time, so the setters must run first; the data list and
     * components are only read later, inside the callbacks.
     */
    public void initSR() {

        drawTime = 0;
        mSR.setInput(mInputPath);
        mSR.setOutput(mOutPath);
        mSR.setRange(mStartPosition, mEndPosition);

        mSR.setOnPreparedListener(new SR.OnPreparedListener() {
            @Override
            public void onPrepared(SR sr) {
                initParam();
                // Four bytes per pixel matches ARGB_8888, so copyPixelsToBuffer fills it exactly;
                // for example, 1920×1080 gives 8,294,400 bytes.
                byteBuffer = ByteBuffer.allocateDirect(sr.getVideoWidth() * sr.getVideoHeight() * 4);
                mOutputBitMap = Bitmap.createBitmap(sr.getVideoWidth(), sr.getVideoHeight(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mOutputBitMap);

                // Truncated, so 29.97 becomes 29.
                FPS = (int) sr.getFPS();

                // Each component receives its init call and the video size before start, so the
                // first frame request already draws at output size.
                for (BaseSRComponent component : mSRComponentList) {
                    component.writeBitmapInit();
                    component.setVideoW(sr.getVideoWidth());
                    component.setVideoH(sr.getVideoHeight());
                }

                if (mListener != null) {
                    mListener.onPrepared(sr);
                }
                // started last: the renderer asks for frames at once, which need the buffer and FPS
                sr.start();
            }
        });

        mSR.setOnBitmapRequestListener(new SR.OnBitmapRequestListener() {
            @Override
            public ByteBuffer onBitmapRequest(final long ptsNS) {

                if (mListener != null) {
                    // Progress is reported on every frame request, including the one that runs
                    // past the data.
                    mListener.onProgress(mSR.getProgress());
                }

                // The renderer passes the frame's presentation time in µs, so the integer division
                // yields whole seconds; for example, 2,033,333 µs becomes 2.
                double millis = (float) (ptsNS / (1000 * 1000));

                millis = Math.floor(millis);

                ((Buffer) byteBuffer).clear();

                // While mIndex is still 0, lastTime takes the first positive timestamp's second,
                // so a range starting at 5 s gives 5 − 5 = 0 and the record does not advance on
                // the first frame.
                if (mIndex <= 0) {
                    if (ptsNS > 0) {
                        lastTime = millis;
                    }
                }

                // advance to the next data record once a full time unit has passed
                if (millis - lastTime >= 1) {
                    // Only one record is advanced per request even when several seconds have
                    // passed; for example, lastTime 5 and millis 8 moves mPosition by one and sets
                    // lastTime to 8.
                    mPosition++;
                    lastTime = millis;
                    // Past the end of the data the previous overlay is returned without a redraw,
                    // and mIndex is not incremented on this path.
                    if (mPosition >= SRDataList.size()) {
                        Logger.t("Lercenker").w("DrawThread: no more data to be draw!");
                        mOutputBitMap.copyPixelsToBuffer(byteBuffer);
                        return byteBuffer;
                    }
                }

                // redraw the overlay only BITMAP_FRAME times per second of video
                if (mIndex++ % Math.max(1, FPS / BITMAP_FRAME) == 0) {
                    mFrameIndex++;
                    // Keeps the index at the last record so srBitmapDraw's get stays in range.
                    if (mPosition >= SRDataList.size()) {
                        mPosition = SRDataList.size() - 1;
                    }

                    stime = System.currentTimeMillis();
                    srBitmapDraw(mFrameIndex, mPosition);
                    drawTime += (System.currentTimeMillis() - stime);
                }

                // Frames between redraws receive the bitmap as last drawn.
                if (mFrameIndex > 0) {
                    mOutputBitMap.copyPixelsToBuffer(byteBuffer);
                }

                return byteBuffer;
            }
        });

        // Stops first, notifies the components, then the listener, and finally empties the
        // component list.
        mSR.setOnCompleteListener(new SR.OnCompleteListener() {
            @Override
            public void onComplete(SR sr) {
                sr.stop();
                for (BaseSRComponent component : mSRComponentList) {
                    if (component != null) {
                        component.onComplete();
                    }
                }

                if (mListener != null) {
                    mListener.onComplete();
                }
                clearSRView();
            }
        });

        // Unlike completion, errors are not passed to the components before the list is emptied.
        mSR.setOnErrorListener(new SR.OnErrorListener() {
            @Override
            public void onError(SR sr, int code) {
                sr.stop();
                if (mListener != null) {
                    mListener.onError();
                }
                clearSRView();
            }
        });

        mSR.prepare();
    }


    public void release() {
        if (mSR == null) {
            return;
        }
        mSR.stop();
        mSR.release();
    }

    public void setEndPosition(int endPosition) {
        this.mEndPosition = endPosition;
    }

    public void setInputPath(String inputPath) {
        this.mInputPath = inputPath;
    }

    public void setListener(SRListener listener) {
        this.mListener = listener;
    }

    public void setOutPath(String outPath) {
        this.mOutPath = outPath;
    }

    /**
     * The list is kept by reference and is read on every frame request.
     */
    public void setSRDataList(List<ADSEGPSDataModel> list) {
        this.SRDataList = list;
    }

    /**
     * Appends without checking for duplicates, so adding a component twice draws it twice.
     */
    public void setSRView(BaseSRComponent srComponent) {
        this.mSRComponentList.add(srComponent);
    }

    public void setStartPosition(int startPosition) {
        this.mStartPosition = startPosition;
    }

    /**
     * The record is read before the empty check, so position must be a valid index into the data
     * list. Components draw in insertion order, so later ones land on top.
     */
    public void srBitmapDraw(int frameIndex, int position) {
        ADSEGPSDataModel info = SRDataList.get(position);
        if (!(mSRComponentList.size() > 0)) {
            return;
        }

        // Clears the whole bitmap to transparent so only this frame's drawing remains.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (BaseSRComponent component : mSRComponentList) {
            if (component != null) {
                component.setInfo(info);
                component.BITMAP_FRAME = BITMAP_FRAME;
                component.setFrameIndex(frameIndex);
                component.setPosition(position);
                component.createSRBitmap(mCanvas);
            }
        }
    }

    public void stop() {
        if (mSR == null) {
            return;
        }
        mSR.stop();
    }


    /**
     * onProgress receives SR.getProgress on each frame request, and onError carries no error code.
     */
    public interface SRListener {
        void onPrepared(SR sr);

        void onProgress(float progress);

        void onComplete();

        void onError();
    }
}
