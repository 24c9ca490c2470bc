/*
 * Checks that each of the four medal rows in the mine tab opens MedalActivity with that type's
 * title, current level, progress prompt and last level's requirement. The loop clicks rows in
 * order and indexes the expected table by type - 1, so the list order must match the table's row
 * order. Each pass starts the next activity from main and waits for the level list to fill. It
 * then reads the header views and scrolls to the last adapter item.
 */
package com.briredor.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.medal.MedalActivity;

import org.junit.Test;

import java.time.Duration;

public class MedalTest extends AppTest {

    @Test
    public void eachMedalOfTheMineTabOpensItsTypesLevels() throws Exception {
        login("tester", "123456");
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        RecyclerView medals = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.worship_list);
        assertEquals(4, medals.getAdapter().getItemCount());

        // Each row holds the toolbar title, the current level, the prompt toward the next medal,
        // and the statistics text of the highest level, as served for the tester account.
        String[][] expected = {
                {"签到达人", "签到新手", "再签到3天可获得下一枚勋章", "累计签到30天"},
                {"膜拜达人", "初次膜拜", "再膜拜8次可获得下一枚勋章", "累计膜拜10次"},
                {"被膜拜达人", "小有名气", "再被膜拜4次可获得下一枚勋章", "累计被膜拜5次"},
                {"试玩达人", "试玩新人", "再试玩2款游戏可获得下一枚勋章", "累计试玩5款游戏"}};
        for (int type = 1; type <= 4; type++) {
            String[] e = expected[type - 1];
            Thread.sleep(600);
            // getChildAt counts laid-out children, so this relies on all four medal rows being
            // laid out in order.
            click(medals.getChildAt(type - 1));
            Activity medal = startNext(main);
            assertEquals(MedalActivity.class, medal.getClass());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // autoRefresh starts 400 ms after the first resume
            RecyclerView levels = medal.findViewById(R.id.medal_list);
            // The level list fills asynchronously after the refresh, so the header and level views
            // are read only once it has children.
            waitUntil(() -> levels.getChildCount() > 0);

            assertEquals(e[0], ((Toolbar) medal.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(e[1], text(medal, R.id.level));
            assertEquals(e[2], text(medal, R.id.next_medal_prompt));
            int last = levels.getAdapter().getItemCount() - 1;   // the header, then the type's levels
            // The last level may be off screen, and its holder exists only after this scroll and
            // the idle that follows.
            levels.scrollToPosition(last);
            idle();
            assertEquals(e[3], ((TextView) levels.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.medal_level_statistics)).getText().toString());
        }
    }
}
