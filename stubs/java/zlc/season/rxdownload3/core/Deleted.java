/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** The mission and, if asked, its file were removed. */
public class Deleted extends Status {

    public Deleted(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Deleted(Status status) {
        super(status);
    }
}
