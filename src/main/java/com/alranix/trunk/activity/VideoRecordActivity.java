/*
 * Records a video in one or more parts with the Tencent UGC recorder and hands the finished file
 * to VideoPreviewActivity. Each onStart asks for camera and microphone permission; once granted,
 * startPreview builds the recorder and shows the camera preview. The record button runs
 * toggleRecord, which starts, pauses or resumes a part, while the delete button removes the last
 * part in two taps. The confirm button stops recording, and the recorder's onRecordComplete
 * callback stores the result and calls openPreview. The flags recording, paused, previewStarted
 * and deleteConfirmPending are shared by all handlers and decide which action a tap performs.
 */
package com.alranix.trunk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.permissions.RxPermissions;
import com.alranix.trunk.R;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.widget.ComposeRecordBtn;
import com.alranix.trunk.widget.RecordProgressView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import io.reactivex.functions.Consumer;

import java.util.Locale;

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener {
    private TXUGCRecord recorder;
    private long recordDuration;
    private TXCloudVideoView previewView;
    private TextView progressTimeText;
    private TXRecordCommon.TXRecordResult recordResult;

    /**
     * True from a successful startRecording until stopRecording or a failed onRecordComplete;
     * paused only has meaning while this is true.
     */
    private boolean recording = false;
    private boolean previewStarted = false;
    private boolean paused = false;
    /**
     * Time of the last accepted record-button tap, used by toggleRecord to ignore taps that come
     * within 200 ms of it.
     */
    private long lastToggleTime;
    private int videoQuality = TXRecordCommon.VIDEO_QUALITY_MEDIUM;
    private int homeOrientation = 1;
    private int renderRotation = 0;
    /**
     * Held in milliseconds; code that compares it with seconds divides by 1000 (5000 -> 5).
     */
    private int minDuration = 5 * 1000;   //视频最小5秒
    /**
     * initViews replaces this with a count of seconds (default 60), so initData and startPreview
     * multiply by 1000 before passing it on.
     */
    private int maxDuration = 60 * 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_record_layout;
    }

    private RecordProgressView progressView;
    private ImageView confirmButton;
    private ComposeRecordBtn composeRecordBtn;
    private ImageView deleteLastPartButton;
    private ImageView torchButton;
    /**
     * Set by the first tap on delete, which only selects the last part; cleared on the second tap
     * or when recording resumes.
     */
    private boolean deleteConfirmPending = false;
    private boolean frontCamera = false;
    private boolean torchOn = false;
    private String spaceId;
    private String treeId;
    private String parentId;

    @Override
    protected void preInit() {
        // Turns the screen on, keeps it on during recording and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.preInit();
    }

    @Override
    protected void initViews() {
        toolbar.setVisibility(View.GONE);
        spaceId = getIntent().getStringExtra("QUQI_ID");
        treeId = getIntent().getStringExtra("TREE_ID");
        parentId = getIntent().getStringExtra("PARENT_ID");
        videoQuality = getIntent().getIntExtra("VIDEO_RECTOR_QUALITY", TXRecordCommon.VIDEO_QUALITY_MEDIUM);
        // max duration is passed in seconds
        maxDuration = getIntent().getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 60);
        QuqiLog.log("sample_app", "initViews: ------------------ quality1: " + videoQuality + "  --------- duration: " + maxDuration);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // Confirm stays disabled until at least minDuration has been recorded; onRecordProgress
        // and deleteLastPart turn it back on.
        confirmButton.setImageResource(R.drawable.ugc_confirm_disable);
        confirmButton.setEnabled(false);
        previewView = findViewById(R.id.video_view);
        previewView.enableHardwareDecode(true);
        progressTimeText = findViewById(R.id.progress_time);
        deleteLastPartButton = findViewById(R.id.btn_delete_last_part);
        deleteLastPartButton.setOnClickListener(this);
        torchButton = findViewById(R.id.btn_torch);
        torchButton.setOnClickListener(this);
        // The torch is only offered for the rear camera, so its button is disabled whenever
        // frontCamera is true.
        if (frontCamera) {
            torchButton.setImageResource(R.drawable.ugc_torch_disable);
            torchButton.setEnabled(false);
        } else {
            torchButton.setImageResource(R.drawable.selector_torch_close);
            torchButton.setEnabled(true);
        }
        composeRecordBtn = findViewById(R.id.compose_record_btn);
        progressView = findViewById(R.id.record_progress_view);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The progress view works in milliseconds, e.g. the default 60 s becomes 60000.
        progressView.setMaxDuration(maxDuration * 1000);
        progressView.setMinDuration(minDuration);

    }

    /**
     * previewStarted stops repeated permission grants from starting a second preview; onStop and
     * onDestroy clear it so the next onStart can start the preview again.
     */
    private void startPreview() {
        if (previewStarted) {
            return;
        }
        previewStarted = true;
        recorder = TXUGCRecord.getInstance(getApplicationContext());
        recorder.setVideoRecordListener(this);

        recorder.setHomeOrientation(homeOrientation);
        recorder.setRenderRotation(renderRotation);

        TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
        param.videoQuality = videoQuality;
        param.minDuration = minDuration;
        // Seconds converted to milliseconds for the recorder, matching progressView.
        param.maxDuration = maxDuration * 1000;
        param.isFront = frontCamera;
        param.needEdit = false;
        recorder.startCameraSimplePreview(param, previewView);
    }

    /**
     * Taps less than 200 ms after the last accepted one are dropped (e.g. taps at 1000 and 1150
     * ms: the second is ignored). When not recording, a tap starts; while running it pauses; while
     * paused it resumes.
     */
    private void toggleRecord() {
        long time = System.currentTimeMillis();
        if (time - lastToggleTime < 200) {
            return;
        }

        if (recording) {
            if (paused) {
                // If every part was deleted while paused, there is nothing to resume, so a fresh
                // recording with a new file path is started.
                if (recorder.getPartsManager().getPartsPathList().size() == 0) {
                    startRecording();
                } else {
                    resumeRecording();
                }
            } else {
                pauseRecording();
            }
        } else {
            startRecording();
        }

        // Updated even when the start or resume call fails.
        lastToggleTime = time;
    }

    /**
     * On failure the state is left paused, so the next tap tries again. On success the delete
     * button is disabled while running and any pending delete selection is dropped.
     */
    private void resumeRecording() {
        if (recorder == null) {
            return;
        }

        int startResult = recorder.resumeRecord();
        if (startResult != TXRecordCommon.START_RECORD_OK) {
            QuqiLog.log("sample_app", "resumeRecord, startResult = " + startResult);
            switch (startResult) {
                case TXRecordCommon.START_RECORD_ERR_NOT_INIT:
                    Toast.makeText(context, "别着急，画面还没出来", Toast.LENGTH_SHORT).show();
                    break;
                case TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING:
                    Toast.makeText(context, "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            return;
        }

        composeRecordBtn.startRecord();
        deleteLastPartButton.setImageResource(R.drawable.ugc_delete_last_part_disable);
        deleteLastPartButton.setEnabled(false);
        paused = false;
        deleteConfirmPending = false;
    }

    /**
     * The UI is switched to paused before the recorder call, and deleting parts becomes possible
     * only in this state.
     */
    private void pauseRecording() {
        composeRecordBtn.pauseRecord();
        paused = true;
        deleteLastPartButton.setImageResource(R.drawable.selector_delete_last_part);
        deleteLastPartButton.setEnabled(true);

        if (recorder != null) {
            recorder.pauseRecord();
        }
    }

    /**
     * Called from the confirm button; the result comes later through onRecordComplete, while the
     * flags are cleared at once.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stopBGM();
            recorder.stopRecord();
        }
        recording = false;
        paused = false;
    }

    private void startRecording() {
        // Locks the requested orientation to the current one so the screen cannot rotate during a
        // recording.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (recorder == null) {
            recorder = TXUGCRecord.getInstance(getApplicationContext());
        }
        String customVideoPath = FileUtil.createMediaFile(1).getAbsolutePath();
        // The cover path is taken from the video path by swapping the extension, e.g. x.mp4 ->
        // x.jpg.
        String customCoverPath = customVideoPath.replace(".mp4", ".jpg");
        int result = recorder.startRecord(customVideoPath, customCoverPath);
        // On failure recording stays false and the buttons are unchanged; only two of the codes
        // have a message in resumeRecording, while all four are handled here.
        if (result != TXRecordCommon.START_RECORD_OK) {
            switch (result) {
                case TXRecordCommon.START_RECORD_ERR_NOT_INIT:
                    Toast.makeText(context, "别着急，画面还没出来", Toast.LENGTH_SHORT).show();
                    break;
                case TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING:
                    Toast.makeText(context, "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
                    break;
                case TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY:
                    Toast.makeText(context, "传入的视频路径为空", Toast.LENGTH_SHORT).show();
                    break;
                case TXRecordCommon.START_RECORD_ERR_API_IS_LOWER_THAN_18:
                    Toast.makeText(context, "版本太低", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return;
        }
        composeRecordBtn.startRecord();
        deleteLastPartButton.setImageResource(R.drawable.ugc_delete_last_part_disable);
        deleteLastPartButton.setEnabled(false);
        recording = true;
        paused = false;
    }

    /**
     * torchOn holds the state before the tap and is flipped only after the recorder and icon are
     * updated.
     */
    private void toggleTorch() {
        if (torchOn) {
            recorder.toggleTorch(false);
            torchButton.setImageResource(R.drawable.selector_torch_close);
        } else {
            recorder.toggleTorch(true);
            torchButton.setImageResource(R.drawable.selector_torch_open);
        }
        torchOn = !torchOn;
    }

    private void deleteLastPart() {
        // Deleting is ignored while a part is actively being recorded.
        if (recording && !paused) {
            return;
        }

        // first press selects the last part, second press deletes it
        if (!deleteConfirmPending) {
            deleteConfirmPending = true;
            progressView.selectLast();
        } else {
            deleteConfirmPending = false;
            progressView.deleteLast();
            recorder.getPartsManager().deleteLastPart();
            // Remaining duration is converted from milliseconds to whole seconds, and the format
            // shows only seconds, e.g. 37 s -> "00:37".
            int duration = recorder.getPartsManager().getDuration() / 1000;
            progressTimeText.setText(String.format(Locale.CHINA, "00:%02d", duration));
            // Confirm is enabled only if what remains still reaches the minimum, e.g. 4 s of parts
            // left against 5 s keeps it disabled.
            if (duration < minDuration / 1000) {
                confirmButton.setImageResource(R.drawable.ugc_confirm_disable);
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setImageResource(R.drawable.selector_record_confirm);
                confirmButton.setEnabled(true);
            }
        }
    }

    private void openPreview() {
        // Only the three success codes continue, including the one for recordings shorter than
        // minDuration.
        if (recordResult == null ||
                !(recordResult.retCode == TXRecordCommon.RECORD_RESULT_OK
                        || recordResult.retCode == TXRecordCommon.RECORD_RESULT_OK_LESS_THAN_MINDURATION
                        || recordResult.retCode == TXRecordCommon.RECORD_RESULT_OK_REACHED_MAXDURATION)) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), VideoPreviewActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("result", recordResult.retCode);      // 录制结果：成功、失败、时间太短等
        intent.putExtra("descmsg", recordResult.descMsg);
        intent.putExtra("path", recordResult.videoPath);      // 录制结果为成功时，传递视频路径
        intent.putExtra("coverpath", recordResult.coverPath);      // 录制结果为成功时，传递视频封面
        intent.putExtra("duration", recordDuration);
        // Low quality maps to 0 and high to 2; any other quality value is sent as 1.
        if (videoQuality == TXRecordCommon.VIDEO_QUALITY_LOW) {
            intent.putExtra("resolution", 0);            // 视频分辨率：标清、高清、超清
        } else if (videoQuality == TXRecordCommon.VIDEO_QUALITY_HIGH) {
            intent.putExtra("resolution", 2);
        } else {
            intent.putExtra("resolution", 1);
        }

        intent.putExtra("QUQI_ID", spaceId);
        intent.putExtra("TREE_ID", treeId);
        intent.putExtra("PARENT_ID", parentId);
        intent.putExtra("VIDEO_RECTOR_QUALITY", videoQuality);
        // maxDuration is still in seconds here, so the next screen gets the same unit that came
        // in.
        intent.putExtra("VIDEO_RECTOR_MAX_QUALITY", maxDuration);

        startActivity(intent);
        // Finishing means leaving the preview does not come back to this recorder screen.
        finish();
    }

    /**
     * Nothing is needed here: coming back from the settings screen runs onStart, which asks for
     * permissions again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background or from settings restarts the
        // preview once permission is granted.
        requestPermissions();
    }

    private void requestPermissions() {
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean value) {
                        // 如果用户允许了全部权限，会返回一个value为true的值
                        if (value) {
                            startPreview();
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        // Stopping the preview resets the torch flag and icon, and an active part is paused so
        // nothing is recorded while the screen is hidden.
        super.onStop();

        if (recorder != null) {
            recorder.setVideoProcessListener(null);
            recorder.stopCameraPreview();
            previewStarted = false;
            if (torchOn) {
                torchOn = false;
                if (frontCamera) {
                    torchButton.setImageResource(R.drawable.ugc_torch_disable);
                    torchButton.setEnabled(false);
                } else {
                    torchButton.setImageResource(R.drawable.selector_torch_close);
                    torchButton.setEnabled(true);
                }
            }

        }

        if (recording && !paused) {
            pauseRecording();
        }

        if (recorder != null) {
            recorder.pauseBGM();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            handleExit();
        } else if (id == R.id.btn_switch_camera) {
            // Switching camera always turns the torch flag off and enables the torch button only
            // for the rear camera.
            frontCamera = !frontCamera;
            torchOn = false;

            if (frontCamera) {
                torchButton.setImageResource(R.drawable.ugc_torch_disable);
                torchButton.setEnabled(false);
            } else {
                torchButton.setImageResource(R.drawable.selector_torch_close);
                torchButton.setEnabled(true);
            }
            if (recorder != null) {
                recorder.switchCamera(frontCamera);
            }
        } else if (id == R.id.compose_record_btn) {
            toggleRecord();
        } else if (id == R.id.btn_confirm) {
            // The loading indicator stays until onRecordComplete hides it.
            showLoading("处理中...");
            stopRecording();
        } else if (id == R.id.btn_delete_last_part) {
            deleteLastPart();
        } else if (id == R.id.btn_torch) {
            toggleTorch();
        }
    }

    /**
     * When not recording, back exits at once; while paused, all parts are discarded and the screen
     * exits; while running, the first press only pauses, so a second press is needed to leave.
     */
    private void handleExit() {
        if (!recording) {
            finish();
            return;
        }

        if (paused) {
            if (recorder != null) {
                recorder.getPartsManager().deleteAllParts();
            }
            finish();
        } else {
            pauseRecording();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Cancel closes the screen; confirm opens this app's system settings page, and onStart asks
     * again on return.
     */
    public void showPermissionDialog() {
        com.prirevio.ctdialog.dialog.ConfirmDialog dialog = new com.prirevio.ctdialog.dialog.ConfirmDialog(
                context,
                "提示",
                "需要相机及录制权限",
                "取消",
                "去设置",
                false,
                false,
                new com.prirevio.ctdialog.listener.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(context, "需要相应权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivityForResult(intent, 1);
                    }
                });
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        // The recorder is stopped and its listener removed before the parts are deleted and it is
        // released; setting it to null lets startRecording create a new one.
        super.onDestroy();

        if (progressView != null) {
            progressView.release();
        }

        if (recorder != null) {
            recorder.stopBGM();
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            recorder.getPartsManager().deleteAllParts();
            recorder.release();
            recorder = null;
            previewStarted = false;
        }
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // Clears the loading shown by the confirm button whether recording succeeded or failed.
        hideLoading();

        recordResult = result;

        QuqiLog.log("sample_app", "onRecordComplete, result retCode = " + result.retCode +
                ", descMsg = " + result.descMsg + ", videoPath + " + result.videoPath + ", coverPath = " + result.coverPath);

        // A negative code is a failure; the parts are kept, and the time is shown as minutes and
        // seconds, e.g. 75 s -> "01:15".
        if (recordResult.retCode < 0) {
            recording = false;
            int duration = recorder.getPartsManager().getDuration() / 1000;
            progressTimeText.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
            Toast.makeText(context, "录制失败，原因：" + recordResult.descMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read before deleteAllParts below, which discards the parts this duration is measured
        // from.
        recordDuration = recorder.getPartsManager().getDuration();
        /**
         * 删除已经生成过的视频文件
         */
        if (recorder != null) {
            recorder.getPartsManager().deleteAllParts();
        }
        openPreview();

    }

    @Override
    public void onRecordEvent(int event, Bundle bundle) {

        QuqiLog.log("sample_app", "onRecordEvent event id = " + event);

        if (event == TXRecordCommon.EVT_ID_PAUSE) {
            // a recorded part has ended
            progressView.clipComplete();
        } else if (event == TXRecordCommon.EVT_CAMERA_CANNOT_USE) {
            Toast.makeText(this, "摄像头打开失败，请检查权限", Toast.LENGTH_SHORT).show();
        } else if (event == TXRecordCommon.EVT_MIC_CANNOT_USE) {
            Toast.makeText(this, "麦克风打开失败，请检查权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        QuqiLog.log("sample_app", "onRecordProgress, mRecordProgressView = " + progressView);

        if (progressView == null)
            return;

        progressView.setProgress((int) milliSecond);
        float duration = milliSecond / 1000f;
        int round = Math.round(duration);
        progressTimeText.setText(String.format(Locale.CHINA, "%02d:%02d", round / 60, round % 60));

        // The check uses the unrounded value, so at 4.6 s confirm stays disabled even though the
        // text already shows 00:05.
        if (duration < minDuration / 1000) {
            confirmButton.setImageResource(R.drawable.ugc_confirm_disable);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setImageResource(R.drawable.selector_record_confirm);
            confirmButton.setEnabled(true);
        }
    }
}
