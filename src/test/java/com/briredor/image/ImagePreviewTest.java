/*
 * Starts the game detail for game 101 with an intent built by hand, waits until its two
 * screenshots show, and taps the second one. It checks that the preview opens at index 1 with both
 * image URLs passed in, and that scrolling back shows the first image.
 */
package com.briredor.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.image.preview.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImagePreviewTest extends AppTest {

    @Test
    public void gameScreenshotOpensThePreviewAtItsIndexAndPagesThroughTheImages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("detail_type", 1).putExtra("game_id", "101"); // as GameDetailLauncher.withGameId builds it
        GameDetailActivity detail = start(GameDetailActivity.class, intent);
        // The screenshot list is looked up inside the wait because it may not exist until the
        // detail has loaded; a missing view counts as not ready.
        waitUntil(() -> {
            RecyclerView shots = detail.findViewById(R.id.preview_image_list);
            return shots != null && shots.getChildCount() == 2;
        });
        RecyclerView shots = detail.findViewById(R.id.preview_image_list);
        // Child 1 is the second screenshot, so the preview should open at index 1.
        click(shots.getChildAt(1));

        Activity preview = startNext(detail);
        assertTrue(preview instanceof ImagePreviewActivity);
        RecyclerView pages = preview.findViewById(R.id.image_preview_list);
        LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
        assertEquals(2, pages.getAdapter().getItemCount());
        // The first completely visible position shows which image the preview opened on.
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        // The URL list passed in the intent holds the screenshot addresses under the server's base
        // URL.
        assertEquals(server.baseUrl() + "img/shot_101_2.png", preview.getIntent().getStringArrayListExtra("image_urls").get(1));

        pages.scrollToPosition(0); // the user swipes back
        // Idling lets the scroll lay out before the visible position is read.
        idle();
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
    }
}
