/*
 * Extends rxdownload3's Mission with app id, channel, extra info and package name, so missions
 * read back by loadMissions can be checked against installed packages.
 */
package com.briredor.download;

import zlc.season.rxdownload3.core.Mission;

public class DownloadMission extends Mission {

    private String appId;
    private String channel;
    private String extraInfo;
    private String packageName;

    /**
     * Url and metadata come from the task; toMission supplies the url's last segment and the
     * download directory.
     */
    DownloadMission(DownloadTask task, String saveName, String savePath) {
        super(task.getUrl(), saveName, savePath);
        appId = task.getAppId();
        channel = task.getChannel();
        extraInfo = task.getExtraInfo();
        packageName = task.getPackageName();
    }

    /**
     * Sets every field directly, including the library's content-disposition flag and extension.
     */
    DownloadMission(String url, String saveName, String savePath,
                    Boolean useContentDisposition, String extension,
                    String appId, String channel, String extraInfo, String packageName) {
        super(url, saveName, savePath, useContentDisposition, extension);
        this.appId = appId;
        this.channel = channel;
        this.extraInfo = extraInfo;
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getPackageName() {
        return packageName;
    }
}
