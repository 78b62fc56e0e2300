package com.alranix.trunk.util;

/**
 * All logging through this class is discarded, whatever the tag or message.
 */
public class QuqiLog {

    public static void log(String tag, String msg) {
        // Intentionally a no-op
    }
}
