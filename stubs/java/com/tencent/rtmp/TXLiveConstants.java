// A stand-in for Tencent LiteAV's TXLiveConstants, which no registry serves: the constants the app reads.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;

    /** Bundle keys of a progress event: position and length in whole seconds. */
    public static final String EVT_PLAY_PROGRESS = "EVT_PLAY_PROGRESS";
    public static final String EVT_PLAY_DURATION = "EVT_PLAY_DURATION";
}
