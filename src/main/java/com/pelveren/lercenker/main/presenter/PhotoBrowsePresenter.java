/*
 * Presenter for a photo viewer that steps through a list of FileDetail entries and acts on the one
 * at the current index. setupData must run first, because it stores the list and index that the
 * navigation, lookup, delete and share methods all read. showPrevious and showNext move that index
 * and push the entry they land on to the view. Deletion goes through RxLinkSDK for entries that
 * exist on the device and through XFileUtil for local files, and reports back to the view by
 * index.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.share.XShare;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.PhotoBrowse;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PhotoBrowsePresenter extends DisposablePresenter<PhotoBrowse.View> implements PhotoBrowse.Presenter {

    /**
     * Holds the caller's list by reference, so the presenter and the caller work on the same list.
     */
    private List<FileDetail> mFileList;
    /**
     * Index into mFileList; set in setupData and moved only by showPrevious and showNext.
     */
    private int mPosition;

    public PhotoBrowsePresenter(PhotoBrowse.View view) {
        super(view);
    }

    @Override
    public void setupData(int position, List<FileDetail> fileList) {
        mFileList = fileList;
        mPosition = position;
        // The index is stored even when it is out of range, but the view is updated only for a
        // valid one. For example, position 5 on a 5-item list shows nothing.
        if (mFileList != null && !mFileList.isEmpty() && mPosition >= 0 && mPosition <= mFileList.size() - 1) {
            FileDetail fileInfo = mFileList.get(position);
            getView().showData(fileInfo);
        }
    }

    @Override
    public boolean showPrevious() {
        // Steps back one index, then keeps stepping back past null entries, stopping at index 1.
        // Returns false without touching the view when the index is already 1 or the list is
        // empty.
        if (mFileList != null && !mFileList.isEmpty() && mPosition != 1) {
            //索引减1，获取上一个
            mPosition = mPosition - 1;
            FileDetail fileInfo = mFileList.get(mPosition);
            while (fileInfo == null) {
                if (mPosition == 1) {
                    break;
                }
                //循环获取，直到找到一个非空对象为止
                mPosition--;
                fileInfo = mFileList.get(mPosition);
            }
            getView().showData(fileInfo);
            return true;
        }
        return false;
    }

    @Override
    public boolean showNext() {
        // Steps forward past null entries up to the last index. For example, at 2 in [a, b, c,
        // null, e] the index moves to 3, finds null, and lands on 4 showing e.
        if (mFileList != null && !mFileList.isEmpty() && mPosition != mFileList.size() - 1) {
            //索引加1，获取下一个
            mPosition = mPosition + 1;
            FileDetail fileInfo = mFileList.get(mPosition);
            while (fileInfo == null) {
                if (mPosition == mFileList.size() - 1) {
                    break;
                }
                //循环获取，直到找到一个非空对象为止
                mPosition++;
                fileInfo = mFileList.get(mPosition);
            }
            getView().showData(fileInfo);
            return true;
        }
        return false;
    }

    @Override
    public FileDetail getCurrentFileInfo() {
        //获取当前图片的信息用于文件操作
        return mFileList.get(mPosition);
    }

    @Override
    public int getCurrentPosition() {
        return mPosition;
    }

    @Override
    public void deleteFile(Activity activity) {
        // The index is captured before the asynchronous delete, so the result names the entry
        // deleted, even if navigation moves mPosition before the callback runs.
        int index = mPosition;
        FileDetail fileInfo = mFileList.get(index);
        if(fileInfo.isExistsInDevice()){
            // The observer is added to the presenter's bag so it is disposed along with the
            // presenter. The view is null-checked because the result can arrive after the view is
            // gone.
            RxLinkSDK.deleteFile(fileInfo.getRemotePath())
                    .compose(RxHelper.schedulersIO2Main())
                    .subscribe(new LinkSdkResultStateObserver() {
                        @Override
                        public void onState(Integer state) {
                            Logger.t("Lercenker").e("deleteFile State : %s", state);
                        }

                        @Override
                        public void onSuccess(Integer ret) {
                            if (getView() != null) {
                                getView().onDeleteResult(index, true);
                            }
                        }

                        @Override
                        public void onFail(LinkSdkException e) {
                            if (getView() != null) {
                                getView().onDeleteResult(index, false);
                            }
                            doOnFail("deleteFile", e);
                        }
                    }.addToBag(getBag()));
        } else {
            // Deleted at once, or through the system prompt whose answer the activity receives.
            if (XFileUtil.delete(activity, fileInfo.getLocalPath()) && getView() != null) {
                getView().onDeleteResult(index, true);
            }
        }
    }

    /**
     * Decodes only the image bounds, then returns the scale that makes the image height 80% of the
     * screen height. A 2000 px screen and a 1000 px tall image give 1600 / 1000 = 1.6.
     */
    public float getPhotoScale(Context context, String localPath) {
        //计算图片缩放参数
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        return (dm.heightPixels * 0.8f) / options.outHeight;
    }

    @Override
    public void share(Activity activity, String currentPath) {
        // Shares the current entry's local path and name through the FileProvider authority built
        // from the package name plus .fileprovider.
        MobclickAgent.onEvent(activity,"share");
        //分享照片
        XShare.share(activity,mFileList.get(mPosition).getLocalPath(),activity.getPackageName() + ".fileprovider",mFileList.get(mPosition).getName());
    }
}
