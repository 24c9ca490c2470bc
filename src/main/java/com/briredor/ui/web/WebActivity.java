/*
 * Shows one web page in a WebView under a toolbar, taking a WebInfo and a menu flag from the
 * launching Intent. onCreate wires up the toolbar, the menu, the WebView settings and a JavaScript
 * bridge, but the page itself is loaded only in onFirstResume. A WebViewClient records each
 * started page URL in currentUrl. The bridge compares that URL with the initial URL before handing
 * a token to page scripts. Back presses walk the WebView history before leaving the activity.
 */
package com.briredor.ui.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.ClipboardUtils;

import java.util.concurrent.TimeUnit;

public class WebActivity extends BaseActivity {

  private Toolbar toolbar;
  private WebView webView;
  private WebInfo webInfo;
  private boolean showMenu;
  /**
   * Written on the UI thread in onPageStarted and read by JsBridge methods, which the WebView
   * calls on its own background thread; volatile makes each read see the latest started page URL.
   */
  private volatile String currentUrl;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    webInfo = getIntent().getParcelableExtra("web_info");
    showMenu = getIntent().getBooleanExtra("show_menu", true);
    // Without web_info there is nothing to load; returning here leaves toolbar and webView null,
    // which is why onDestroy checks webView before destroying it.
    if (webInfo == null) {
      // No web info supplied, finish now
      finish();
      return;
    }

    setContentView(R.layout.activity_web);

    toolbar = findViewById(R.id.toolbar);
    webView = findViewById(R.id.web_view);

    showTitle(webInfo.getTitle());
    if (showMenu) {
      toolbar.inflateMenu(R.menu.menu_web);
    }

    //Handle toolbar navigation button click
    RxToolbar.navigationClicks(toolbar)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            onResumeAgain();
            finish();
          }
        });

    //Avoid repetitious menu item click events
    RxToolbar.itemClicks(toolbar)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<MenuItem>() {
          @Override
          public void onNext(MenuItem menuItem) {
            onMenuItemClick(menuItem);
          }

          public void onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
              case R.id.open_in_browsers:
                openInBrowser();
                break;
              case R.id.copy_url:
                copyUrl();
                break;
              case R.id.refresh:
                webView.reload();
                break;
            }
          }
        });

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    // Pages reach JsBridge as the global JavaScript object userinfo, so a script calls
    // userinfo.getToken() or userinfo.getTask().
    webView.addJavascriptInterface(new JsBridge(), "userinfo");
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        showTitle(title);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
      }
    });
  }

  private static boolean sameOrigin(String a, String b) {
    if (a == null || b == null) {
      return false;
    }
    Uri ua = Uri.parse(a);
    Uri ub = Uri.parse(b);
    return TextUtils.equals(ua.getScheme(), ub.getScheme())
        && TextUtils.equals(ua.getHost(), ub.getHost())
        && ua.getPort() == ub.getPort();
  }

  protected void showTitle(String title) {
    toolbar.setTitle(title);
  }

  private void copyUrl() {
    if (webView.getUrl().startsWith("file:///android_asset/")) {
      //Local asset pages are not copied
      return;
    }
    ClipboardUtils.copyText(WebActivity.this, webView.getUrl());
    showShortToast(R.string.copied_to_clipboard);
  }

  private void openInBrowser() {
    if (webView.getUrl().startsWith("file:///android_asset/")) {
      //Local asset pages are not opened in a browser
      return;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(webView.getUrl()));
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(Intent.createChooser(intent, getString(R.string.select_browser_open)));
    } else {
      showShortToast(R.string.browser_not_found);
    }
  }

  @Override
  protected void onFirstResume() {
    super.onFirstResume();

    // Loading here rather than in onCreate means the first request waits until the activity has
    // resumed once.
    webView.loadUrl(webInfo.getUrl());
  }

  @Override
  public void onBackPressed() {
    // Goes back through the page history first; only when there is no earlier page does the
    // activity close.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  private class JsBridge {

    @JavascriptInterface
    public String getToken() {
      // Only a page whose origin equals the URL the activity was opened with gets a token; after
      // navigating to another origin, currentUrl differs and the script receives null.
      if (!sameOrigin(currentUrl, webInfo.getUrl())) {
        return null;
      }
      // When no user is logged in, the login screen is opened, but the call does not wait for it
      // and still returns whatever getToken2 gives at this moment.
      if (!UserManager.isLoggedIn()) {
        openLogin();
      }
      return UserManager.getToken2();
    }

    @JavascriptInterface
    public void getTask() {
      // Opens the task center and closes this page, so returning from the task center skips the
      // web page.
      openTaskCenter();
      finish();
    }

    private void openLogin() {
      openActivity(LoginActivity.class);
    }

    private void openTaskCenter() {
      openActivity(TaskCenterActivity.class);
    }
  }
}
