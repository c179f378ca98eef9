package com.pelveren.android.corebase.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * HTTP downloader: builds {@link Task}s that save a URL to a file, several at once, resumable.
 */
public class XDownload {
    static final String TAG = "XDownload";

    private static volatile XDownload sInstance;

    private Context mContext;
    private int mTimeoutMillis = 15000;
    private int mMaxRunning = 3;
    private String mDefaultDir;
    private ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private XDownload() {
    }

    public static XDownload getInstance() {
        if (sInstance == null) {
            synchronized (XDownload.class) {
                if (sInstance == null) {
                    sInstance = new XDownload();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param timeoutSeconds connect and read timeout
     * @param maxRunning     downloads that run at the same time
     * @param defaultDir     folder for tasks built without a save path (may be empty)
     */
    public synchronized void init(Context context, int timeoutSeconds, int maxRunning, String defaultDir) {
        if (mContext != null) {
            // already set up (the Application and UpdateService both call this)
            return;
        }
        mContext = context.getApplicationContext();
        mTimeoutMillis = timeoutSeconds * 1000;
        mMaxRunning = Math.max(1, maxRunning);
        mDefaultDir = defaultDir;
        mExecutor = Executors.newFixedThreadPool(mMaxRunning, runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Builds a task that is not started yet. A save path holding "_tmp_&lt;millis&gt;" is a
     * temporary name: an earlier partial file of the same name (another millis) is taken up so the
     * download resumes from it, and the file is renamed to {@code name} when complete.
     *
     * @return null when not initialised or the url is empty
     */
    public synchronized Task buildTask(String name, String url, String savePath, TaskListener listener) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            Logger.t(TAG).e("buildTask failed, init: %s, url: %s", mContext != null, url);
            return null;
        }
        if (TextUtils.isEmpty(savePath)) {
            if (TextUtils.isEmpty(mDefaultDir) || TextUtils.isEmpty(name)) {
                return null;
            }
            savePath = mDefaultDir + File.separator + name;
        }
        return new Task(this, name, url, findPartial(name, savePath), listener);
    }

    /**
     * An earlier partial "name_tmp_&lt;other millis&gt;.ext" beside savePath, or savePath itself.
     */
    private static String findPartial(String name, String savePath) {
        File file = new File(savePath);
        File dir = file.getParentFile();
        if (TextUtils.isEmpty(name) || dir == null || !file.getName().contains("_tmp_")) {
            return savePath;
        }
        String[] parts = name.split("\\.", -1);
        StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append("_tmp_\\d+\\.").append(Pattern.quote(parts[i]));
        }
        Pattern pattern = Pattern.compile(regex.toString());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.length() > 0 && pattern.matcher(f.getName()).matches()) {
                    Logger.t(TAG).d("resume from partial file %s", f.getName());
                    return f.getAbsolutePath();
                }
            }
        }
        return savePath;
    }

    int getTimeoutMillis() {
        return mTimeoutMillis;
    }

    ExecutorService getExecutor() {
        return mExecutor;
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
