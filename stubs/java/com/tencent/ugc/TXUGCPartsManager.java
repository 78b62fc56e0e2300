// A stand-in for Tencent LiteAV's TXUGCPartsManager, which no registry serves: keeps the recorded
// part files and their lengths.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    void addPart(String path, int durationMs) {
        paths.add(path);
        durations.add(durationMs);
    }

    public List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    /** Total length of the parts in milliseconds. */
    public int getDuration() {
        int total = 0;
        for (int d : durations) {
            total += d;
        }
        return total;
    }

    public void deleteLastPart() {
        int last = paths.size() - 1;
        if (last < 0) {
            return;
        }
        new File(paths.remove(last)).delete();
        durations.remove(last);
    }

    public void deleteAllParts() {
        while (!paths.isEmpty()) {
            deleteLastPart();
        }
    }
}
