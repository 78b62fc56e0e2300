// A stand-in for Tencent LiteAV's TXUGCRecord (camera short-video recorder), which no registry serves.
// There is no camera: a recording is timed by the clock, each paused part is saved as a file, and
// stopping writes an MP4 container whose header carries the recorded length, plus a cover image.
package com.tencent.ugc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one shared recorder. startRecord and resumeRecord open a part timed by the uptime clock,
 * and a tick every 100 ms reports progress, closing the part once the total reaches maxDuration.
 * pauseRecord and stopRecord file the part with the parts manager before complete writes the
 * result files.
 */
public class TXUGCRecord {
    private static final long TICK_MS = 100;
    private static TXUGCRecord instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCSimpleConfig config;
    private TXCloudVideoView previewView;
    private String videoPath;
    private String coverPath;
    private long partStart = -1;
    private boolean reachedMax;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int done = partsManager.getDuration();
            long total = done + SystemClock.uptimeMillis() - partStart;
            if (total >= config.maxDuration) {
                reachedMax = true;
                // The last part is cut to what remains: with 58000 ms already filed and
                // maxDuration 60000, it is 2000 ms long.
                endPart(config.maxDuration - done);
                complete();
                return;
            }
            if (listener != null) {
                listener.onRecordProgress(total);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context);
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    /** The stand-in renders no frames, so there is nothing to process, rotate or orient. */
    public void setVideoProcessListener(TXRecordCommon.ITXVideoProcessListener listener) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    /** Opens the "camera": without the camera or microphone permission it reports the failure event. */
    public void startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        this.config = config;
        this.previewView = view;
        // Only the permissions are checked, and no camera is opened, unlike the library. A failure
        // arrives later through event, on the main looper.
        if (!granted(Manifest.permission.CAMERA)) {
            event(TXRecordCommon.EVT_CAMERA_CANNOT_USE);
        } else if (!granted(Manifest.permission.RECORD_AUDIO)) {
            event(TXRecordCommon.EVT_MIC_CANNOT_USE);
        }
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    public boolean switchCamera(boolean isFront) {
        if (config != null) {
            config.isFront = isFront;
        }
        return true;
    }

    /** The front camera has no torch. */
    public boolean toggleTorch(boolean enable) {
        return config != null && !config.isFront;
    }

    public int startRecord(String videoFilePath, String coverFilePath) {
        if (Build.VERSION.SDK_INT < 18) {
            return TXRecordCommon.START_RECORD_ERR_API_IS_LOWER_THAN_18;
        }
        if (previewView == null) {
            return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        }
        if (partStart >= 0) {
            return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        }
        if (TextUtils.isEmpty(videoFilePath)) {
            return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        }
        videoPath = videoFilePath;
        coverPath = coverFilePath;
        reachedMax = false;
        beginPart();
        return TXRecordCommon.START_RECORD_OK;
    }

    public int resumeRecord() {
        if (previewView == null || videoPath == null) {
            return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        }
        if (partStart >= 0) {
            return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        }
        beginPart();
        return TXRecordCommon.START_RECORD_OK;
    }

    public void pauseRecord() {
        if (partStart >= 0) {
            endPart(SystemClock.uptimeMillis() - partStart);
        }
    }

    /** Ends the recording; the result comes to onRecordComplete. */
    public int stopRecord() {
        pauseRecord();
        if (videoPath == null) {
            return -1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
        return 0;
    }

    /** No background music is ever set on the stand-in. */
    public void stopBGM() {
    }

    public void pauseBGM() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        partStart = -1;
        listener = null;
        previewView = null;
        synchronized (TXUGCRecord.class) {
            instance = null;
        }
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void event(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordEvent(id, new Bundle());
                }
            }
        });
    }

    private void beginPart() {
        partStart = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    private void endPart(long length) {
        handler.removeCallbacks(tick);
        partStart = -1;
        File dir = new File(context.getCacheDir(), "txugcparts");
        dir.mkdirs();
        File part = new File(dir, "part_" + System.nanoTime() + ".mp4");
        try {
            writeMp4(part, length);
        } catch (IOException e) {
            // A failed write drops the part: it is not counted and no pause event is sent.
            return;
        }
        partsManager.addPart(part.getPath(), (int) length);
        if (listener != null) {
            listener.onRecordProgress(partsManager.getDuration());
            listener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, new Bundle());
        }
    }

    private void complete() {
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        int total = partsManager.getDuration();
        if (total == 0) {
            result.retCode = TXRecordCommon.RECORD_RESULT_FAILED;
            result.descMsg = "no video recorded";
        } else {
            try {
                writeMp4(new File(videoPath), total);
                if (!TextUtils.isEmpty(coverPath)) {
                    writeCover(new File(coverPath));
                }
                // Reaching the maximum takes precedence over the minimum check.
                result.retCode = reachedMax ? TXRecordCommon.RECORD_RESULT_OK_REACHED_MAXDURATION
                        : total < config.minDuration ? TXRecordCommon.RECORD_RESULT_OK_LESS_THAN_MINDURATION
                        : TXRecordCommon.RECORD_RESULT_OK;
                result.descMsg = "record success";
            } catch (IOException e) {
                result.retCode = TXRecordCommon.RECORD_RESULT_FAILED;
                result.descMsg = e.getMessage();
            }
        }
        videoPath = null;
        coverPath = null;
        if (listener != null) {
            listener.onRecordComplete(result);
        }
    }

    /** Writes an MP4 holding the ftyp box and a movie header (timescale 1000) with the length. */
    private static void writeMp4(File file, long durationMs) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                 // version 0, no flags
            int now = (int) (System.currentTimeMillis() / 1000 + 2082844800L);
            out.writeInt(now);
            out.writeInt(now);
            out.writeInt(1000);
            // With timescale 1000 this field is the length in milliseconds, which TXLivePlayer
            // reads back.
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000);        // rate 1.0
            out.writeShort(0x0100);          // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(1);                 // next track id
        } finally {
            out.close();
        }
    }

    private void writeCover(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
