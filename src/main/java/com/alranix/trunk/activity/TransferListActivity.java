/*
 * Shows transfer records from the database in two tabs, with index 0 and 1, and lets the user
 * open, select and delete them. tabIndex picks which records the transfer DAO returns, and each
 * reload replaces transferFiles and pushes it to the adapter. Tapping an item opens its file in a
 * viewer, or toggles its check when any item is already checked. checkedCount tracks the checks,
 * and updateTitleBar switches the toolbar and bottom bar between normal and selection mode. The
 * bottom bar deletes the checked records: directly on tab 1, and on tab 0 through a dialog that
 * can also delete the local files.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.CheckBoxDialog;
import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.CheckConfirmListener;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.alranix.trunk.R;
import com.alranix.trunk.adapter.TransferAdapter;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.listener.OnItemCheckListener;
import com.alranix.trunk.listener.OnItemClickListener;
import com.alranix.trunk.model.TransferFile;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.utils.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 上传下载列表
 */

public class TransferListActivity extends BaseActivity {
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private TextView tab1Label;
    private TextView tab2Label;
    private View tab1Line;
    private View tab2Line;
    private TextView pathMessageView;
    private LinearLayout bottomBar;

    private RecyclerView recyclerView;
    private TransferAdapter adapter;
    /**
     * Current list of records; it is replaced on every reload, and the isChecked flags on its
     * items are the selection state.
     */
    private List<TransferFile> transferFiles;

    /**
     * Either 0 or 1, set by the tab clicks and passed to getRecords on each reload.
     */
    private int tabIndex = 0;

    /**
     * Number of checked items, kept in step by toggleItem and selectAll and reset to 0 on a tab
     * reload; any value above 0 puts the screen in selection mode.
     */
    private int checkedCount = 0;

    /**
     * Restyles the tabs for the current tabIndex, then reloads records and clears the selection,
     * so callers set tabIndex first; the download-path line is shown only on tab 0.
     */
    public void switchTab() {
        if (tabIndex == 0) {
            tab1Line.setVisibility(View.VISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab1Label.setTextColor(getResources().getColor(R.color.black));
            tab2Label.setTextColor(getResources().getColor(R.color.gray_999));
            pathMessageView.setVisibility(View.VISIBLE);
        } else {
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.VISIBLE);
            tab1Label.setTextColor(getResources().getColor(R.color.gray_999));
            tab2Label.setTextColor(getResources().getColor(R.color.black));
            pathMessageView.setVisibility(View.GONE);
        }

        transferFiles = DatabaseManager.getInstance().getFileTransferDao().getRecords(tabIndex);
        adapter.setData(transferFiles);
        checkedCount = 0;
        updateTitleBar();
    }

