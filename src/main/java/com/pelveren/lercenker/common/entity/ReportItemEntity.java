package com.pelveren.lercenker.common.entity;

/**
 * One row of the route report: a label and its value.
 */
public class ReportItemEntity {
    private final String iTemName;
    private final String iTemValue;

    public ReportItemEntity(String iTemName, String iTemValue) {
        this.iTemName = iTemName;
        this.iTemValue = iTemValue;
    }

    public String getiTemName() {
        return iTemName;
    }

    public String getiTemValue() {
        return iTemValue;
    }
}
