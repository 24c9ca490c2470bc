/*
 * Logs in, claims gifts 501 through 521 through the gift API, then opens the gift list from the
 * mine tab. It checks that the first load holds twenty gifts, that scrolling to the end adds the
 * twenty-first gift and the end-of-list marker, and that the copy button puts that gift's code on
 * the clipboard and shows a toast. A second user with no gifts sees placeholder text instead of
 * rows. Expected codes are read from the server store, not hard-coded.
 */
package com.briredor.gift;

import static com.briredor.ListRows.autoRefreshDelay;
import static com.briredor.ListRows.row;
import static com.briredor.ListRows.rowText;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.GameApi;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.gift.MyGiftsActivity;
import com.briredor.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MyGiftsTest extends AppTest {

    @Test
    public void giftsLoadPageByPageAndACodeIsCopied() throws Exception {
        login("tester", "123456");
        // The ids 501 to 521 inclusive give 21 claimed gifts, each recorded in the store under its
        // id.
        for (int id = 501; id <= 521; id++) GameApi.getGiftCardNo(String.valueOf(id)).blockingFirst();
        JsonObject cards = server.store().user("tester").getAsJsonObject("gifts");

        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.my_gifts));
        MyGiftsActivity gifts = (MyGiftsActivity) startNext(main);
        RecyclerView list = gifts.findViewById(R.id.my_gift_list);
        autoRefreshDelay();
        // The adapter count is checked, not the laid-out children, since twenty rows need not fit
        // on screen.
        waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertEquals("星辰传说", rowText(list, 0, R.id.name));
        // Row 0 holds gift 501, the first one claimed.
        assertEquals(cards.get("501").getAsString(), rowText(list, 0, R.id.gift_number));
        assertEquals("金币x1000，经验药水x5", rowText(list, 0, R.id.content));

        // the end of the list asks for page 2 (one more gift), then page 3 (none): "no more"
        list.scrollToPosition(20);
        // 22 items are 21 gifts plus the load-more row; the second condition also waits until row
        // 20 is bound and shows its code, since the count can change before that row is laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == 22 && rowText(list, 20, R.id.gift_number) != null);
        assertEquals(cards.get("521").getAsString(), rowText(list, 20, R.id.gift_number));
        // Row 21 is the load-more row; its end view shows only after the last page comes back
        // empty.
        waitUntil(() -> row(list, 21).findViewById(R.id.uibase_load_more_load_end_view).getVisibility() == View.VISIBLE);

        click(row(list, 20).findViewById(R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(cards.get("521").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", toast());

        // a user with no gifts
        login("seller", "123456");
        // After switching users, the screen is started directly to reach its empty state.
        RecyclerView none = start(MyGiftsActivity.class).findViewById(R.id.my_gift_list);
        autoRefreshDelay();
        // The empty state is one child whose first child is a PlaceholderTextView; the type checks
        // come before the casts, so the wait does not throw while the list is still changing.
        waitUntil(() -> none.getChildCount() == 1 && none.getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) none.getChildAt(0)).getChildAt(0) instanceof PlaceholderTextView);
        assertEquals("暂无礼包", ((TextView) ((ViewGroup) none.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
