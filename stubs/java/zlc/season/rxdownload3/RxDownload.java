/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.MissionBox;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.extension.Extension;

/**
 * Entry point (a Kotlin object: Java reaches it through INSTANCE). Missions are keyed by url.
 * Nothing happens until the returned stream is subscribed.
 */
public final class RxDownload {

    public static final RxDownload INSTANCE = new RxDownload();

    private RxDownload() {
    }

    /**
     * The mission's statuses: the current one at once, then every change. Does not start the
     * download unless autoStart.
     */
    public Flowable<Status> create(Mission mission, boolean autoStart) {
        Flowable<Status> statuses = MissionBox.INSTANCE.create(mission);
        return autoStart ? start(mission).ignoreElement().andThen(statuses) : statuses;
    }

    /** As create(Mission, ..) for a mission known by url (one made from the url if none is known). */
    public Flowable<Status> create(String url, boolean autoStart) {
        Flowable<Status> statuses = MissionBox.INSTANCE.create(url);
        return autoStart ? MissionBox.INSTANCE.start(url).ignoreElement().andThen(statuses) : statuses;
    }

    /** Queues the download (stores the mission); a finished file is reported as Succeed. */
    public Maybe<Object> start(Mission mission) {
        return MissionBox.INSTANCE.start(mission);
    }

    /** Stops a waiting or running download, keeping the partial file for a later start. */
    public Maybe<Object> stop(Mission mission) {
        return MissionBox.INSTANCE.stop(mission);
    }

    /** Stops the mission, removes it from storage and, if deleteFile, its files; reports Deleted. */
    public Maybe<Object> delete(String url, boolean deleteFile) {
        return MissionBox.INSTANCE.delete(url, deleteFile);
    }

    /** Runs the action of the mission's extension of that type (empty if there is none). */
    public Maybe<Object> extension(String url, Class<? extends Extension> type) {
        return MissionBox.INSTANCE.extension(url, type);
    }

    /** Every stored mission. */
    public Maybe<List<Mission>> getAllMission() {
        return MissionBox.INSTANCE.getAllMission();
    }
}
