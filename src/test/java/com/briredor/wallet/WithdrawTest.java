/*
 * Robolectric tests of withdrawing from the wallet and of binding a bank card, each driven through
 * the screens and then checked against the test server's store. Two tests withdraw 200 from
 * walletuser's bound card: one checks the new balance on the server and in the wallet still open
 * behind, and the other checks that the chosen amount survives recreating the screen. A third test
 * starts as tester with no card, binds one through the bank chooser and SMS code, and checks the
 * card on the withdraw screen. The last test checks that the bank choice survives recreation.
 * refreshed keeps the main looper moving while waitUntil polls.
 */
package com.briredor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.wallet.WalletActivity;
import com.briredor.ui.user.wallet.bank.bind.BindBankCardActivity;
import com.briredor.ui.user.wallet.withdraw.WithdrawActivity;
import com.briredor.widget.InfoButton;
import com.briredor.widget.InfoInputView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class WithdrawTest extends Screens {

    /** From the wallet, an amount is withdrawn to the bound card; the wallet shows the new balance. */
    @Test
    public void withdrawalToTheBoundCardLowersTheBalance() throws Exception {
        login("walletuser", "123456");
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.my_wallet));
        WalletActivity wallet = (WalletActivity) startNext(main);
        // Service row 4 is the row this test expects to open the withdraw screen.
        clickRow((RecyclerView) wallet.findViewById(R.id.my_service_list), 4);
        WithdrawActivity withdraw = (WithdrawActivity) startNext(wallet);

        InfoButton card = withdraw.findViewById(R.id.bank_card);
        // refreshed always returns true and only advances the looper, so the wait really ends when
        // the bound card's text has been filled in.
        waitUntil(() -> refreshed() && card.getInfo().length() > 0);
        assertEquals("中国建设银行 尾号5678", card.getInfo());
        assertEquals("钱包余额：300.00元", text(withdraw, R.id.wallet));

        clickRow((RecyclerView) withdraw.findViewById(R.id.withdraw_amount_list), 1); // 200
        click(withdraw.findViewById(R.id.immediately_withdraw));
        assertEquals("确定提现200元吗？", text(dialog(withdraw, "withdraw_prompt_dialog"), R.id.message));
        click(dialog(withdraw, "withdraw_prompt_dialog"), R.id.ok);
        waitUntil(() -> withdraw.getSupportFragmentManager().findFragmentByTag("submit_withdraw_success_dialog") != null);
        assertEquals("提现200元的申请已提交，请耐心等待审核", text(dialog(withdraw, "submit_withdraw_success_dialog"), R.id.message));

        // The store's balance drops from the 300.00 shown earlier to 100 after 200 is withdrawn,
        // and the request's cash field holds the amount as the string "200".
        JsonObject user = server.store().user("walletuser");
        assertEquals(100.0, user.get("wallets").getAsDouble(), 0.001);
        assertEquals("200", user.getAsJsonObject("withdraw").get("cash").getAsString());
        // The wallet activity is still alive under the withdraw screen, so its balance text must
        // update to the new 100.00.
        waitUntil(() -> text(wallet, R.id.balance).equals("100.00 元"));

        click(dialog(withdraw, "submit_withdraw_success_dialog"), R.id.ok);
        assertTrue(withdraw.isFinishing());
    }

    /** The amount chosen before the screen is recreated (e.g. rotated) is the one its restored prompt withdraws. */
    @Test
    public void amountChosenBeforeTheScreenIsRecreatedIsTheOneWithdrawn() throws Exception {
        login("walletuser", "123456");
        // setup takes the activity through create, start and resume. Holding the controller lets
        // the test recreate the activity, and the finally block tears it down.
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class).setup();
        try {
            InfoButton card = controller.get().findViewById(R.id.bank_card);
            waitUntil(() -> refreshed() && card.getInfo().length() > 0);
            clickRow((RecyclerView) controller.get().findViewById(R.id.withdraw_amount_list), 1); // 200
            click(controller.get().findViewById(R.id.immediately_withdraw));
            // The prompt is already showing when the activity is recreated. The restored prompt is
            // found again by its tag, and the server must still record 200, the amount chosen
            // before recreation.
            controller.recreate();
            idle();
            WithdrawActivity withdraw = controller.get();
            click(dialog(withdraw, "withdraw_prompt_dialog"), R.id.ok);
            waitUntil(() -> withdraw.getSupportFragmentManager().findFragmentByTag("submit_withdraw_success_dialog") != null);
            assertEquals("200", server.store().user("walletuser").getAsJsonObject("withdraw").get("cash").getAsString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** No card: withdrawal leads to binding one; a missing field is refused; the bound card shows on the withdraw screen. */
    @Test
    public void withoutACardTheUserBindsOneAndSeesItOnTheWithdrawScreen() throws Exception {
        login("tester", "123456");
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        View bindButton = withdraw.findViewById(R.id.bind_bank_card);
        // tester has no card, so the wait ends when the bind button shows; the withdraw button is
        // then expected to be disabled with its notice.
        waitUntil(() -> refreshed() && bindButton.getVisibility() == View.VISIBLE);
        Button withdrawButton = withdraw.findViewById(R.id.immediately_withdraw);
        assertFalse(withdrawButton.isEnabled());
        assertEquals("请先绑定银行卡", withdrawButton.getText().toString());

        click(bindButton);
        BindBankCardActivity bind = (BindBankCardActivity) startNext(withdraw);
        click(bind.findViewById(R.id.bank));
        clickRow(((MaterialDialog) dialog(bind, "bank_choose_dialog").getDialog()).getRecyclerView(), 12);
        assertEquals("中国工商银行", ((InfoButton) bind.findViewById(R.id.bank)).getInfo());
        input(bind, R.id.bank_card_number, "6222020000009876");
        input(bind, R.id.cardholder, "张三");
        input(bind, R.id.mobile, "13800000001");
        click(bind.findViewById(R.id.confirm_bind));
        // The branch field is still empty, so confirming is refused with this toast, and the
        // branch is filled in only afterwards.
        assertEquals("请输入开户支行", toast());
        input(bind, R.id.subbranch, "北京海淀支行");

        click(bind.findViewById(R.id.get_identifying_code));
        waitUntil(() -> "验证码已发送".equals(toast()));
        // The code is read from the store by the mobile number it was sent to, so it matches the
        // code the server expects.
        input(bind, R.id.identifying_code, server.store().smsCode("13800000001"));
        Thread.sleep(600);
        click(bind.findViewById(R.id.confirm_bind));
        // The bind screen finishes only after the server accepts the binding, so the wait guards
        // the toast and the store checks that follow.
        waitUntil(bind::isFinishing);
        assertEquals("银行卡绑定成功", toast());
        assertEquals("13", server.store().user("tester").getAsJsonObject("bank").get("bank_id").getAsString());

        // Back on the withdraw screen, its refresh must show the new card, enable the withdraw
        // button and hide the bind button.
        InfoButton card = withdraw.findViewById(R.id.bank_card);
        waitUntil(() -> refreshed() && card.getInfo().length() > 0);
        assertEquals("中国工商银行 尾号9876", card.getInfo());
        assertTrue(withdrawButton.isEnabled());
        assertEquals(View.GONE, bindButton.getVisibility());
    }

    /** The chosen bank is kept and still shown when the screen is recreated (e.g. rotated). */
    @Test
    public void chosenBankIsStillShownAfterTheScreenIsRecreated() throws Exception {
        // This test does not log in, since it only uses the bank chooser and the screen's saved
        // state.
        ActivityController<BindBankCardActivity> controller = Robolectric.buildActivity(BindBankCardActivity.class).setup();
        try {
            click(controller.get().findViewById(R.id.bank));
            clickRow(((MaterialDialog) dialog(controller.get(), "bank_choose_dialog").getDialog()).getRecyclerView(), 2);
            controller.recreate();
            idle();
            assertEquals("中信银行", ((InfoButton) controller.get().findViewById(R.id.bank)).getInfo());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The text is set on the InfoInputView directly instead of being typed key by key.
     */
    private static void input(BindBankCardActivity bind, int id, String text) {
        ((InfoInputView) bind.findViewById(id)).setText(text);
    }

    /** Lets the pull-to-refresh animation and delays run; always true, for use in a wait condition. */
    private static boolean refreshed() {
        // Each call runs 100 ms of queued and delayed main-looper work, so a waitUntil that polls
        // this keeps refresh animations and delayed loads moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }
}
