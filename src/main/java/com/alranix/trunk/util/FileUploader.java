/*
 * Uploads a local file into a folder identified by quqiId, treeId and parentId, using two
 * requests: a check that returns the upload host and a token, then the file upload itself.
 * confirmUpload or startUpload begins with checkUpload(-1). If the server reports a name clash,
 * promptNewVersion asks the user and checks again with 1 on confirm or 2 on cancel. A loading
 * dialog covers the check and a progress dialog covers the upload; cancelling the progress dialog
 * aborts the request held in tracker. A successful upload is saved in the transfer database before
 * the listener or a Toast is told.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.prirevio.ctdialog.listener.OnDialogCancelListener;
import com.prirevio.ctdialog.loading.LoadingDialog;
import com.prirevio.ctdialog.progress.ProgressDialog;
import com.alranix.trunk.R;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.core.HttpController;
import com.alranix.trunk.http.core.HttpTracker;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.iterface.UploadCallback;
import com.alranix.trunk.http.res.CheckFileRes;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.UploadFileRes;
import com.alranix.trunk.model.TransferFile;

import java.io.File;

public class FileUploader {
    private String filePath = null;
    private Context context;
    private String quqiId;
    private String treeId;
    private String parentId;
    private StringResultListener callback;

    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    private HttpTracker tracker;
    /**
     * When false, both showLoading and updateProgress return early, so no dialog appears during
     * the check or the upload.
     */
    boolean showProgress = true;

    public FileUploader(Context context, String filePath, String quqiId, String treeId, String parentId, StringResultListener callback) {
        // This form always shows the dialogs.
        this(context, filePath, quqiId, treeId, parentId, true, callback);
    }

    public FileUploader(Context context, String filePath, String quqiId, String treeId, String parentId, boolean showProgress, StringResultListener callback) {
        this.context = context;
        this.filePath = filePath;
        this.quqiId = quqiId;
        this.treeId = treeId;
        this.parentId = parentId;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    /**
     * An empty path returns silently without calling the listener; a missing file is reported
     * through onUploadFailure.
     */
    public void confirmUpload() {
        QuqiLog.log("quqi", "confirmUpload: filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            startUpload();
        } else {
            onUploadFailure("文件不存在");
        }
    }

    /**
     * Either choice starts a new check, and the chosen code is passed to the server unchanged as
     * versionStatus.
     */
    public void promptNewVersion() {
        new ConfirmDialog(context, context.getString(R.string.prompt_upload_as_new_version), new ConfirmListener() {
            @Override
            public void onConfirm() {
                checkUpload(1);
            }

            @Override
            public void onCancel() {
                checkUpload(2);
            }
        }).show();
    }

    public void startUpload() {
        // -1 is sent on the first check, before the user has answered any name-clash prompt.
        checkUpload(-1);
    }

    public void checkUpload(int versionStatus) {
        QuqiLog.log("quqi", "checkUploadFile: ............." + filePath);
        showLoading("检测中....");
        // The file is checked again because promptNewVersion also reaches this point, after
        // waiting for the user.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            hideLoading();
            onUploadFailure("文件不存在");
            return;
        }
        RequestController.INSTANCE.checkUploadFile(filePath, quqiId, treeId, parentId, versionStatus, new HttpCallback() {

            @Override
            public void onSuccess(ESResponse response) {
                hideLoading();
                if (response.err == 0) {
                    CheckFileRes res = (CheckFileRes) response.data;
                    String uploadUrl = res.url;
                    // A value of 1 ends this round without uploading; the upload only goes ahead
                    // on a check whose answer is not 1.
                    if (res.check_node_name == 1) {
                        //有相同的名字，提示上传新版本
                        promptNewVersion();
                        return;
                    }
                    // The host and token from the check response are what authorize the upload
                    // request.
                    uploadFile(uploadUrl, res.token);
                } else {
                    onUploadFailure(response.msg);
                }
            }

            @Override
            public void onException(Throwable e) {
                onUploadFailure("上传失败");
                hideLoading();
            }
        });
    }

    public void uploadFile(String uploadUrl, String token) {
        // The dialog is shown at 0 before the request starts, so it is visible even before the
        // first progress event.
        updateProgress(0);
        // The path is appended to the host given by the check, so a url of "host" becomes
        // "host/api/doc/upload".
        String url = uploadUrl + "/api/doc/upload";
        tracker = RequestController.INSTANCE.uploadFile(url, filePath, token, quqiId, treeId, parentId, new UploadCallback() {

            @Override
            public void progress(long current, long total, boolean done) {
                // Percent of bytes sent, truncated: 300 of 1200 gives 25, and 1199 of 1200 gives
                // 99.
                int progress = (int) (current / (float)total * 100);
                updateProgress(progress);
                QuqiLog.log("quqi", "current : " + current + "  --- total : " + total + " --- progress : " + progress);
            }

            @Override
            public void onSuccess(ESResponse response) {
                dismissProgress();
                if (response.err == 0) {
                    UploadFileRes uploadFileRes = (UploadFileRes) response.data;
                    // 保存上传记录
                    String fileName = FileUtil.getFileNameFromPath(filePath);
                    String fileExt = FileUtil.getFileExtension(fileName);
                    File file = new File(filePath);
                    // The record stores the local file name, extension, current time, size and
                    // path, read from the local file rather than from the server response.
                    TransferFile transferFile = new TransferFile(fileName, fileExt, System.currentTimeMillis(), file.length(), filePath, 1);
                    DatabaseManager.getInstance().getFileTransferDao().insertFile(transferFile);

                    onUploadSuccess("上传成功");
                    QuqiLog.log("quqi", "上传成功! : " + uploadFileRes.node_name);
                } else {
                    onUploadFailure(response.msg);
                }
            }

            @Override
            public void onException(Throwable e) {
                dismissProgress();
                onUploadFailure("上传失败");
            }
        });
    }

    /**
     * Receives the success text "上传成功", not a URL as in AvatarUploader.
     */
    public void onUploadSuccess(String message) {
        if (callback != null) {
            callback.onSuccess(message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onUploadFailure(String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorMsg);
        } else {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
        // The error is logged whichever way it was reported.
        QuqiLog.log("quqi", "processError: " + errorMsg);
    }

    // Progress related
    public void updateProgress(int progress) {
        if (!showProgress) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        progressDialog.setProgress(progress);
        // The cancel callback is set again on every update and reads tracker only when the user
        // cancels, so it aborts the request that is current at that moment.
        progressDialog.setCancelCallback(new OnDialogCancelListener() {
            @Override
            public void onDialogCancel() {
                QuqiLog.log("quqi", "cancel: ...................................1");
                if (tracker != null) {
                    HttpController.INSTANCE.cancelRequest(tracker);
                }
            }
        });
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Nulling the field makes a later updateProgress build a new dialog.
            progressDialog = null;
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
            // Nulling the field makes the next showLoading create a new dialog.
            loadingDialog = null;
        }
    }
}
