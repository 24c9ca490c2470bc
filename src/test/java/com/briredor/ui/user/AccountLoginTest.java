/*
 * Tests the account login screen: picking and deleting accounts in the history popup, refusing
 * short input locally, showing the server's error, and keeping a dashed user name whole in the
 * history. row finds a popup row by its account text. popupList looks through the window manager's
 * root views for an application panel window. It returns the first shown RecyclerView inside it.
 */
package com.briredor.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.api.service.UserApi;
import com.briredor.app.DbManager;
import com.briredor.app.UserManager;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.login.LoginActivity;

import static com.briredor.ui.user.Forms.input;
import static com.briredor.ui.user.Forms.type;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AccountLoginTest extends AppTest {

    @Test
    public void accountPickedFromHistoryLogsInAndTheMineTabShowsTheUser() throws Exception {
        UserManager.addAccountHistory("seller");
        // Two accounts are added before the login screen opens, so the history popup lists both.
        UserManager.addAccountHistory("tester");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(4).select();
        idle();
        // Selecting the mine tab while logged out leads to the login screen, which startNext
        // starts.
        Activity login = startNext(main);

        click(login.findViewById(R.id.open_account_history));
        RecyclerView rows = popupList();
        assertEquals(2, rows.getAdapter().getItemCount());
        // Deleting the seller row removes it from the stored history at once, leaving only tester.
        click(row(rows, "seller").findViewById(R.id.delete));
        assertEquals(Arrays.asList("tester"), UserManager.getAccountHistories());
        click(row(rows, "tester"));
        // Picking the tester row fills the account field with its name.
        assertEquals("tester", input(login, R.id.account));

        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);

        // The logged-in user is saved to the local database with member id "1001".
        assertEquals("1001", DbManager.getDaoSession().getUserInfoDao().loadAll().get(0).getMemberId());
        tabs.getTabAt(4).select();
        idle();
        // Once logged in, selecting tab 4 shows the mine tab with the user name.
        assertEquals("用户名：tester", text(main, R.id.username));
        // The account just used to log in sits at index 0 of the history.
        assertEquals("tester", UserManager.getAccountHistories().get(0));
    }

    @Test
    public void tooShortInputIsRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = start(LoginActivity.class);
        type(login, R.id.account, "tester");
        type(login, R.id.password, "12345");
        click(login.findViewById(R.id.login));
        // A five-character password is refused before any request is sent, so no toast appears.
        assertNull(ShadowToast.getLatestToast());

        // A real-time pause before the second login tap.
        Thread.sleep(600);
        type(login, R.id.password, "999999");
        click(login.findViewById(R.id.login));
        // The wrong password reaches the server, and its message is shown as a toast while the
        // screen stays open.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aUserNameWithADashIsShownWholeInTheHistory() throws Exception {
        // The account is registered through the API, blocking for the result, so it exists before
        // the login.
        UserApi.registerByUsername("new-player", "abc123").blockingFirst();
        Activity login = start(LoginActivity.class);
        type(login, R.id.account, "new-player");
        type(login, R.id.password, "abc123");
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);

        login = start(LoginActivity.class);
        click(login.findViewById(R.id.open_account_history));
        // A single row holds the full name "new-player"; row fails if no row's account text
        // matches it.
        assertEquals(1, popupList().getChildCount());
        row(popupList(), "new-player");
    }

    private static View row(RecyclerView list, String account) {
        // Only rows currently laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (account.equals(((TextView) row.findViewById(R.id.account)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + account);
    }

    /** The list of the popup window that is showing. */
    private static RecyclerView popupList() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only windows of type TYPE_APPLICATION_PANEL, the type popup windows use, are
            // searched.
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) continue;
            RecyclerView list = find(root);
            if (list != null) return list;
        }
        throw new AssertionError("no popup list is showing");
    }

    private static RecyclerView find(View v) {
        // Depth-first, the first RecyclerView that is shown is returned; hidden ones are passed
        // over.
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
