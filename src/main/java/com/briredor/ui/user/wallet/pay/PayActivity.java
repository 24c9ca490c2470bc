package com.briredor.ui.user.wallet.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.bean.CreatePay;
import com.briredor.rx.NoOpObserver;
import com.briredor.dialog.RechargeConfirmDialog;
import com.briredor.event.BooleanEvent;
import com.briredor.event.PaySuccessEvent;
import com.briredor.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class PayActivity extends BaseActivity {

    /**
     * PayLauncher.ORDER_TYPE_NORMAL or ORDER_TYPE_BARGAIN; 0 means the extra was missing.
     */
    private int payType;
    /**
     * Sent to the payment page and status APIs as the "pay_type" query parameter, not as the order
     * type.
     */
    private int payMode;
    private CreatePay createPay;
    /**
     * Only read for bargain orders: it picks between the bargain and trumpet URL and status query,
     * and it is the value carried by BooleanEvent.
     */
    private boolean bargain;
    private Toolbar toolbar;
    private WebView webView;
    /**
     * Set once an external payment app has been launched. From then on every WebView navigation is
     * cancelled.
     */
    private boolean payStarted;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payType = getIntent().getIntExtra("pay_type", 0);
        payMode = getIntent().getIntExtra("pay_mode", 0);
        createPay = getIntent().getParcelableExtra("create_pay");
        bargain = getIntent().getBooleanExtra("bargain", false);
        // All three extras are required; the zero and null defaults mean the launcher did not
        // supply them.
        if (payType == 0 || payMode == 0 || createPay == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pay);
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);

        toolbar.setTitle(R.string.pay);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes PayJsInterface to the page's script under the name "pay"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new PayJsInterface(), "pay");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (payStarted) {
                    return true;
                }

                // 微信支付链接
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));

                    // If no installed app handles the WeChat link, the user gets a toast and the
                    // screen closes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        payStarted = true;
                        startActivity(intent);

                        // 弹出确认弹窗
                        showConfirmDialog();
                    } else {
                        showShortToast(R.string.wechat_app_not_installed);
                        finish();
                    }

                    return true;
                }

                // 支付宝链接
                if (url.startsWith("alipays://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // If no app handles the Alipay link, the URL falls through to the default
                    // handling below.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        payStarted = true;
                        startActivity(intent);

                        // 弹出确认弹窗
                        showConfirmDialog();

                        return true;
                    }
                }

                // The default returns false, letting the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // After recreation the fragment manager brings the dialog back by its tag. A new listener
        // is attached so that confirm and cancel act on this activity instance.
        if (savedInstanceState != null) {
            RechargeConfirmDialog confirmDialog = (RechargeConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("rechange_confirm_dialog");
            if (confirmDialog != null) {
                confirmDialog.setOnRechargeListener(createConfirmListener());
            }
        }

    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // Builds the page URL from the base chosen by order type. Example: a normal order with
        // payMode 2 loads payUrl + "?pay_type=2&signature=" + the signature. An unknown type
        // leaves url null, and nothing loads.
        String url;
        switch (payType) {
            case PayLauncher.ORDER_TYPE_NORMAL:
                url = ApiUrls.payUrl + "?pay_type=" + payMode + "&signature=" + createPay.getSignature();
                break;
            case PayLauncher.ORDER_TYPE_BARGAIN:
                if (bargain) {
                    url = ApiUrls.bargainPayUrl + "?pay_type=" + payMode
                            + "&signature=" + createPay.getSignature();
                } else {
                    url = ApiUrls.trumpetPayUrl + "?pay_type=" + payMode
                            + "&signature=" + createPay.getSignature();
                }
                break;
            default:
                url = null;
        }

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void showConfirmDialog() {
        // The tag here must match the one looked up in onCreate, or a restored dialog keeps no
        // listener.
        RechargeConfirmDialog.newInstance(createPay.getOrderNumber())
                .setOnRechargeListener(createConfirmListener())
                .show(getSupportFragmentManager(), "rechange_confirm_dialog");
    }

    private RechargeConfirmDialog.OnRechargeListener createConfirmListener() {
        return new RechargeConfirmDialog.OnRechargeListener() {
            @Override
            public void onConfirm(DialogFragment dialog, String payPassword) {
                requestPay(dialog, payPassword);
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
    }

    private void requestPay(final DialogFragment dialog, String payPassword) {
        showWaiting();
        Flowable<BaseResult> observable = null;
        // Chooses the status query with the same order-type and bargain rules as the page URL.
        switch (payType) {
            case PayLauncher.ORDER_TYPE_NORMAL:
                observable = PayApi.queryPayStatus(payPassword);
                break;
            case PayLauncher.ORDER_TYPE_BARGAIN:
                if (bargain) {
                    observable = PayApi.queryBargainStatus(payPassword);
                } else {
                    observable = PayApi.queryTrumpetStatus(payPassword);
                }
                break;
        }
        if (observable == null) {
            return;
        }

        observable.observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        dismissWaiting();
                        onPayResult(dialog, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void onPayResult(final DialogFragment dialog, BaseResult result) {
        // On success it posts BooleanEvent first (bargain orders only), then PaySuccessEvent,
        // before dismissing the dialog and closing. On a server error it toasts the message and
        // leaves the dialog open.
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (payType == PayLauncher.ORDER_TYPE_BARGAIN) {
                    EventBus.getDefault().post(new BooleanEvent(bargain));
                }
                EventBus.getDefault().post(new PaySuccessEvent());

                dialog.dismiss();
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                showShortToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished early on missing extras, hence the check.
        // Otherwise the WebView is destroyed and the reference dropped before the base class tears
        // down.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Called from the payment page's script as pay.payFail and pay.paySuccess. Failure just closes
     * the screen without posting any event.
     */
    public class PayJsInterface {

        @JavascriptInterface
        public void payFail(String msg) {
            finish();
        }

        @JavascriptInterface
        public void paySuccess(String msg) {
            // As after the status check: the account purchase screens wait for the BooleanEvent.
            if (payType == PayLauncher.ORDER_TYPE_BARGAIN) {
                EventBus.getDefault().post(new BooleanEvent(bargain));
            }
            EventBus.getDefault().post(new PaySuccessEvent());
            finish();
        }
    }

}
