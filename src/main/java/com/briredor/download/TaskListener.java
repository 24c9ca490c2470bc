/*
 * Gives okdownload's DownloadListener3 the name startDownload takes as its listener.
 */
package com.briredor.download;

import com.liulishuo.okdownload.core.listener.DownloadListener3;

public abstract class TaskListener extends DownloadListener3 {

}
