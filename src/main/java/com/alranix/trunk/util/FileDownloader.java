/*
 * Downloads files through RequestController and reports the outcome to a StringResultListener.
 * downloadApk shows a progress dialog fed by byte counts. saveFile shows one shared loading
 * dialog; after the download it either unzips the file or records it, announces where it went, and
 * has images and videos scanned. Both close their dialog before notifyResult, which does nothing
 * for a null listener.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirevio.ctdialog.loading.LoadingDialog;
import com.prirevio.ctdialog.progress.ProgressDialog;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.filetype.FileIcons;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.UploadCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.model.FileInfo;
import com.alranix.trunk.model.TransferFile;

import java.io.File;
import java.util.List;

public class FileDownloader {

    private static FileDownloader instance;
    /**
     * Shared by all saveFile calls on the singleton; it is null after dismissProgress until the
     * next showProgress.
     */
    private LoadingDialog loadingDialog;

    private FileDownloader() {

    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void downloadApk(final Context context, String url, String name, final StringResultListener listener) {

        final ProgressDialog dialog = new ProgressDialog(context);
        // The user can back out with the back key, but a tap outside the dialog leaves it open.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestController.INSTANCE.downloadApk(url, name, new UploadCallback() {
            @Override
            public void progress(long current, long total, boolean done) {
                QuqiLog.log("quqi", "progress: current: " + current + " -- total: " + total);
                // Percent from byte counts: 512 of 2048 bytes is 0.25, shown as 25.
                dialog.setProgress((int) (current / (float) total * 100));
            }

            @Override
            public void onSuccess(ESResponse response) {
                dialog.cancel();
                // The response data carries the saved file path as a String.
                String path = (String) response.data;
                QuqiLog.log("quqi", "onSuccess: path = " + path);
                notifyResult(listener, path, true);
            }

            @Override
            public void onException(Throwable throwable) {
                dialog.cancel();
                QuqiLog.log("quqi", "onException: downloadFailed!");
                notifyResult(listener, "", false);
            }
        });
    }

    public void saveFile(final Context context, String url, final boolean isUnzip, final StringResultListener listener) {
        showProgress(context, "下载中...");
        RequestController.INSTANCE.downloadFile(url, null, new UploadCallback() {
            @Override
            public void progress(long current, long total, boolean done) {

            }

            @Override
            public void onSuccess(ESResponse response) {
                dismissProgress();
                String path = (String) response.data;
                // TextUtils.isEmpty catches both null and empty paths, and either is reported as a
                // failure.
                if (TextUtils.isEmpty(path)) {
                    notifyResult(listener, path, false);
                    return;
                }

                if (isUnzip) {
                    ZipUtils.extractPath(path, true, new ZipUtils.ExtractCallback() {
                        @Override
                        public void onExtracted(List<FileInfo> extractedFileList) {
                            Toast.makeText(context, "文件已下载至" + FileUtil.getDownloadDir() + "/ 文件夹", Toast.LENGTH_SHORT).show();
                            DatabaseManager.getInstance().getFileTransferDao().insertFiles(extractedFileList, 0);
                        }
                    });
                    // Success is reported as soon as extractPath returns; the toast and the rows
                    // for the extracted files come from its callback.
                    notifyResult(listener, path, true);
                } else {
                    String fileName = FileUtil.getFileNameFromPath(path);
                    String ext = FileUtil.getFileExtension(path);

                    File file = new File(path);
                    // Only a file that exists on disk is recorded in the transfer table and
                    // offered to the media scanner.
                    boolean isFinished = file.isFile() && file.exists();

                    if (isFinished) {
                        TransferFile transferFile = new TransferFile(fileName, ext, System.currentTimeMillis(), file.length(), path, 0);
                        DatabaseManager.getInstance().getFileTransferDao().insertFile(transferFile);
                    }

                    int fileType = FileUtil.getFileType(ext);
                    // Other types get a toast naming the download folder; images and videos are
                    // reported with their own parent folder.
                    if (fileType != FileIcons.imageIcon && fileType != FileIcons.videoIcon) {
                        Toast.makeText(context, "文件已下载至" + FileUtil.getDownloadDir() + "/ 文件夹", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isFinished) {
                            // The scan broadcast asks the media scanner to index the file so
                            // galleries can show it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                            context.sendBroadcast(intent);
                        }
                        // Only image or video types reach this branch, so one of the two labels is
                        // always set.
                        String mediaType = "";
                        if (fileType == FileIcons.imageIcon) {
                            mediaType = "图片";
                        } else if (fileType == FileIcons.videoIcon) {
                            mediaType = "视频";
                        }
                        Toast.makeText(context, mediaType + "已保存至" + file.getParent() + "/ " + "文件夹", Toast.LENGTH_SHORT).show();
                    }
                    notifyResult(listener, path, true);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                dismissProgress();
                // On failure the listener gets an empty string rather than a path.
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                notifyResult(listener, "", false);
            }
        });
    }

    public void notifyResult(StringResultListener listener, String result, boolean isSuccess) {
        if (listener == null) {
            return;
        }
        if (isSuccess) {
            listener.onSuccess(result);
        } else {
            listener.onFailure(result);
        }
    }

    public void showProgress(Context context, String title) {
        // A new dialog is made only when none is held, so the context of that call is the one it
        // uses until dismissProgress.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The message is set on every call, so a dialog that is already showing just changes its
        // text.
        loadingDialog.setMessage(title);
    }

    public void dismissProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showProgress build a fresh dialog with its
            // caller's context.
            loadingDialog = null;
        }

    }

}
