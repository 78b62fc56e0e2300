// A stand-in for Tencent LiteAV's TXLivePlayer, which no registry serves. It plays local MP4 files
// by the clock alone: the length comes from the file's movie header, and while playing it reports
// progress events in seconds and an end event when the length is reached. No picture is drawn.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;
    private static final long TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private long durationMs = -1;
    private long positionMs;
    private long resumedAt = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long position = position();
            if (position >= durationMs) {
                stopPlay(false);
                sendEvent(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) (position / 1000));
            bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION, (int) (durationMs / 1000));
            sendEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Nothing is decoded or drawn, so these display settings have no effect. */
    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    /** Returns 0 when playback starts, -1 for another play type or a file that is no MP4. */
    public int startPlay(String playUrl, int playType) {
        if (playType != PLAY_TYPE_LOCAL_VIDEO || TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        stopPlay(false);
        try {
            durationMs = readDuration(playUrl);
        } catch (IOException e) {
            durationMs = -1;
        }
        if (durationMs < 0) {
            return -1;
        }
        resume();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(tick);
        resumedAt = -1;
        positionMs = 0;
        return 0;
    }

    public void pause() {
        if (resumedAt >= 0) {
            positionMs = position();
            resumedAt = -1;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (resumedAt < 0 && durationMs >= 0) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Moves to the given second. */
    public int seek(int time) {
        boolean playing = resumedAt >= 0;
        positionMs = Math.max(0, Math.min(time * 1000L, durationMs));
        if (playing) {
            resumedAt = SystemClock.uptimeMillis();
        }
        return 0;
    }

    private long position() {
        return resumedAt < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - resumedAt;
    }

    private void sendEvent(int event, Bundle bundle) {
        if (listener != null) {
            listener.onPlayEvent(event, bundle);
        }
    }

    /** Walks the top-level boxes to moov/mvhd and returns its duration in milliseconds, or -1. */
    private static long readDuration(String path) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "ISO-8859-1");
                if ("moov".equals(name)) {
                    continue;                    // descend into its children
                }
                if ("mvhd".equals(name)) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                }
                long header = 8;
                if (size == 1) {                 // a 64-bit size follows the type
                    size = in.readLong();
                    header = 16;
                }
                if (size < header) {
                    return -1;
                }
                in.skipBytes((int) (size - header));
            }
        } catch (java.io.EOFException e) {
            return -1;
        } finally {
            in.close();
        }
    }
}
