/*
 * Drives the screen that saves a shared file to the cloud. initData resolves the file through
 * handleIntent and fetches account data through loadInitData, which chains into loadLastVisit.
 * When the last-visit reply arrives, filterTeams trims the team list by app type and
 * updateTeamViews preselects a destination. Every destination change goes through selectLocation,
 * which records selectedTeamId and clears the chosen folder; folder ids arrive later as intent
 * extras read by handleIntent. The save title checks the storage permission, then saveFile uploads
 * to the selected team, tree and node.
 */
package com.alranix.trunk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.permissions.RxPermissions;
import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.R;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.InitDataRes;
import com.alranix.trunk.http.res.LastVisitRes;
import com.alranix.trunk.callback.FinishListener;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.FileUploader;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

/**
 * Lets the user pick a destination (personal space, the current team or another team) and a
 * folder, then hands the file from the intent's data URI to FileUploader. The loading overlay
 * covers two async jobs: resolving the file path and loading the team data.
 */
public class SaveFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent data or, when that is absent, from EXTRA_STREAM; null means there is
     * no file to resolve.
     */
    private Uri fileUri;
    /**
     * Local path produced by FileUtil.getPathFromUri; saveFile refuses to upload while it is
     * empty.
     */
    private String filePath;
    private String selectDirName;
    /**
     * Destination currently checked; -1 until updateTeamViews or a tap selects one, and compared
     * in selectLocation so a repeat selection is skipped.
     */
    private int selectedTeamId = -1;
    /**
     * Team returned by SelectTeamActivity; a missing SELECT_TEAM_ID extra stores -1.
     */
    private int otherTeamId;
    /**
     * Folder node and tree ids; -1 in either one means no folder is chosen and saveFile stops with
     * a prompt.
     */
    private int nodeId = -1;
    private int treeId = -1;

    /**
     * Account data from loadInitData; filterTeams removes teams from it in place and
     * updateTeamViews may rewrite last_visit_quqi_id, so later reads see the edited object.
     */
    private InitDataRes initData;

    /**
     * Both flags must be true before hideLoading dismisses the overlay.
     */
    private Boolean networkDone = false;
    /**
     * Becomes true only once a non-empty path has been resolved.
     */
    private Boolean fileReady = false;

    private ImageView ivFileIcon;
    private TextView tvFileName;
    private RelativeLayout relativeNote;
    private RelativeLayout relativeCurrentTeam;
    private RelativeLayout relativeOtherTeam;
    private TextView tvCurrentTeamName;
    private TextView tvOtherTeamName;
    private ImageView ivCheckNote;
    private ImageView ivCheckCurrentTeam;
    private ImageView ivCheckOtherTeam;
    private TextView tvSaveDirectory;

    @Override
    protected void initViews() {

        setToolbarTitle("保存至Acme");
        toolbar.setRightTitle("保存");

        ivFileIcon = findViewById(R.id.iv_file_icon);
        tvFileName = findViewById(R.id.tv_file_name);
        relativeNote = findViewById(R.id.relative_note);
        relativeCurrentTeam = findViewById(R.id.relative_current_team);
        relativeOtherTeam = findViewById(R.id.relative_other_team);
        tvCurrentTeamName = findViewById(R.id.tv_current_team_name);
        tvOtherTeamName = findViewById(R.id.tv_other_team_name);
        // The three check marks match the three rows; selectLocation leaves exactly one of them
        // visible.
        ivCheckNote = findViewById(R.id.iv_right1);
        ivCheckCurrentTeam = findViewById(R.id.iv_right2);
        ivCheckOtherTeam = findViewById(R.id.iv_right3);
        tvSaveDirectory = findViewById(R.id.tv_sava_directory);
    }

    @Override
    protected void initListeners() {
        relativeNote.setOnClickListener(this);
        relativeCurrentTeam.setOnClickListener(this);
        relativeOtherTeam.setOnClickListener(this);
        tvSaveDirectory.setOnClickListener(this);
    }

    /**
     * Both jobs start from here and share one loading overlay, which hideLoading keeps up until
     * each has set its flag.
     */
    @Override
    protected void initData() {
        handleIntent();
        loadInitData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_file_layout;
    }

    /**
     * Any call to finish, including the one after a successful upload, deletes the temp files
     * before the activity closes.
     */
    @Override
    public void finish() {
        FileUtil.deleteTempFiles();
        super.finish();
    }

    /**
     * Whichever job sets its flag second dismisses the overlay; a call from the first job leaves
     * it showing.
     */
    @Override
    public void hideLoading() {
        if (fileReady && networkDone) {
            super.hideLoading();
        }
    }

    /**
     * First of two chained requests: a reply with err 0 and data moves on to loadLastVisit, while
     * an error code, missing data or an exception closes the activity with a toast.
     */
    public void loadInitData() {
        showLoading("加载中...");
        RequestController.INSTANCE.initData(new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {
                if (resData.err == 0) {
                    initData = (InitDataRes) resData.data;
                    if (initData != null) {
                        loadLastVisit();
                    } else {
                        finish();
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finish();
                    QuqiLog.log("acme", "caode : " + resData.err);
                    Toast.makeText(context, resData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable t) {
                // Setting the flag before hideLoading lets the overlay close here if the file side
                // is already done.
                networkDone = true;
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                QuqiLog.log("acme", "error : " + t.getMessage());
                hideLoading();
                finish();
            }
        });
    }

    /**
     * Fills initData.last_visit_quqi_id from the server, then builds the destination rows; an
     * error code or empty reply still continues with the id initData already holds.
     */
    public void loadLastVisit() {
        RequestController.INSTANCE.getLastVisit(new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {

                // The network side counts as done whatever the reply, so the overlay can close
                // before the rows are built.
                networkDone = true;
                hideLoading();

                if (resData.err == 0) {
                    LastVisitRes lastVisitRes = (LastVisitRes) resData.data;
                    if (lastVisitRes != null) {
                        initData.last_visit_quqi_id = lastVisitRes.quqi_id;
                        // For app type 3 a last-visit id of 0 ends the screen without building any
                        // rows.
                        if (MyApplication.getInstance().getAppTypeId() == 3
                                && lastVisitRes.quqi_id == 0) {
                            finish();
                            return;
                        }
                    }
                }
                // Teams must be non-null from here on: filterTeams, updateTeamViews,
                // updateOtherTeamName and getCurrentTeamName all iterate it.
                if (initData.teams == null) {
                    finish();
                    return;
                }
                filterTeams();
                updateTeamViews();
            }

            @Override
            public void onException(Throwable t) {
                networkDone = true;
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                QuqiLog.log("acme", "error : " + t.getMessage());
                hideLoading();
                finish();
            }
        });
    }

    /**
     * On API 16 and above read access to storage is requested at runtime through RxPermissions;
     * saveFile runs only when it is granted, and a denial shows the settings prompt.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onRightTitleClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new RxPermissions(this)
                    .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                saveFile();
                            } else {
                                showPermissionDialog();
                            }
                        }
                    });

        } else {
            saveFile();
        }
    }

    /**
     * Confirm opens this app's page in the system settings; cancel only shows a toast and the save
     * is not attempted.
     */
    public void showPermissionDialog() {
        final ConfirmDialog promptDialog = new ConfirmDialog(context,
                "提示",
                "需要读写SD卡权限才可以正常使用",
                "取消",
                "去设置",
                false,
                false,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Uri packageUri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(context, "需要读写SD卡权限才可以正常使用", Toast.LENGTH_SHORT).show();
                    }
                });
        promptDialog.show();
    }

    /**
     * Linear search with exact string equality; with the split id list from filterTeams an entry
     * with a space, such as " 34", does not match team 34.
     */
    public boolean contains(String[] items, String item) {
        for (String str : items) {
            if (str.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes teams in place by app type: type 1 keeps only teams whose quqi_type is 1, type 3
     * keeps only teams listed in quqi_office_sort, and any other type or an empty team list
     * changes nothing.
     */
    public void filterTeams() {
        if (initData.teams != null && initData.teams.size() > 0) {
            if (MyApplication.getInstance().getAppTypeId() == 1) {
                Iterator<InitDataRes.Team> it = initData.teams.iterator();
                while (it.hasNext()) {
                    InitDataRes.Team team = it.next();
                    if (team.quqi_type != 1) {
                        it.remove();
                    }
                }
            } else if (MyApplication.getInstance().getAppTypeId() == 3) {
                // An empty sort string leaves every team in place rather than removing them all.
                if (TextUtils.isEmpty(initData.quqi_office_sort)) {
                    return;
                }
                // keep only the teams whose ids are listed in quqi_office_sort
                String[] ids = initData.quqi_office_sort.split(",");
                // A string of only commas, such as ",,", splits to an empty array because trailing
                // empty strings are dropped, so it too keeps every team.
                if (ids.length < 1) {
                    return;
                }

                Iterator<InitDataRes.Team> it = initData.teams.iterator();
                while (it.hasNext()) {
                    InitDataRes.Team team = it.next();
                    // Ids are compared as strings: with "12,34", teams 12 and 34 stay and team 5
                    // is removed.
                    if (!contains(ids, team.quqi_id + "")) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Preselects a destination: the personal space if it was last visited, otherwise the
     * last-visited team, otherwise the first team; then hides the other-team row when nothing
     * would be left to pick.
     */
    public void updateTeamViews() {
        boolean hasPersonal = false;
        if (initData.personal != null) {
            relativeNote.setVisibility(View.VISIBLE);
            if (initData.last_visit_quqi_id == initData.personal.quqi_id) {
                selectLocation(initData.personal.quqi_id, 1);
                hasPersonal = true;
            }
        }

        // Teams are scanned only when the personal space was not preselected.
        if (!hasPersonal && initData.teams != null && initData.teams.size() > 0) {
            boolean hasLastTeam = false;
            for (InitDataRes.Team team : initData.teams) {
                if (team.quqi_id == initData.last_visit_quqi_id) {
                    relativeCurrentTeam.setVisibility(View.VISIBLE);
                    selectLocation(initData.last_visit_quqi_id, 2);
                    tvCurrentTeamName.setText(team.name);
                    hasLastTeam = true;
                    break;
                }
            }
            if (!hasLastTeam) {
                // The first team stands as the current team, for the row and the team picker.
                initData.last_visit_quqi_id = initData.teams.get(0).quqi_id;
                relativeCurrentTeam.setVisibility(View.VISIBLE);
                selectLocation(initData.teams.get(0).quqi_id, 2);
                tvCurrentTeamName.setText(initData.teams.get(0).name);
            }
        }

        // && binds tighter than ||. With the personal space selected, any team keeps the row;
        // otherwise one team is already the current team, so one team hides the row and two show
        // it.
        if (hasPersonal && initData.teams.size() < 1 || !hasPersonal && initData.teams.size() < 2) {
            relativeOtherTeam.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the picker's team; an id equal to the current selection makes selectLocation return
     * early, so the folder choice is kept. The label is then looked up by selectedTeamId, so after
     * a -1 result it shows the still-selected team's name if that id is a team.
     */
    public void updateOtherTeamName() {
        if (otherTeamId != -1) {
            selectLocation(otherTeamId, 3);
        }

        for (InitDataRes.Team team : initData.teams) {
            if (team.quqi_id == selectedTeamId) {
                tvOtherTeamName.setText(team.name);
                break;
            }
        }
    }

    //1 点击的笔记，2 点击的当前团队， 3 点击的其他团队
    public void selectLocation(int teamId, int type) {
        // Picking the id that is already selected returns here, so a repeat tap keeps the chosen
        // folder; any type other than 1 or 2 checks the other-team row.
        if (selectedTeamId != teamId) {
            selectedTeamId = teamId;
        } else {
            return;
        }

        // A new destination invalidates the old folder, so nodeId and treeId go back to -1 and
        // saveFile will ask for a folder again.
        tvSaveDirectory.setText(R.string.select_dir);
        nodeId = -1;
        treeId = -1;
        ivCheckNote.setVisibility(View.INVISIBLE);
        ivCheckCurrentTeam.setVisibility(View.INVISIBLE);
        ivCheckOtherTeam.setVisibility(View.INVISIBLE);

        switch (type) {
            case 1:
                ivCheckNote.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivCheckCurrentTeam.setVisibility(View.VISIBLE);
                break;
            default:
                ivCheckOtherTeam.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only request code 1, the team picker, is handled here; the folder picker is started with
     * code 2, and folder ids reach this screen through handleIntent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // data is read only after RESULT_OK; a result without the extra yields -1, which
                // updateOtherTeamName treats as no pick.
                otherTeamId = data.getIntExtra("SELECT_TEAM_ID", -1);
                updateOtherTeamName();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.relative_note) {
            selectLocation(initData.personal.quqi_id, 1);

        } else if (id == R.id.relative_current_team) {
            // After updateTeamViews this holds the current team's id, which may have been replaced
            // with the first team's.
            selectLocation(initData.last_visit_quqi_id, 2);

        } else if (id == R.id.relative_other_team) {
            Intent selectTeamIntent = new Intent(context, SelectTeamActivity.class);
            // The picker gets the filtered list and the current team id so it can leave that team
            // out.
            selectTeamIntent.putExtra("TEAM_LIST", (Serializable) initData.teams);
            selectTeamIntent.putExtra("CURRENT_TEAM_ID", initData.last_visit_quqi_id);
            startActivityForResult(selectTeamIntent, 1);

        } else if (id == R.id.tv_sava_directory) {
            Intent selectDirIntent = new Intent(context, SelectDirActivity.class);
            selectDirIntent.putExtra("SELECT_TEAM_ID", selectedTeamId);
            // The folder picker always starts at node 0 in tree 1 of the selected team, not at a
            // folder chosen earlier.
            selectDirIntent.putExtra("NODE_ID", 0);
            selectDirIntent.putExtra("TREE_ID", 1);
            selectDirIntent.putExtra("SELECT_TEAM_NAME", getCurrentTeamName());
            startActivityForResult(selectDirIntent, 2);
        }
    }


    /**
     * setIntent must come first because handleIntent reads getIntent(), for example to pick up the
     * folder extras that SelectDirActivity sends.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * Label handed to the folder picker: the name of the team whose id matches selectedTeamId, or
     * a fixed label when none matches, as when the personal space id is selected and is not in the
     * team list.
     */
    public String getCurrentTeamName() {
        for (InitDataRes.Team team : initData.teams) {
            if (team.quqi_id == selectedTeamId) {
                return team.name;
            }
        }
        return "Acme笔记";
    }

    /**
     * Folder extras are applied before the URI check, so an intent carrying only folder extras
     * updates the label and ids and returns; an intent without them resets nodeId and treeId to
     * -1.
     */
    public void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {

            selectDirName = intent.getStringExtra("SELECT_DIR_NAME");
            nodeId = intent.getIntExtra("NODE_ID", -1);
            treeId = intent.getIntExtra("TREE_ID", -1);
            if (!TextUtils.isEmpty(selectDirName)) {
                tvSaveDirectory.setText(selectDirName);
            }

            // The data URI takes priority; EXTRA_STREAM is used only when the intent has no data.
            fileUri = intent.getData() != null ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (fileUri == null) {
                return;
            }
            showLoading("处理中...");

            FileUtil.getPathFromUri(context, fileUri, 3, new FinishListener() {
                @Override
                public void onFinish(String resolvedPath) {
                    QuqiLog.log("acme", "onFinish: filePaht: " + resolvedPath);
                    // An empty result means the URI could not be turned into a path, so the screen
                    // closes with a toast.
                    if (TextUtils.isEmpty(resolvedPath)) {
                        hideLoading();
                        Toast.makeText(context, "不支持当前操作", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Set before calling hideLoading so the check sees it.
                        fileReady = true;
                        hideLoading();
                        filePath = resolvedPath;
                        // Name and icon come from the resolved path, not from the URI.
                        String fileName = FileUtil.getFileNameFromPath(filePath);
                        ivFileIcon.setImageResource(FileUtil.getFileIconRes(fileName));
                        tvFileName.setText(fileName);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order: path present, file exists, folder chosen. The ids go to FileUploader as
     * strings. On success the activity opens MainActivity and finishes, which deletes the temp
     * files.
     */
    public void saveFile() {

        if (!TextUtils.isEmpty(filePath)) {

            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            // -1 here means no folder was chosen, or selectLocation cleared it after a change of
            // destination.
            if (nodeId == -1 || treeId == -1) {
                Toast.makeText(context, "请选择保存位置", Toast.LENGTH_SHORT).show();
                return;
            }

            // For example team 12, tree 1 and node 0 are passed as "12", "1" and "0".
            final FileUploader saveFileTask = new FileUploader(context, filePath, selectedTeamId + "", treeId + "", nodeId + "",
                    new StringResultListener() {
                        @Override
                        public void onFailure(String errorMsg) {
                        }

                        @Override
                        public void onSuccess(String message) {
                            // MainActivity opens first, and finish then deletes the temp files
                            // once the upload has reported success.
                            Intent intentHome = new Intent(context, MainActivity.class);
                            startActivity(intentHome);
                            finish();
                        }
                    });
            saveFileTask.confirmUpload();
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

}
