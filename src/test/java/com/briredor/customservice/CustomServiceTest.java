/*
 * Checks the customer service screens. The first test registers an activity that accepts VIEW
 * links with the two QQ schemes. It opens the service tab of MainActivity, clicks two contact rows
 * and compares each started link. It then follows a FAQ question into QuestionListActivity. The
 * second test reaches the same list through the Mine tab's entry and through the settings screen's
 * feedback entry, and both lead to CustomServiceCenterActivity.
 */
package com.briredor.customservice;

import static com.briredor.ListRows.row;
import static com.briredor.ListRows.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.customservice.help.QuestionListActivity;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class CustomServiceTest extends AppTest {

    @Test
    public void qqContactsAndGroupsOpenInQqAndFaqCategoriesOpenTheirAnswers() throws Exception {
        // a QQ client that takes both kinds of links is installed
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName qq = new ComponentName("stand.in.qq", "stand.in.qq.Links");
        // The activity and its filter for both schemes make the contact links resolve to an
        // installed handler when the rows are clicked.
        pm.addActivityIfNotPresent(qq);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("mqqwpa");
        links.addDataScheme("mqqopensdkapi");
        pm.addIntentFilterForActivity(qq, links);

        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        idle();
        RecyclerView service = main.findViewById(R.id.customer_service_list);
        // The rows arrive from the server after the tab opens, so the test polls until all three
        // are bound before reading their names.
        waitUntil(() -> service.getAdapter().getItemCount() == 3);
        assertEquals("客服小白", rowText(service, 0, R.id.name));
        assertEquals("交易客服", rowText(service, 1, R.id.name));
        assertEquals("玩家交流群", rowText(service, 2, R.id.name));

        click(row(service, 1).findViewById(R.id.open));
        // getNextStartedActivity hands back the next intent that was started, so each click is
        // checked against its own link.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000002", shadowOf(main).getNextStartedActivity().getDataString());
        Thread.sleep(600);
        click(row(service, 2).findViewById(R.id.open));
        // The group link carries its target address URL-encoded as the value of its url parameter.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk900000001",
                shadowOf(main).getNextStartedActivity().getDataString());

        // a question of the second category opens that category's questions and answers
        RecyclerView categories = main.findViewById(R.id.rebate_list);
        // Each category row holds its own nested list of questions, and that list is read here
        // through the row at index 2.
        RecyclerView questions = row(categories, 2).findViewById(R.id.rebate_items);
        assertEquals("支付限额怎么办", rowText(questions, 1, R.id.item));
        click(row(questions, 1));
        Activity help = startNext(main);
        assertEquals(QuestionListActivity.class, help.getClass());
        // The help screen's toolbar title is the name of the category whose question was clicked.
        assertEquals("充值帮助", ((Toolbar) help.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView answers = help.findViewById(R.id.question_list);
        // The category answers with two questions, and the first is checked by its text.
        assertEquals(2, answers.getAdapter().getItemCount());
        assertEquals("充值未到账", rowText(answers, 0, R.id.question));
    }

    @Test
    public void theSameListOpensInItsOwnScreenFromMineAndFromSettings() throws Exception {
        login("tester", "123456");
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.customer_service_center));
        Activity center = startNext(main);
        assertEquals(CustomServiceCenterActivity.class, center.getClass());
        RecyclerView service = center.findViewById(R.id.customer_service_list);
        waitUntil(() -> service.getAdapter().getItemCount() == 3);

        // The settings entry is a toolbar menu item, so it is triggered with
        // performIdentifierAction and not with a view click.
        Toolbar mineBar = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.toolbar);
        mineBar.getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = (SettingsActivity) startNext(main);
        click(settings.findViewById(R.id.feedback));
        // Only the target class of the intent is checked here; the center screen is not started
        // from settings.
        assertEquals(CustomServiceCenterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
