/*
 * Shows a listed trumpet account for purchase, then creates and pays an order for it. onCreate
 * reads the trade id, detail and bargain flag from the Intent, fills the summary views, and wires
 * throttled clicks for the three payment choices and the buy button. submitBuy checks the bargain
 * price and calls requestBuy, which creates a normal or bargain order. handleCreatePay then either
 * opens the pay screen for payType 1 or 2, or for payType 4 asks the server to check the payment
 * at once. A successful check posts events that this same activity receives to close itself.
 */
package com.briredor.ui.transaction.trumpet.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.bean.CreatePay;
import com.briredor.bean.TrumpetDetail;
import com.briredor.rx.NoOpObserver;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.event.BooleanEvent;
import com.briredor.event.PurchaseCompletedEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.transaction.bargain.record.BargainRecordsLauncher;
import com.briredor.ui.user.wallet.pay.PayLauncher;
import com.briredor.util.DateUtils;
import com.briredor.widget.InfoButton;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrumpetBuyActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView previewImage;
    private TextView titleText;
    private TextView gameNameText;
    private TextView sellingPriceText;
    private TextView upTimeText;
    private LinearLayout bargainFrame;
    private EditText bargainPriceInput;
    private InfoButton alipayButton;
    private InfoButton wechatButton;
    private InfoButton walletButton;
    private Button buyButton;

    /**
     * Id of the trade being bought. Together with trumpetDetail it is required: onCreate finishes
     * at once if either is missing.
     */
    private String trumpetId;
    private TrumpetDetail trumpetDetail;
    /**
     * True when the buyer offers their own price. It shows the bargain input and makes submitBuy
     * send a bargain order instead of a normal one.
     */
    private boolean bargain;
    /**
     * Selected payment type, 1, 2 or 4 as handled in selectPayType. It is 0 until onCreate calls
     * selectPayType(1), and handleCreatePay reads it when the order comes back.
     */
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        trumpetId = intent.getStringExtra("trade_id");
        trumpetDetail = intent.getParcelableExtra("trumpet_detail");
        bargain = intent.getBooleanExtra("bargain", false);
        if (TextUtils.isEmpty(trumpetId)
                || trumpetDetail == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_trumpet_buy);
        toolbar = findViewById(R.id.toolbar);
        previewImage = findViewById(R.id.preview_image);
        titleText = findViewById(R.id.title);
        gameNameText = findViewById(R.id.game_name);
        sellingPriceText = findViewById(R.id.selling_price);
        upTimeText = findViewById(R.id.up_time);
        bargainFrame = findViewById(R.id.bargain_frame);
        bargainPriceInput = findViewById(R.id.bargain_price);
        alipayButton = findViewById(R.id.alipay_pay);
        wechatButton = findViewById(R.id.wechat_pay);
        walletButton = findViewById(R.id.wallet_pay);
        buyButton = findViewById(R.id.buy);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });
        // 预览图片
        List<String> screenshots = trumpetDetail.getGameScreenshots();
        // Only the first screenshot, if there is one, is used as the preview image.
        String imageUrl = "";
        if (screenshots != null && !screenshots.isEmpty()) {
            imageUrl = screenshots.get(0);
        }
        Glide.with(this).asDrawable()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_transaction_placeholder))
                .load(imageUrl)
                .into(previewImage);
        // 标题
        titleText.setText(trumpetDetail.getTitle());
        // 游戏名称
        gameNameText.setText(trumpetDetail.getGameInfo().getGameName());
        // 售价
        String priceFormat = getString(R.string.trumpet_selling_price_format
                , trumpetDetail.getPrice());
        // The formatted price is rendered through Html.fromHtml, so markup in the string resource
        // is styled rather than shown as text.
        sellingPriceText.setText(Html.fromHtml(priceFormat));
        // 上架时间
        String upTime = DateUtils.format2("MM-dd HH:mm"
                , DateUtils.parse("yyyy-MM-dd HH:mm:ss", trumpetDetail.getUpTime()));
        // The listing time is reparsed from its full year-month-day hour:minute:second form into
        // the shorter month-day hour:minute form.
        upTimeText.setText(upTime);
        if (bargain) {
            bargainFrame.setVisibility(View.VISIBLE);
        }
        // 付款方式选择
        selectPayType(1);
        RxView.clicks(alipayButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        selectPayType(1);
                    }
                });
        RxView.clicks(wechatButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        selectPayType(2);
                    }
                });
        RxView.clicks(walletButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        selectPayType(4);
                    }
                });
        RxView.clicks(buyButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        submitBuy();
                    }
                });
        // After recreation the fragment manager restores the price prompt as a new instance
        // without its listener. Reattaching it here keeps the dialog's cancel action buying at the
        // listed price.
        if (savedInstanceState != null) {
            ConfirmDialog priceDialog = (ConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("price_prompt_dialog");
            if (priceDialog != null) {
                priceDialog.setCancelListener(createPriceListener());
            }
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Records the payment type and ticks only its button. Repeating the current type returns
     * early; payType starts at 0, so the initial selectPayType(1) is not skipped. A value other
     * than 1, 2 or 4 changes the field but no icons.
     */
    private void selectPayType(int payType) {
        if (this.payType == payType) {
            return;
        }
        this.payType = payType;
        // 1 支付宝，2 微信，4 钱包
        switch (this.payType) {
            case 1:
                alipayButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_checked));
                wechatButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                walletButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                break;
            case 2:
                alipayButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                wechatButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_checked));
                walletButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                break;
            case 4:
                alipayButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                wechatButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_normal));
                walletButton.setForwardIcon(ContextCompat
                        .getDrawable(this, R.drawable.ic_check_checked));
                break;
        }
    }

    /**
     * Works out the price to order with. Without bargaining it is the listed price. With
     * bargaining, empty or non-numeric input is ignored silently, values under 6 show a toast, and
     * values above the listed price open the prompt instead of ordering. For example, with a
     * listed price of 100, an offer of 80 creates a bargain order at 80, 5.5 shows the toast, and
     * 120 opens the prompt.
     */
    private void submitBuy() {
        String price;
        if (bargain) {
            price = bargainPriceInput.getText().toString();
            if (TextUtils.isEmpty(price)) {
                return;
            }
            Double priceValue;
            try {
                priceValue = Double.valueOf(price);
            } catch (NumberFormatException e) {
                return;
            }
            // 不能小于6元
            if (priceValue < 6) {
                showShortToast(R.string.no_less_than_six_yuan);
                return;
            }
            // 如果高于原始价格，请显示推荐对话框
            if (priceValue > Double.valueOf(trumpetDetail.getPrice())) {
                showPricePrompt();
                return;
            }
        } else {
            price = trumpetDetail.getPrice();
        }
        requestBuy(bargain, price);
    }

    /**
     * Shown under a fixed tag so that onCreate can find it again after recreation.
     */
    private void showPricePrompt() {
        ConfirmDialog.newInstance(getString(R.string.kindly_reminder)
                , getString(R.string.trumpet_buy_price_prompt_message)
                , getString(R.string.trumpet_buy_price_prompt_negative)
                , getString(R.string.trumpet_buy_price_prompt_positive))
                .setCancelListener(createPriceListener())
                .show(getSupportFragmentManager(), "price_prompt_dialog");
    }

    /**
     * The dialog's cancel action drops the bargain and orders at the listed price as a normal
     * purchase, whatever amount was offered.
     */
    private ConfirmDialog.CancelListener createPriceListener() {
        return new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                requestBuy(false, trumpetDetail.getPrice());
            }
        };
    }

    /**
     * Shows the waiting indicator and creates either a bargain or a normal order from the
     * nickname, game name, trade id and price. The indicator is dismissed here on a stream error,
     * and otherwise later in handleCreatePay or requestPayment. Both receive the same bargain
     * flag, so the follow-up calls match the kind of order.
     */
    private void requestBuy(final boolean bargain, String price) {
        showWaiting();
        // 请求新订单
        (bargain
                ? PayApi.createBargainOrder(
                        trumpetDetail.getTrumpetNickName(),
                        trumpetDetail.getGameInfo().getGameName(),
                        trumpetId,
                        price)
                : PayApi.createTrumpetOrder(
                        trumpetDetail.getTrumpetNickName(),
                        trumpetDetail.getGameInfo().getGameName(),
                        trumpetId,
                        price))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult<CreatePay>) o);
                    }

                    void handleResult(BaseResult<CreatePay> result) {
                        handleCreatePay(bargain, result);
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

    /**
     * With order data present, wallet payment (4) keeps the waiting indicator up and checks the
     * payment at once, while 1 and 2 dismiss it and open the pay screen. A null order or a server
     * error dismisses the indicator; a server error also shows its message.
     */
    private void handleCreatePay(final boolean bargain, BaseResult<CreatePay> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<CreatePay>() {
            @Override
            public void onSuccess(CreatePay data) {
                if (data == null) {
                    dismissWaiting();
                    return;
                }
                switch (payType) {
                    case 4:
                        requestPayment(bargain, data);
                        break;
                    case 1:
                    case 2:
                        dismissWaiting();
                        openPayDialog(bargain, data);
                        break;
                }
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
                dismissWaiting();
            }
        });
    }

    /**
     * The pay screen receives the payment type, the created order and whether it is a bargain
     * order.
     */
    private void openPayDialog(boolean bargain, CreatePay payData) {
        new PayLauncher.Builder(this)
                .setBargainPay(payType, payData, bargain)
                .build()
                .start();
    }

    /**
     * Asks the server to check the wallet payment for the created order, using the bargain or the
     * normal check to match the order. The waiting indicator is dismissed when either a result or
     * an error arrives.
     */
    private void requestPayment(final boolean bargain, CreatePay payData) {
        (bargain ? PayApi.checkBargainPay(payData) : PayApi.checkTrumpetPay(payData))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    void handleResult(BaseResult result) {
                        dismissWaiting();
                        handlePurchaseResult(bargain, result);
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


    /**
     * On success, posts PurchaseCompletedEvent and a BooleanEvent carrying the bargain flag; this
     * activity's own subscriber handles the BooleanEvent and leaves the screen. On failure, only a
     * toast is shown.
     */
    private void handlePurchaseResult(final boolean bargain, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new PurchaseCompletedEvent());
                EventBus.getDefault().post(new BooleanEvent(bargain));
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * For a bargain purchase, opens the bargain records list with records type 2; otherwise
     * confirms with a toast. Either way the activity closes, and any BooleanEvent posted while it
     * is registered triggers this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrumpetBuySuccessEvent(BooleanEvent event) {
        if (event.getFlag()) {
            new BargainRecordsLauncher.Builder(this)
                    .setRecordsType(2)
                    .build()
                    .launch();
        } else {
            showShortToast(R.string.trumpet_buy_success_prompt);
        }
        finish();
    }

    /**
     * Pairs with the registration at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
