/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.extension;

import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.RealMission;

/**
 * A per-mission add-on registered with DownloadConfig.Builder.addExtension. The downloader makes
 * one instance (public no-argument constructor) for each mission, calls init with it, and runs
 * action() on RxDownload.extension(url, type).
 */
public interface Extension {

    void init(RealMission mission);

    Maybe<Object> action();
}
