/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import zlc.season.rxdownload3.database.DbActor;
import zlc.season.rxdownload3.extension.Extension;

/**
 * Holds one RealMission per url for the life of the process. Every operation runs on one control
 * thread, in the order it was asked for; downloads run on DownloadConfig's maxMission threads.
 */
public final class MissionBox {

    public static final MissionBox INSTANCE = new MissionBox();

    private final Map<String, RealMission> missions = new HashMap<>();
    private final Scheduler control = Schedulers.from(Executors.newSingleThreadExecutor(daemon("RxDownload-control")));
    private ExecutorService downloadExecutor;
    private OkHttpClient httpClient;

    private MissionBox() {
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    synchronized ExecutorService downloadExecutor() {
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newFixedThreadPool(DownloadConfig.INSTANCE.getMaxMission(), daemon("RxDownload-mission"));
        }
        return downloadExecutor;
    }

    synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private synchronized RealMission obtain(Mission mission) {
        RealMission real = missions.get(mission.getUrl());
        if (real == null) {
            real = new RealMission(this, mission);
            missions.put(mission.getUrl(), real);
        } else if (real.getActual().getClass() == Mission.class && mission.getClass() != Mission.class) {
            // a mission first seen by url only gets the app's fuller object
            real.setActual(mission);
        }
        return real;
    }

    private synchronized RealMission obtain(String url) {
        RealMission real = missions.get(url);
        if (real == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            real = obtain(new Mission(url, name, DownloadConfig.INSTANCE.getDefaultSavePath()));
        }
        return real;
    }

    private synchronized RealMission find(String url) {
        return missions.get(url);
    }

    public Flowable<Status> create(final Mission mission) {
        return Flowable.defer(() -> obtain(mission).flowable()).subscribeOn(control);
    }

    public Flowable<Status> create(final String url) {
        return Flowable.defer(() -> obtain(url).flowable()).subscribeOn(control);
    }

    public Maybe<Object> start(final Mission mission) {
        return Maybe.fromCallable(() -> {
            RealMission real = obtain(mission);
            real.setActual(mission);
            real.start();
            return null;
        }).subscribeOn(control);
    }

    public Maybe<Object> start(final String url) {
        return Maybe.fromCallable(() -> {
            obtain(url).start();
            return null;
        }).subscribeOn(control);
    }

    public Maybe<Object> stop(final Mission mission) {
        return Maybe.fromCallable(() -> {
            RealMission real = find(mission.getUrl());
            if (real != null) {
                real.stop();
            }
            return null;
        }).subscribeOn(control);
    }

    public Maybe<Object> delete(final String url, final boolean deleteFile) {
        return Maybe.fromCallable(() -> {
            obtain(url).delete(deleteFile);
            return null;
        }).subscribeOn(control);
    }

    public Maybe<Object> extension(final String url, final Class<? extends Extension> type) {
        return Maybe.defer(() -> {
            RealMission real = find(url);
            Extension extension = real == null ? null : real.findExtension(type);
            if (extension == null) {
                return Maybe.empty();
            }
            return extension.action();
        }).subscribeOn(control);
    }

    public Maybe<List<Mission>> getAllMission() {
        return Maybe.fromCallable(() -> {
            DbActor dbActor = DownloadConfig.INSTANCE.getDbActor();
            List<Mission> list = new ArrayList<>();
            if (dbActor != null) {
                list.addAll(dbActor.getAllMission());
                for (Mission mission : list) {
                    obtain(mission);
                }
            }
            return list;
        }).subscribeOn(control);
    }
}
