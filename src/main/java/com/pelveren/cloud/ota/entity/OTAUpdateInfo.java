/*
 * Gson model of one OTA update reply: product, package name, target and minimum versions, download
 * URL, three localized descriptions, type, MD5 and locale. OtaNetTask parses it from the version
 * response inside a Result wrapper. It then checks type, product name and locale against its own
 * request, uses the versions to decide whether the update applies, and uses the URL, name and MD5
 * to download and verify the file. Equality, hashing and the text form all cover the same eleven
 * fields.
 */
package com.pelveren.cloud.ota.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class OTAUpdateInfo {
  @Expose private String productName;

  @Expose private String name;

  @Expose private String version;

  /**
   * May be absent from the reply; OtaNetTask passes it to its version check as is, without an
   * emptiness check.
   */
  @Expose private String minVersion;

  @Expose private String downloadUrl;

  @Expose private String descriptionZHCN;

  @Expose private String descriptionZHTW;

  @Expose private String descriptionEN;

  /**
   * Read from the JSON key productVersionType. OtaNetTask requires it to equal the task type as
   * text, ignoring case, e.g. "2" for task type 2.
   */
  @Expose @SerializedName("productVersionType")
  private String type;

  /**
   * Hex digest compared ignoring case with the hash of the downloaded file, both before reusing an
   * existing file and after a download finishes.
   */
  @Expose private String md5;

  /**
   * Must match the locale the task sent, ignoring case, or the reply is dropped.
   */
  @Expose private String locale;

  /**
   * Compares all eleven fields with Objects.equals, so two nulls count as equal; kept in step with
   * hashCode, which hashes the same fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OTAUpdateInfo)) return false;
    OTAUpdateInfo that = (OTAUpdateInfo) o;
    return Objects.equals(getProductName(), that.getProductName())
        && Objects.equals(getName(), that.getName())
        && Objects.equals(getVersion(), that.getVersion())
        && Objects.equals(getMinVersion(), that.getMinVersion())
        && Objects.equals(getDownloadUrl(), that.getDownloadUrl())
        && Objects.equals(getDescriptionZHCN(), that.getDescriptionZHCN())
        && Objects.equals(getDescriptionZHTW(), that.getDescriptionZHTW())
        && Objects.equals(getDescriptionEN(), that.getDescriptionEN())
        && Objects.equals(getType(), that.getType())
        && Objects.equals(getMd5(), that.getMd5())
        && Objects.equals(getLocale(), that.getLocale());
  }

  public String getDescriptionEN() {
    return descriptionEN;
  }

  public String getDescriptionZHCN() {
    return descriptionZHCN;
  }

  public String getDescriptionZHTW() {
    return descriptionZHTW;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getLocale() {
    return locale;
  }

  public String getMd5() {
    return md5;
  }

  public String getMinVersion() {
    return minVersion;
  }

  public String getName() {
    return name;
  }

  public String getProductName() {
    return productName;
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Hashes the same eleven fields that equals compares, so equal objects give equal hashes; a null
   * field contributes 0.
   */
  @Override
  public int hashCode() {
    return Objects.hash(
        getProductName(),
        getName(),
        getVersion(),
        getMinVersion(),
        getDownloadUrl(),
        getDescriptionZHCN(),
        getDescriptionZHTW(),
        getDescriptionEN(),
        getType(),
        getMd5(),
        getLocale());
  }

  public void setDescriptionEN(String descriptionEN) {
    this.descriptionEN = descriptionEN;
  }

  public void setDescriptionZHCN(String descriptionZHCN) {
    this.descriptionZHCN = descriptionZHCN;
  }

  public void setDescriptionZHTW(String descriptionZHTW) {
    this.descriptionZHTW = descriptionZHTW;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setMinVersion(String minVersion) {
    this.minVersion = minVersion;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Prints every field in declaration order under its Java name, so type appears as type and not
   * as productVersionType; OtaNetTask logs this text before validating a reply.
   */
  @Override
  public String toString() {
    return "OTAUpdateInfo{"
        + "productName='"
        + productName
        + '\''
        + ", name='"
        + name
        + '\''
        + ", version='"
        + version
        + '\''
        + ", minVersion='"
        + minVersion
        + '\''
        + ", downloadUrl='"
        + downloadUrl
        + '\''
        + ", descriptionZHCN='"
        + descriptionZHCN
        + '\''
        + ", descriptionZHTW='"
        + descriptionZHTW
        + '\''
        + ", descriptionEN='"
        + descriptionEN
        + '\''
        + ", type='"
        + type
        + '\''
        + ", md5='"
        + md5
        + '\''
        + ", locale='"
        + locale
        + '\''
        + '}';
  }
}
