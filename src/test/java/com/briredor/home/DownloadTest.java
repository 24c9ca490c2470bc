/*
 * Follows a game download from the home list. The server holds back file bodies after a first
 * chunk, so the test can catch the button downloading with a partial file and pause it. It then
 * releases the server and resumes the download to completion. The finished file must match the
 * served bytes exactly, with the partial file gone. The download list must then show the task as
 * finished, and deleting it removes both the row and the file.
 */
package com.briredor.home;

import static com.briredor.home.HomeTabTest.rowTexts;
import static com.briredor.home.HomeTabTest.rowText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.download.list.DownloadListActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.widget.DownloadProgressButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class DownloadTest extends AppTest {

    @Test
    public void gameDownloadsPausesResumesAndIsDeletedFromTheDownloadList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its shared storage
        server.holdFiles(16384); // a slow network: the first 16 KB, then the rest on release
        MainActivity main = start(MainActivity.class);
        RecyclerView today = main.findViewById(R.id.list);
        waitUntil(() -> rowTexts(today, R.id.name).contains("星辰传说"));
        // The first row of today's list is the game whose file is named by id 101 below.
        DownloadProgressButton button = today.getChildAt(0).findViewById(R.id.download);
        assertEquals("下载", button.getCurrentText().toString());

        File apk = new File(Environment.getExternalStorageDirectory(), "Xiangwan/download/apk/101.apk");
        // During a download the data goes to this sibling file with a .download suffix; it must be
        // gone once the download completes.
        File part = new File(apk.getPath() + ".download");
        click(button);
        // Waiting for a non-empty partial file as well as the state shows that bytes arrived
        // before the pause, within the 16 KB the server lets through.
        waitUntil(() -> button.getState() == DownloadProgressButton.STATE_DOWNLOADING && part.length() > 0);
        // A second click on the downloading button pauses it.
        click(button);
        waitUntil(() -> "继续".equals(button.getCurrentText().toString()));
        assertEquals(DownloadProgressButton.STATE_PAUSE, button.getState());

        // The held bytes are released before resuming, so the rest of the file can arrive.
        server.releaseFiles();
        click(button);
        waitUntil(() -> "安装".equals(button.getCurrentText().toString()));
        assertFalse(part.exists());
        // The file is fetched again from the server and compared with the saved copy.
        try (InputStream served = new URL(server.baseUrl() + "files/101.apk").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(apk.toPath()));
        }

        click(main.findViewById(R.id.appbar).findViewById(R.id.download));
        Activity downloads = startNext(main);
        assertEquals(DownloadListActivity.class, downloads.getClass());
        RecyclerView rows = downloads.findViewById(R.id.download_list);
        // the row shows first; its status comes with the task's first report
        waitUntil(() -> rowTexts(rows, R.id.name).contains("星辰传说")
                && "已完成".equals(rowText(rows.getChildAt(0), R.id.download_status)));
        assertEquals("安装", rowText(rows.getChildAt(0), R.id.download));

        // Deleting the finished task must remove the apk; the wait polls for that, and afterwards
        // no row shows a name.
        click(rows.getChildAt(0).findViewById(R.id.delete));
        waitUntil(() -> !apk.exists());
        assertEquals(0, rowTexts(rows, R.id.name).size());
    }

    /**
     * Copies the stream in 8 KB chunks until read reports the end of the stream, returning every
     * byte for the comparison.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
