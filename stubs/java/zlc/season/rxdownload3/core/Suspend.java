/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** Stopped by the user; a partial file may remain. */
public class Suspend extends Status {

    public Suspend(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Suspend(Status status) {
        super(status);
    }
}
