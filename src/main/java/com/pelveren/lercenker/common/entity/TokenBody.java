/*
 * Holds an appId and appKey pair as a mutable bean and turns it into a JSON object with those two
 * keys through toJson.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenBody {
    private String appId;
    private String appKey;

    public TokenBody(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * The instanceof test lets a subclass equal a plain TokenBody. Both strings are compared with
     * Objects.equals, so null matches null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenBody)) {
            return false;
        }
        TokenBody tokenBody = (TokenBody) o;
        return Objects.equals(getAppId(), tokenBody.getAppId()) &&
                Objects.equals(getAppKey(), tokenBody.getAppKey());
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
     * A JSONException from put is swallowed, and the object built up to that point is returned. In
     * org.json, put with a null value removes the key, so new TokenBody("a", null).toJson() yields
     * {"appId":"a"}.
     */
    public JSONObject toJson() {
        JSONObject tokenBody = new JSONObject();
        try {
            tokenBody.put("appId", appId);
            tokenBody.put("appKey", appKey);
        } catch (JSONException ignored) {
        }
        return tokenBody;
    }

    @Override
    public String toString() {
        return "TokenBody{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                '}';
    }
}
