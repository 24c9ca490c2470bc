package com.briredor.download;

import com.briredor.bean.GameInfo;

/**
 * One game download as the screens see it: the url is the key under which the downloader keeps
 * the mission, the channel carries the game name and the extra info its icon url.
 */
public class DownloadTask {

    private String url;
    private String appId;
    private String channel;
    private String extraInfo;
    private String packageName;

    public DownloadTask(GameInfo gameInfo) {
        this(gameInfo.getDownloadUrl(), gameInfo.getGameId(), gameInfo.getGameName(),
                gameInfo.getIconUrl(), gameInfo.getPackageName());
    }

    public DownloadTask(String url, String appId, String channel, String extraInfo, String packageName) {
        this.url = url;
        this.appId = appId;
        this.channel = channel;
        this.extraInfo = extraInfo;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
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


    /**
     * Missions are keyed by url.
     */
    public String getKey() {
        return url;
    }
}
