/*
 * Serves the web page's media actions: picking or shooting photos, uploading avatars, choosing and
 * uploading videos, recording video, downloading files and opening a picture browser. execute
 * stores the activity, the latest callback context and the target ids in fields, then starts a
 * PictureSelector picker, most of them behind a storage permission request. The picker's answer
 * comes back through onActivityResult, whose request code selects the follow-up: photos become
 * SelectPic JSON with thumbnails, avatar picks are compressed and uploaded, and videos are
 * uploaded one at a time. The ids and avatar flag survive activity recreation through
 * onSaveInstanceState and onRestoreStateForActivityResult.
 */
package org.apache.cordova.quqi.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.prirevio.ctdialog.loading.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.activity.BrowsePicturesActivity;
import com.alranix.trunk.activity.VideoRecordActivity;
import com.alranix.trunk.callback.FinishListener;
import com.alranix.trunk.callback.ResultCallback;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.AvatarUploader;
import com.alranix.trunk.util.FileDownloader;
import com.alranix.trunk.util.FileUploader;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ImageCompressor;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.VideoRecordParamsRes;
import com.alranix.trunk.manager.UploadManager;
import com.alranix.trunk.model.SelectPic;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MediaPlugin extends CordovaPlugin {

    private LoadingDialog loadingDialog;

    private Context mContext;

    private String filePath = null; // 文件地址

    private Uri fileUri = null; // 上传文件地址

    /**
     * Target ids set by the video and avatar actions and read later by the asynchronous callbacks;
     * they stay from one call to the next until overwritten.
     */
    private String parentId;

    private String treeId;

    private String quqiId;

    /**
     * Media returned by the last picker; for a video batch it doubles as the upload queue,
     * shrinking as each file finishes.
     */
    private List<LocalMedia> localMediaList = null;

    /**
     * Photo entries built from a gallery result that are waiting for their thumbnails.
     */
    List<SelectPic> selectPics = null;

    private boolean isPersonalAvatar;

    /**
     * Counts failed files in the current video batch; reset when a new batch starts.
     */
    private int failedUploads;

    /**
     * Overwritten by every execute call, so asynchronous results go to whichever JavaScript call
     * came last.
     */
    private CallbackContext callbackContext;

    /**
     * Size cap handed to ImageCompressor together with THUMB_IMAGE_PX as both the width and height
     * bound for thumbnails.
     */
    private final int THUMB_IMAGE_SIZE = 31020;   //缩略图最大大小

    private final int THUMB_IMAGE_PX = 400;   //缩略图像素大小

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        this.callbackContext = callbackContext;

        QuqiLog.log("quqi", "execute: action = " + action);
        if ("openCamera".equals(action)) {
            this.openCamera();
        } else if ("openGallery".equals(action)) {
            // openGallery takes the maximum number of images as its first argument; a missing or
            // non-numeric value throws JSONException back to Cordova.
            int maxSelectNum = args.getInt(0);
            this.openImagePicker(maxSelectNum);
        } else if ("uploadAvatarByCamera".equals(action)) {
            isPersonalAvatar = args.getBoolean(0);
            // A team icon names its team after the flag; no id is kept from an earlier action.
            this.quqiId = args.length() > 1 ? args.get(1).toString() : null;
            this.openToUploadAvatar(true);
        } else if ("uploadAvatarByGallery".equals(action)) {
            isPersonalAvatar = args.getBoolean(0);
            this.quqiId = args.length() > 1 ? args.get(1).toString() : null;
            this.openToUploadAvatar(false);
        } else if ("uploadVideo".equals(action)) {  // 上传本地视频
            // Video actions expect three arguments in this order: quqiId, treeId and parentId.
            this.quqiId = args.get(0).toString();
            this.treeId = args.get(1).toString();
            this.parentId = args.get(2).toString();
            this.openVideoPicker();
        } else if ("takeVideo".equals(action)) {    // 录制视频上传
            this.quqiId = args.get(0).toString();
            this.treeId = args.get(1).toString();
            this.parentId = args.get(2).toString();
            this.openRecordVideo();
        } else if ("downloadFile".equals(action)) {
            String url = args.get(0).toString();
            boolean isNeedUnzip = args.getBoolean(1);
            QuqiLog.log("quqi", "execute: isNeedUnzip = " + isNeedUnzip);
            // An empty url makes execute return false, which Cordova reports as an invalid action.
            if (TextUtils.isEmpty(url))
                return false;

            QuqiLog.log("quqi", "execute: url : " + url);
            downloadFile(url, isNeedUnzip);
        } else if ("browsePictures".equals(action)) {
            // browsePictures needs the pictures JSON, the start index and a preview flag; fewer
            // than three arguments returns false.
            if (args.length() < 3)
                return false;
            String jsonData = args.getString(0);
            QuqiLog.log("quqi", "execute: jsonData = " + jsonData);
            // Gson turns the JSON array into SelectPic objects; the list, start index and preview
            // flag reach BrowsePicturesActivity through the SelectPicState singleton, not through
            // the intent.
            List<SelectPic> selectedPics = MyApplication.getInstance().getGson().fromJson(jsonData, new TypeToken<List<SelectPic>>() {}.getType());
            SelectPicState.getInstance().browseIndex = args.getInt(1);
            int previewOnly = args.getInt(2);
            // Only exactly 1 sets preview-only; 0 or any other number clears it.
            SelectPicState.getInstance().isPreviewOnly = previewOnly == 1;
            // A fresh list replaces any earlier selection instead of appending to it.
            SelectPicState.getInstance().selectedPics = new ArrayList<>();
            SelectPicState.getInstance().selectedPics.addAll(selectedPics);

            // Starting the activity and its transition are posted to the UI thread because Cordova
            // runs execute off it.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 图片预览页面
                    mContext.startActivity(new Intent(mContext, BrowsePicturesActivity.class));
                    cordova.getActivity().overridePendingTransition(R.anim.a5, 0);
                }
            });
        }

        // Every other action, including unknown ones, returns true and replies later or not at
        // all.
        return true;
    }

    /**
     * Asks for external storage write permission and runs the callback only when granted; a denial
     * shows the settings dialog and the pending action is dropped.
     */
    private void requestPermission(final ResultCallback commonCallback) {
        RxPermissions rxPermissions = new RxPermissions(cordova.getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    // 权限被用户拒绝了
                    showPermissionDeniedDialog();
                } else {
                    if (commonCallback != null)
                        commonCallback.onResult();
                }
            }
        });
    }

    // 调用相机
    public void openCamera() {

        requestPermission(new ResultCallback() {
            @Override
            public void onResult() {
                // Registering this plugin right before launching routes the picker's result,
                // request code 970, to onActivityResult here.
                cordova.setActivityResultCallback(MediaPlugin.this);

                PictureSelector.create(cordova.getActivity())
                        .openCamera(PictureMimeType.ofImage())
                        .previewImage(true)
                        .sizeMultiplier(0.5f)
                        .isGif(false)
                        .compress(true)
                        .compressSavePath(FileUtil.getCacheImageDir())
                        .minimumCompressSize(300)
                        .forResult(970);
            }
        });
    }

    // 打开相册
    public void openImagePicker(final int maxSelectNum) {
        requestPermission(new ResultCallback() {
            @Override
            public void onResult() {
                cordova.setActivityResultCallback(MediaPlugin.this);

                // The chosen images, up to maxSelectNum, come back under request code 243.
                PictureSelector.create(cordova.getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(maxSelectNum)
                        .imageSpanCount(3)
                        .selectionMode(2)
                        .previewImage(true)
                        .sizeMultiplier(0.5f)
                        .isGif(false)
                        .isCamera(false)
                        .compress(true)
                        .compressSavePath(FileUtil.getCacheImageDir())
                        .minimumCompressSize(500)
                        .forResult(243);
            }
        });

    }

    // 开始视频录制
    public void openRecordVideo() {
        // Recording is refused with a toast on non-ARM CPUs, and no reply is sent to JavaScript in
        // that case.
        if (!AppUtils.isArmCpu()) {
            Toast.makeText(mContext, "暂不支持该机型!", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog("初始化中...");
        // The server's recording quality and time limit are fetched for this quqiId; an error code
        // or a failed request falls back to quality 1 and limit 60.
        RequestController.INSTANCE.getVideoParams(quqiId, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse response) {
                cancelProgressDialog();
                if (response.err == 0) {
                    VideoRecordParamsRes entity = (VideoRecordParamsRes) response.data;
                    gotoVideoRecord(entity.vod_quality, entity.vod_time);
                } else {
                    gotoVideoRecord(1, 60);
                }
            }

            @Override
            public void onException(Throwable t) {
                cancelProgressDialog();
                gotoVideoRecord(1, 60);
            }
        });
    }

    public void gotoVideoRecord(int quality, int recordTime) {
        // Copying the callback into a final local makes the recording's upload report to the
        // JavaScript call that started it, even if execute runs again meanwhile.
        final CallbackContext pageCallback = callbackContext;
        // The callback is stored on the UploadManager singleton, replacing any earlier one.
        UploadManager.getInstance().callback = new UploadManager.Callback() {
            @Override
            public void success() {
                pageCallback.success();
            }
        };
        Intent intent = new Intent(mContext, VideoRecordActivity.class);
        intent.putExtra("QUQI_ID", quqiId);
        intent.putExtra("TREE_ID", treeId);
        intent.putExtra("PARENT_ID", parentId);
        intent.putExtra("VIDEO_RECTOR_QUALITY", quality);
        intent.putExtra("VIDEO_RECTOR_MAX_QUALITY", recordTime);
        mContext.startActivity(intent);
    }

    public void getJson() {
    }

    // 打开视频选择器
    public void openVideoPicker() {
        // Unlike the image pickers this one starts without a permission request; up to nine
        // uncompressed videos come back under request code 948.
        cordova.setActivityResultCallback(this);
        PictureSelector.create(cordova.getActivity())
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(9)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewVideo(true)
                .sizeMultiplier(0.7f)
                .isGif(false)
                .isCamera(false)
                .compress(false)
                .forResult(948);
    }

    // 调用到上传头像的图片选择
    public void openToUploadAvatar(final boolean isCamera) {

        requestPermission(new ResultCallback() {
            @Override
            public void onResult() {
                cordova.setActivityResultCallback(MediaPlugin.this);

                // Camera and gallery share the configuration below, with one image, a square
                // circular crop and compression; the request code, 690 for camera and 21 for
                // gallery, tells onActivityResult the source, though both lead to uploadAvatar.
                PictureSelectionModel selectionModel;
                if (isCamera) {
                    selectionModel = PictureSelector.create(cordova.getActivity())
                            .openCamera(PictureMimeType.ofImage());
                } else {
                    selectionModel = PictureSelector.create(cordova.getActivity())
                            .openGallery(PictureMimeType.ofImage());
                }

                selectionModel.maxSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(1)
                        .previewImage(true)
                        .sizeMultiplier(0.7f)
                        .isGif(false)
                        .isCamera(false)
                        .compress(true)
                        .enableCrop(true)// 是否裁剪
                        .withAspectRatio(1, 1)// 裁剪比例
                        .circleDimmedLayer(true)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .minimumCompressSize(100)
                        .compressSavePath(FileUtil.getCacheImageDir())
                        .cropWH(80, 80)
                        .forResult(isCamera ? 690 : 21);
            }
        });
    }

    // 下载并打开文件
    public void downloadFile(String url, boolean isNeedUnzip) {
        // The downloader's JSON string or error message is passed straight through to the
        // JavaScript callback.
        FileDownloader.getInstance().saveFile(mContext, url, isNeedUnzip, new StringResultListener() {
            @Override
            public void onSuccess(String json) {
                callbackContext.success(json);
            }

            @Override
            public void onFailure(String error) {
                callbackContext.error(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent leaves each picker case below without any reply to JavaScript, and
        // resultCode is not checked.
        switch (requestCode) {
            case 21: // 相册选择头像
                if (intent != null) {
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    uploadAvatar();
                }
                break;
            case 129:
                // Request code 129 only clears SelectPicState's callback; no launch in this class
                // uses that code.
                SelectPicState.getInstance().clearCallback();
                break;
            case 243: // 选择图片
                if (intent != null) {
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    boolean isOriginSelected = PictureSelector.obtainIsOriginSelected(intent);
                    QuqiLog.log("quqi", "onActivityResult: isOriginSelected = " + isOriginSelected);
                    QuqiLog.log("quqi", "onActivityResult: image = " + localMediaList.get(0).getPath());
                    QuqiLog.log("quqi", "onActivityResult: image-compress = " + localMediaList.get(0).getCompressPath());
                    List<String> orgPathList = new ArrayList<>();
                    selectPics = new ArrayList<>();
                    // Each pick becomes one SelectPic: the original only when full size was
                    // chosen, the compressed copy as mid_pic with zero size, and an empty
                    // small_pic filled in once thumbnails are ready.
                    for (int i = 0; i < localMediaList.size(); i++) {
                        LocalMedia localMedia = localMediaList.get(i);
                        SelectPic selectPic = new SelectPic();
                        if (isOriginSelected)
                            selectPic.org_pic = new SelectPic.Pic(localMedia.getPath(), localMedia.getWidth(), localMedia.getHeight());
                        selectPic.mid_pic = new SelectPic.Pic(localMedia.getCompressPath(), 0, 0);
                        selectPic.small_pic = new SelectPic.Pic();
                        selectPics.add(selectPic);
                        orgPathList.add(localMedia.getPath());
                    }
                    QuqiLog.log("quqi", "onActivityResult: orgPathList = " + orgPathList.get(0));
                    // All originals are shrunk in one batch to fit 400 by 400 under the size cap;
                    // thumbnails are matched by index, so with three picks infoList entries 0, 1
                    // and 2 fill selectPics 0, 1 and 2.
                    ImageCompressor.compressList(mContext, orgPathList, THUMB_IMAGE_PX, THUMB_IMAGE_PX, THUMB_IMAGE_SIZE, new ImageCompressor.ListCallback() {
                        @Override
                        public void success(List<ImageCompressor.ImageInfo> infoList) {
                            QuqiLog.log("quqi", "onActivityResult: image-thum = " + infoList.get(0).path);

                            for (int i = 0; i < selectPics.size(); i++) {
                                ImageCompressor.ImageInfo imageInfo = infoList.get(i);
                                selectPics.get(i).small_pic.url = imageInfo.path;
                                selectPics.get(i).small_pic.width = imageInfo.width;
                                selectPics.get(i).small_pic.height = imageInfo.height;
                            }
                            String json = MyApplication.getInstance().getGson().toJson(selectPics);
                            QuqiLog.log("quqi", "success: json: " + json);
                            callbackContext.success(json);
                            selectPics = null;
                        }
                    });
                }
                break;
            case 970: // 拍照
                if (intent != null) {
                    // The camera returns one photo, so only the first entry is used, and unlike
                    // gallery picks its original is always included.
                    LocalMedia localMedia = PictureSelector.obtainMultipleResult(intent).get(0);
                    QuqiLog.log("quqi", "onActivityResult: camera image = " + localMedia.getPath());
                    QuqiLog.log("quqi", "onActivityResult: camera image-compress = " + localMedia.getCompressPath());
                    ImageCompressor.compressWithSize(mContext, localMedia.getPath(), THUMB_IMAGE_PX, THUMB_IMAGE_PX, THUMB_IMAGE_SIZE, new ImageCompressor.ResultCallback() {
                        @Override
                        public void success(ImageCompressor.ImageInfo imageInfo) {
                            QuqiLog.log("quqi", "onActivityResult: camera image-thum = " + imageInfo.path);

                            SelectPic selectPic = new SelectPic();
                            selectPic.org_pic = new SelectPic.Pic(localMedia.getPath(), localMedia.getWidth(), localMedia.getHeight());
                            selectPic.mid_pic = new SelectPic.Pic(localMedia.getCompressPath(), 0, 0);
                            selectPic.small_pic = new SelectPic.Pic(imageInfo.path);
                            selectPic.small_pic.width = imageInfo.width;
                            selectPic.small_pic.height = imageInfo.height;
                            // A camera photo is sent as a single object while gallery picks are
                            // sent as an array, so the two actions reply with different JSON
                            // shapes.
                            String json = MyApplication.getInstance().getGson().toJson(selectPic);
                            QuqiLog.log("quqi", "success: json: " + json);
                            callbackContext.success(json);
                        }
                    });
                }
                break;
            case 690:   // 拍照选择头像
                if (intent != null) {
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    uploadAvatar();
                }
                break;
            case 948:
                if (intent != null) {
                    // 选择的视频文件逐个上传
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    // The counter is reset before the new batch; loopUpload then drains
                    // localMediaList from its head.
                    failedUploads = 0;
                    loopUpload(localMediaList.size());
                }
                break;
            default:
                break;
        }
    }

    public void uploadVideo(String path) {
        new FileUploader(mContext, path, quqiId, treeId, parentId, new StringResultListener() {
            @Override
            public void onSuccess(String json) {
                callbackContext.success();
                PictureFileUtils.deleteCacheDirFile(mContext);
            }

            @Override
            public void onFailure(String error) {
                callbackContext.error(error);
                PictureFileUtils.deleteCacheDirFile(mContext);
            }
        }).confirmUpload();
    }

    public void loopUpload(final int totalSize) {
        // The label counts from the total and the files left: with 3 picked and 2 left it shows
        // 2/3.
        showLoadingDialog("上传中 " + (totalSize - localMediaList.size() + 1) + "/" + totalSize);
        // Always uploads the head of the queue; processResult removes it afterwards, so the list
        // must not change while an upload runs.
        FileUploader uploader = new FileUploader(mContext, localMediaList.get(0).getPath(), quqiId, treeId, parentId, false, new StringResultListener() {
            @Override
            public void onSuccess(String json) {
                processResult(totalSize);
            }

            @Override
            public void onFailure(String error) {
                failedUploads++;
                processResult(totalSize);
            }
        });

        uploader.startUpload();
    }

    public void processResult(int totalSize) {
        // An empty queue means the batch has already ended, so a late callback does nothing.
        if (localMediaList.size() < 1)
            return;

        // Success and failure both advance the queue, so one bad file does not stop the rest.
        localMediaList.remove(0);

        if (localMediaList.size() > 0) {
            loopUpload(totalSize);
        } else {
            // Any failed file turns the whole batch into an error even if others went up; the
            // cache and dialog are cleared either way.
            if (failedUploads > 0) {
                callbackContext.error("上传失败");
            } else {
                callbackContext.success();
            }
            PictureFileUtils.deleteCacheDirFile(mContext);
            cancelProgressDialog();
        }
    }

    public void uploadAvatar() {
        // The cropped, compressed copy from the picker is compressed again before upload, using
        // the flag and quqiId stored by execute; a failure sends a fixed message instead of the
        // uploader's error text.
        ImageCompressor.compress(mContext, localMediaList.get(0).getCompressPath(), new ImageCompressor.ResultCallback() {
            @Override
            public void success(ImageCompressor.ImageInfo picStruct) {
                new AvatarUploader(mContext, picStruct.path, quqiId, true, new StringResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        callbackContext.success(json);
                        PictureFileUtils.deleteCacheDirFile(mContext);
                    }

                    @Override
                    public void onFailure(String error) {
                        callbackContext.error("失败");
                        PictureFileUtils.deleteCacheDirFile(mContext);
                    }
                }).upload(isPersonalAvatar);
            }
        });
    }

    /**
     * 获取文件地址并上传
     *
     * @param fileType 文件类型
     */
    public void processData(int fileType) {
        if (fileUri != null) {
            FileUtil.getPathFromUri(mContext, fileUri, fileType, new FinishListener() {
                @Override
                public void onFinish(String path) {
                    if (path == null) {
                        Toast.makeText(mContext, "打开错误, 请检查是否有SD卡读写权限", Toast.LENGTH_SHORT).show();
                    } else {
                        filePath = path;
                        QuqiLog.log("quqi", "onActivityResult: path:" + filePath);

                        new FileUploader(mContext, filePath, quqiId, treeId, parentId, new StringResultListener() {
                            @Override
                            public void onSuccess(String json) {
                                callbackContext.success();
                            }

                            @Override
                            public void onFailure(String error) {
                                callbackContext.error(error);
                            }
                        }).confirmUpload();
                    }
                }
            });
        } else {
            callbackContext.error("失败");
        }
    }


    @Override
    public Bundle onSaveInstanceState() {
        // Only the path strings, ids and avatar flag are kept, with the Uri stored as its string
        // form; picker results, the upload queue and the failure count are not saved.
        Bundle state = new Bundle();
        state.putString("filePath", filePath);
        if (fileUri != null) {
            state.putString("fileUri", fileUri.toString());
        }
        state.putString("treeId", treeId);
        state.putString("parentId", parentId);
        state.putString("quqiId", quqiId);
        state.putBoolean("isPersonalAvatar", isPersonalAvatar);
        return state;
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        filePath = state.getString("filePath");
        // fileUri is restored only when it was saved; otherwise the current value stays.
        if (state.containsKey("fileUri")) {
            fileUri = Uri.parse(state.getString("fileUri"));
        }
        treeId = state.getString("treeId");
        parentId = state.getString("parentId");
        quqiId = state.getString("quqiId");
        isPersonalAvatar = state.getBoolean("isPersonalAvatar");
        // The context and callback are refreshed from the recreated activity and the callback
        // Cordova passes in, since the old ones belonged to the previous activity.
        mContext = cordova.getActivity();
        this.callbackContext = callbackContext;
    }

    /**
     * 显示提示框
     */
    public void showPermissionDeniedDialog() {
        // Confirm opens this app's settings page through Cordova with request code 1, which
        // onActivityResult ignores, and the permission is not asked for again afterwards.
        ConfirmDialog dialog = new ConfirmDialog(mContext,
                "提示", "需要相机权限", "取消", "去设置", false, false, new ConfirmListener() {
            @Override
            public void onConfirm() {
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                cordova.startActivityForResult(MediaPlugin.this, intent, 1);
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "需要相应权限", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * The dialog is reused while it exists, so repeated calls, such as each loopUpload step, only
     * update the message.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(mContext);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setMessage(text);
    }

    public void cancelProgressDialog() {
        // Dismissing also drops the instance, so the next show builds one for the current context.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
