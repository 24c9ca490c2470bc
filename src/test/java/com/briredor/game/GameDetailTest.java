/*
 * Opens GameDetailActivity for game 101 and walks through its three pager pages: gifts with VIP
 * prices and server openings, the hall of fame, and the game's trades. It also checks the header
 * backdrop's height and the download button. Each result is checked against the server's stored
 * state through server.store(). A second user then opens the same game from the ranking list and
 * tries the same VIP gift. The @After method removes the download so the process-wide downloader
 * starts the next test without it.
 */
package com.briredor.game;

import static com.briredor.game.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.ui.game.detail.GameDetailActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.game.rankinglist.RankingListActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.widget.DownloadProgressButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A tall screen lays out more rows as child views, and the getChildCount waits and column reads in
 * this class count only those views.
 */
@Config(qualifiers = "h1600dp")
public class GameDetailTest extends AppTest {

    /** Downloads outlive a test in the process-wide downloader: this one is deleted, as the download list does. */
    @After
    public void deleteTheDownload() {
        // The task is given the same URL, id, name and package as the download of game 101 started
        // below.
        DownloadManager.removeTask(new DownloadTask(server.baseUrl() + "files/101.apk", "101", "星辰传说", "", "com.briredor.demo.xingchen"));
    }

    @Test
    public void detailShowsTheGameGiftsHallOfFameAndTradesAndItsButtonDownloads() throws Exception {
        login("tester", "123456");
        // by id, as the experience list and a pushed message open it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launching with only an id leaves the screen to fetch the game itself, which is why the
        // name is polled before it is checked.
        new GameDetailLauncher.Builder(host).withGameId("101").build().launch();
        GameDetailActivity detail = (GameDetailActivity) startNext(host);
        waitUntil(() -> text(detail, R.id.name).length() > 0);
        assertEquals("星辰传说", text(detail, R.id.name));
        assertEquals("角色扮演", text(detail, R.id.type_name));
        assertEquals("0.03 | 魔幻题材多人在线角色扮演 | 1万次下载", text(detail, R.id.content));
        // the blurred backdrop fills the header behind the toolbar and game info and sets none of its height
        ImageView backdrop = detail.findViewById(R.id.backdrop);
        // isLayoutRequested turning false means the backdrop has been laid out again after its
        // image arrived, so its height is final.
        waitUntil(() -> backdrop.getDrawable() != null && !backdrop.isLayoutRequested());
        View info = (View) detail.findViewById(R.id.icon).getParent();
        // The backdrop must be exactly as tall as the toolbar plus the info block; any extra
        // height would come from the backdrop itself.
        assertEquals(detail.findViewById(R.id.toolbar).getHeight() + info.getHeight(), backdrop.getHeight());

        // summary: VIP prices and gifts; the one-card VIP gift is received, its code shown and copied
        ViewPager pager = detail.findViewById(R.id.viewpager);
        View summary = pager.getChildAt(0);
        // The first value in the level column is the header row's text, and the levels 1 to 3
        // follow it.
        assertEquals(Arrays.asList("VIP等级", "1", "2", "3"), column(summary.findViewById(R.id.vip_price_list), R.id.level));
        RecyclerView gifts = summary.findViewById(R.id.game_big_gift_lilst);
        RecyclerView openings = summary.findViewById(R.id.open_table_info_lilst);
        waitUntil(() -> gifts.getChildCount() == 2 && openings.getChildCount() == 3);
        assertEquals(Arrays.asList("S11 初雪", "S12 星火", "S13 流光"), column(openings, R.id.server_name));
        assertEquals(Arrays.asList("新手礼包", "VIP礼包"), column(gifts, R.id.gift_name));
        click(gifts.getChildAt(1).findViewById(R.id.get_gift));
        Fragment summaryFragment = detail.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> summaryFragment.getChildFragmentManager().findFragmentByTag("get_gift_success_dialog") != null);
        // The expected code is read from the user's record in the server store under gift 502, so
        // the dialog and the clipboard are checked against what the server handed out.
        String code = server.store().user("tester").getAsJsonObject("gifts").get("502").getAsString();
        DialogFragment dialog = (DialogFragment) summaryFragment.getChildFragmentManager().findFragmentByTag("get_gift_success_dialog");
        assertEquals(code, ((TextView) dialog.getDialog().findViewById(R.id.gift_number)).getText().toString());
        click(dialog.getDialog().findViewById(R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", toast());
        click(dialog.getDialog().findViewById(R.id.ok));
        // After the dialog closes, the button of the received gift must be disabled.
        assertFalse(gifts.getChildAt(1).findViewById(R.id.get_gift).isEnabled());

        // hall of fame: worshipping the first player
        pager.setCurrentItem(1);
        RecyclerView hall = pager.getChildAt(1).findViewById(R.id.open_table_list);
        waitUntil(() -> hall.getChildCount() == 3);
        assertEquals(Arrays.asList("seller", "tester", "剑影流星"), column(hall, R.id.nickname));
        click(hall.getChildAt(0).findViewById(R.id.worship));
        // The worship button's text changes once the server has replied, and the count in the
        // server store is checked after that.
        waitUntil(() -> "已膜拜".equals(((TextView) hall.getChildAt(0).findViewById(R.id.worship)).getText().toString()));
        assertEquals(3, server.store().user("tester").get("worship_count").getAsInt());

        // the game's trades on sale; a row opens the listing
        pager.setCurrentItem(2);
        RecyclerView trades = pager.getChildAt(2).findViewById(R.id.transaction_list);
        waitUntil(() -> trades.getChildCount() > 0);
        // Game 101 has one trade on sale, and clicking it starts TrumpetDetailActivity with that
        // trade's id as the String extra trade_id.
        assertEquals(Arrays.asList("星火满级战神号"), column(trades, R.id.title));
        click(trades.getChildAt(0));
        Intent listing = shadowOf(detail).getNextStartedActivity();
        assertEquals(TrumpetDetailActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("2001", listing.getStringExtra("trade_id"));

        // the download button downloads the game's package
        DownloadProgressButton download = detail.findViewById(R.id.download);
        // The test waits for the button's first label before clicking, so the click starts the
        // download.
        waitUntil(() -> "下载".contentEquals(download.getCurrentText()));
        click(download);
        waitUntil(() -> "安装".contentEquals(download.getCurrentText()));
        // The server's downcount for game 101 must read 12801 once the button shows its install
        // label.
        assertEquals(12801, server.store().game("101").get("downcount").getAsInt());

        // by game, as the lists open it: another user's receive of the VIP gift gets the server's answer
        login("seller", "123456");
        RankingListActivity ranking = start(RankingListActivity.class);
        RecyclerView rows = ((ViewPager) ranking.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.ranking_list_list);
        waitUntil(() -> rows.getChildCount() > 2);
        // Row 2 of the first ranking page opens game 101, as the name check confirms.
        click(rows.getChildAt(2));
        GameDetailActivity byGame = (GameDetailActivity) startNext(ranking);
        assertEquals("星辰传说", text(byGame, R.id.name));
        RecyclerView gifts2 = ((ViewPager) byGame.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.game_big_gift_lilst);
        waitUntil(() -> gifts2.getChildCount() == 2);
        click(gifts2.getChildAt(1).findViewById(R.id.get_gift));
        // The second user's attempt at the VIP gift ends in the toast that comes from the server's
        // answer.
        waitUntil(() -> "礼包已被领完".equals(toast()));
    }
}
