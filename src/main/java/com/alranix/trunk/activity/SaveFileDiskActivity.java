/*
 * Turns the intent's data URI into a local path and shows DiskFolderFragment for that path inside
 * linear_container as a back-stack entry, with the crumb view bound to this activity. The
 * toolbar's left controls are hidden, so the right-hand title and the back key are the ways out,
 * and every call to finish deletes the temp files. handleIntent runs from initData and again for
 * each new intent.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alranix.trunk.R;
import com.alranix.trunk.fragment.DiskFolderFragment;
import com.alranix.trunk.callback.FinishListener;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.widget.CrumbView;

public class SaveFileDiskActivity extends BaseActivity {
    private Uri fileUri;
    private CrumbView crumbView;
    private FragmentManager fragmentManager;

    @Override
    protected void initViews() {

        setToolbarTitle("保存");

        toolbar.getLeftIcon().setVisibility(View.GONE);
        toolbar.getLeftTitle().setVisibility(View.GONE);

        toolbar.setRightTitle("取消");
        crumbView = findViewById(R.id.cv_crumb_view);
        crumbView.setActivity(this);

        fragmentManager = getSupportFragmentManager();


    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        handleIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_file_disk_layout;
    }

    @Override
    public void finish() {
        FileUtil.deleteTempFiles();
        super.finish();
    }

    @Override
    protected void onRightTitleClick() {
        super.onRightTitleClick();
        finish();
    }

    /**
     * With one or no back-stack entry, finish is called first and super.onBackPressed still runs
     * afterwards; with more entries only super.onBackPressed runs.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }
    public void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only the data URI is read here; there is no EXTRA_STREAM fallback as in
            // SaveFileActivity.
            fileUri = intent.getData();
            if (fileUri == null) {
                return;
            }
            showLoading("处理中...");

            FileUtil.getPathFromUri(context, fileUri, 3, new FinishListener() {
                @Override
                public void onFinish(String filePath) {
                    QuqiLog.log("acme", "onFinish: filePaht: " + filePath);
                    if (TextUtils.isEmpty(filePath)) {
                        hideLoading();
                        Toast.makeText(context, "不支持当前操作", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showDiskFragment(filePath);
                        hideLoading();
                    }

                }
            });
        }

    }

    /**
     * Each call adds a back-stack entry with a breadcrumb title; commitAllowingStateLoss lets the
     * commit go through even if the activity state was saved before the path callback arrived.
     */
    public void showDiskFragment(String filePath) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setBreadCrumbTitle("Acme云盘");
        transaction.replace(R.id.linear_container, DiskFolderFragment.newInstance(filePath));
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

}