    /**
     * Records are deleted by their time value, which deleteRecord and deleteRecords both use as
     * the key. This is reached only when nothing is checked, so the reload leaves checkedCount and
     * the title bar as they were.
     */
    public void confirmRemoveRecord(final long time) {
        new ConfirmDialog(context, "文件被删除", "文件已删除是否清除记录",
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DatabaseManager.getInstance().getFileTransferDao().deleteRecord(time);
                        transferFiles = DatabaseManager.getInstance().getFileTransferDao().getRecords(tabIndex);
                        adapter.setData(transferFiles);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    public void selectAll(boolean select) {
        for (TransferFile transferFile : transferFiles) {
            transferFile.isChecked = select;
        }

        // The count is set directly rather than counted, because every item now matches select:
        // with 7 items, selecting gives 7 and deselecting gives 0.
        checkedCount = select ? transferFiles.size() : 0;

        adapter.setData(transferFiles);
        updateTitleBar();
    }

    public void toggleItem(int position) {
        // position indexes transferFiles, so the adapter must be showing this same list.
        TransferFile transferFile = transferFiles.get(position);
        transferFile.isChecked = !transferFile.isChecked;
        // The count moves by one toward the new state: with 2 checked, unchecking one gives 1, and
        // reaching 0 ends selection mode.
        if (transferFile.isChecked) {
            checkedCount ++;
        } else {
            checkedCount --;
        }
        adapter.setData(transferFiles);
        updateTitleBar();
    }

    @Override
    protected void initViews() {
        setToolbarTitle("传输列表");

        tab1Layout = findViewById(R.id.top_tab1);
        tab2Layout = findViewById(R.id.top_tab2);
        tab1Label = findViewById(R.id.top_tab1_name);
        tab2Label = findViewById(R.id.top_tab2_name);
        tab1Line = findViewById(R.id.top_tab1_line);
        tab2Line = findViewById(R.id.top_tab2_line);

        pathMessageView = findViewById(R.id.tv_path_msg);

        bottomBar = findViewById(R.id.bottom_tab);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(context, 50, 0, true);
        recyclerView.addItemDecoration(spaceItemDecoration);
    }

    @Override
    protected void initListeners() {
        // Uses the views found in initViews; the adapter starts with tab 0's records, matching the
        // starting value of tabIndex.
        pathMessageView.setText("文件下载至: " + FileUtil.getDownloadDir() + File.separator);
        transferFiles = DatabaseManager.getInstance().getFileTransferDao().getRecords(0);
        adapter = new TransferAdapter(context, transferFiles);
        recyclerView.setAdapter(adapter);

        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                switchTab();
            }
        });

        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                switchTab();
            }
        });

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 1 removes the checked records at once; tab 0 asks first and can also delete
                // the files on disk.
                if (tabIndex == 1) {
                    removeCheckedRecords();
                } else {
                    showDeleteRecordDialog();
                }
            }
        });

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // In selection mode a tap only toggles the item, so no file is opened while the
                // user is choosing.
                if (checkedCount > 0) {
                    toggleItem(position);
                    return;
                }
                final TransferFile transferFile = transferFiles.get(position);
                String path = transferFile.path;
                // A record with no path, or whose file no longer exists, leads to an offer to
                // delete the record instead of opening it.
                if (TextUtils.isEmpty(path)) {
                    confirmRemoveRecord(transferFile.time);
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    confirmRemoveRecord(transferFile.time);
                    return;
                }
                // The MIME type comes from the stored suffix, not from the file contents; an empty
                // result means no viewer is launched.
                String mtype = FileUtil.getMimeType(transferFile.suffix);

                if (TextUtils.isEmpty(mtype)) {
                    Toast.makeText(context, "暂不支持该类型文件打开", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The read grant lets the receiving app open the Uri from FileUtil.getFileUri, and
                // NEW_TASK starts that app in its own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                Uri uri = FileUtil.getFileUri(context, file);
                intent.setDataAndType(uri, mtype);
                startActivity(intent);
            }
        });

        adapter.setItemCheckListener(new OnItemCheckListener() {
            @Override
            public void onClick(int position) {
                toggleItem(position);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_list_layout;
    }

    @Override
    protected void onLeftClick() {
        // Back first leaves selection mode; only when nothing is checked does it fall through to
        // the base behaviour.
        if (checkedCount > 0) {
            selectAll(false);
            return;
        }
        super.onLeftClick();
    }

    @Override
    protected void onRightTitleClick() {
        // Selects all unless all are already checked: 3 of 5 checked selects all 5, while 5 of 5
        // clears them.
        selectAll(checkedCount != transferFiles.size());
    }

    /**
     * Selection mode hides the back icon, labels the left title as cancel, and sets the right
     * title to select all or deselect all depending on whether every item is checked. Normal mode
     * restores the back icon and hides the right title.
     */
    public void updateTitleBar() {
        String title;
        if (checkedCount > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            toolbar.getLeftIcon().setVisibility(View.GONE);
            toolbar.setLeftTitle("取消");
            toolbar.setRightTitle(checkedCount == transferFiles.size() ? "全不选" : "全选");
            title = "已选择" + checkedCount + "个文件";
        } else {
            bottomBar.setVisibility(View.GONE);
            toolbar.getLeftIcon().setVisibility(View.VISIBLE);
            toolbar.setLeftTitle("返回");
            toolbar.getRightTitle().setVisibility(View.GONE);
            title = "传输列表";
        }

        setToolbarTitle(title);
    }

    public void showDeleteRecordDialog() {
        new CheckBoxDialog(context, "删除下载记录", "同时删除本地文件", true,
                new CheckConfirmListener() {
                    @Override
                    public void onConfirm(boolean deleteLocalFiles) {
                        // Records are removed before any files, so the list is refreshed even when
                        // file deletion is not chosen.
                        List<String> files = removeCheckedRecords();
                        if (deleteLocalFiles && files != null) {
                            // Each path is deleted on an IO thread, and empty or missing paths map
                            // to false; the empty subscribe discards every result.
                            Observable.from(files).map(new Func1<String, Boolean>() {
                                @Override
                                public Boolean call(String path) {
                                    if (!TextUtils.isEmpty(path)) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            return file.delete();
                                        }
                                    }
                                    return false;
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                        }
                    }

                    @Override
                    public void onCancel(boolean value) {

                    }
                }).show();
    }

    /**
     * Collects the time and path of each checked item, deletes those records in one call and
     * reloads. The returned paths follow list order and may include empty ones.
     */
    public List<String> removeCheckedRecords() {
        List<Long> times = new ArrayList<>();
        List<String> files = new ArrayList<>();
        for (TransferFile file : transferFiles) {
            if (file.isChecked) {
                times.add(file.time);
                files.add(file.path);
            }
        }

        DatabaseManager.getInstance().getFileTransferDao().deleteRecords(times);
        transferFiles = DatabaseManager.getInstance().getFileTransferDao().getRecords(tabIndex);
        adapter.setData(transferFiles);
        checkedCount = 0;
        // switchTab reloads again and refreshes the tab styling and the title bar, which leaves
        // selection mode because checkedCount is now 0.
        switchTab();

        return files;
    }
}
