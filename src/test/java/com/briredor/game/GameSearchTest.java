/*
 * Checks the game search screen in its three modes, each chosen through a
 * GameSearchLauncher.Builder setter. The first test covers the hot words and the next batch of
 * them, a blank keyword, a keyword search and its results, and a hot word used as a search. It
 * then shows the history in its order, and in a second search screen. The second test starts a
 * search from each trade mode and checks which screen and extras the first result opens. Two
 * helpers do the work: open starts the screen from a plain caller, and firstResult searches and
 * clicks the first result row.
 */
package com.briredor.game;

import static com.briredor.game.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.search.game.GameSearchActivity;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.ui.search.transaction.TransactionSearchListActivity;
import com.briredor.ui.search.transaction.dynamic.TransactionDynamicSearchListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.Consumer;

@Config(qualifiers = "h1600dp")
public class GameSearchTest extends AppTest {

    @Test
    public void searchShowsHotWordsFindsAKeywordsGamesKeepsItAndOpensTheChosenGame() throws Exception {
        GameSearchActivity search = open(GameSearchLauncher.Builder::withGameDetail);
        RecyclerView hot = search.findViewById(R.id.hot_search_list);
        // All six hot words must be bound before the first batch is compared.
        waitUntil(() -> hot.getChildCount() == 6);
        assertEquals(Arrays.asList("星辰传说", "三国谋略", "消消乐园", "仙侠问道", "王城守卫", "角色扮演"), column(hot, R.id.keyword));
        click(search.findViewById(R.id.another_batch));
        // The wait ends when a word of the new batch shows up, and then the whole batch of six is
        // compared.
        waitUntil(() -> column(hot, R.id.keyword).contains("策略"));
        assertEquals(Arrays.asList("策略", "休闲", "魔幻", "多人", "三国", "国战"), column(hot, R.id.keyword));

        // an empty keyword does nothing
        EditText input = search.findViewById(R.id.search);
        ViewAnimator pages = search.findViewById(R.id.view_animator);
        input.setText("  ");
        // A keyword of blanks leaves the animator on child 0, the page with hot words and history,
        // so no search was shown.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, pages.getDisplayedChild());

        input.setText("仙侠");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_result_list);
        waitUntil(() -> results.getChildCount() == 2);
        // Child 1 of the animator is the results page.
        assertEquals(1, pages.getDisplayedChild());
        assertEquals(Arrays.asList("仙侠问道", "云海仙途"), column(results, R.id.name));
        click(results.getChildAt(0));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.<GameInfo>getParcelableExtra("game_info").getGameId());

        // emptying the field goes back to the hot words and the history; a hot word searches too
        input.setText("");
        idle();
        assertEquals(0, pages.getDisplayedChild());
        // Index 4 of the second batch (策略, 休闲, 魔幻, 多人, 三国) is 三国, which the click puts into the
        // field and searches.
        click(hot.getChildAt(4));
        waitUntil(() -> results.getChildCount() == 1);
        assertEquals("三国", input.getText().toString());
        assertEquals(Arrays.asList("三国谋略"), column(results, R.id.name));
        input.setText("");
        idle();
        // The newest search comes first: 三国 was searched after 仙侠, and the blank keyword was not
        // added.
        assertEquals(Arrays.asList("三国", "仙侠"), column(search.findViewById(R.id.search_history_list), R.id.keyword));

        // the history is kept for the next search screen
        GameSearchActivity next = open(GameSearchLauncher.Builder::withTransaction);
        assertEquals(View.VISIBLE, next.findViewById(R.id.search_history_frame).getVisibility());
        assertEquals(Arrays.asList("三国", "仙侠"), column(next.findViewById(R.id.search_history_list), R.id.keyword));
    }

    @Test
    public void fromTheTradeScreensAResultOpensTheGamesTradesOrDeals() throws Exception {
        GameSearchActivity trades = open(GameSearchLauncher.Builder::withTransaction);
        // In trade mode the first result for 三国 opens TransactionSearchListActivity.
        assertEquals(TransactionSearchListActivity.class.getName(), firstResult(trades, "三国").getComponent().getClassName());
        GameSearchActivity deals = open(GameSearchLauncher.Builder::withDynamicTransaction);
        Intent opened = firstResult(deals, "三国");
        assertEquals(TransactionDynamicSearchListActivity.class.getName(), opened.getComponent().getClassName());
        // In deal mode the result opens the deals screen with the game id as the String extra
        // game_id, here 102.
        assertEquals("102", opened.getStringExtra("game_id"));
    }

    /**
     * A plain activity acts as the caller; the Consumer applies one of the Builder's mode setters
     * before build, and startNext returns the screen the launch started.
     */
    private GameSearchActivity open(Consumer<GameSearchLauncher.Builder> type) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GameSearchLauncher.Builder builder = new GameSearchLauncher.Builder(caller);
        type.accept(builder);
        builder.build().launch();
        return (GameSearchActivity) startNext(caller);
    }

    /**
     * Types the keyword, presses the keyboard's search action, waits for a result row and clicks
     * the first one, then returns the intent that row started.
     */
    private Intent firstResult(GameSearchActivity search, String keyword) throws Exception {
        EditText input = search.findViewById(R.id.search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_result_list);
        waitUntil(() -> results.getChildCount() > 0);
        click(results.getChildAt(0));
        return shadowOf(search).getNextStartedActivity();
    }
}
