/*
 * Drives three trading screens against the test server's data: the notice screen, the game search
 * leading to one game's listings or its deals, and the deal feed. Each test starts its screen and
 * polls with waitFor until the list shows the expected rows. It then taps a row or a button and
 * checks the intent the screen asked to start, by class name and extras.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briredor.R;
import com.briredor.ui.search.game.GameSearchActivity;
import com.briredor.ui.search.transaction.TransactionSearchListActivity;
import com.briredor.ui.search.transaction.dynamic.TransactionDynamicSearchListActivity;
import com.briredor.ui.transaction.dynamics.TransactionDynamicsActivity;
import com.briredor.ui.transaction.notice.TransactionNoticeActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The trade notice, one game's listings and deals from the search, the deal feed. */
public class TradeListsTest extends TradeTest {

    @Test
    public void noticeShowsTheRulesAndBackCloses() {
        // shows walks only visible views and needs a text view whose whole text equals the notice
        // string, so hidden or partial text fails.
        TransactionNoticeActivity notice = start(TransactionNoticeActivity.class);
        assertTrue(shows(notice, notice.getString(R.string.trade_transaction_notice_text)));
        // back taps the first ImageButton child of the toolbar, and the screen must then be
        // finishing.
        back(toolbar(notice));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void searchFindsAGameAndListsItsListingsAndItsDeals() throws Exception {
        // Search type 2 ends on the game's listings screen, and type 3 below ends on the deals
        // screen of the same game.
        RecyclerView listings = searchAndOpen(2, TransactionSearchListActivity.class, R.id.transaction_search_list);
        // column collects only rows that hold a title view, so the footer and empty view are
        // skipped; singletonList demands exactly one titled row.
        waitFor(() -> column(listings, R.id.title).equals(Collections.singletonList("星火满级战神号")));

        RecyclerView deals = searchAndOpen(3, TransactionDynamicSearchListActivity.class, R.id.transaction_dynamic_search_list);
        waitFor(() -> column(deals, R.id.title).equals(Collections.singletonList("星辰S11满级号")));
        // contains checks only the amount, so other text around it in the price view does not
        // matter.
        assertTrue(rowText(deals, 0, R.id.price).contains("60.00"));
    }

    /** Searches "星辰" in the game search opened with the type, taps the result and returns the list of the screen it opens. */
    private RecyclerView searchAndOpen(int searchType, Class<? extends Activity> expected, int listId) throws Exception {
        // The "search_type" extra decides which list screen the tapped search result opens; the
        // tests pass 2 or 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSearchActivity.class).putExtra("search_type", searchType);
        GameSearchActivity search = start(GameSearchActivity.class, intent);
        EditText input = search.findViewById(R.id.search);
        input.setText("星辰");
        // Sending IME_ACTION_SEARCH to the field starts the search as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_result_list);
        // The search for "星辰" must give exactly one result, and its row must be laid out before
        // clickRow can tap it.
        waitFor(() -> results.getAdapter().getItemCount() == 1 && row(results, 0) != null);
        clickRow(results, 0);
        // startNext yields the screen the tap launched; its class and its "game_id" extra of "101"
        // are checked next.
        Activity list = startNext(search);
        assertEquals(expected, list.getClass());
        assertEquals("101", list.getIntent().getStringExtra("game_id"));
        return list.findViewById(listId);
    }

    @Test
    public void dealFeedListsDealsOpensOneAndSearches() throws Exception {
        TransactionDynamicsActivity feed = start(TransactionDynamicsActivity.class);
        RecyclerView list = feed.findViewById(R.id.transaction_dynamics_list);
        waitFor(() -> column(list, R.id.title).equals(Collections.singletonList("星辰S11满级号")));
        assertTrue(rowText(list, 0, R.id.game_name).equals("星辰传说"));

        clickRow(list, 0);
        // getNextStartedActivity pops the recorded intent, so each check reads the intent of the
        // latest tap only.
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(TrumpetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2004", detail.getStringExtra("trade_id"));

        click(feed.findViewById(R.id.search_game));
        Intent search = shadowOf(feed).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), search.getComponent().getClassName());
        // The feed opens the search with type 3, the deals type, while the trade tab uses 2.
        assertEquals(3, search.getIntExtra("search_type", 0));
    }
}
