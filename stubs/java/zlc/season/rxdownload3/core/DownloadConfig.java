/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zlc.season.rxdownload3.database.DbActor;
import zlc.season.rxdownload3.extension.Extension;

/**
 * Global settings of the downloader (a Kotlin object: Java reaches it through INSTANCE). init must
 * run before any RxDownload call.
 */
public final class DownloadConfig {

    public static final DownloadConfig INSTANCE = new DownloadConfig();

    private Context context;
    private int maxMission = 3;
    private boolean enableDb;
    private DbActor dbActor;
    private boolean enableService;
    private boolean enableNotification;
    private List<Class<? extends Extension>> extensions = Collections.emptyList();

    private DownloadConfig() {
    }

    public void init(Builder builder) {
        context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        maxMission = Math.max(1, builder.maxMission);
        enableDb = builder.enableDb && builder.dbActor != null;
        dbActor = builder.dbActor;
        enableService = builder.enableService;
        enableNotification = builder.enableNotification;
        extensions = Collections.unmodifiableList(new ArrayList<>(builder.extensions));
        if (enableDb) {
            dbActor.init(context);
        }
    }

    public Context getContext() {
        return context;
    }

    int getMaxMission() {
        return maxMission;
    }

    /** The store to use, or null when the database is off. */
    DbActor getDbActor() {
        return enableDb ? dbActor : null;
    }

    List<Class<? extends Extension>> getExtensions() {
        return extensions;
    }

    /** Where a mission made from a bare url is saved. */
    String getDefaultSavePath() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "download").getAbsolutePath();
    }

    public static final class Builder {

        /** Kotlin companion: Builder.Companion.create(context). */
        public static final Companion Companion = new Companion();

        private final Context context;
        private int maxMission = 3;
        private boolean enableDb;
        private DbActor dbActor;
        private boolean enableService;
        private boolean enableNotification;
        private final List<Class<? extends Extension>> extensions = new ArrayList<>();

        private Builder(Context context) {
            this.context = context;
        }

        /** How many missions download at once; the others wait. */
        public Builder setMaxMission(int maxMission) {
            this.maxMission = maxMission;
            return this;
        }

        public Builder enableDb(boolean enableDb) {
            this.enableDb = enableDb;
            return this;
        }

        public Builder setDbActor(DbActor dbActor) {
            this.dbActor = dbActor;
            return this;
        }

        /** Recorded only: this stand-in downloads on its own threads inside the app's process. */
        public Builder enableService(boolean enableService) {
            this.enableService = enableService;
            return this;
        }

        /** Recorded only: this stand-in shows no notification. */
        public Builder enableNotification(boolean enableNotification) {
            this.enableNotification = enableNotification;
            return this;
        }

        public Builder addExtension(Class<? extends Extension> extension) {
            extensions.add(extension);
            return this;
        }

        public static final class Companion {

            private Companion() {
            }

            public Builder create(Context context) {
                return new Builder(context);
            }
        }
    }
}
