/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload3.database.DbActor;
import zlc.season.rxdownload3.extension.Extension;

/**
 * The downloader's live side of one mission: its current status (replayed to every new
 * subscriber), its extensions, and the download itself. The file is written to
 * saveName + ".download" and renamed to saveName when complete, so an existing saveName file is a
 * finished download. A partial file is resumed with an HTTP Range request.
 */
public class RealMission {

    private static final String TAG = "RxDownload";
    private static final long EMIT_INTERVAL_MS = 300;

    private volatile Mission actual;
    private final MissionBox box;
    private final FlowableProcessor<Status> processor = BehaviorProcessor.<Status>create().toSerialized();
    private final List<Extension> extensions = new ArrayList<>();
    private final Object downloadLock = new Object();

    private volatile Status status;
    /** Raised by every start, stop and delete; a download run stops once it is no longer current. */
    private int generation;
    private Future<?> future;
    private volatile Call call;

    RealMission(MissionBox box, Mission actual) {
        this.box = box;
        this.actual = actual;
        setStatus(initialStatus(), false);
        for (Class<? extends Extension> type : DownloadConfig.INSTANCE.getExtensions()) {
            try {
                Extension extension = type.newInstance();
                extension.init(this);
                extensions.add(extension);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Extension needs a public no-argument constructor: " + type, e);
            }
        }
    }

    public Mission getActual() {
        return actual;
    }

    void setActual(Mission mission) {
        actual = mission;
    }

    public Status getStatus() {
        return status;
    }

    /** The finished file of the mission. */
    public File getFile() {
        return actual.file();
    }

    /** For extensions: reports a status of their own to the subscribers (not stored). */
    public void emitStatus(Status status) {
        setStatus(status, false);
    }

    Flowable<Status> flowable() {
        return processor.onBackpressureLatest();
    }

    @SuppressWarnings("unchecked")
    <E extends Extension> E findExtension(Class<E> type) {
        for (Extension extension : extensions) {
            if (type.isInstance(extension)) {
                return (E) extension;
            }
        }
        return null;
    }

    private File tempFile() {
        return new File(getFile().getPath() + ".download");
    }

    private Status initialStatus() {
        DbActor dbActor = DownloadConfig.INSTANCE.getDbActor();
        File file = getFile();
        Status stored = dbActor != null && dbActor.isExists(actual) ? dbActor.read(actual) : null;
        if (stored != null) {
            if (stored instanceof Waiting || stored instanceof Downloading) {
                // the process ended while it ran
                return new Suspend(stored);
            }
            if (stored instanceof Succeed && !file.exists()) {
                return new Normal(0, 0);
            }
            return stored;
        }
        if (file.exists()) {
            return new Succeed(file.length(), file.length());
        }
        File temp = tempFile();
        if (temp.exists()) {
            return new Suspend(temp.length(), 0);
        }
        return new Normal(0, 0);
    }

    private synchronized void setStatus(Status newStatus, boolean store) {
        status = newStatus;
        if (store) {
            DbActor dbActor = DownloadConfig.INSTANCE.getDbActor();
            if (dbActor != null) {
                dbActor.update(actual, newStatus);
            }
        }
        processor.onNext(newStatus);
    }

    /** Sets the status only if the run that asks is still the current one. */
    private synchronized boolean setStatusIfCurrent(int runGeneration, Status newStatus, boolean store) {
        if (runGeneration != generation) {
            return false;
        }
        setStatus(newStatus, store);
        return true;
    }

    private synchronized boolean isCurrent(int runGeneration) {
        return runGeneration == generation;
    }

    synchronized void start() {
        if (status instanceof Waiting || status instanceof Downloading) {
            return;
        }
        File file = getFile();
        DbActor dbActor = DownloadConfig.INSTANCE.getDbActor();
        if (dbActor != null && !dbActor.isExists(actual)) {
            dbActor.create(actual);
        }
        if (file.exists()) {
            setStatus(new Succeed(file.length(), file.length()), true);
            return;
        }
        final int runGeneration = ++generation;
        setStatus(new Waiting(status instanceof Deleted ? new Normal(0, 0) : status), true);
        future = box.downloadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                download(runGeneration);
            }
        });
    }

    synchronized void stop() {
        if (!(status instanceof Waiting || status instanceof Downloading)) {
            return;
        }
        cancelRun();
        setStatus(new Suspend(status), true);
    }

    synchronized void delete(boolean deleteFile) {
        cancelRun();
        if (deleteFile) {
            getFile().delete();
            tempFile().delete();
        }
        DbActor dbActor = DownloadConfig.INSTANCE.getDbActor();
        if (dbActor != null) {
            dbActor.delete(actual);
        }
        if (!(status instanceof Deleted)) {
            setStatus(new Deleted(0, 0), false);
        }
    }

    private void cancelRun() {
        generation++;
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * This stub fetches each mission as one plain stream and ignores the mission's rangeFlag,
     * while RxDownload3 can also download a file in ranges fetched in parallel when the server
     * supports it.
     */
    private void download(int runGeneration) {
        synchronized (downloadLock) {
            if (!isCurrent(runGeneration)) {
                return;
            }
            File file = getFile();
            File temp = tempFile();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long done = temp.exists() ? temp.length() : 0;
            long total = status.getTotalSize();
            Request.Builder request = new Request.Builder().url(actual.getUrl());
            if (done > 0) {
                request.header("Range", "bytes=" + done + "-");
            }
            Call runCall = box.httpClient().newCall(request.build());
            call = runCall;
            if (!setStatusIfCurrent(runGeneration, new Downloading(done, total), false)) {
                return;
            }
            try (Response response = runCall.execute()) {
                if (!response.isSuccessful()) {
                    if (response.code() == 416) {
                        // the partial file does not fit the server's file: the next start begins anew
                        temp.delete();
                    }
                    throw new IOException("HTTP " + response.code() + " for " + actual.getUrl());
                }
                boolean append = done > 0 && response.code() == 206;
                if (!append) {
                    done = 0;
                }
                ResponseBody body = response.body();
                long length = body == null ? -1 : body.contentLength();
                total = length < 0 ? 0 : done + length;
                setStatusIfCurrent(runGeneration, new Downloading(done, total), false);
                if (body != null) {
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                        byte[] buffer = new byte[8192];
                        long lastEmit = System.currentTimeMillis();
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (!isCurrent(runGeneration)) {
                                return;
                            }
                            out.write(buffer, 0, read);
                            done += read;
                            long now = System.currentTimeMillis();
                            if (now - lastEmit >= EMIT_INTERVAL_MS) {
                                lastEmit = now;
                                setStatusIfCurrent(runGeneration, new Downloading(done, total), false);
                            }
                        }
                    }
                }
                synchronized (this) {
                    if (!isCurrent(runGeneration)) {
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("Cannot rename " + temp + " to " + file);
                    }
                    setStatus(new Succeed(done, total == 0 ? done : total), true);
                }
            } catch (IOException e) {
                if (setStatusIfCurrent(runGeneration, new Failed(done, total), true)) {
                    Log.w(TAG, "download failed: " + actual.getUrl(), e);
                }
            } finally {
                call = null;
            }
        }
    }
}
