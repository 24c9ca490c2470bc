/*
 * Robolectric tests that walk the wallet screens the way a user does, using the dialog and row
 * helpers of Screens. The first test logs in and opens the main screen on its fifth tab. From
 * there it enters the wallet and checks the coin and balance texts. It then checks where the bill
 * menu item and the first three service rows lead. The second test opens the bill list, reduces
 * its rows to a short shape string with groups, and compares that string before and after one
 * load-more page.
 */
package com.briredor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.wallet.WalletActivity;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.user.wallet.recharge.RechargeActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.junit.Test;

import java.time.Duration;

public class WalletTest extends Screens {

    /** From the mine tab to the wallet, its balance, notice, recharge, bills, and the trade tab. */
    @Test
    public void walletShowsCoinsAndBalanceAndLeadsToItsServices() throws Exception {
        login("tester", "123456");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        // Tab index 4 is the fifth tab, where the test expects the my_wallet entry that it clicks
        // next.
        tabs.getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.my_wallet));
        WalletActivity wallet = (WalletActivity) startNext(main);

        assertEquals("500", text(wallet, R.id.coin));
        assertEquals("200.00 元", text(wallet, R.id.balance));

        ((Toolbar) wallet.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.my_bill, 0);
        assertEquals(BillActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        RecyclerView services = wallet.findViewById(R.id.my_service_list);
        clickRow(services, 0);
        assertEquals("金币商城即将开放，敬请期待", text(dialog(wallet, "coin_mall_dialog"), R.id.message));
        click(dialog(wallet, "coin_mall_dialog"), R.id.ok);

        Thread.sleep(600);
        clickRow(services, 1);
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(600);
        clickRow(services, 2); // buy account
        // The buy-account row closes the wallet and lands on the main screen's fourth tab, whose
        // "transaction" fragment must be visible.
        assertTrue(wallet.isFinishing());
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().findFragmentByTag("transaction").getView().getVisibility());
    }

    /** Bills by month, newest first; load-more continues a month without a second header. */
    @Test
    public void billsAreGroupedByMonthAndLoadMore() throws Exception {
        login("walletuser", "123456");
        BillActivity bills = start(BillActivity.class);
        RecyclerView list = bills.findViewById(R.id.bill_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Each poll runs 100 ms of delayed main-looper work, so the bill page's delayed load can
        // land before the condition is checked again.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return adapter.getData().size() > 0;
        });
        assertEquals("M10 M10", groups(adapter));
        assertEquals("2024年03月", rowText(list, 0, R.id.title));
        assertEquals("充值", rowText(list, 1, R.id.title));
        assertEquals("+10.00元", rowText(list, 1, R.id.money));
        assertEquals("购买小号", rowText(list, 2, R.id.title));
        assertEquals("-11.00元", rowText(list, 2, R.id.money));

        // The last adapter position is the load-more footer. In the BaseQuickAdapter stub, binding
        // that footer calls requestLoadMore, which posts the listener's request.
        list.scrollToPosition(adapter.getItemCount() - 1); // the load-more row
        waitUntil(() -> adapter.getData().size() > 22);
        // The new page adds one record to the second month without a second header, then a third
        // month holding one record. That makes 25 rows, and the third header sits at position 1 +
        // 10 + 1 + 11 = 23.
        assertEquals("M10 M11 M1", groups(adapter));
        assertEquals("2024年01月", rowText(list, 23, R.id.title));
    }

    /**
     * A row must be scrolled to and laid out first, because findViewHolderForAdapterPosition gives
     * null for a row that has no holder.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The list's shape: "M" per month header followed by its number of records. */
    private static String groups(BaseQuickAdapter<?, ?> adapter) {
        // A row of item type 1 is taken as a month header. The first header writes "M", and each
        // later header writes the previous group's count plus " M". For example, types [1, 0×10,
        // 1, 0×10] build "M", then "M10 M", and the trailing count gives "M10 M10". Empty data
        // gives "0". Records before the first header are counted, but that count is never written.
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Object row : adapter.getData()) {
            if (((MultiItemEntity) row).getItemType() == 1) {
                b.append(b.length() == 0 ? "M" : n + " M");
                n = 0;
            } else {
                n++;
            }
        }
        return b.append(n).toString();
    }
}
