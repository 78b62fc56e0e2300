/*
 * Uploads an image file as either the account avatar or a company icon and reports the image URL
 * the server returns. upload picks the endpoint, shows an optional loading dialog and hands the
 * file to RequestController. The UploadCallback then hides the dialog and routes the outcome to
 * onUploadSuccess or onUploadFailure. Those call the listener or, when none was given, show a
 * Toast. showLoading creates the dialog lazily and hideLoading clears it, so each upload gets a
 * fresh dialog.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.widget.Toast;

import com.prirevio.ctdialog.listener.OnDialogCancelListener;
import com.prirevio.ctdialog.loading.LoadingDialog;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.core.HttpTracker;
import com.alranix.trunk.http.iterface.UploadCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.UploadAvatarRes;

public class AvatarUploader {

    private String filePath = null;
    private Context context;
    private String companyId;
    private StringResultListener callback;

    private LoadingDialog loadingDialog;
    private HttpTracker tracker;
    /**
     * When false, showLoading does nothing; hideLoading still runs safely because loadingDialog
     * then stays null.
     */
    boolean showProgress = true;

    public AvatarUploader(Context context, String filePath, String companyId, boolean showProgress, StringResultListener callback) {
        this.context = context;
        this.filePath = filePath;
        this.companyId = companyId;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    public void upload(boolean isAccountAvatar) {
        showLoading("上传中...");
        String url = isAccountAvatar ? "/auth/account/setavatarurl" : "/auth/company/setIcon";
        // The company id is sent only for an icon upload, and account avatars pass null in its
        // place. The same isAccountAvatar flag later picks which response field holds the URL.
        tracker = RequestController.INSTANCE.uploadAvatar(url, filePath, isAccountAvatar ? null : companyId, new UploadCallback() {

            @Override
            public void progress(long current, long total, boolean done) {
                // Progress is only logged here: 512 of 2048 bytes logs 25.
                QuqiLog.log("quqi", "current : " + current + "  --- total : " + total + " --- progress : " + (int) (current / (float)total * 100));
            }

            @Override
            public void onSuccess(ESResponse response) {
                hideLoading();
                // err 0 marks success; data is then cast to UploadAvatarRes and read as avatar_url
                // or icon_url.
                if (response.err == 0) {
                    UploadAvatarRes res = (UploadAvatarRes) response.data;
                    String imageUrl = isAccountAvatar ? res.avatar_url : res.icon_url;
                    onUploadSuccess(imageUrl);
                } else {
                    onUploadFailure(response.msg);
                    QuqiLog.log("quqi", "onSuccess: " + response.msg);
                }
            }

            @Override
            public void onException(Throwable e) {
                hideLoading();
                // Transport failures are reported with a fixed message, not the exception text.
                onUploadFailure("上传失败");
            }
        });
    }

    public void onUploadSuccess(String url) {
        if (callback != null) {
            callback.onSuccess(url);
        } else {
            Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void onUploadFailure(String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorMsg);
        } else {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading(String msg) {
        if (!showProgress) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelCallback(new OnDialogCancelListener() {
            @Override
            public void onDialogCancel() {
            }
        });
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes the next showLoading build a new dialog instead of reshowing
            // a dismissed one.
            loadingDialog = null;
        }
    }
}
