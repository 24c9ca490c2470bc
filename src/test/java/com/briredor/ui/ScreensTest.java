/*
 * Checks that the launcher, the main screen and one screen from each area start without finishing
 * and with a layout set. Screens for the user, wallet, trade and task areas are started only after
 * a login.
 */
package com.briredor.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.briredor.AppTest;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.launcher.LauncherActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.settings.SettingsActivity;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.transaction.record.TransactionRecordsActivity;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.wallet.WalletActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

    /**
     * A screen passes when it has not finished itself during start and its content frame holds at
     * least one child, which setContentView adds.
     */
    private static void assertShown(Activity screen) {
        assertFalse(screen.getClass().getSimpleName() + " finished", screen.isFinishing());
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue(screen.getClass().getSimpleName() + " has no layout", content.getChildCount() > 0);
    }

    @Test
    public void launcherMainAndOneScreenOfEachAreaStartWithTheirLayouts() throws Exception {
        assertShown(start(LauncherActivity.class));
        assertShown(start(MainActivity.class));
        // The game detail screen is given detail_type 1 and game_id "101" as extras.
        assertShown(start(GameDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("detail_type", 1).putExtra("game_id", "101")));
        login("tester", "123456"); // the user, wallet, trade and task screens need a logged-in user
        assertShown(start(UserInfoActivity.class));
        assertShown(start(WalletActivity.class));
        assertShown(start(TransactionRecordsActivity.class));
        assertShown(start(TaskCenterActivity.class));
        assertShown(start(SettingsActivity.class));
    }
}
