/*
 * Opens the ranking screen, selects each of its three pager pages in turn, and checks the order of
 * the game names on each page. It then taps the first row on the third page and checks that the
 * detail screen receives game 102. names() takes the pager's child at the page index to be that
 * page, so the page views are read in position order.
 */
package com.briredor.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.game.rankinglist.RankingListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h1600dp") // tall enough for every row
public class RankingListTest extends AppTest {

    @Test
    public void eachRankingTabListsTheGamesInItsOrderAndARowOpensTheGame() throws Exception {
        RankingListActivity activity = start(RankingListActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        assertEquals(Arrays.asList("仙侠问道", "消消乐园", "星辰传说", "三国谋略", "王城守卫"), names(pager, 0)); // newest first
        // Each page is selected before it is read, so its list is the one showing.
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("星辰传说", "三国谋略", "消消乐园", "仙侠问道", "王城守卫"), names(pager, 1)); // hottest first
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList("三国谋略", "星辰传说", "消消乐园", "王城守卫", "仙侠问道"), names(pager, 2)); // most downloaded first

        // The third page's first row is 三国谋略, and the detail intent must carry its id, 102.
        RecyclerView list = pager.getChildAt(2).findViewById(R.id.ranking_list_list);
        click(list.getChildAt(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.<GameInfo>getParcelableExtra("game_info").getGameId());
    }

    /**
     * Waits until the page's list has more than one child laid out, so a list showing at most one
     * row is not read yet, then collects each row's name text.
     */
    private static List<String> names(ViewPager pager, int page) throws Exception {
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.ranking_list_list);
        waitUntil(() -> list.getChildCount() > 1);
        return Screens.column(list, R.id.name);
    }
}
