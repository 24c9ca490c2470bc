/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

/** Bytes are arriving. */
public class Downloading extends Status {

    public Downloading(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }

    public Downloading(Status status) {
        super(status);
    }
}
