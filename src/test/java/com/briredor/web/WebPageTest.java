/*
 * One Robolectric test that follows a pushed message from the inbox into the web screen. The
 * message, with a URL in its extras, is delivered through the PushDelivery stub and then opened
 * from the inbox list. On the web screen the test checks the title and loaded URL, copying the
 * link, the token handed out by the userinfo JavaScript bridge, and how back presses move through
 * page history before the screen finishes.
 */
package com.briredor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.db.entity.UserInfo;
import com.briredor.ui.message.MyMessageActivity;
import com.briredor.ui.web.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import cn.jpush.android.api.PushDelivery;

public class WebPageTest extends AppTest {

    @Test
    public void messageOpensItsPageWithTitleCopyLinkBackThroughHistoryAndTheBridgeHandsTheToken() throws Exception {
        UserInfo user = login("tester", "123456");
        String page = server.baseUrl() + "member/rotate";
        // The PushDelivery stub drops this message unless JPushInterface.init has run and stopPush
        // has not been called; in that case the inbox has no row to open.
        PushDelivery.deliverMessage(RuntimeEnvironment.getApplication(), "每日签到", "签到领乐币",
                "{\"type\":1,\"url\":\"" + page + "\"}");
        idle();
        MyMessageActivity inbox = start(MyMessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's pull-to-refresh loads it
        RecyclerView list = inbox.findViewById(R.id.message_list);
        click(list.getChildAt(0).findViewById(R.id.item));

        Activity web = startNext(inbox);
        assertTrue(web instanceof WebActivity);
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("每日签到", toolbar.getTitle().toString());
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(page, webView.getUrl());
        shadowOf(webView).pushEntryToHistory(page); // the engine records each page it loads
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null); // and reports its start

        toolbar.getMenu().performIdentifierAction(R.id.copy_url, 0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", toast());

        // the page's script asks the bridge for the token and follows the link it makes
        Object bridge = shadowOf(webView).getJavascriptInterface("userinfo");
        // The bridge's class is reached only by reflection. getToken must carry
        // @JavascriptInterface, because WebView on API 17 and later exposes only annotated methods
        // to the page's script.
        Method getToken = bridge.getClass().getMethod("getToken");
        assertTrue(getToken.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        getToken.setAccessible(true);
        String token = (String) getToken.invoke(bridge);
        assertEquals(user.getToken(), token);
        // History now holds two entries: the page, and the page followed by the link carrying the
        // token.
        shadowOf(webView).pushEntryToHistory(page + "?token=" + token);

        // The first back press steps back to the page and leaves the screen open. The second, with
        // no earlier entry, finishes the screen.
        web.onBackPressed();
        assertEquals(page, webView.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
