/*
 * Runs one OTA check for one task type. It reads the product name, locale and current build
 * version from the manager's newest device, then gets an access token. With that token it sends a
 * signed version request, and when a valid reply matches this device it queues a download whose
 * events go to the manager's download listener. The fields productName, version and locale are set
 * by checkVersion and read by requestUpdateInfo, buildHeaders, isUpdateApplicable and
 * downloadUpdate, so checkVersion must run first. Parsing happens inside Rx map steps, and
 * parseUpdateInfo also starts the download step as a side effect.
 */
package com.pelveren.cloud.ota.task;

import android.text.TextUtils;

import com.ads.util.sign.SignUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.net.Response;
import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.cloud.ota.IDownloadListener;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.entity.OTAUpdateInfo;
import com.pelveren.cloud.ota.entity.OtaDownloadTask;
import com.pelveren.cloud.ota.entity.Result;
import com.pelveren.cloud.ota.entity.TokenBody;
import com.pelveren.cloud.ota.entity.TokenData;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.FileUtil;
import unnamed.OtaDeviceImpl;
import unnamed.OtaException;
import unnamed.OtaUrls;
import unnamed.OtaUtil;

public class OtaNetTask {
        private static final String TAG = "OTAManager";

        public OtaNetTask(int taskType) {
                this.taskType = taskType;
        }
        /**
         * Each OtaNetTask builds its own client, so the limit of three concurrent requests and the
         * connect timeout apply to that task alone, not across the tasks started together by
         * UpdateService.
         */
        public XHttp httpClient = new XHttp.Builder().maxRequests(3).connectTimeout(10L).build();
        /**
         * productName, version and locale stay null until checkVersion fills them from the device;
         * every later step of the request chain reads them from here.
         */
        public String productName;
        public String version;
        public String locale;
        /**
         * Static accessor for the task type of a given task.
         */
        public static int getTaskType(OtaNetTask task) {
                return task.taskType;
        }

        /**
         * Capacity index plus one, as set by UpdateService. It selects the device's build version,
         * the type parameter of the query, the slot for the update info and the download
         * directory, and the reply's productVersionType must equal it as text.
         */
        public int taskType;

