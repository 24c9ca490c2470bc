/*
 * Pairs a DownloadTask with a completion flag. The flag starts false and changes only through
 * setCompleted.
 */
package com.briredor.download;

class DownloadState {

    private DownloadTask task;
    private boolean completed;

    DownloadState(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
