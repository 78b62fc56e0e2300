/*
 * Previews a locally recorded video with a TXLivePlayer and offers to re-record or upload it.
 * initViews reads the file, cover and upload-target extras from the launching intent and creates
 * the player, and initData shows the cover image, which stays until the first progress event. The
 * preview button starts, pauses or resumes playback. Progress events drive the seek bar and time
 * label, and the end event restarts playback so the clip loops. isPlaying, paused and
 * resumeOnResume are shared with onPause and onResume, so the lifecycle pauses and resumes only
 * playback that the user left running.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.alranix.trunk.GlideHelper;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.R;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.manager.UploadManager;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.FileUploader;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.util.Locale;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener, ITXLivePlayListener {
    ImageView coverImage;
    ImageView playToggleButton;

    /**
     * True once startPlay succeeds and false after stopPlayback; paused is consulted only while
     * this is true.
     */
    boolean isPlaying = false;
    boolean paused = false;
    /**
     * Set only when onPause paused running playback, so onResume does not restart a video the user
     * paused.
     */
    boolean resumeOnResume = false;

    private TXLivePlayer player = null;
    private TXLivePlayConfig playConfig = null;
    private TXCloudVideoView videoView = null;

    private int mediaType;
    private String filePath;
    private String coverPath;
    private long duration;

    private SeekBar seekBar;
    private TextView progressText;

    private String quqiId;
    private String treeId;
    private String parentId;

    private int videoQuality;
    private int maxDuration;
    /**
     * Time in milliseconds of the last applied progress update or seek end, used to throttle
     * progress events.
     */
    private long lastProgressTime = 0;

    /**
     * True while the user drags the seek bar, so player progress does not move the thumb under the
     * finger.
     */
    private boolean isSeeking = false;

    /**
     * Binds the view and this listener to the player with software decoding and no rotation, then
     * plays filePath as a local file. A non-zero startPlay result restores the start icon and
     * leaves isPlaying false.
     */
    private boolean startPlayback() {
        playToggleButton.setBackgroundResource(R.drawable.icon_record_pause);

        player.setPlayerView(videoView);
        player.setPlayListener(this);
        player.enableHardwareDecode(false);
        player.setRenderRotation(0);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        player.setConfig(playConfig);

        int result = player.startPlay(filePath, TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
        if (result != 0) {
            playToggleButton.setBackgroundResource(R.drawable.icon_record_start);
            return false;
        }

        isPlaying = true;
        return true;
    }

    private void reRecord() {
        // Playback is stopped before the file is deleted. The ids, quality and max-duration extras
        // are forwarded unchanged to a new VideoRecordActivity, which replaces this screen.
        stopPlayback(true);
        //delete it from preview
        FileUtil.deleteFile(new File(filePath));
        //restart record activity
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("QUQI_ID", quqiId);
        intent.putExtra("TREE_ID", treeId);
        intent.putExtra("PARENT_ID", parentId);
        intent.putExtra("VIDEO_RECTOR_QUALITY", videoQuality);
        intent.putExtra("VIDEO_RECTOR_MAX_QUALITY", maxDuration);
        startActivity(intent);
        finish();
    }

    public void uploadVideo() {
        // FileUploader gets the file and the three ids. On success any waiting UploadManager
        // callback is notified and reset before the screen closes; on failure the screen stays
        // open.
        new FileUploader(context, filePath, quqiId, treeId, parentId, new StringResultListener() {
            @Override
            public void onFailure(String message) {
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                if (UploadManager.getInstance().callback != null) {
                    UploadManager.getInstance().callback.success();
                    UploadManager.getInstance().reset();
                }
                finish();
            }
        }).confirmUpload();
    }

    public void showSettingsHint(String message) {
        // Confirming the dialog closes the preview, and cancelling leaves it open.
        ConfirmDialog dialog = new ConfirmDialog(context, "提示", message, null, "去设置", false, false, new ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    protected void stopPlayback(boolean isNeedClear) {
        // The listener is removed first so no further events reach onPlayEvent. isNeedClear is
        // passed to stopPlay: it is true when re-recording or destroying and false when looping at
        // the end.
        if (null != player) {
            player.setPlayListener(null);
            player.stopPlay(isNeedClear);
            isPlaying = false;
        }
    }

    @Override
    protected void preInit() {
        // Turns the screen on and keeps it on while the preview is in full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.preInit();
    }

    @Override
    protected void initViews() {
        toolbar.setVisibility(View.GONE);
        playToggleButton = findViewById(R.id.record_preview);
        quqiId = getIntent().getStringExtra("QUQI_ID");
        treeId = getIntent().getStringExtra("TREE_ID");
        parentId = getIntent().getStringExtra("PARENT_ID");
        // Default quality is medium and default max duration is 60 s when the extras are absent.
        videoQuality = getIntent().getIntExtra("VIDEO_RECTOR_QUALITY", TXRecordCommon.VIDEO_QUALITY_MEDIUM);
        maxDuration = getIntent().getIntExtra("VIDEO_RECTOR_MAX_QUALITY", 60);

        // Receiving Intent
        mediaType = getIntent().getIntExtra("type", 3);

        //视频文件地址
        filePath = getIntent().getStringExtra("path");
        coverPath = getIntent().getStringExtra("coverpath");
        duration = getIntent().getLongExtra("duration", 0);
        QuqiLog.log("app", "onCreate: CouverImagePath = " + coverPath);
        coverImage = findViewById(R.id.cover);
        // The player and its config are created once here and reused by every startPlayback.
        player = new TXLivePlayer(this);
        playConfig = new TXLivePlayConfig();
        videoView = findViewById(R.id.video_view);

        progressText = findViewById(R.id.progress_time);
        seekBar = findViewById(R.id.seekbar);
    }

    @Override
    protected void initListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressText != null) {
                    // Values are seconds shown as mm:ss of mm:ss; for example, progress 75 with
                    // max 130 gives 01:15/02:10.
                    progressText.setText(String.format(Locale.CHINA, "%02d:%02d/%02d:%02d",
                            progress / 60, progress % 60, seekBar.getMax() / 60, seekBar.getMax() % 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Seeks to the bar's value in seconds. Stamping lastProgressTime holds back
                    // the next progress update for 500 ms, so the thumb does not jump back to an
                    // older position.
                    player.seek(seekBar.getProgress());
                }
                lastProgressTime = System.currentTimeMillis();
                isSeeking = false;
            }
        });
    }

    @Override
    protected void initData() {
        // The cover is loaded only for a non-empty path, through the application-wide Glide
        // request manager.
        if (coverPath != null && !coverPath.isEmpty()) {
            GlideHelper.getRequestManager(MyApplication.getInstance())
                    .load(Uri.fromFile(new File(coverPath))).into(coverImage);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    public void onBackPressed() {
        // The fullscreen flag set in preInit is cleared before the base back handling runs.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_delete:
                reRecord();
                // reRecord calls finish but does not return early, so the cover file, when one
                // was given, is still deleted afterwards.
                if (coverPath != null) {
                    FileUtil.deleteFile(new File(coverPath));
                }
                break;
            case R.id.record_download:
                uploadVideo();
                break;
            case R.id.record_preview:
                // While playing, this toggles pause; otherwise it starts playback from the
                // beginning through startPlayback.
                if (isPlaying) {
                    if (paused) {
                        player.resume();
                        playToggleButton.setBackgroundResource(R.drawable.icon_record_pause);
                        paused = false;
                    } else {
                        player.pause();
                        playToggleButton.setBackgroundResource(R.drawable.icon_record_start);
                        paused = true;
                    }
                } else {
                    startPlayback();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed, then the player is stopped with clearing, which also detaches
        // this listener.
        videoView.onDestroy();
        stopPlayback(true);
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
        // Only playback that is running, not one the user paused, is paused here, and
        // resumeOnResume records that.
        if (isPlaying && !paused) {
            player.pause();
            resumeOnResume = true;
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            if (isSeeking) {
                return;
            }
            // The first progress event hides the cover so the video frame shows.
            if (coverImage.isShown()) {
                coverImage.setVisibility(View.GONE);
            }
            int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            long timestamp = System.currentTimeMillis();
            // throttle progress updates to at most one per 500 ms
            if (Math.abs(timestamp - lastProgressTime) < 500) {
                return;
            }
            // Only accepted updates restart the window: after an update at 0 ms, events at 300 and
            // 450 ms are skipped and one at 600 ms applies.
            lastProgressTime = timestamp;
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }
            if (progressText != null) {
                progressText.setText(String.format(Locale.CHINA, "%02d:%02d/%02d:%02d",
                        progress / 60, progress % 60, duration / 60, duration % 60));
            }
            if (seekBar != null) {
                seekBar.setMax(duration);
            }
        } else if (event == -2301) {
            // For event -2301 a hint dialog is shown, and confirming it closes the preview.
            showSettingsHint("网络异常，请检查网络");
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // At the end the label and bar are reset, playback stops without clearing, the cover
            // reappears and playback restarts, so the clip loops.
            if (progressText != null) {
                progressText.setText(String.format(Locale.CHINA, "%s",
                        "00:00/00:00"));
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            stopPlayback(false);
            coverImage.setVisibility(View.VISIBLE);
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
        // Resumes only playback that onPause paused.
        if (isPlaying && resumeOnResume) {
            player.resume();
            resumeOnResume = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
