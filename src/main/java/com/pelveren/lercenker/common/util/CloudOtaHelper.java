/*
 * Decides whether a firmware update applies by comparing dotted version strings, and checks that a
 * downloaded firmware binary on disk is intact. isUpgradeVersion gets the cloud version for a type
 * from the newest device that OtaCloudManager returns. It compares that version with the one saved
 * in SPUtil under "dev_version_key_" plus the type. localExists reads the same device's file path
 * and expected MD5 for the type and checks the file against them. The single instance is created
 * eagerly and the constructor is private.
 */
package com.pelveren.lercenker.common.util;

import android.text.TextUtils;

import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;

import java.io.File;

/**
 * 云端固件升级辅助类
 */
public class CloudOtaHelper {

    private static CloudOtaHelper cloudOtaHelper = new CloudOtaHelper();

    private CloudOtaHelper() {}

    public static CloudOtaHelper getInstance() {
        return cloudOtaHelper;
    }

    /**
     * 是否有新版本
     *
     * @param version     待检测版本号
     * @param baseVersion 对比版本号
     * @return version 是否高于 baseVersion
     */
    public static boolean isNewVersion(String version, String baseVersion) {
        boolean isNewVersion = false;
        // Spaces are removed before splitting, so "1. 2" reads as "1.2". Segments compare as
        // integers, so "1.10" beats "1.9". Each segment must be digits or blank, and a blank
        // segment counts as 0.
        String[] candidate = version.replace(" ", "").split("\\.");
        String[] current = baseVersion.replace(" ", "").split("\\.");
        for (int i = 0; i < candidate.length; i++) {
            // The candidate has more segments than the base and every shared segment was equal. It
            // is newer only if some extra segment is above zero, so "1.2.3" against "1.2" is true
            // but "1.2.0" against "1.2" is false.
            if (current.length - 1 < i) {
                for (int j = i; j < candidate.length; j++) {
                    String candidateCombo = candidate[j].trim();
                    if (TextUtils.isEmpty(candidateCombo)) {
                        candidateCombo = "0";
                    }
                    int extraNum = Integer.parseInt(candidateCombo);
                    if (extraNum > 0) {
                        isNewVersion = true;
                        break;
                    }
                }
                break;
            }
            String candidateCombo = candidate[i].trim();
            String curCombo = current[i].trim();
            if (TextUtils.isEmpty(candidateCombo)) {
                candidateCombo = "0";
            }
            if (TextUtils.isEmpty(curCombo)) {
                curCombo = "0";
            }
            int candidateNum = Integer.parseInt(candidateCombo);
            int curNum = Integer.parseInt(curCombo);
            if (candidateNum == curNum) {
                continue;
            }
            // The first unequal segment decides. If the candidate runs out while equal, as "1.2"
            // against "1.2.5" does, the result stays false.
            isNewVersion = candidateNum > curNum;
            break;
        }
        return isNewVersion;
    }

    public boolean isUpgradeVersion(int type) {
        String newVersionName = OtaCloudManager.getInstance().getNewestDevice().getCloudVersion(type);
        String currentVersion = SPUtil.getInstance().getString("dev_version_key_" + type);
        return CloudOtaHelper.isNewVersion(newVersionName, currentVersion);
    }

    public boolean localExists(int type) {
        IDevice deviceDao = OtaCloudManager.getInstance().getNewestDevice();
        String binPath = deviceDao.getBinFilePath(type);
        String binMd5 = deviceDao.getBinMd5(type);
        // Both the recorded path and the expected MD5 must be set, and the file must exist, before
        // any hashing is done.
        if (TextUtils.isEmpty(binPath) || TextUtils.isEmpty(binMd5)) {
            return false;
        } else {
            File file = new File(binPath);
            if (!file.exists()) {
                return false;
            }
            // Any error while hashing goes to the catch and reports false. A match needs both hex
            // strings to be equal ignoring case.
            try {
                String currentBinMD5 = OTAUtil.checkMD5sum(binPath);
                //Binary not downloaded intact
                if (TextUtils.isEmpty(currentBinMD5)) {
                    return false;
                }
                //Downloaded and perform MD5 Check
                return binMd5.equalsIgnoreCase(currentBinMD5);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

}
