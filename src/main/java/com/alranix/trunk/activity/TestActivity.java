/*
 * Lets a developer launch the camera, the image gallery or a document picker, open a package file
 * from the download directory in a viewer, or run FileUtil.runTest. Camera and picker results come
 * back through onActivityResult, and a Uri can also arrive through onNewIntent. Each Uri goes to
 * FileUtil.getPathFromUri with a mode, and its callback stores the resolved path in selectedPath
 * and logs the file's absolute path, name and length. selectedUri is shared by openCamera and
 * onActivityResult, so a camera result that carries no data is resolved from the Uri stored before
 * the capture started.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alranix.trunk.R;
import com.alranix.trunk.callback.FinishListener;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;

import java.io.File;

/**
 * Screen with buttons for camera, gallery, file picking, opening a package file and running
 * FileUtil.runTest; picked files are resolved to a path and logged.
 */
public class TestActivity extends BaseActivity {
    ImageView previewImage;
    /**
     * Last path reported by FileUtil.getPathFromUri, written by the callbacks in both
     * onActivityResult and onNewIntent.
     */
    String selectedPath;
    /**
     * Set in openCamera before capture and replaced by a picker's returned data; onActivityResult
     * reads it after its switch.
     */
    Uri selectedUri;

    /**
     * The photo is written to selectedUri; the camera's result (request 514) carries no data.
     */
    void openCamera() {
        // createMediaFile(0) supplies the target file and getFileUri turns it into the Uri the
        // camera app writes to; the write-permission flag lets that app write through it.
        selectedUri = FileUtil.getFileUri(context, FileUtil.createMediaFile(0));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 514);
    }

    /**
     * The gallery and the file picker share request code 747, so both results are resolved with
     * mode 2.
     */
    void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 747);
    }

    void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 747);
    }

    @Override
    protected void initViews() {
        previewImage = findViewById(R.id.img);
        findViewById(R.id.bt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        findViewById(R.id.bt_gallary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        findViewById(R.id.bt_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });

        findViewById(R.id.bt_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                // The package file is looked up by a fixed name in the download directory and is
                // handed to the viewer as a Uri built by FileUtil.getFileUri.
                Uri uri = FileUtil.getFileUri(context, new File(FileUtil.getDownloadDir()
                        + File.separator
                        + "mobileqq_android.apk"));  // 从文件中获得Uri
                // The package-archive MIME type lets the system route this ACTION_VIEW to an app
                // that handles such files, started in its own task because of
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.runTest();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely and leave selectedUri unchanged.
        if (resultCode == RESULT_OK) {
            // Path-resolution mode passed to FileUtil.getPathFromUri: 2 for request 747, 1 for
            // request 514, 3 for intents arriving through onNewIntent.
            int type = 1;
            switch (requestCode) {
                case 747:
                    if (data == null) {
                        break;
                    }
                    selectedUri = data.getData();
                    type = 2;
                    break;
                case 514:
                    // When data is null this break keeps the Uri that openCamera stored, and type
                    // stays 1.
                    if (data == null) {
                        break;
                    }
                    selectedUri = data.getData();
                    break;
            }

            // Stops here when no Uri was returned and none was stored before, so the loading
            // indicator is not shown in that case.
            if (selectedUri == null) {
                return;
            }

            // The loading indicator stays up until the callback, which hides it before it uses the
            // path.
            showLoading("处理中....");
            FileUtil.getPathFromUri(context, selectedUri, type, new FinishListener() {
                @Override
                public void onFinish(String path) {
                    hideLoading();
                    QuqiLog.log("app", "path: " + path);
                    selectedPath = path;
                    File file = new File(selectedPath);
                    QuqiLog.log("app", selectedPath);
                    QuqiLog.log("app", file.getAbsolutePath() + " --- " + file.getName() + "  --  " + file.length());
                }
            });
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();

        // Unlike onActivityResult, no loading indicator is shown and the intent's data is passed
        // as it is, with mode 3.
        FileUtil.getPathFromUri(context, uri, 3, new FinishListener() {
            @Override
            public void onFinish(String path) {
                QuqiLog.log("app", "path: " + path);
                selectedPath = path;
                File file = new File(selectedPath);
                QuqiLog.log("app", file.getAbsolutePath() + " --- " + file.getName() + "  --  " + file.length());
            }
        });
    }
}
