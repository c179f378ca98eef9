/*
 * Gson TypeToken subclass that keeps the generic type Result<OTAUpdateInfo> for parsing version
 * replies; owner records the creating OtaNetTask.
 */
package com.pelveren.cloud.ota.task;

import com.pelveren.cloud.ota.entity.OTAUpdateInfo;
import com.pelveren.cloud.ota.entity.Result;
import com.google.gson.reflect.TypeToken;

public class UpdateInfoTypeToken extends TypeToken<Result<OTAUpdateInfo>> {
    public final OtaNetTask owner;

  public UpdateInfoTypeToken(OtaNetTask otaNetTask) {
    super();
    owner = otaNetTask;
  }
}
