/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** Queued until a download slot is free. */
public class Waiting extends Status {

    public Waiting(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Waiting(Status status) {
        super(status);
    }
}
