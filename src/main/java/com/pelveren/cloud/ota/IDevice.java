/*
 * Position-indexed OTA record: stores a device version and reads the cloud version, bin path, bin
 * MD5 and descriptions in three languages.
 */
package com.pelveren.cloud.ota;

public interface IDevice {
    /**
     * 存储接口信息
     */
    void putDevVersion(int pos, String devVersion);

    /**
     * 获取下载bin文件存放地址
     */
    String getBinFilePath(int pos);

    /**
     * 获取云端的版本号信息
     */
    String getCloudVersion(int pos);

    /**
     * 获取中文简体版描述信息
     */
    String getDescZHCN(int pos);

    /**
     * 获取中文繁体版描述信息
     */
    String getDescZHTW(int pos);

    /**
     * 获取英文版描述信息
     */
    String getDescEN(int pos);

    /**
     * 获取bin文件 md5值
     */
    String getBinMd5(int pos);
}
