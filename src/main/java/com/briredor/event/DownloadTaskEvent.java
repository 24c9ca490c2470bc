/*
 * An immutable event wrapper: the task is set once in the constructor and read back through its
 * getter.
 */
package com.briredor.event;

import com.briredor.download.DownloadTask;

/**
 * Carries a download task.
 */
public class DownloadTaskEvent {

    private final DownloadTask downloadTask;

    public DownloadTaskEvent(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }
}
