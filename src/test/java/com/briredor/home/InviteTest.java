/*
 * Logs in, opens the invite screen from the mine tab, and waits for the invite count and income to
 * load. It then taps invite and checks that the chooser wraps a share text ending with the
 * server's share link for member 1001, and that a success toast appears.
 */
package com.briredor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.invite.InviteActivity;
import com.briredor.ui.main.MainActivity;

import org.junit.Test;

public class InviteTest extends AppTest {

    @Test
    public void inviteFromTheMineTabShowsIncomeAndCountAndSharesTheLink() throws Exception {
        login("tester", "123456");
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        // The mine tab's fragment is found by its tag, because the invite button sits in its view.
        click(main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.invite));
        Activity invite = startNext(main);
        assertEquals(InviteActivity.class, invite.getClass());
        // The count is polled because it loads after the screen opens; the income is read once the
        // count has appeared.
        waitUntil(() -> text(invite, R.id.invite_count).equals("2"));
        assertEquals("40", text(invite, R.id.invite_income));

        click(invite.findViewById(R.id.invite));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT, so the text is taken from
        // that inner intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // endsWith allows text before the link; the shared text is the message shown if the
        // assertion fails.
        assertTrue(shared, shared.endsWith(server.baseUrl() + "invite/share?member_id=1001&os_type=1"));
        assertEquals(invite.getString(R.string.share_success), toast());
    }
}
