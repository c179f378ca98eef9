package com.pelveren.cloud.ota;

/**
 * 下载状态监听
 */
public interface IDownloadListener {

    /**
     * 下载开始
     */
    void onStart(int downloadType);

    /**
     * 下载进度
     */
    void onProgress(int downloadType, long progress, long max);

    /**
     * 下载暂停
     */
    void onPause(int downloadType);

    /**
     * 下载取消
     */
    void onCancel(int downloadType);

    /**
     * 下载成功
     */
    void onComplete(int downloadType, String fileString);

    /**
     * 下载失败
     */
    void onFailure(int downloadType, Throwable error);
}
