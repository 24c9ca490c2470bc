/*
 * Walks through a recharge: the minimum-amount check, choosing a preset amount, and the pay page.
 * The page HTML is fetched directly with get to find the Alipay link, which the WebView client
 * must hand to another activity. Confirming payment then queries the server. It first reports the
 * order unpaid; after setBilling it reports it paid, and the wallet rises from 200 to 300.
 */
package com.briredor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.briredor.R;
import com.briredor.ui.user.wallet.pay.PayActivity;
import com.briredor.ui.user.wallet.recharge.RechargeActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeTest extends Screens {

    /** Amount rules, the order, the pay page's hand-off to Alipay, then the check: unpaid, and paid once billing says so. */
    @Test
    public void rechargeCreatesAnOrderAndThePayPageReportsItsOutcome() throws Exception {
        login("tester", "123456");
        RechargeActivity recharge = start(RechargeActivity.class);
        assertEquals("余额：200.00 元", text(recharge, R.id.balance));

        EditText custom = recharge.findViewById(R.id.custom_denomination);
        custom.requestFocus();
        // 5 is below the 6 yuan minimum, so the WeChat button only shows a toast.
        custom.setText("5");
        click(recharge.findViewById(R.id.wechat_pay));
        assertEquals("最低充值金额为6元", toast());

        clickRow((RecyclerView) recharge.findViewById(R.id.rechange_denomination_list), 3); // 100元
        click(recharge.findViewById(R.id.alipay_pay));
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        PayActivity pay = (PayActivity) startNext(recharge);

        WebView web = pay.findViewById(R.id.web_view);
        String page = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("金额：100.00 元") && page.contains("支付宝"));
        Matcher link = Pattern.compile("href=\"(alipays://[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        installPayApp(link.group(1));
        // Returning true means the WebView does not load the link itself. The next line shows it
        // was started as an activity intent with the link as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertEquals(link.group(1), shadowOf(pay).getNextStartedActivity().getDataString());

        click(dialog(pay, "rechange_confirm_dialog"), R.id.positive);
        waitUntil(() -> "订单未支付".equals(toast()));
        // An unpaid order keeps the page open, so the check can be repeated.
        assertFalse(pay.isFinishing());
        // The wallet stays at 200 while billing reports the order unpaid.
        assertEquals(200.0, server.store().user("tester").get("wallets").getAsDouble(), 0.001);

        // From here on, every order number counts as paid.
        server.setBilling(orderNo -> true);
        click(dialog(pay, "rechange_confirm_dialog"), R.id.positive);
        waitUntil(pay::isFinishing);
        // 200 plus the 100 chosen gives 300.
        assertEquals(300.0, server.store().user("tester").get("wallets").getAsDouble(), 0.001);
    }


    /** The page as the WebView would load it from the server stand-in. */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // The bytes are decoded as UTF-8, so the Chinese text matches the assertions.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
