/*
 * After seeding twenty extra recommended games, checks the home tab's lists, the banner's link to
 * a game detail, and subscribing to a new game, first while logged out and then after a login. Its
 * rowTexts and rowText helpers are also imported by the other home tests to read one text view
 * from each row.
 */
package com.briredor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.HomeApi;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTabTest extends AppTest {

    @Test
    public void homeTabShowsTheListsPagesTheRecommendationsAndSubscribesANewGameAfterLogin() throws Exception {
        server.store().addGames("103", 20); // 24 recommended games: pages of 20 and 4
        MainActivity main = start(MainActivity.class);
        RecyclerView recommended = main.findViewById(R.id.recommend_list);
        waitUntil(() -> rowTexts(recommended, R.id.name).contains("仙侠问道"));

        // every 6th recommended game is a picture row; the others show their names, page 2 appended
        List<String> names = rowTexts(recommended, R.id.name);
        // Only laid-out rows with a visible name are read, so twenty names come from the rows
        // currently on screen.
        assertEquals(20, names.size());
        assertEquals("三国谋略", names.get(0));
        assertEquals("仙侠问道", names.get(names.size() - 1));
        assertEquals(Arrays.asList("角色扮演", "策略", "休闲"), rowTexts(main.findViewById(R.id.category_list), R.id.category));
        assertEquals(Arrays.asList("星辰传说", "三国谋略"), rowTexts(main.findViewById(R.id.crefully_chosen_game_list), R.id.name));
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(Arrays.asList("星辰传说", "三国谋略"), rowTexts(list, R.id.name));
        // Each of today's two rows shows its first-time text as visible.
        assertEquals(2, rowTexts(list, R.id.today_first_time).size());

        // the banner's first picture is game 101
        ViewPager banner = (ViewPager) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0);
        // The banner pager keeps neighbouring pages as children; the one whose left edge equals
        // the scroll offset is the page on screen, and only that page is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) click(banner.getChildAt(i));
        }
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("game_id"));

        // new games open for subscription: logged out, the subscribe button asks for a login first
        click(main.findViewById(R.id.subscribe_new_game));
        // The new-game entries replace the content of the same list, so the test waits for the new
        // game's name to appear in it.
        waitUntil(() -> rowTexts(list, R.id.name).contains("云海仙途"));
        Button subscribe = list.getChildAt(0).findViewById(R.id.subscribe);
        // Logged out, the button shows the plain subscribe string.
        assertEquals(main.getString(R.string.subscribe), subscribe.getText().toString());
        click(subscribe);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("tester", "123456");
        Thread.sleep(600);
        click(subscribe);
        // The subscribed state arrives asynchronously, so the row texts are polled for the
        // subscribed string.
        waitUntil(() -> rowTexts(list, R.id.subscribe).contains(main.getString(R.string.subscribed)));
        assertFalse(list.getChildAt(0).findViewById(R.id.subscribe).isEnabled());
        // The count shown in the first row rises to 321 after subscribing.
        assertEquals("321人预约", rowText(list.getChildAt(0), R.id.subscribe_count));
        // Reloading the new games through the API shows the first game as subscribed, so the state
        // is checked beyond the screen.
        assertEquals(1, HomeApi.getNewGames().blockingFirst().getData().get(0).getSubscribe());
    }

    /**
     * Reads the text view with this id from each laid-out row, skipping rows without it and views
     * that are not VISIBLE; rows outside the laid-out children are not read.
     */
    static List<String> rowTexts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * The row must contain a TextView with this id; otherwise the call throws instead of returning
     * null.
     */
    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
