/*
 * Downloads one URL into a file on an XDownload executor thread and reports to its listener
 * through XDownload.post. start, pause and cancel run under the task's monitor and change mState.
 * The download thread checks mState and mRunId between reads, and pause or cancel also disconnect
 * the live connection so a blocked read ends. Each start bumps mRunId, and a run whose id is
 * outdated stops without reporting, while mFileLock keeps two runs from writing the file at once.
 * On success the temporary file is renamed to the save path when the two differ.
 */
package com.pelveren.android.corebase.download;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of a URL to a file. A stopped download (pause, lost connection) keeps its partial
 * file and goes on from its end with a Range request when started again.
 */
public class Task {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELED = 3;
    public static final int STATE_SUCCESS = 4;
    public static final int STATE_FAILED = 5;

    /**
     * Progress callbacks are posted at most once per this many milliseconds while bytes arrive.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final XDownload mDownload;
    private final String mName;
    private final String mUrl;
    private final String mTempPath;
    private final String mSavePath;
    private volatile TaskListener mListener;
    private volatile int mState = STATE_IDLE;
    private volatile long mCurrent;
    /**
     * -1 means the length is unknown until the download ends.
     */
    private volatile long mTotal = -1;
    /**
     * Kept so pause and cancel, called on another thread, can disconnect the request the download
     * thread is blocked on.
     */
    private volatile HttpURLConnection mConnection;
    /**
     * Counts starts, so a run left over from before a pause stops without reporting.
     */
    private volatile int mRunId;
    /**
     * A lock separate from the task's monitor, so start, pause and cancel never wait for file I/O.
     */
    private final Object mFileLock = new Object();

