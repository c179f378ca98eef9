/*
 * Presenter for the home screen that requests storage permissions, builds the segments of the
 * policy message, ends the app's processes and watches update information. Permission outcomes
 * reach Home.View as fixed strings, and update decisions reach it as booleans. Update state is
 * read from and written to SPUtil preferences, so observeUpdateState depends on flags such as
 * first_apply_storage_permission being written elsewhere. observeUpdateState and
 * removeUpdateStateObserver work as a pair on the shared FileMessageLiveData singleton, keyed by
 * the same LifecycleOwner.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.dialog.PolicyDialog;
import com.pelveren.lercenker.common.entity.MessageContent;
import com.pelveren.lercenker.common.entity.UpdateInfo;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.common.util.StringUtil;
import com.pelveren.lercenker.main.contract.Home;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomePresenter extends DisposablePresenter<Home.View> implements Home.Presenter {

    public HomePresenter(Home.View view) {
        super(view);
    }

    /**
     * Requests the storage permissions; the view gets "permission success" when all are granted,
     * and on SDK 34 and above gets "permission fail" when partial media access was granted and
     * "permanently refuse" when none was.
     */
    public void checkPermission(FragmentActivity activity) {
        XPermission.requestPermission(activity, new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                if (allGranted) {
                    getView().permissionResult("permission success");
                }else {
                    // Below SDK 34 a denial is reported through onExplainReason or
                    // onForwardToSettings instead, so nothing is sent from here.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                        return;
                    }
                    // On SDK 34 and above, a partial media grant still counts as a denial in
                    // allGranted, so it is told apart from a full refusal here.
                    if (XPermission.isGranted(activity,"android.permission.READ_MEDIA_VISUAL_USER_SELECTED")){
                        getView().permissionResult("permission fail");
                    } else {
                        // nothing granted at all
                        getView().permissionResult("permanently refuse");
                    }
                }
            }

            @Override
            public void onExplainReason(List<String> unauthorizedList) {
                // These two callbacks report only on SDK 33 and below; on newer versions onResult
                // alone decides what the view is told.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    return;
                }
                getView().permissionResult("permission fail");
            }

            @Override
            public void onForwardToSettings(List<String> unauthorizedList) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    return;
                }
                getView().permissionResult("permanently refuse");
            }
        }, ManifestPermission.getStoragePermissions());
    }

    @NonNull
    public List<MessageContent> initContent(@NonNull Context context) {
        List<MessageContent> contentList = new ArrayList<>();
        // The map's value marks whether a segment gets a CusClickableSpan (true) or stays plain
        // text with a null span (false). LinkedHashMap keeps insertion order, so the segments read
        // in sequence. If two resource strings were equal, the later put would replace the flag
        // but keep the first position, and the list would be one entry shorter.
        Map<String, Boolean> messageMap = new LinkedHashMap<>();
        messageMap.put(context.getString(R.string.home_confirm_dialog_message_one), false);
        messageMap.put(context.getString(R.string.home_confirm_dialog_message_two), true);
        // Literal separator between the two clickable segments; it stays plain text.
        messageMap.put("、", false);
        messageMap.put(context.getString(R.string.home_confirm_dialog_message_three), true);
        messageMap.put(context.getString(R.string.home_confirm_dialog_message_four), false);

        for (Map.Entry<String, Boolean> entry : messageMap.entrySet()) {
            if (entry.getValue()) {
                contentList.add(new MessageContent(entry.getKey(), new PolicyDialog.CusClickableSpan(entry.getKey())));
            } else {
                contentList.add(new MessageContent(entry.getKey(), null));
            }
        }

        return contentList;
    }

    public void killAppProcess(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcess = activityManager.getRunningAppProcesses();
        // Kills each listed process other than the calling one first, because System.exit below
        // does not return.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcess) {
            //get pid (process id)
            int pid = runningAppProcessInfo.pid;
            //kill process
            if (pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(pid);
            }
        }
        System.exit(0);
    }

    public void observeUpdateState(LifecycleOwner owner) {
        FileMessageLiveData.getInstance().getUpdateLiveData().observe(owner, new Observer<UpdateInfo>() {
            @Override
            public void onChanged(UpdateInfo updateInfo) {
                // Empty updates are ignored, and while first_apply_storage_permission is unset or
                // true, no dialog decision is made at all.
                if(updateInfo!=null&&updateInfo.getData()!=null){
                    boolean isFirstApply = SPUtil.getInstance().getBoolean("first_apply_storage_permission",true);
                    if(isFirstApply){
                        return;
                    }
                    // Falls back to 1.1.2 when no version is stored. On a newer server version,
                    // the version and its three localized details are saved before the dialog is
                    // shown, so the next comparison uses the new number. For example, stored 1.1.2
                    // and server 1.2.0 saves 1.2.0, and a later emission of 1.2.0 gives
                    // showUpdateDialog(false).
                    String version = SPUtil.getInstance().getString("new_version_number","1.1.2");
                    //后台版本号比本地版本号高就显示弹窗升级提示
                    if(StringUtil.compareVersion(updateInfo.getData().getVersionName(),version)){
                        SPUtil.getInstance().putBoolean("has_new_version",true);
                        SPUtil.getInstance().putString("new_version_number",updateInfo.getData().getVersionName());
                        SPUtil.getInstance().putString("detail_ZHTW",updateInfo.getData().getDetailZHTW());
                        SPUtil.getInstance().putString("detail_ZH",updateInfo.getData().getDetailZH());
                        SPUtil.getInstance().putString("detail_EN",updateInfo.getData().getDetailEN());
                        getView().showUpdateDialog(true);
                    }else {
                        getView().showUpdateDialog(false);
                    }
                }

            }
        });
    }

    /**
     * Removes every observer registered with this owner on the update LiveData, not only the one
     * added in observeUpdateState.
     */
    public void removeUpdateStateObserver(LifecycleOwner owner){
        FileMessageLiveData.getInstance().getUpdateLiveData().removeObservers(owner);
    }
}
