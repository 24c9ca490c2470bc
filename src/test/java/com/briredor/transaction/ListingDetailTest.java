/*
 * Covers a listing's detail screen from both sides. As a guest and then as tester, it opens
 * listing 2001 and checks that buying needs a login. It also checks that both the buy and the
 * offer buttons pass through the rules dialog to the buy screen. As seller, it opens the records
 * list and cancels 2003 out of audit and 2001 out of sale, checking the server store's good_status
 * and the list's status text after each.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.bean.TrumpetDetail;
import com.briredor.ui.transaction.record.TransactionRecordsActivity;
import com.briredor.ui.transaction.trumpet.buy.TrumpetBuyActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.ui.user.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A listing's detail, of another's listing (buy, offer) and of one's own (cancel audit, cancel sale). */
public class ListingDetailTest extends TradeTest {

    /**
     * Starts the detail screen for the trade id and waits until its content view is visible,
     * before the caller reads any field.
     */
    private TrumpetDetailActivity detail(String tradeId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrumpetDetailActivity.class).putExtra("trade_id", tradeId);
        TrumpetDetailActivity detail = start(TrumpetDetailActivity.class, intent);
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void othersListingGoesThroughTheRulesToCheckoutOwnListingIsCancelled() throws Exception {
        TrumpetDetailActivity other = detail("2001");
        assertEquals("星火满级战神号", text(other, R.id.title));
        assertTrue(text(other, R.id.selling_price).contains("188.00"));
        assertTrue(text(other, R.id.trumpet).contains("星火战神"));
        assertTrue(text(other, R.id.trumpet_create_info).contains("1200"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.bargain).getVisibility());
        // No one is logged in yet, so the buy tap leads to the login screen instead of the rules
        // dialog.
        click(other.findViewById(R.id.immediately_buy));
        assertEquals(LoginActivity.class.getName(), next(other));

        login("tester", "123456");
        for (int button : new int[]{R.id.immediately_buy, R.id.bargain}) {
            Thread.sleep(600);
            click(other.findViewById(button));
            View confirm = dialogView(other.getSupportFragmentManager(), "buyer_tree_dialog", R.id.remember);
            // The rules dialog's confirm button stays disabled until read_rules is tapped.
            assertFalse(confirm.isEnabled());
            click(dialogView(other.getSupportFragmentManager(), "buyer_tree_dialog", R.id.read_rules));
            click(confirm);
            // getNextStartedActivity removes the intent it returns, so the second pass checks only
            // the intent started by its own tap.
            Intent buy = shadowOf(other).getNextStartedActivity();
            assertEquals(TrumpetBuyActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals("2001", buy.getStringExtra("trade_id"));
            assertEquals("188.00", buy.<TrumpetDetail>getParcelableExtra("trumpet_detail").getPrice());
            // Both buttons start the same buy screen for the same listing, and only the bargain
            // extra tells them apart.
            assertEquals(button == R.id.bargain, buy.getBooleanExtra("bargain", false));
        }
        UserManager.logout();

        // the seller's records: 2003 awaits the audit, 2001 is on sale
        login("seller", "123456");
        TransactionRecordsActivity records = start(TransactionRecordsActivity.class);
        RecyclerView list = records.findViewById(R.id.transaction_record_list);
        // Five records are expected: 2003 is row 0 and 2001 is row 2.
        waitFor(() -> column(list, R.id.title).size() == 5);
        assertEquals("流光法师小号", rowText(list, 0, R.id.title));
        assertEquals(records.getString(R.string.auditing), rowText(list, 0, R.id.record_status));
        assertEquals("星火满级战神号", rowText(list, 2, R.id.title));
        assertEquals(records.getString(R.string.selling), rowText(list, 2, R.id.record_status));

        // Cancelling the listing under audit sets good_status 2, and cancelling the one on sale
        // sets 4. The same cancel_audit button serves both cases, each with a different dialog
        // tag.
        cancel(records, list, 0, "cancel_audit_dialog", R.string.audit_canceled);
        assertEquals(2, server.store().listing("2003").get("good_status").getAsInt());
        assertEquals(records.getString(R.string.cancel_audit), rowText(list, 0, R.id.record_status));

        cancel(records, list, 2, "cancel_selling_dialog", R.string.sell_canceled);
        assertEquals(4, server.store().listing("2001").get("good_status").getAsInt());
        assertEquals(records.getString(R.string.cancel_sell), rowText(list, 2, R.id.record_status));
    }

    /** Opens the record's detail, taps its cancel button and confirms; the detail then shows the new status. */
    private void cancel(Activity records, RecyclerView list, int row, String dialogTag, int shownStatus) throws Exception {
        Thread.sleep(600);
        clickRow(list, row);
        TrumpetDetailActivity own = (TrumpetDetailActivity) startNext(records);
        waitFor(() -> own.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, own.findViewById(R.id.audit_frame).getVisibility());
        click(own.findViewById(R.id.cancel_audit));
        click(dialogView(own.getSupportFragmentManager(), dialogTag, R.id.ok));
        // Waits for the sold-out label, which takes the place of the audit frame once the
        // cancellation has gone through.
        waitFor(() -> own.findViewById(R.id.role_sold_out).getVisibility() == View.VISIBLE);
        assertEquals(own.getString(shownStatus), text(own, R.id.role_sold_out));
        assertEquals(View.GONE, own.findViewById(R.id.audit_frame).getVisibility());
        // Lets pending main-thread work run, so the records list shows the new status when the
        // caller reads it.
        idle();
    }
}