    Task(XDownload download, String name, String url, String path, TaskListener listener) {
        mDownload = download;
        mName = name;
        mUrl = url;
        mTempPath = path;
        // With path "/d/app_tmp_123.apk" and name "app.apk", the save path becomes "/d/app.apk".
        File file = new File(path);
        // a temporary "_tmp_" name becomes the task's name once complete
        mSavePath = file.getName().contains("_tmp_") && file.getParent() != null && mName != null
                ? new File(file.getParentFile(), mName).getAbsolutePath() : path;
        mListener = listener;
        // Progress starts from the size of any partial file, matching the offset the next download
        // resumes from.
        mCurrent = file.exists() ? file.length() : 0;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The final file, where the download is found once it succeeded.
     */
    public String getSavePath() {
        return mSavePath;
    }

    /**
     * The file written while downloading.
     */
    public String getTempPath() {
        return mTempPath;
    }

    public int getState() {
        return mState;
    }

    public long getCurrent() {
        return mCurrent;
    }

    public long getTotal() {
        return mTotal;
    }

    public boolean isFinished() {
        return mState == STATE_SUCCESS || mState == STATE_FAILED || mState == STATE_CANCELED;
    }

    public void setListener(TaskListener listener) {
        mListener = listener;
    }

    /**
     * Starts, or resumes a paused or failed task. Does nothing while running, after success or
     * after cancel.
     */
    public synchronized void start() {
        // IDLE, PAUSED and FAILED tasks may start.
        if (mState == STATE_RUNNING || mState == STATE_SUCCESS || mState == STATE_CANCELED) {
            return;
        }
        // The executor stays null until XDownload.init has run.
        if (mDownload.getExecutor() == null) {
            fail(new IllegalStateException("XDownload is not initialised"));
            return;
        }
        mState = STATE_RUNNING;
        // A run still finishing from before a pause sees a different id and leaves quietly.
        int runId = ++mRunId;
        post(l -> l.onStart());
        // If an older run still holds mFileLock, this run waits for it before touching the file.
        mDownload.getExecutor().execute(() -> run(runId));
    }

    public synchronized void pause() {
        if (mState != STATE_RUNNING) {
            return;
        }
        mState = STATE_PAUSED;
        // The disconnect makes the blocked read fail, and runLocked then reports onPause because
        // the state is PAUSED.
        stopConnection();
    }

    /**
     * Stops the task for good and deletes its partial file.
     */
    public synchronized void cancel() {
        if (mState == STATE_SUCCESS || mState == STATE_CANCELED) {
            return;
        }
        boolean running = mState == STATE_RUNNING;
        mState = STATE_CANCELED;
        if (running) {
            // the download thread deletes the file and reports
            stopConnection();
        } else {
            // No thread is writing the file here, so it is deleted and onCancel is reported at
            // once.
            new File(mTempPath).delete();
            post(l -> l.onCancel());
        }
    }

    private void stopConnection() {
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void run(int runId) {
        // one run at a time writes the file
        synchronized (mFileLock) {
            runLocked(runId);
        }
    }

    private void runLocked(int runId) {
        File file = new File(mTempPath);
        try {
            download(file, runId);
        } catch (Exception e) {
            // An exception counts as a failure only for the current, still running run. Exceptions
            // caused by pause or cancel fall through to the reporting below.
            if (mState == STATE_RUNNING && mRunId == runId) {
                Logger.t(XDownload.TAG).e("download %s failed: %s", mUrl, e);
                fail(e);
                return;
            }
        } finally {
            mConnection = null;
        }
        if (mRunId != runId) {
            // started again meanwhile: the newer run reports
            return;
        }
        // The state is read once, so both checks below see the same value.
        int state = mState;
        if (state == STATE_CANCELED) {
            file.delete();
            post(l -> l.onCancel());
        } else if (state == STATE_PAUSED) {
            post(l -> l.onPause());
        }
    }

    private void download(File file, int runId) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long offset = file.exists() ? file.length() : 0;
        // Skips opening a connection when pause or a newer start came first.
        if (mState != STATE_RUNNING || mRunId != runId) {
            return;
        }
        HttpURLConnection connection = open(offset);
        int code = connection.getResponseCode();
        if (code == 416 && offset > 0) {
            // the partial file does not fit the server's file any more: start over
            connection.disconnect();
            offset = 0;
            connection = open(0);
            code = connection.getResponseCode();
        }
        // 200 means the server ignored the Range header and sends the whole file, so writing
        // restarts at 0. Only 206 continues from the offset.
        if (code == HttpURLConnection.HTTP_OK) {
            offset = 0;
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + code + " for " + mUrl);
        }
        long length = connection.getContentLengthLong();
        // With 1000 bytes on disk and a Content-Length of 4000, total is 5000.
        mTotal = length < 0 ? -1 : offset + length;
        mCurrent = offset;
        postProgress();

        try (InputStream in = connection.getInputStream();
             RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Cuts off anything past the offset, so a full 200 response overwrites the old partial
            // file.
            out.setLength(offset);
            out.seek(offset);
            byte[] buffer = new byte[16 * 1024];
            long lastPost = System.currentTimeMillis();
            int n;
            // The state and run id are checked before each read, so pause or a newer start ends
            // the loop after at most one more buffer.
            while (mState == STATE_RUNNING && mRunId == runId && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                mCurrent += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postProgress();
                }
            }
        }
        // Holding the task's monitor keeps pause and cancel from changing the state between this
        // check and STATE_SUCCESS.
        synchronized (this) {
            if (mState != STATE_RUNNING || mRunId != runId) {
                return;
            }
            // A stream that ends early, such as at 3000 of 5000 bytes, raises an IOException and a
            // failure, and the partial file stays for a later resume.
            if (mTotal >= 0 && mCurrent < mTotal) {
                throw new IOException("connection closed at " + mCurrent + " of " + mTotal);
            }
            if (!mSavePath.equals(mTempPath)) {
                File target = new File(mSavePath);
                if (target.exists()) {
                    target.delete();
                }
                if (!file.renameTo(target)) {
                    throw new IOException("rename to " + mSavePath + " failed");
                }
            }
            mState = STATE_SUCCESS;
        }
        // When no length was given, the total becomes the bytes received, so the last progress
        // shows the download complete.
        if (mTotal < 0) {
            mTotal = mCurrent;
        }
        postProgress();
        post(l -> l.onSuccess());
    }

    private HttpURLConnection open(long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(mDownload.getTimeoutMillis());
        connection.setReadTimeout(mDownload.getTimeoutMillis());
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        mConnection = connection;
        // Checked after storing the connection: a pause that came before mConnection was set found
        // nothing to disconnect, so this check stops the run instead.
        if (mState != STATE_RUNNING) {
            throw new IOException("stopped");
        }
        return connection;
    }

    private void fail(Throwable throwable) {
        mState = STATE_FAILED;
        post(l -> l.onFailure(throwable));
    }

    private void postProgress() {
        // Captured now because the callback runs later on the main thread, when the fields may
        // have moved on.
        long current = mCurrent;
        long total = mTotal;
        post(l -> l.onProgress(current, total));
    }

    private interface Call {
        void on(TaskListener listener);
    }

    private void post(Call call) {
        mDownload.post(() -> {
            // The listener is read at delivery time, so setListener(null) also silences callbacks
            // already queued.
            TaskListener listener = mListener;
            if (listener != null) {
                call.on(listener);
            }
        });
    }

    @Override
    public String toString() {
        return "Task{" + mName + ", " + mUrl + " -> " + mTempPath + ", state=" + mState + "}";
    }
}
