/*
 * Shares a local file through the system chooser with an ACTION_SEND intent. On Android N and
 * above the file is exposed through the given FileProvider authority with a read grant, plus
 * explicit grants to a fixed set of packages; below N a raw file Uri is sent with a MIME type
 * guessed from the extension. Invalid input is logged and the method returns without sharing.
 */
package com.pelveren.android.corebase.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pelveren.android.base.logger.Logger;

import java.io.File;

/**
 * 本地分享功能工具类
 */
public class XShare {

    static {
        // Runs once at class load and, on N and above, replaces the process VM policy with an
        // empty one, turning off every StrictMode VM check app-wide, not only for this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    /**
     * 分享
     *
     * @param activity     分享的Activity，上下文对象
     * @param path         分享的资源文件
     * @param fileProvider 适配Android 7.0
     * @param shareTitle   标题
     */
    public static void share(Activity activity, String path, String fileProvider, String shareTitle) {
        if (activity == null) {
            Logger.t(Tag.TAG).e("Activity is null");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            Logger.t(Tag.TAG).e("The incoming parameter can not be empty");
            return;
        }
        File file = new File(path);
        // Logs the file Uri at error level before the existence check, even when sharing goes on
        // to succeed.
        Logger.t(Tag.TAG).e(Uri.fromFile(file).toString());
        if (!file.exists()) {
            Logger.t(Tag.TAG).e("File not exist");
            return;
        }
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "Share";
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);// 启动分享发送的属性
        // 判断是否是安卓7.0及以上的系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (TextUtils.isEmpty(fileProvider)) {
                Logger.t(Tag.TAG).e("fileProvider is null");
                return;
            }
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that exception is not caught here.
            Uri photoUri = FileProvider.getUriForFile(activity, fileProvider, file);
            String mimeType = activity.getContentResolver().getType(photoUri);

            // Both ClipData and setDataAndType carry the Uri so that
            // FLAG_GRANT_READ_URI_PERMISSION reaches the app picked in the chooser.
            shareIntent.setClipData(ClipData.newRawUri(mimeType, photoUri));
            shareIntent.setDataAndType(photoUri, mimeType);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The listed apps also receive direct read grants below; unlike the intent flags, these
            // last until revoked.
            Uri extraStreamUri = photoUri;
            if (extraStreamUri == null) {
                Logger.t(Tag.TAG).e("extraStreamUri is null, file not media");
                return;
            }
            //授权给微信
            activity.grantUriPermission("com.tencent.mm",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授权QQ空间
            activity.grantUriPermission("com.qzone",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授权给QQ
            activity.grantUriPermission("com.tencent.mobileqq",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授权微博
            activity.grantUriPermission("com.sina.weibo",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授权快手
            activity.grantUriPermission("com.smile.gifmaker",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授权抖音
            activity.grantUriPermission("com.ss.android.ugc.aweme",
                    extraStreamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, extraStreamUri);
        } else {
            String pathLower = path.toLowerCase();
            if (pathLower.endsWith(".jpg") || pathLower.endsWith(".png")) {
                shareIntent.setType("image/*");
            } else if (pathLower.endsWith(".mp4") || pathLower.endsWith(".mov") || pathLower.endsWith(".ts")) {
                shareIntent.setType("video/*");
            } else {
                shareIntent.setType("*/*");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Wraps the intent in a chooser so the user picks the target each time.
        activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

}
