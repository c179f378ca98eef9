/*
 * Plain holder of four strings that name the camera's firmware. It is filled either by the
 * four-argument constructor or by setters after the empty one. Nothing is checked, so unset fields
 * stay null.
 */
package com.pelveren.open.link;

/**
 * Firmware identity of the camera, as fed to the OTA check.
 */
public class LinkSoftwareVersion {
    private String company;
    private String productName;
    private String locale;
    private String buildVersion;

    public LinkSoftwareVersion() {
    }

    /**
     * Arguments follow field order: company, product name, locale, build version.
     */
    public LinkSoftwareVersion(String company, String productName, String locale, String buildVersion) {
        this.company = company;
        this.productName = productName;
        this.locale = locale;
        this.buildVersion = buildVersion;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    @Override
    public String toString() {
        // Each field is wrapped in quotes, so a null field prints as 'null' inside the quotes.
        return "LinkSoftwareVersion{company='" + company + "', productName='" + productName
                + "', locale='" + locale + "', buildVersion='" + buildVersion + "'}";
    }
}
