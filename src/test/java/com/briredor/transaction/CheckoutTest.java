/*
 * Walks listing 2003 through each checkout branch on the buy screen: offer validation, buying at
 * the price by Alipay, an offer by WeChat, and the wallet before and after the server's billing is
 * set to report paid. buyAtThePrice answers the above-price prompt. payScreen waits for the pay
 * screen that the buy screen starts, then checks its extras and the URL its WebView loaded. Each
 * step reads the server store to confirm the state of the order, bid, wallet and listing.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.briredor.R;
import com.briredor.bean.CreatePay;
import com.briredor.ui.transaction.trumpet.buy.TrumpetBuyActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.ui.user.wallet.pay.PayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Checkout of an account, with an offer or at the price, by wallet, Alipay or WeChat. */
public class CheckoutTest extends TradeTest {

    @Test
    public void offersAreCheckedOrdersAreCreatedAndPaymentChecksAnswerUnpaid() throws Exception {
        server.store().audit("2003", true, null); // 30.00, offers allowed
        login("tester", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrumpetDetailActivity.class).putExtra("trade_id", "2003");
        TrumpetDetailActivity detail = start(TrumpetDetailActivity.class, intent);
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.bargain));
        click(dialogView(detail.getSupportFragmentManager(), "buyer_tree_dialog", R.id.read_rules));
        click(dialogView(detail.getSupportFragmentManager(), "buyer_tree_dialog", R.id.remember));
        TrumpetBuyActivity buy = (TrumpetBuyActivity) startNext(detail);
        EditText offer = buy.findViewById(R.id.bargain_price);
        View buyButton = buy.findViewById(R.id.buy);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.bargain_frame).getVisibility());

        offer.setText("5");
        click(buyButton);
        // An offer of 5 is refused with the minimum-six toast, and no dialog opens.
        assertEquals(buy.getString(R.string.no_less_than_six_yuan), toast());
        offer.setText("."); // no number yet: the tap does nothing
        Thread.sleep(600);
        click(buyButton);
        assertNull(buy.getSupportFragmentManager().findFragmentByTag("price_prompt_dialog"));

        // above the price: asked, then bought at the price (Alipay is preselected)
        offer.setText("40");
        // 40 is above the 30.00 price, so the price prompt appears, and the order created next
        // carries 30.00, not 40.
        buyAtThePrice(buy, buyButton);
        PayActivity alipay = payScreen(buy, 1, false);
        JsonObject order = server.store().order(((CreatePay) alipay.getIntent().getParcelableExtra("create_pay")).getOrderNumber());
        assertEquals("trumpet", order.get("kind").getAsString());
        assertEquals(30.0, order.get("money").getAsDouble(), 0.001);

        // an offer by WeChat: the bid waits on the listing; the pay page's check answers unpaid
        click(buy.findViewById(R.id.wechat_pay));
        offer.setText("20");
        Thread.sleep(600);
        click(buyButton);
        // 20 lies between the minimum and the price, so it goes as an offer, using pay mode 2 and
        // the bargain pay path.
        PayActivity wechat = payScreen(buy, 2, true);
        JsonObject bid = server.store().listing("2003").getAsJsonArray("bids").get(0).getAsJsonObject();
        assertEquals("1001", bid.get("member_id").getAsString());
        assertEquals("20.00", bid.get("bargain_money").getAsString());
        // The deep link carries the bid's bargain_order_id. After installPayApp, the WebView
        // client must claim the link instead of loading it.
        String link = "weixin://wap/pay?prepayid=" + bid.get("bargain_order_id").getAsString();
        installPayApp(link);
        WebView web = wechat.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        click(dialogView(wechat.getSupportFragmentManager(), "rechange_confirm_dialog", R.id.positive));
        waitFor(() -> "订单未支付".equals(toast()));

        // the wallet pays at once: unpaid, then paid
        click(buy.findViewById(R.id.wallet_pay));
        offer.setText("40");
        buyAtThePrice(buy, buyButton);
        // With billing not set, the wallet payment reports unfinished, the buy screen stays open
        // and the balance stays at 200.
        waitFor(() -> "支付未完成".equals(toast()));
        assertFalse(buy.isFinishing());
        assertEquals(200.0, server.store().user("tester").get("wallets").getAsDouble(), 0.001);

        // From here the server reports every order number as paid. The same purchase then finishes
        // the buy screen and takes 30 from the wallet: 200 - 30 = 170.
        server.setBilling(orderNo -> true);
        buyAtThePrice(buy, buyButton);
        waitFor(buy::isFinishing);
        assertEquals(buy.getString(R.string.trumpet_buy_success_prompt), toast());
        assertEquals(170.0, server.store().user("tester").get("wallets").getAsDouble(), 0.001);
        assertEquals(100, server.store().listing("2003").get("good_status").getAsInt());
        // the listing's screen stays and shows it sold
        assertFalse(detail.isFinishing());
        assertEquals(View.GONE, detail.findViewById(R.id.buy_trumpet_frame).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.role_sold_out).getVisibility());
    }

    /** Taps buy with an offer above the price and answers the prompt with "buy at the price". */
    private static void buyAtThePrice(TrumpetBuyActivity buy, View buyButton) throws Exception {
        Thread.sleep(600);
        click(buyButton);
        click(dialogView(buy.getSupportFragmentManager(), "price_prompt_dialog", R.id.cancel));
    }

    /** The pay screen the checkout opened, loading the order's pay page. */
    private PayActivity payScreen(TrumpetBuyActivity buy, int payMode, boolean bargain) throws Exception {
        // Waits until the buy screen has started another activity, which need not happen within
        // the tap itself.
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PayActivity pay = (PayActivity) startNext(buy);
        assertEquals(payMode, pay.getIntent().getIntExtra("pay_mode", 0));
        // Passing !bargain as the default makes the assertion fail when the extra is absent, just
        // as the 0 default does for pay_mode.
        assertEquals(bargain, pay.getIntent().getBooleanExtra("bargain", !bargain));
        String url = shadowOf((WebView) pay.findViewById(R.id.web_view)).getLastLoadedUrl();
        // For example, an offer paid by WeChat must load a URL containing
        // /pay/bargainbyc?pay_type=2&signature=.
        assertTrue(url, url.contains((bargain ? "/pay/bargainbyc" : "/pay/trumpetc") + "?pay_type=" + payMode + "&signature="));
        return pay;
    }

}
