/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** The last attempt ended with an error. */
public class Failed extends Status {

    public Failed(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Failed(Status status) {
        super(status);
    }
}
