/*
 * Gson model of the data part of the token response: an access token and its lifetime. OtaNetTask
 * reads the token from it and sends it as the Authorization header of the version request.
 */
package com.pelveren.cloud.ota.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TokenData {
  /**
   * Mapped from the JSON key access_token; OtaNetTask passes it on unchanged, so a reply without
   * the key gives a null token.
   */
  @SerializedName("access_token")
  private String token;

  /**
   * Mapped from expires_in. Gson's String adapter also accepts a JSON number, so 7200 in the reply
   * arrives as "7200"; nothing shown reads this value.
   */
  @SerializedName("expires_in")
  private String expires;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TokenData)) return false;
    TokenData tokenData = (TokenData) o;
    return Objects.equals(getToken(), tokenData.getToken())
        && Objects.equals(getExpires(), tokenData.getExpires());
  }

  public String getExpires() {
    return expires;
  }

  public String getToken() {
    return token;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getToken(), getExpires());
  }

  public void setExpires(String expires) {
    this.expires = expires;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public String toString() {
    return "TokenData{" + "token='" + token + '\'' + ", expires='" + expires + '\'' + '}';
  }
}
