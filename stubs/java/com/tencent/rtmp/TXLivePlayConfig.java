// A stand-in for Tencent LiteAV's TXLivePlayConfig, which no registry serves. The app sets no
// option, so it holds none.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
