package com.briredor.event;

import com.briredor.download.DownloadTask;

/**
 * Carries a download task whose state changed (e.g. removed).
 */
public class DownloadStateEvent {

    private final DownloadTask downloadTask;

    public DownloadStateEvent(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }
}
