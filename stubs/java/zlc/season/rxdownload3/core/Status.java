/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/**
 * State of one mission with its byte counts; the subclasses tell the state. A total of 0 means the
 * size is not known yet.
 */
public class Status {

    private final long downloadSize;
    private final long totalSize;

    public Status(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** Keeps the sizes of another status, for a change of state. */
    public Status(Status status) {
        this(status.getDownloadSize(), status.getTotalSize());
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
