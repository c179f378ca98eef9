/*
 * Mutable holder for a device's company, product name and locale, filled by the constructor and
 * changeable through setters; nothing is validated, so any field may be null.
 */
package com.pelveren.cloud.ota.entity;

public class DeviceInfo {
  String company;
  String productName;

  public DeviceInfo(String company, String productName, String locale) {
    this.company = company;
    this.productName = productName;
    this.locale = locale;
  }

  /**
   * Assigned by the constructor like the other two fields, though declared after it.
   */
  String locale;

  public String getCompany() {
    return company;
  }

  public String getLocale() {
    return locale;
  }

  public String getProductName() {
    return productName;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }
}
