/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.database;

import android.content.Context;

import java.util.List;

import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Status;

/**
 * Storage of missions, set with DownloadConfig.Builder.setDbActor and used when enableDb(true).
 * Missions are keyed by url. Called from the downloader's worker threads.
 */
public interface DbActor {

    /** Called once from DownloadConfig.init. */
    void init(Context context);

    boolean isExists(Mission mission);

    /** Stores a new mission (when it is first started). */
    void create(Mission mission);

    /** The stored status of a mission, or null when none is stored. */
    Status read(Mission mission);

    /** Stores the mission's new state and sizes. */
    void update(Mission mission, Status status);

    void delete(Mission mission);

    /** Every stored mission, restored as the objects the app created. */
    List<Mission> getAllMission();
}
