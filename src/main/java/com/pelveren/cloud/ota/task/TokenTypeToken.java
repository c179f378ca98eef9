/*
 * Gson TypeToken subclass that keeps the generic type Result<TokenData> for parsing token replies;
 * owner records the OtaNetTask that created it.
 */
package com.pelveren.cloud.ota.task;

import com.pelveren.cloud.ota.entity.Result;
import com.pelveren.cloud.ota.entity.TokenData;
import com.google.gson.reflect.TypeToken;

public class TokenTypeToken extends TypeToken<Result<TokenData>> {
    public final OtaNetTask owner;

  public TokenTypeToken(OtaNetTask otaNetTask) {
    super();
    owner = otaNetTask;
  }
}
