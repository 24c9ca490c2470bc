/*
 * Acts as rxdownload3's mission store on a private SQLite table keyed by url. create inserts or
 * replaces a row with the mission's setup and, for a DownloadMission, its game fields; update
 * keeps the latest status flag and byte counts; read turns those back into a Status; getAllMission
 * rebuilds every row as a DownloadMission in rowid order. init must run first, because every other
 * method uses the helper it creates.
 */
package com.briredor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Normal;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Suspend;
import zlc.season.rxdownload3.core.Waiting;
import zlc.season.rxdownload3.database.DbActor;

/**
 * Stores the downloader's missions with the game fields of DownloadMission, so that the missions
 * come back as DownloadMission (through its full constructor) after a restart.
 */
public class MissionDbActor implements DbActor {

    private static final String DB_NAME = "download_missions.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "mission";

    private static final String URL = "url";
    private static final String SAVE_NAME = "save_name";
    private static final String SAVE_PATH = "save_path";
    private static final String RANGE_FLAG = "range_flag";
    private static final String TAG = "tag";
    private static final String APP_ID = "app_id";
    private static final String CHANNEL = "channel";
    private static final String EXTRA_INFO = "extra_info";
    private static final String PACKAGE_NAME = "package_name";
    private static final String STATUS_FLAG = "status_flag";
    private static final String DOWNLOAD_SIZE = "download_size";
    private static final String TOTAL_SIZE = "total_size";

    // status flags, the same numbers as the states DownloadManager reports
    private static final int FLAG_NORMAL = 1;
    /**
     * These numbers are what the file stores, so changing one would misread rows already saved.
     */
    private static final int FLAG_SUSPEND = 2;
    private static final int FLAG_WAITING = 3;
    private static final int FLAG_DOWNLOADING = 4;
    private static final int FLAG_FAILED = 5;
    private static final int FLAG_SUCCEED = 6;

    /**
     * Set only by init; the database file opens lazily on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper helper;

    @Override
    public void init(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is the primary key, so there is at most one row per download url; the status
                // and size columns default to Normal and zero for rows that were never updated.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + URL + " TEXT PRIMARY KEY NOT NULL, "
                        + SAVE_NAME + " TEXT, "
                        + SAVE_PATH + " TEXT, "
                        + RANGE_FLAG + " INTEGER, "
                        + TAG + " TEXT, "
                        + APP_ID + " TEXT, "
                        + CHANNEL + " TEXT, "
                        + EXTRA_INFO + " TEXT, "
                        + PACKAGE_NAME + " TEXT, "
                        + STATUS_FLAG + " INTEGER NOT NULL DEFAULT " + FLAG_NORMAL + ", "
                        + DOWNLOAD_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                        + TOTAL_SIZE + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public boolean isExists(Mission mission) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{URL},
                URL + " = ?", new String[]{mission.getUrl()}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public void create(Mission mission) {
        ContentValues values = new ContentValues();
        values.put(URL, mission.getUrl());
        values.put(SAVE_NAME, mission.getSaveName());
        values.put(SAVE_PATH, mission.getSavePath());
        // A tri-state: null is stored as SQL NULL, true as 1 and false as 0, and getAllMission
        // maps them back the same way.
        Boolean rangeFlag = mission.getRangeFlag();
        if (rangeFlag == null) {
            values.putNull(RANGE_FLAG);
        } else {
            values.put(RANGE_FLAG, rangeFlag ? 1 : 0);
        }
        values.put(TAG, mission.getTag());
        // Any other mission leaves the four game columns NULL, which getAllMission passes on as
        // null strings.
        if (mission instanceof DownloadMission) {
            DownloadMission downloadMission = (DownloadMission) mission;
            values.put(APP_ID, downloadMission.getAppId());
            values.put(CHANNEL, downloadMission.getChannel());
            values.put(EXTRA_INFO, downloadMission.getExtraInfo());
            values.put(PACKAGE_NAME, downloadMission.getPackageName());
        }
        values.put(STATUS_FLAG, FLAG_NORMAL);
        // Replace on conflict means creating a mission again for the same url overwrites the old
        // row, so its status returns to Normal and its sizes to the column default of 0.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Status read(Mission mission) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{STATUS_FLAG, DOWNLOAD_SIZE, TOTAL_SIZE},
                URL + " = ?", new String[]{mission.getUrl()}, null, null, null)) {
            // No row for the url gives null rather than a default status.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes follow the projection: 0 is the status flag, 1 the downloaded bytes, 2 the
            // total bytes.
            long downloadSize = cursor.getLong(1);
            long totalSize = cursor.getLong(2);
            // Any flag outside 2 to 6, including 1, falls to Normal with the sizes kept, e.g. flag
            // 1 with 500 of 1000 bytes reads back as Normal(500, 1000).
            switch (cursor.getInt(0)) {
                case FLAG_SUSPEND:
                    return new Suspend(downloadSize, totalSize);
                case FLAG_WAITING:
                    return new Waiting(downloadSize, totalSize);
                case FLAG_DOWNLOADING:
                    return new Downloading(downloadSize, totalSize);
                case FLAG_FAILED:
                    return new Failed(downloadSize, totalSize);
                case FLAG_SUCCEED:
                    return new Succeed(downloadSize, totalSize);
                default:
                    return new Normal(downloadSize, totalSize);
            }
        }
    }

    @Override
    public void update(Mission mission, Status status) {
        int flag;
        // Each known Status subclass maps to its own flag; any other status returns before the
        // write, so the row keeps the last stored state.
        if (status instanceof Normal) {
            flag = FLAG_NORMAL;
        } else if (status instanceof Suspend) {
            flag = FLAG_SUSPEND;
        } else if (status instanceof Waiting) {
            flag = FLAG_WAITING;
        } else if (status instanceof Downloading) {
            flag = FLAG_DOWNLOADING;
        } else if (status instanceof Failed) {
            flag = FLAG_FAILED;
        } else if (status instanceof Succeed) {
            flag = FLAG_SUCCEED;
        } else {
            // deleted and installer states are not stored
            return;
        }
        ContentValues values = new ContentValues();
        values.put(STATUS_FLAG, flag);
        values.put(DOWNLOAD_SIZE, status.getDownloadSize());
        values.put(TOTAL_SIZE, status.getTotalSize());
        // Rows are matched by url only; a mission with no row changes nothing, since the update
        // affects zero rows.
        helper.getWritableDatabase().update(TABLE, values, URL + " = ?", new String[]{mission.getUrl()});
    }

    @Override
    public void delete(Mission mission) {
        // After this read returns null and getAllMission no longer lists the mission.
        helper.getWritableDatabase().delete(TABLE, URL + " = ?", new String[]{mission.getUrl()});
    }

    @Override
    public List<Mission> getAllMission() {
        List<Mission> missions = new ArrayList<>();
        // Sorted by rowid, which follows the order rows were inserted.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{URL, SAVE_NAME, SAVE_PATH, RANGE_FLAG, TAG, APP_ID, CHANNEL, EXTRA_INFO, PACKAGE_NAME},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Boolean rangeFlag = cursor.isNull(3) ? null : cursor.getInt(3) != 0;
                // Arguments are passed in projection order: url, save name, save path, range flag,
                // tag, then app id, channel, extra info and package name.
                missions.add(new DownloadMission(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        rangeFlag, cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8)));
            }
        }
        return missions;
    }
}
