/*
 * Lists the subfolders of one folder, given by team, node and tree ids in the intent, and lets the
 * user create a folder there or open a subfolder in a new instance of this screen. loadDirs
 * fetches the list and refills the adapter on success; createDir reloads the list once the server
 * accepts the new name. The save title starts SaveFileActivity with this screen's node and tree
 * ids and the folder name from the last load, so the folder being viewed becomes the save target.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.InputDialog;
import com.prirevio.ctdialog.listener.InputDialogListener;
import com.alranix.trunk.R;
import com.alranix.trunk.adapter.DirListAdapter;
import com.alranix.trunk.listener.OnItemClickListener;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.DirectoryRes;
import com.alranix.trunk.http.res.ESResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectDirActivity extends BaseActivity {

    private int teamId;
    private int nodeId;
    private int treeId;
    /**
     * Set only by a successful load that returns a folder list; while it is null, SaveFileActivity
     * leaves its folder label unchanged.
     */
    private String nodeName;
    private List<DirectoryRes.Dir> dirs;
    private RecyclerView recyclerView;
    private DirListAdapter dirAdapter;

    /**
     * Uses the same teamId, nodeId and treeId as createDir, so both act on the folder being
     * viewed. A reply without a dir list keeps the old rows and nodeName; an error code or
     * exception only shows a toast.
     */
    public void loadDirs() {
        showLoading("加载中...");
        RequestController.INSTANCE.getDirList(teamId, nodeId, treeId, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {
                hideLoading();
                if (resData.err == 0) {
                    DirectoryRes directoryRes = (DirectoryRes) resData.data;
                    if (directoryRes != null && directoryRes.dir != null) {
                        dirs = directoryRes.dir;
                        nodeName = directoryRes.node_name;
                        QuqiLog.log("acme", "onSuccess: " + dirs.size());
                        // The field and the adapter get the same list, so positions from item
                        // clicks index the rows shown.
                        dirAdapter.setData(dirs);
                    } else {
                        QuqiLog.log("acme", "onSuccess: 空文件夹!");
                    }

                } else {
                    Toast.makeText(context, resData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable t) {
                hideLoading();
                Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog only rejects an empty name; on success the whole list is fetched again rather
     * than patched.
     */
    public void createDir(String name) {
        showLoading("创建中...");
        RequestController.INSTANCE.makeDir(teamId, nodeId, treeId, name, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {
                hideLoading();
                if (resData.err == 0) {
                    loadDirs();
                } else {
                    Toast.makeText(context, resData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable t) {
                hideLoading();
                Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initViews() {
        setToolbarTitle("选择文件夹");
        toolbar.setRightTitle("保存");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        findViewById(R.id.tv_create_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputDialog createDirDialog = new InputDialog(context,
                                "新建文件夹", "请输入名字",
                                new InputDialogListener() {
                                    @Override
                                    public void onConfirm(String inputContent) {
                                        if (TextUtils.isEmpty(inputContent)) {
                                            Toast.makeText(context, "文件夹名不能为空!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        createDir(inputContent);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                        });
                createDirDialog.show();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Logs whether a cookie is stored, never its value.
        QuqiLog.log("acme", "initEvent: cookie:" + (AppPreferences.getInstance().getUserCookie() != null ? "set" : "null"));
    }

    @Override
    protected void initData() {

        // These defaults apply only when an extra is missing; SaveFileActivity always sends 0 and
        // 1 for node and tree.
        teamId = getIntent().getIntExtra("SELECT_TEAM_ID", -1);
        nodeId = getIntent().getIntExtra("NODE_ID", 0);
        treeId = getIntent().getIntExtra("TREE_ID", 1);
        final String teamName = getIntent().getStringExtra("SELECT_TEAM_NAME");
        // Replaces the title set in initViews; a missing team name falls back to a fixed label.
        setToolbarTitle(TextUtils.isEmpty(teamName) ? "acme_app_v_" : teamName);

        // The adapter starts on an empty list so the screen can draw before loadDirs returns.
        dirs = new ArrayList<>();
        dirAdapter = new DirListAdapter(context, dirs);
        recyclerView.setAdapter(dirAdapter);
        dirAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // The subfolder opens in a screen of its own; this screen keeps its own folder as
                // the save target.
                Intent selectDirIntent = new Intent(context, SelectDirActivity.class);
                selectDirIntent.putExtra("SELECT_TEAM_ID", teamId);
                // The tapped row's nid and tid become the child screen's node and tree.
                selectDirIntent.putExtra("NODE_ID", dirs.get(position).nid);
                selectDirIntent.putExtra("TREE_ID", dirs.get(position).tid);
                selectDirIntent.putExtra("SELECT_TEAM_NAME", teamName);
                startActivityForResult(selectDirIntent, 2);

            }
        });
        loadDirs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_dir_layout;
    }

    /**
     * No team id is sent; SaveFileActivity's handleIntent reads only these three extras.
     */
    @Override
    protected void onRightTitleClick() {
        Intent saveDirIntent = new Intent(context, SaveFileActivity.class);
        saveDirIntent.putExtra("TREE_ID", treeId);
        saveDirIntent.putExtra("NODE_ID", nodeId);
        saveDirIntent.putExtra("SELECT_DIR_NAME", nodeName);
        startActivity(saveDirIntent);
    }

    /**
     * Code 2 is the request used for subfolder screens; with RESULT_OK the returned ids replace
     * this screen's node and tree without reloading the list or nodeName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2:
                nodeId = data.getIntExtra("NODE_ID", -1);
                treeId = data.getIntExtra("TREE_ID", -1);
                break;
        }
    }
}
