/*
 * Walks the trade tab of the main screen in one ordered test: the listings with their load-more
 * footer, the price sort cycle, the row, button and toolbar entries, and the login gates on
 * records and selling. The fragment, its root view and its list are looked up once and reused
 * throughout. Logging in as player3 then changes what the sell button does. The mobile bound
 * through the dialogs must be in place before the sell rules dialog leads to the sell screen.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.View;

import com.briredor.R;
import com.briredor.app.AppContext;
import com.briredor.app.UserManager;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.search.game.GameSearchActivity;
import com.briredor.ui.transaction.bargain.record.BargainRecordsActivity;
import com.briredor.ui.transaction.dynamics.TransactionDynamicsActivity;
import com.briredor.ui.transaction.notice.TransactionNoticeActivity;
import com.briredor.ui.transaction.record.TransactionRecordsActivity;
import com.briredor.ui.transaction.sell.SellAccountActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The trade tab of the main screen. */
public class TradeTabTest extends TradeTest {

    @Test
    public void tradeTabListsSortsLoadsMoreOpensItsScreensAndGatesSelling() throws Exception {
        AppContext.markInstalled();
        MainActivity main = start(MainActivity.class);
        // Tab 3 shows the trade fragment, which is then found in the activity's fragment manager
        // by the tag "transaction".
        click(((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(3).view);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("transaction");
        View root = tab.getView();
        RecyclerView list = root.findViewById(R.id.transaction_list);

        // on-sale listings, newest first; the footer asks for page 2, which is empty
        waitFor(() -> column(list, R.id.title).size() == 3 && list.getAdapter().getItemCount() == 4);
        // Three titled rows plus the footer give the item count of 4 awaited above.
        assertEquals(Arrays.asList("消消乐园三百关存档号", "官渡主公号，武将齐全", "星火满级战神号"), column(list, R.id.title));
        // Row 3 is the footer; its load-end view turns visible once the request for page 2 returns
        // nothing.
        waitFor(() -> row(list, 3).findViewById(R.id.uibase_load_more_load_end_view).getVisibility() == View.VISIBLE);

        // each tap cycles the price sort: descending, ascending, none
        View sort = root.findViewById(R.id.price_sort);
        click(sort);
        // The first tap orders by descending price: 星火满级战神号 first, 消消乐园三百关存档号 last.
        waitFor(() -> column(list, R.id.title).equals(Arrays.asList("星火满级战神号", "官渡主公号，武将齐全", "消消乐园三百关存档号")));
        Thread.sleep(600); // the next tap, once the list has settled (the refresh's closing animation)
        // Advancing the main looper's clock a second lets delayed UI work posted during the
        // refresh run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(sort);
        waitFor(() -> column(list, R.id.title).equals(Arrays.asList("消消乐园三百关存档号", "官渡主公号，武将齐全", "星火满级战神号")));
        // Ascending order matches the newest-first order here, and its cheapest row shows 25.00.
        assertTrue(rowText(list, 0, R.id.price).contains("25.00"));

        // Row 2 in ascending order is 星火满级战神号, whose detail intent must carry trade id "2001".
        clickRow(list, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TrumpetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("trade_id"));

        menu(root.findViewById(R.id.toolbar), R.id.transaction_notes);
        // next pops the next started intent and returns its class name, or null when none was
        // asked for.
        assertEquals(TransactionNoticeActivity.class.getName(), next(main));
        click(root.findViewById(R.id.transaction_dynamics));
        assertEquals(TransactionDynamicsActivity.class.getName(), next(main));
        click(root.findViewById(R.id.search_game));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), search.getComponent().getClassName());
        // The tab opens the game search with type 2, the listings type.
        assertEquals(2, search.getIntExtra("search_type", 0));
        click(root.findViewById(R.id.transaction_records));
        // Logged out, both the records button and the sell button lead to the login screen.
        assertEquals(LoginActivity.class.getName(), next(main));
        click(root.findViewById(R.id.sell_the_game_account));
        assertEquals(LoginActivity.class.getName(), next(main));

        // a user without a mobile binds one first, then agrees to the rules
        login("player3", "654321");
        Thread.sleep(600);
        // For player3 the sell button first shows the bind-mobile prompt, so the dialogs run in
        // order: prompt, bind form, then the rules dialog.
        click(root.findViewById(R.id.sell_the_game_account));
        // The dialogs live in the tab fragment's child manager, so dialogView looks them up there
        // by tag.
        FragmentManager fm = tab.getChildFragmentManager();
        click(dialogView(fm, "bind_mobile_prompt_dialog", R.id.ok));
        ((EditText) dialogView(fm, "bind_mobile_dialog", R.id.mobile)).setText("13800000003");
        click(dialogView(fm, "bind_mobile_dialog", R.id.get_identifying_code));
        // The SMS code exists only once the server has handled the request, so the test polls for
        // it before typing it in.
        waitFor(() -> server.store().smsCode("13800000003") != null);
        ((EditText) dialogView(fm, "bind_mobile_dialog", R.id.identifying_code)).setText(server.store().smsCode("13800000003"));
        click(dialogView(fm, "bind_mobile_dialog", R.id.bind));
        // The current user's bind state turns 1 once binding succeeds; the mobile is then checked
        // in the server's record too.
        waitFor(() -> UserManager.getCurrentUser().getBindMobileState() == 1);
        assertEquals("13800000003", server.store().user("player3").get("user_mobile").getAsString());

        // A real-time pause before the next tap, as before the second sort tap.
        Thread.sleep(600);
        click(root.findViewById(R.id.sell_the_game_account));
        View agree = dialogView(fm, "sell_tree_dialog", R.id.agree);
        // Agree stays disabled until the read-rules control has been tapped.
        assertFalse(agree.isEnabled());
        click(dialogView(fm, "sell_tree_dialog", R.id.read_rules));
        click(agree);
        assertEquals(SellAccountActivity.class.getName(), next(main));

        Thread.sleep(600);
        click(root.findViewById(R.id.transaction_records));
        assertEquals(TransactionRecordsActivity.class.getName(), next(main));
        click(root.findViewById(R.id.bargain_records));
        Intent offers = shadowOf(main).getNextStartedActivity();
        assertEquals(BargainRecordsActivity.class.getName(), offers.getComponent().getClassName());
        // The bargain records screen is opened with records_type 1.
        assertEquals(1, offers.getIntExtra("records_type", 0));
    }
}
