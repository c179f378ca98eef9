package com.pelveren.cloud.ota.entity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body for the OTA token endpoint, carrying an app id and an app key. OtaNetTask builds
 * one from the manager's credentials and posts the output of toJson as JSON. Equality and hashing
 * cover both fields.
 */
public class TokenBody {
  private String appId;
  private String appKey;

  public TokenBody(String appId, String appKey) {
    this.appId = appId;
    this.appKey = appKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TokenBody)) return false;
    TokenBody tokenBody = (TokenBody) o;
    return Objects.equals(getAppId(), tokenBody.getAppId())
        && Objects.equals(getAppKey(), tokenBody.getAppKey());
  }

  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getAppId(), getAppKey());
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  /**
   * Writes the two fields under the keys appId and appKey. With org.json, putting a null value
   * removes the key, so a null appId yields an object without an appId entry, e.g. {"appKey":"k"}.
   */
  public JSONObject toJson() {

    JSONObject jsonObject = new JSONObject();
    // put with a string key and a string value does not throw in practice; an exception would
    // leave a partly filled object, which is still returned.
    try {
      jsonObject.put("appId", this.appId);
      jsonObject.put("appKey", this.appKey);

    } catch (JSONException ignored) {

    }
    return jsonObject;
  }

  @Override
  public String toString() {
    return "TokenBody{" + "appId='" + appId + '\'' + ", appKey='" + appKey + '\'' + '}';
  }
}
