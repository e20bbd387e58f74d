/*
 * Callback contract through which a sync process reports to a listener, with every call keyed by a
 * tag string. Besides start, progress and finish, it can deliver index tables with lengths, lists
 * of data chunks from a start index, single buffers, int ranges, raw bytes and text messages.
 */
package com.zenbenex.squaredance.listener;

import java.util.ArrayList;
import java.util.List;

public interface SyncClient {
    void notifyStart(String tag);

    void notifyProgress(String tag, int total);

    void notifyIndexes(String tag, int length, ArrayList<Long> index, ArrayList<Integer> lengths);

    void notifyChunks(String tag, int startIndex, List<byte[]> data);

    void notifyData(String tag, int startIndex, byte[] data);

    void notifyMessage(String tag, String message);

    void notifyRanges(String tag, ArrayList<int[]> ranges);

    void notifyBytes(String tag, byte[] bytes);

    void notifyFinish(String tag);

    void notifyFinishIndexes(String tag, int syncRows, ArrayList<Long> localIndexes,ArrayList<Integer[]> localRanges);
}
