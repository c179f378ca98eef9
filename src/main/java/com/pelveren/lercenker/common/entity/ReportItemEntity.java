package com.pelveren.lercenker.common.entity;

/**
 * One row of the route report: a label and its value.
 */
public class ReportItemEntity {
    private final String itemName;
    private final String itemValue;

    public ReportItemEntity(String itemName, String itemValue) {
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }
}
