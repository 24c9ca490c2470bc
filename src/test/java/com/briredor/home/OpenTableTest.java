/*
 * Selects the second bottom tab and checks the three pages of its day pager. These are games
 * opening today, with today's date in their opening time, games opening tomorrow, and past
 * openings with yesterday's first. It then taps the first past opening and checks that the detail
 * screen receives game 102. Pages are found through the pager's adapter, not by child order.
 */
package com.briredor.home;

import static com.briredor.home.HomeTabTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class OpenTableTest extends AppTest {

    @Test
    public void openTableTabListsTodaysTomorrowsAndPastOpenings() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("fine_quality").getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        TabLayout days = tab.findViewById(R.id.tab_layout);
        assertEquals("今日开服", days.getTabAt(0).getText().toString());

        RecyclerView today = page(pager, 0).findViewById(R.id.open_table_list);
        waitUntil(() -> today.getChildCount() > 0);
        assertEquals(Arrays.asList("星辰传说", "三国谋略"), rowTexts(today, R.id.name));
        // Today's date is computed at run time so the opening-time assertion holds on any day;
        // Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("开服时间：" + day + " 10:00:00", rowTexts(today, R.id.open_table_time).get(0));

        // Each day tab is selected before its page's list is read.
        days.getTabAt(1).select();
        RecyclerView tomorrow = page(pager, 1).findViewById(R.id.open_table_list);
        waitUntil(() -> tomorrow.getChildCount() > 0);
        assertEquals(Arrays.asList("消消乐园", "星辰传说"), rowTexts(tomorrow, R.id.name));

        days.getTabAt(2).select();
        RecyclerView history = page(pager, 2).findViewById(R.id.open_table_list);
        waitUntil(() -> history.getChildCount() > 0);
        assertEquals("三国谋略", rowTexts(history, R.id.name).get(0)); // yesterday's opening first

        click(history.getChildAt(0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", ((GameInfo) detail.getParcelableExtra("game_info")).getGameId());
    }

    /**
     * Returns the view of the fragment that the adapter's getItem gives for this position; that
     * page must already be created for its view to be non-null.
     */
    private static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }
}
