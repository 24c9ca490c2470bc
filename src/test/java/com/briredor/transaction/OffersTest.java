/*
 * Tests the offer screens against the server store's listings 2001 and 2006. A records screen
 * opened with a records_type extra shows the offers received and the user's own offers as tab
 * pages. page and bids wait for a list to reach a row count, and confirmChild taps a row's button
 * and confirms its dialog. The tests check what each screen shows and starts, and the bid and
 * listing fields the store holds after a refusal, a deal or an abandoned offer.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredor.R;
import com.briredor.api.service.PayApi;
import com.briredor.ui.transaction.bargain.record.BargainRecordsActivity;
import com.briredor.ui.transaction.bargain.record.bargainapply.detail.BargainApplyDetailActivity;
import com.briredor.ui.transaction.bargain.record.mybargain.detail.MyBargainRecordDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** Offer records, the seller answering offers, the buyer abandoning an offer. */
public class OffersTest extends TradeTest {

    /**
     * records_type picks the screen's first page. A value of 2 opens on the my-offers tab at
     * position 1, and a value of 1 shows the received list.
     */
    private BargainRecordsActivity offerRecords(int recordsType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BargainRecordsActivity.class).putExtra("records_type", recordsType);
        return start(BargainRecordsActivity.class, intent);
    }

    /** The list of a tab's page, once its rows are there. */
    private static RecyclerView page(Activity records, int listId, int rows) throws Exception {
        RecyclerView list = records.findViewById(listId);
        waitFor(() -> column(list, R.id.title).size() == rows);
        return list;
    }

    /** The bid rows of an offer detail screen, once there are that many. */
    private static RecyclerView bids(Activity detail, int listId, int rows) throws Exception {
        RecyclerView list = detail.findViewById(listId);
        waitFor(() -> column(list, R.id.nickname).size() == rows);
        return list;
    }

    /** Taps a row's child view, then OK in the dialog it opens. */
    private static void confirmChild(Activity detail, RecyclerView list, int row, int childId, String dialogTag) throws Exception {
        Thread.sleep(600);
        click(row(list, row).findViewById(childId));
        click(dialogView(((FragmentActivity) detail).getSupportFragmentManager(), dialogTag, R.id.ok));
    }

    @Test
    public void offerRecordsListOffersReceivedAndMyOffers() throws Exception {
        login("tester", "123456");
        BargainRecordsActivity records = offerRecords(2);
        TabLayout tabs = records.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getSelectedTabPosition());
        // The tester's own offer on 2001 is shown at 150.00 with the bargaining status.
        RecyclerView mine = page(records, R.id.my_bargain_record_list, 1);
        assertEquals("星火满级战神号", rowText(mine, 0, R.id.title));
        assertTrue(rowText(mine, 0, R.id.price).contains("150.00"));
        assertEquals(records.getString(R.string.my_bargaining), rowText(mine, 0, R.id.record_status));
        clickRow(mine, 0);
        Activity detail = startNext(records);
        assertEquals(MyBargainRecordDetailActivity.class, detail.getClass());
        assertEquals("2001", detail.getIntent().getStringExtra("trade_id"));

        // Tapping the first tab's view switches to the offers that others made on the tester's
        // listing.
        click(tabs.getTabAt(0).view);
        RecyclerView received = page(records, R.id.buyer_bargain_record_list, 1);
        assertEquals("消消乐园三百关存档号", rowText(received, 0, R.id.title));
        assertEquals(records.getString(R.string.wish_number_format, "1"), rowText(received, 0, R.id.wish_number));
        clickRow(received, 0);
        detail = startNext(records);
        assertEquals(BargainApplyDetailActivity.class, detail.getClass());
        assertEquals("2006", detail.getIntent().getStringExtra("trade_id"));
    }

    @Test
    public void theSellerRefusesOneOfferAndDealsAnother() throws Exception {
        login("player3", "654321");
        // player3 places an offer of 18 on 2006 through the API. This raises the listing's offer
        // count from 1 to 2 and adds a third bid to the detail screen.
        assertEquals(200, PayApi.createBargainOrder("彩虹糖", "消消乐园", "2006", "18").blockingFirst().getCode());
        login("tester", "123456");
        BargainRecordsActivity records = offerRecords(1);
        RecyclerView received = page(records, R.id.buyer_bargain_record_list, 1);
        assertEquals(records.getString(R.string.wish_number_format, "2"), rowText(received, 0, R.id.wish_number));
        clickRow(received, 0);
        BargainApplyDetailActivity detail = (BargainApplyDetailActivity) startNext(records);
        RecyclerView list = bids(detail, R.id.bargain_apply_list, 3);
        // The new offer from player3 is listed first, above the two older ones.
        assertEquals(Arrays.asList("player3", "老卖家", "老卖家"), column(list, R.id.nickname));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.deal).getVisibility());
        // Row 2 starts out refused. Rows 0 and 1 are refused and dealt below.
        assertEquals(detail.getString(R.string.refused), rowText(list, 2, R.id.negative));

        confirmChild(detail, list, 0, R.id.refuse, "refuse_prompt_dialog");
        waitFor(() -> row(list, 0).findViewById(R.id.negative).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.refused), rowText(list, 0, R.id.negative));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.deal).getVisibility());
        // Refusing sets the bid's is_success to 2 and leaves the deal button INVISIBLE rather than
        // GONE, so the button still takes up its space in the row.
        assertEquals(2, bid("2006", "1003").get("is_success").getAsInt());

        confirmChild(detail, list, 1, R.id.deal, "deal_prompt_dialog");
        waitFor(() -> detail.getString(R.string.dealt).equals(rowText(list, 1, R.id.negative)));
        // A deal marks the listing sold (good_status 100) to the bid's member 1002 and credits the
        // seller's wallet, here to 219.
        assertEquals(100, server.store().listing("2006").get("good_status").getAsInt());
        assertEquals("1002", server.store().listing("2006").get("buyer_id").getAsString());
        assertEquals(219.0, server.store().user("tester").get("wallets").getAsDouble(), 0.001);
    }

    /** A recreated offer detail screen (e.g. rotated) shows the loaded bids again. */
    @Test
    public void theOfferDetailShowsItsBidsAgainWhenRecreated() throws Exception {
        login("tester", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BargainApplyDetailActivity.class).putExtra("trade_id", "2006");
        // setup() brings the activity to resumed and visible. The finally block takes it back down
        // even when a wait fails.
        ActivityController<BargainApplyDetailActivity> controller = Robolectric.buildActivity(BargainApplyDetailActivity.class, intent).setup();
        try {
            bids(controller.get(), R.id.bargain_apply_list, 2);
            // recreate() builds a new activity instance, so controller.get() afterwards returns
            // that instance, which must show both bids again.
            controller.recreate();
            bids(controller.get(), R.id.bargain_apply_list, 2);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theBuyerAbandonsHisWaitingOffer() throws Exception {
        login("tester", "123456");
        BargainRecordsActivity records = offerRecords(2);
        clickRow(page(records, R.id.my_bargain_record_list, 1), 0);
        MyBargainRecordDetailActivity detail = (MyBargainRecordDetailActivity) startNext(records);
        RecyclerView list = bids(detail, R.id.bargain_list, 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.abandon).getVisibility());
        // The countdown must read 21 or 22 hours, which matches an offer made about 2 h earlier
        // with a 24 h window.
        waitFor(() -> rowText(list, 0, R.id.count_down).matches(".*2[12]:\\d\\d:\\d\\d.*")); // ends in about 22 h

        confirmChild(detail, list, 0, R.id.abandon, "abandon_bargain_prompt_dialog");
        waitFor(() -> row(list, 0).findViewById(R.id.abandon).getVisibility() == View.GONE);
        // abandoned now, not when the offer was made 2 h ago
        String shown = rowText(list, 0, R.id.count_down);
        assertTrue(shown, shown.endsWith("已放弃"));
        // DateFormat.parse reads only the leading timestamp and ignores the trailing text. The
        // shown abandon time can therefore be compared with now, within two minutes.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(shown).getTime();
        assertTrue(shown, Math.abs(System.currentTimeMillis() - at) < 120_000);
        // Abandoning sets the tester's bid on 2001 to is_success 1.
        assertEquals(1, bid("2001", "1001").get("is_success").getAsInt());
    }

    /** The stand-in's last bid of the member on the listing. */
    private JsonObject bid(String tradeId, String memberId) {
        // Overwrites on each match, so it returns that member's last bid, or null when there is
        // none.
        JsonObject found = null;
        for (JsonElement e : server.store().listing(tradeId).getAsJsonArray("bids")) {
            if (e.getAsJsonObject().get("member_id").getAsString().equals(memberId)) found = e.getAsJsonObject();
        }
        return found;
    }
}
