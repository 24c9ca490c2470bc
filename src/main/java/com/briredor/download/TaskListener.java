package com.briredor.download;

/**
 * Adds nothing to its base type; startDownload takes instances of it.
 */
public abstract class TaskListener extends com.liulishuo.okdownload.core.g.b_2 {

}
