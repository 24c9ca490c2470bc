/*
 * Two lobby screens are tested. The newer lobby is started from a fragment with the category list
 * and a chosen category. The test checks its starting page, loading of the next page, how the
 * category chips switch pages and show which one is selected, and the intents it starts for a game
 * and for search. The older lobby is reached from the novice task to try a game; it shows every
 * game and opens the detail screen of the game clicked.
 */
package com.briredor.game;

import static com.briredor.game.Screens.column;
import static com.briredor.game.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.HomeApi;
import com.briredor.bean.Category;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.game.lobby3.GameLobbyActivity;
import com.briredor.ui.task.novice.NoviceTaskActivity;
import com.briredor.ui.game.lobby3.GameLobbyLauncher;
import com.briredor.ui.search.game.GameSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h1600dp")
public class GameLobbyTest extends AppTest {

    @Test
    public void lobbyOpensAtTheChosenCategoryPagesThroughItsGamesAndEachChipShowsItsCategory() throws Exception {
        // the home tab's category strip hands its categories and the tapped one to the lobby
        server.store().addGames("102", 20); // 22 strategy games: two pages
        List<Category> categories = HomeApi.getCategories().blockingFirst().getData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment home = new Fragment();
        // The launcher's Builder takes a Fragment, so a plain fragment is added with commitNow,
        // which attaches it at once, before the builder uses it.
        host.getSupportFragmentManager().beginTransaction().add(home, "home").commitNow();
        // Passing categories.get(1) as the chosen category is why the pager must open at index 1.
        new GameLobbyLauncher.Builder(home).withCategories(categories, categories.get(1)).build().start();
        GameLobbyActivity lobby = (GameLobbyActivity) startNext(host);

        ViewPager pager = lobby.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView strategy = page(lobby, R.id.viewpager, 1).findViewById(R.id.game_lobby_list);
        waitUntil(() -> strategy.getChildCount() > 2);
        assertEquals(Arrays.asList("三国谋略", "三国谋略1", "三国谋略2"), column(strategy, R.id.name).subList(0, 3));
        // scrolled to its end, the list loads the category's next page (20 a page)
        strategy.scrollToPosition(strategy.getAdapter().getItemCount() - 1);
        // The second page adds the remaining 2 games: 20 + 2 + 1 footer = 23.
        waitUntil(() -> strategy.getAdapter().getItemCount() == 23); // 22 games and the footer
        strategy.scrollToPosition(22);
        idle();
        List<String> end = column(strategy, R.id.name);
        // The added games come first in order, so the last three names are the final added game
        // before it and the category's remaining game.
        assertEquals(Arrays.asList("三国谋略19", "三国谋略20", "王城守卫"), end.subList(end.size() - 3, end.size()));

        RecyclerView chips = lobby.findViewById(R.id.category_list);
        assertEquals(Arrays.asList("角色扮演", "策略", "休闲"), column(chips, R.id.name));
        // Clicking the first chip moves the pager to page 0 at once; idle then lets the chips
        // redraw, so that only the tapped chip's name is selected.
        click(chips.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        idle();
        assertTrue(chips.getChildAt(0).findViewById(R.id.name).isSelected());
        assertFalse(chips.getChildAt(1).findViewById(R.id.name).isSelected());
        RecyclerView rpg = page(lobby, R.id.viewpager, 0).findViewById(R.id.game_lobby_list);
        waitUntil(() -> rpg.getChildCount() > 2);
        // The wait asks for more than two children although only two games have names, so a third
        // child without a name view is also laid out.
        assertEquals(Arrays.asList("星辰传说", "仙侠问道"), column(rpg, R.id.name));

        click(rpg.getChildAt(1));
        Intent detail = shadowOf(lobby).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The game travels as a Parcelable GameInfo under game_info; the second RPG row is game
        // 104.
        assertEquals("104", detail.<GameInfo>getParcelableExtra("game_info").getGameId());

        click(lobby.findViewById(R.id.search));
        Intent search = shadowOf(lobby).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is started with the int extra search_type set to 1; 0 is only the
        // default read when the extra is absent.
        assertEquals(1, search.getIntExtra("search_type", 0));
    }

    @Test
    public void theNoviceTaskToTryAGameOpensTheOlderLobbyOfAllGames() throws Exception {
        login("tester", "123456");
        NoviceTaskActivity tasks = start(NoviceTaskActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pull-down refresh starts 400 ms after the first resume
        RecyclerView taskList = tasks.findViewById(R.id.task_list);
        waitUntil(() -> column(taskList, R.id.title).contains("试玩一款游戏"));
        // The row is found by the index of its title in the title column, so the task can sit
        // anywhere in the list.
        click(taskList.getChildAt(column(taskList, R.id.title).indexOf("试玩一款游戏")));
        // The older lobby class shares its simple name with the imported newer one, so it is
        // written with its full name.
        com.briredor.ui.game.lobby.GameLobbyActivity lobby = (com.briredor.ui.game.lobby.GameLobbyActivity) startNext(tasks);

        // Advancing the main looper by a second runs any delayed work the lobby posts before its
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView games = lobby.findViewById(R.id.game_lobby_list);
        waitUntil(() -> games.getChildCount() > 5);
        assertEquals(Arrays.asList("星辰传说", "三国谋略", "消消乐园", "仙侠问道", "王城守卫"), column(games, R.id.name));
        click(games.getChildAt(2));
        Intent detail = shadowOf(lobby).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The third row of the older lobby is game 103.
        assertEquals("103", detail.<GameInfo>getParcelableExtra("game_info").getGameId());
    }
}
