/*
 * Receives a numeric state code with current and total download sizes.
 */
package com.briredor.download;

public interface ProgressCallback {

    void onStateChanged(int status, long progress, long total);

}
