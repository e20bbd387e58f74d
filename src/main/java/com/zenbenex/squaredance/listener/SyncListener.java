/*
 * Narrower callback set keyed by a tag: start, a progress total, chunk lists and single buffers at
 * an index, and finish.
 */
package com.zenbenex.squaredance.listener;

import java.util.List;

public interface SyncListener {
    void notifyStart(String tag);

    void notifyProgress(String tag, int total);

    void notifyChunks(String tag, int index, List<byte[]> data);

    void notifyData(String tag, int index, byte[] data);

    void notifyFinish(String tag);


}