        public void checkVersion() {
                Logger.t(TAG).e("task getOTAVersion --  " + taskType);
                // When the manager is not initialised the check ends here after logging; no
                // listener is told.
                if (!OtaCloudManager.getInstance().isInit()) {
                        Logger.t(TAG).e("getOTAVersion  : module uninit ");
                        return;
                }
                // The newest device is cast to OtaDeviceImpl for its per-type lookups; another
                // device class would throw ClassCastException on this pool thread.
                OtaDeviceImpl newestDevice = (OtaDeviceImpl) OtaCloudManager.getInstance().getNewestDevice();
                productName = newestDevice.getDeviceInfo().getProductName();
                locale = newestDevice.getDeviceInfo().getLocale();

                // The current version is looked up for this task type and becomes the baseline
                // that a newer version must exceed in isUpdateApplicable.
                version = newestDevice.getBuildVersion(taskType);

                // An empty device name, product name or version stops the check after logging,
                // with no request sent and no listener call.
                if (TextUtils.isEmpty(newestDevice.getDeviceName())
                        || TextUtils.isEmpty(productName)
                        || TextUtils.isEmpty(version)) {
                        Logger.t(TAG)
                                .e(
                                        "getOTAVersion  isEmpty  : "
                                                + taskType
                                                + " devName:"
                                                + newestDevice.getDeviceName()
                                                + " productName:"
                                                + (productName)
                                                + " buildVersion:"
                                                + version);
                        return;
                }
                // The two requests run in sequence: concatMap waits for the token result and only
                // then issues requestUpdateInfo with its access token. Any failure, including an
                // OtaException thrown by either parser, is logged by doOnError and then printed by
                // the subscribe error handler, while a success only logs. The chain is subscribed
                // on the io scheduler and its results are observed on the main thread.
                requestToken(OtaCloudManager.getInstance().getAppid(), OtaCloudManager.getInstance().getAppKey())
                        .concatMap(
                                result -> {
                                        // parseToken lets a result through only when its data is
                                        // non-null, so getData here returns a value, though the
                                        // token inside it may still be null.
                                        TokenData tokenData = result.getData();
                                        String token = tokenData.getToken();
                                        return requestUpdateInfo(token);
                                })
                        .doOnError(
                                throwable ->
                                        Logger.t(TAG)
                                                .e(
                                                        "getOTAVersion throwable: %s",
                                                        throwable.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tokenBodyResult ->
                                        Logger.t(TAG).e("getOTAVersion over: "),
                                Throwable::printStackTrace);
        }

        /**
         * Removes every dot and reads the rest as a long, e.g. "1.2.3" gives 123. Null input,
         * letters or an overflowing value land in the catch and give 0, the same result as "0".
         */
        public final long parseVersion(String minVersion) {
                try {
                        return Long.parseLong(minVersion.replace(".", ""));
                } catch (Exception ex) {
                        return 0;
                }
        }

        /**
         * Posts the app id and key as a JSON body to the token URL. The returned Observable sends
         * nothing until subscribed, and each Response is turned into a checked Result by
         * parseToken.
         */
        public final Observable<Result<TokenData>> requestToken(String appId, String appKey) {
          TokenBody tokenBody = new TokenBody(appId, appKey);

          return httpClient.post(OtaUrls.getTokenUrl())
            .json(tokenBody.toJson().toString())
            .build()
            .map(this::parseToken);
        }

        private Result parseToken(Response response) throws Exception {
          //        对返回值进行Gson解析
          TypeToken<Result<TokenData>> literal = new TokenTypeToken(this);
          // The JSON text is taken from Response.toString(), so that method must return the raw
          // body.
          String msg = response.toString();
          GsonBuilder newBuilder = new GsonBuilder();
          // Pretty printing only shapes Gson output, not fromJson, so it does not change the
          // parse.
          newBuilder.setPrettyPrinting();
          Result<TokenData> tResult = newBuilder.create().fromJson(msg, literal.getType());
          // An empty body (Gson then returns null), a code other than 200 or missing data throws
          // OtaException. Inside map this becomes an Rx error, so concatMap never calls
          // requestUpdateInfo.
          if (tResult != null && tResult.getCode() == 200 && tResult.getData() != null) {
            return tResult;
          } else {
            throw new OtaException("getToken error ");
          }
        }

        /**
         * Queries the version URL built from the fields set by checkVersion plus the task type as
         * text, e.g. taskType 2 gives "2". The headers come from buildHeaders with the token, and
         * that signature covers the same four values.
         */
        public final Observable<Result<OTAUpdateInfo>> requestUpdateInfo(String token) {

                return httpClient.get(OtaUrls.getVersionUrl(productName, version, String.valueOf(taskType), locale))
                        .header(buildHeaders(token))
                        .build()
                        .map(this::parseUpdateInfo);

        }

        /**
         * Besides parsing, a valid reply triggers downloadUpdate and the manager's
         * downloadNotification inside this map step, before the subscriber sees the result. An
         * invalid one throws OtaException into the Rx error path.
         */
        private Result parseUpdateInfo(Response response) throws Exception {
          TypeToken<Result<OTAUpdateInfo>> literal = new UpdateInfoTypeToken(this);
          String msg = response.toString();
          GsonBuilder newBuilder = new GsonBuilder();
          newBuilder.setPrettyPrinting();
          Result<OTAUpdateInfo> tResult = newBuilder.create().fromJson(msg, literal.getType());
          // The raw reply is logged before it is checked, so the log shows the full body even when
          // it is rejected.
          Logger.t(TAG).e(" getNewVersion: %s", msg);
          if (tResult != null && tResult.getCode() == 200 && tResult.getData() != null) {
            downloadUpdate(tResult);
            // Runs after downloadUpdate returns, whether or not that method queued a task, e.g.
            // also when the reply's product name does not match.
            OtaCloudManager.getInstance().downloadNotification();
            return tResult;
          } else {
            throw new OtaException("getNewVersion error ");
          }
        }

        /**
         * Builds the signed headers for the version request. The timestamp is Unix seconds, e.g.
         * 12345678 ms gives "12345". The nonce is nextInt(900000) + 100000, so it is always six
         * digits, from 100000 to 999999.
         */
        public final Map<String, String> buildHeaders(String token) {

          Map<String, String> headers = new HashMap<>();
          String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
          String nonce = String.valueOf(new Random().nextInt(900000) + 100000);
          headers.put("timestamp", timestamp);
          headers.put("nonce", nonce);
          headers.put("mode", "simple");

          // The signature is computed over the version path and the map as it stands at this call,
          // which holds only timestamp, nonce and mode; Content-Type and Authorization are added
          // after it. The path uses the same four values as the URL in requestUpdateInfo, so the
          // two must change together.
          headers.put("signature",
                  SignUtil.signature(
                        OtaUrls.getVersionPath(productName, version,
                                                String.valueOf(taskType), locale),
                                        headers));
          headers.put("Content-Type", "application/json");
          // The token is sent as the Authorization value as is, with no scheme prefix.
          headers.put("Authorization", token);
          return headers;
        }

        // the new version must be above the current one, and the current one at least the minimum
        public final boolean isUpdateApplicable(String newVersion, String minVersion) {

          return OtaUtil.isVersionGreater(newVersion, version, false)
			      && OtaUtil.isVersionGreater(version, minVersion, true);
        }

        /**
         * Validates the reply against this task. Then it either reports a matching file already on
         * disk as complete, or builds a download task and adds it to the manager's list.
         */
        public void downloadUpdate(Result<OTAUpdateInfo> info) {
          Logger.t(TAG).e("download ota result: %s", info.getData().toString());
          OTAUpdateInfo value = info.getData();
          // Every listed field must be non-empty, and the product name, type and locale must match
          // this task's request, ignoring case; otherwise the method returns with no listener
          // call. minVersion is not in this list and reaches isUpdateApplicable as is.
          if (TextUtils.isEmpty(value.getMd5())
                  || TextUtils.isEmpty(value.getVersion())
                  || TextUtils.isEmpty(value.getProductName())
                  || TextUtils.isEmpty(value.getDownloadUrl())
                  || TextUtils.isEmpty(value.getName())
                  || TextUtils.isEmpty(value.getType())
                  || TextUtils.isEmpty(value.getLocale())
                  || !this.productName.equalsIgnoreCase(value.getProductName())
                  || !String.valueOf(taskType).equalsIgnoreCase(value.getType())
                  || !locale.equalsIgnoreCase(value.getLocale())) {
                  return;
          }
			    // When the version check fails, nothing is stored on the device and nothing is
			    // queued.
			    if (isUpdateApplicable(value.getVersion(), value.getMinVersion())) {
                    OtaDeviceImpl device = (OtaDeviceImpl) OtaCloudManager.getInstance().getNewestDevice();
                    // The update info is stored before any file work, so it is set even when an
                    // existing file is then reported as complete.
                    device.setUpdateInfo(taskType, value);
                    String binFilePath = device.getBinFilePath(taskType);
                    File file = new File(binFilePath);
                    // A file already at the path is reused only if its MD5 matches the reply's,
                    // ignoring case. In that case the listener gets onComplete at once and no
                    // download is built. A file that does not match, or whose hash is empty, is
                    // deleted so the download starts without a stale file.
                    if (file.exists()) {
                    String md5 = OtaUtil.getFileMd5(binFilePath);
                    if (!TextUtils.isEmpty(md5) && value.getMd5().equalsIgnoreCase(md5)) {
                    IDownloadListener downloadListener = OtaCloudManager.getInstance().getDownloadListener();
                    if (downloadListener != null) {
                    downloadListener.onComplete(taskType, binFilePath);
                    }
                     return;
                    } else {
                    file.delete();
                    }
                    }
                     // The per-type directory is prepared before the task that writes binFilePath
                     // is built.
                     FileUtil.prepareDir(device.getOtaDir(taskType));
                    // Each callback fetches the listener from the manager when it fires, so a
                    // listener set or cleared after this point is the one used. Every call carries
                    // taskType, so one listener can tell the task types apart.
                    Task task =
                                XDownload.getInstance()
                                        .buildTask(
                                                value.getName(),
                                                value.getDownloadUrl(),
                                                binFilePath,
                                                new TaskListener() {
                                                        @Override
                                                        public void onCancel() {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();
                                                                if (downloadListener != null) {
                                                                        downloadListener.onCancel(taskType);
                                                                }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable throwable) {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();

                                                                if (downloadListener != null) {
                                                                        downloadListener
                                                                                .onFailure(
                                                                                        taskType,
                                                                                        throwable);
                                                                }
                                                        }

                                                        @Override
                                                        public void onPause() {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();
                                                                if (downloadListener != null) {
                                                                        downloadListener.onPause(
                                                                                taskType);
                                                                }
                                                        }

                                                        @Override
                                                        public void onProgress(
                                                                long current, long total) {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();
                                                                if (downloadListener != null) {
                                                                        downloadListener
                                                                                .onProgress(
                                                                                        taskType,
                                                                                        current,
                                                                                        total);
                                                                }
                                                        }

                                                        @Override
                                                        public void onStart() {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();
                                                                if (downloadListener != null) {
                                                                        downloadListener.onStart(
                                                                                taskType);
                                                                }
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                                IDownloadListener
                                                                        downloadListener =
                                                                                OtaCloudManager
                                                                                        .getInstance()
                                                                                        .getDownloadListener();
                                                                // complete only with the MD5 the server gave
                                                                if (!value.getMd5().equalsIgnoreCase(OtaUtil.getFileMd5(binFilePath))) {
                                                                        // The mismatching file is removed so the next check
                                                                        // does not find a stale file, and the listener gets
                                                                        // onFailure instead of onComplete.
                                                                        file.delete();
                                                                        if (downloadListener != null) {
                                                                                downloadListener.onFailure(taskType,
                                                                                        new OtaException("md5 mismatch"));
                                                                        }
                                                                        return;
                                                                }
                                                                if (downloadListener != null) {
                                                                        downloadListener.onComplete(
                                                                                taskType,
                                                                                binFilePath);
                                                                }
                                                        }
                                                });
                    // skip if a task for the same URL is already queued
                    for (OtaDownloadTask otaDownloadTask :
                                                OtaCloudManager.getInstance().getOtaDownloadTaskList()) {
					// URLs are compared with plain string equality, so URLs that differ only in
					// case count as different tasks.
					if (otaDownloadTask.getTask().getUrl().equals(task.getUrl())) {
					return;
					}
                    }
                    // Only a task that passed the URL check is added, paired with its taskType;
                    // nothing in this method starts the download.
                    OtaCloudManager.getInstance().getOtaDownloadTaskList().add(new OtaDownloadTask(task, taskType));
			    } 
			    }
		    }
