package com.pelveren.cloud.ota;

/**
 * Each value is a single bit, 0x01 and 0x02, so they never overlap.
 */
public interface SoftwareType {
    /**
     * 更新类型 固件
     */
    int LINK_SOFTWARE_FW = 0x01;

    /**
     * 更新类型 EDOG
     */
    int LINK_SOFTWARE_EDOG = 0x02;
}
