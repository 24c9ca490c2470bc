/*
 * Drives the experience list end to end. A logged-in user tries one game 21 times, opens the list
 * from the mine fragment of the fifth bottom tab, and checks paging, day titles and the row click.
 * Rows are read through row, which scrolls the RecyclerView so a holder exists before its view is
 * read. date reads a row's day title. day builds the expected title for today plus an offset, so
 * the assertions do not depend on the run date.
 */
package com.briredor.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.GameApi;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

public class ExperienceTest extends AppTest {

    @Test
    public void experienceIsListedByDayAndLoadsMore() throws Exception {
        login("tester", "123456");
        // Twenty-one entries for today is one more than the first page shows, so today's group is
        // split across pages 1 and 2.
        for (int i = 0; i < 21; i++) {
            GameApi.downloadGame("103").blockingFirst();   // today: 21 games tried, after 2 on earlier days
        }
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        click(main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.my_experience));
        Activity experience = startNext(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // autoRefresh starts 400 ms after the first resume
        RecyclerView list = experience.findViewById(R.id.my_experience_list);
        // Loading is asynchronous, so a count above one is taken as the sign that the first page
        // has arrived.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);

        assertEquals(20 + 1, list.getAdapter().getItemCount());   // page 1 and the load-more footer
        assertEquals(day(0), date(row(list, 0)));
        // Row 19 is still today, so only the first row of a day carries a title.
        assertNull(date(row(list, 19)));
        row(list, 20);                                           // the footer scrolled into view asks for page 2
        // 23 rows are 21 for today, 1 for yesterday and 1 for two days back, plus the footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 23 + 1);

        assertNull(date(row(list, 20)));                          // today goes on from page 1 without a second title
        assertEquals(day(-1), date(row(list, 21)));
        assertEquals("试玩了《三国谋略》", ((TextView) row(list, 21).findViewById(R.id.content)).getText().toString());
        assertEquals(day(-2), date(row(list, 22)));

        Thread.sleep(600);
        click(row(list, 22));
        Intent detail = shadowOf(experience).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The oldest entry opens game 101, passed as the game_id extra.
        assertEquals("101", detail.getStringExtra("game_id"));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling
     * first and then idling makes the row exist, so itemView can be read without a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The day title of a row ("5 3月"), or null for a row without one. */
    private static String date(View row) {
        TextView date = row.findViewById(R.id.date);
        return date == null ? null : date.getText().toString();
    }

    /**
     * Example: on the 5th of March an offset of -1 yields "04 3月". dd keeps two digits while M
     * does not, and Locale.US keeps the digits ASCII.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd M月", Locale.US).format(c.getTime());
    }
}
