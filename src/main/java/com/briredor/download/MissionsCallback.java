/*
 * Receives the missions that loadMissions keeps after dropping installed apps.
 */
package com.briredor.download;

import java.util.List;

public interface MissionsCallback {

    void onMissionsLoaded(List<DownloadMission> missions);

}
