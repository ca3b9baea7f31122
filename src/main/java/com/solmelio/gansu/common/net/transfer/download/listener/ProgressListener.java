/*
 * Receives the bytes so far and the total after each chunk, then one last call with done true.
 */
package com.solmelio.gansu.common.net.transfer.download.listener;

public interface ProgressListener {
    void onProgress(long current, long total, boolean done);
}
