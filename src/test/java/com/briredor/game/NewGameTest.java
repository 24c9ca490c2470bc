/*
 * Starts the new-game screen directly, lets its delayed refresh run, and checks that the list
 * shows release dates relative to today next to the game names. It then checks that tapping a row
 * opens the game detail for that game. The expected dates are computed by day() at run time, so
 * the assertions hold on whatever day the test runs.
 */
package com.briredor.game;

import static com.briredor.game.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.game.newgame.NewGameActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The tall screen qualifier lets the list lay out all its rows at once, so child counts and column
 * reads see every date and name.
 */
@Config(qualifiers = "h2000dp")
public class NewGameTest extends AppTest {

    @Test
    public void newGamesAreListedUnderTheDayTheyCameOutAndOpenTheirDetail() throws Exception {
        // nothing in the app opens this screen (see the report); it is started as the system would
        NewGameActivity activity = start(NewGameActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh starts 400 ms after the first resume
        RecyclerView list = activity.findViewById(R.id.new_game_list);
        // At least ten children must be laid out before reading; column() skips rows lacking an
        // id, so the five dates and five names are each collected from whichever rows carry that
        // id.
        waitUntil(() -> list.getChildCount() >= 10);

        assertEquals(Arrays.asList(day(-3), day(-10), day(-30), day(-60), day(-90)), column(list, R.id.title));
        assertEquals(Arrays.asList("仙侠问道", "消消乐园", "星辰传说", "三国谋略", "王城守卫"), column(list, R.id.name));
        // Child 3 is the row whose game must reach the detail screen with id 103.
        click(list.getChildAt(3));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.<GameInfo>getParcelableExtra("game_info").getGameId());
    }

    /**
     * Gives today's date shifted by offset days, in the titles' format; an offset of -30 early in
     * a month crosses into the previous month, which Calendar.add rolls over. Locale.US keeps the
     * digits ASCII whatever the default locale is.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
