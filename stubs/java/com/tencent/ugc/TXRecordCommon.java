// A stand-in for Tencent LiteAV's TXRecordCommon (short-video recorder types), which no registry serves.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
    public static final int VIDEO_QUALITY_LOW = 0;
    public static final int VIDEO_QUALITY_MEDIUM = 1;
    public static final int VIDEO_QUALITY_HIGH = 2;

    public static final int START_RECORD_OK = 0;
    public static final int START_RECORD_ERR_IS_IN_RECORDING = -1;
    public static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
    public static final int START_RECORD_ERR_API_IS_LOWER_THAN_18 = -3;
    public static final int START_RECORD_ERR_NOT_INIT = -4;

    public static final int RECORD_RESULT_OK = 0;
    public static final int RECORD_RESULT_OK_LESS_THAN_MINDURATION = 1;
    public static final int RECORD_RESULT_OK_REACHED_MAXDURATION = 2;
    public static final int RECORD_RESULT_FAILED = -1;

    /** Event: a recorded part has ended and was added to the parts manager. */
    public static final int EVT_ID_PAUSE = 1;
    /** Event: the camera could not be opened. */
    public static final int EVT_CAMERA_CANNOT_USE = 3;
    /** Event: the microphone could not be opened. */
    public static final int EVT_MIC_CANNOT_USE = 4;

    public static class TXUGCSimpleConfig {
        public int videoQuality = VIDEO_QUALITY_MEDIUM;
        public int minDuration = 5000;
        public int maxDuration = 60000;
        public boolean isFront = true;
        public boolean needEdit = true;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    /** Listener for the recorder's video processing; the stand-in does no processing. */
    public interface ITXVideoProcessListener {
    }
}
