/*
 * Seeds twenty extra games so the fine-quality tab needs two pages, opens that tab, and checks the
 * first row's name and type. It then scrolls to the end to load the second page and checks that
 * the last game row opens the detail screen for that game.
 */
package com.briredor.home;

import static com.briredor.home.HomeTabTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;

public class FineQualityTest extends AppTest {

    @Test
    public void fineQualityTabListsHotGamesAndLoadsTheNextPageAtTheEnd() throws Exception {
        server.store().addGames("104", 20); // 25 released games: pages of 20 and 5
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = main.findViewById(R.id.fine_quality_list);
        waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertEquals("星辰传说", rowTexts(list, R.id.name).get(0));
        assertEquals("角色扮演", rowTexts(list, R.id.type).get(0));

        // Scrolling to the last adapter position brings the list's end into view, which asks for
        // page two.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 26); // 25 games and the load-more row
        // Position 25 is the load-more row; scrolling there lays out the final game rows above it.
        list.scrollToPosition(25);
        idle();
        // The last visible name must be the last of the 25 games.
        assertEquals("王城守卫", rowTexts(list, R.id.name).get(rowTexts(list, R.id.name).size() - 1));

        // The second-to-last child is the last game row, since the last child is the load-more
        // row.
        click(list.getChildAt(list.getChildCount() - 2));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("王城守卫", ((GameInfo) detail.getParcelableExtra("game_info")).getGameName());
    }
}
