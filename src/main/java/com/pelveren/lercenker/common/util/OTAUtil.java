/*
 * Checks OTA package capability bits and computes a file's MD5 as lowercase hex.
 */
package com.pelveren.lercenker.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * OTA工具类
 */
public class OTAUtil {

    /**
     * 校验OTA升级包的能力
     * @param cap 升级包的能力
     * @param otaCap 用户选择的能力
     * @return 升级包是否具备该能力
     */
    public static boolean checkOTACapability(long cap, int otaCap){
        // otaCap counts bits from 1: with cap 5 (binary 101), otaCap 3 shifts by 2 and reads 1,
        // giving true, while otaCap 2 reads 0, giving false.
        return ((cap >> (otaCap - 1)) & 1) != 0;
    }

    private static String byte2String(byte [] md5){
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : md5){
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
            // 0x0A gives 10a, then 0a.
            stringBuilder.append(Integer.toString((b&0xFF) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    public static String checkMD5sum(String filePath){
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digest;
        try (InputStream inputStream = new FileInputStream(filePath)) {
            digest = MessageDigest.getInstance("MD5");
            // A missing file, a read error or a missing MD5 provider all return an empty string
            // instead of throwing.
            while((len = inputStream.read(buffer)) > 0){
                digest.update(buffer, 0, len);
            }
            return byte2String(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

}
