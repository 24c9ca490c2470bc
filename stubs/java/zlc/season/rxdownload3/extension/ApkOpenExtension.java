/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.extension;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.RealMission;

/**
 * Opens the app that the mission's downloaded APK contains, once it is installed.
 */
public class ApkOpenExtension implements Extension {

    private RealMission mission;

    @Override
    public void init(RealMission mission) {
        this.mission = mission;
    }

    @Override
    public Maybe<Object> action() {
        return Maybe.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                Context context = DownloadConfig.INSTANCE.getContext();
                File file = mission.getFile();
                if (!file.exists()) {
                    return null;
                }
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager.getPackageArchiveInfo(file.getPath(), 0);
                Intent intent = info == null ? null : packageManager.getLaunchIntentForPackage(info.packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return null;
            }
        });
    }
}
