/*
 * Three integer video settings read from a server response.
 */
package com.alranix.trunk.http.res;

public class VideoRecordParamsRes {
    /**
     * 视频质量
     */
    public int vod_quality;
    /**
     * 视频大小
     */
    public int vod_size;
    /**
     * 视频时长
     */
    public int vod_time;
}
