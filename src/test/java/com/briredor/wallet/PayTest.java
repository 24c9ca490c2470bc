/*
 * Buys an account through TrumpetBuyActivity and PayActivity. The buy screen is started with the
 * trade detail fetched from the API for trade 2002, and the buy click opens the pay page. The test
 * then calls the page's JavaScript bridge object directly, as the page's script would, to report
 * success. Both activities must then finish and the purchase toast must show.
 */
package com.briredor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.briredor.R;
import com.briredor.api.service.TradeApi;
import com.briredor.ui.transaction.trumpet.buy.TrumpetBuyActivity;
import com.briredor.ui.user.wallet.pay.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PayTest extends Screens {

    /** An account bought through the pay page, which reports the payment through its script bridge. */
    @Test
    public void paySuccessReportedByThePageCompletesTheAccountPurchase() throws Exception {
        login("tester", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrumpetBuyActivity.class)
                .putExtra("trade_id", "2002")
                .putExtra("trumpet_detail", TradeApi.getTradeDetail("2002").blockingFirst().getData());
        TrumpetBuyActivity buy = start(TrumpetBuyActivity.class, intent);
        click(buy.findViewById(R.id.buy)); // Alipay is preselected
        waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PayActivity pay = (PayActivity) startNext(buy);
        WebView web = pay.findViewById(R.id.web_view);
        // The pay page loads the trumpet purchase path with pay_type=1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/pay/trumpetc?pay_type=1&"));

        ((PayActivity.PayJsInterface) shadowOf(web).getJavascriptInterface("pay")).paySuccess("");
        // The success report is handled on the main looper, so the test idles before checking that
        // pay and buy finished.
        idle();

        assertTrue(pay.isFinishing());
        assertEquals("购买成功", toast());
        assertTrue(buy.isFinishing());
    }
}
