/* Stand-in for RxDownload3 1.2.7 (zlc.season:rxdownload3, Kotlin, not served): the members this app calls, written from its callers. */
package zlc.season.rxdownload3.core;

import java.io.File;

/**
 * What to download (url) and where to (savePath/saveName). The url is the mission's key.
 * rangeFlag and tag are kept and stored with the mission; tag defaults to the url.
 */
public class Mission {

    private final String url;
    private final String saveName;
    private final String savePath;
    private final Boolean rangeFlag;
    private final String tag;

    public Mission(String url, String saveName, String savePath) {
        this(url, saveName, savePath, null, url);
    }

    public Mission(String url, String saveName, String savePath, Boolean rangeFlag, String tag) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
        this.rangeFlag = rangeFlag;
        this.tag = tag == null ? url : tag;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public Boolean getRangeFlag() {
        return rangeFlag;
    }

    public String getTag() {
        return tag;
    }

    /** The finished file. */
    File file() {
        return new File(savePath, saveName);
    }
}
