/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** Not started, or nothing on disk yet. */
public class Normal extends Status {

    public Normal(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Normal(Status status) {
        super(status);
    }
}
