/*
 * Shows the detail of one trade, identified by the id passed in the launching intent, and drives
 * the actions allowed on it. The detail is fetched through TradeApi whenever the refresh layout
 * refreshes, kept in trumpetDetail (also saved across recreation), and drawn by refreshDetailView,
 * which also sets the action buttons from the sale status and the isSelf value and creates a
 * single download task for the game. Seller actions cancel an audit or a sale, while buyer actions
 * pass through login, an optional phone-binding flow and a BuyTreeDialog before TrumpetBuyLauncher
 * starts the purchase. Dialogs are shown under fixed tags so onCreate can reattach their listeners
 * after recreation, and EventBus, registered in onCreate and unregistered in onDestroy, delivers
 * uninstall and purchase outcomes back to this screen.
 */
package com.briredor.ui.transaction.trumpet.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.TrumpetDetail;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.dialog.BuyTreeDialog;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.BooleanEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.NameEvent;
import com.briredor.event.TextEvent;
import com.briredor.event.TitleEvent;
import com.briredor.event.UrlEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.image.preview.ImagePreviewStarter;
import com.briredor.ui.transaction.trumpet.buy.TrumpetBuyLauncher;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;
import com.briredor.widget.DownloadProgressButton;
import com.briredor.widget.SpacingItemDecoration;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Every click handler and server callback below reads or updates the one trumpetDetail field, so
 * the buttons shown by updateActionButtons and the actions those buttons start always follow the
 * latest loaded or locally changed sale status.
 */
public class TrumpetDetailActivity extends BaseActivity {

    /**
     * Intent extra that carries the trade id; onCreate finishes at once when it is missing or
     * empty, so every request below can rely on tradeId being set.
     */
    private static final String EXTRA_KEY_TRADE_ID = "trade_id";

    /**
     * Bundle key under which the loaded detail is parcelled in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String SAVED_KEY_TRUMPET_DETAIL = "trumpet_detail";

    /**
     * Fragment tags for the dialogs this screen shows; each show call uses one of them so that,
     * after recreation, onCreate can look the same dialog up by tag and give it new listeners.
     */
    private static final String TAG_CANCEL_AUDIT_DIALOG = "cancel_audit_dialog";
    private static final String TAG_CANCEL_SELLING_DIALOG = "cancel_selling_dialog";
    /**
     * The two bind-mobile prompts look alike but need different skip behaviour, so separate tags
     * let onCreate tell on restore whether skipping should continue a bargain or a plain purchase.
     */
    private static final String TAG_BIND_MOBILE_WITH_BARGAIN_PROMPT_DIALOG = "bind_mobile_with_bargain_prompt_dialog";
    private static final String TAG_BIND_MOBILE_PROMPT_DIALOG = "bind_mobile_prompt_dialog";
    private static final String TAG_BIND_MOBILE_DIALOG = "bind_mobile_dialog";
    private static final String TAG_BUYER_TREE_DIALOG = "buyer_tree_dialog";

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout contentLayout;

    private ImageView iconView;
    private TextView nameView;
    private TextView apkSizeView;
    private TextView gameTypeView;
    private DownloadProgressButton downloadButton;
    private TextView upTimeView;
    private TextView trumpetView;
    private TextView serverNameView;
    private TextView sellingPriceView;
    private TextView trumpetCreateInfoView;
    private TextView titleView;
    private TextView descriptionView;

    private RecyclerView screenshotList;
    private ScreenshotListAdapter screenshotAdapter;

    private FrameLayout actionFrame;

    private LinearLayout auditFrame;
    private Button auditPromptButton;
    private Button cancelAuditButton;

    private LinearLayout buyTrumpetFrame;
    private Button immediatelyBuyButton;
    private Button bargainButton;

    private Button roleSoldOutButton;

    /**
     * Glide request built once in onCreate with the app icon as placeholder and reused for each
     * icon load in refreshDetailView.
     */
    private RequestBuilder<Drawable> iconRequest;

    /**
     * Download task for the game of the loaded detail; it stays null until the first
     * refreshDetailView, and handleDownloadClick ignores taps while it is null.
     */
    private DownloadTask downloadInfo;
    /**
     * Last state code delivered by the ProgressCallback; handleDownloadClick chooses its action
     * from it and updateDownloadState chooses the button label from it.
     */
    private int downloadState;

    /**
     * Handle to the progress subscription returned by DownloadManager.createDownload; it is
     * disposed when the game is uninstalled and in onDestroy.
     */
    private DownloadDisposable downloadTask;

    /**
     * Loaded trade detail; null until the first successful load or a restore that held one, which
     * is why refreshDetailView, startBuy and the uninstall handler check it first.
     */
    private TrumpetDetail trumpetDetail;
    private String tradeId;

    /**
     * Order inside onCreate: validate the trade id, bind views, wire the click streams, restore
     * saved state and dialog listeners, then register with EventBus last so no event arrives
     * before the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        tradeId = intent.getStringExtra(EXTRA_KEY_TRADE_ID);
        // Without a trade id there is nothing to load, so the screen closes before inflating any
        // layout.
        if (TextUtils.isEmpty(tradeId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_trumpet_detail);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        contentLayout = findViewById(R.id.content);

        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        apkSizeView = findViewById(R.id.apk_size);
        gameTypeView = findViewById(R.id.game_type);
        downloadButton = findViewById(R.id.download);
        upTimeView = findViewById(R.id.up_time);
        trumpetView = findViewById(R.id.trumpet);
        serverNameView = findViewById(R.id.server_name);
        sellingPriceView = findViewById(R.id.selling_price);
        trumpetCreateInfoView = findViewById(R.id.trumpet_create_info);
        titleView = findViewById(R.id.title);

        descriptionView = findViewById(R.id.description);

        screenshotList = findViewById(R.id.screenshot_list);

        actionFrame = findViewById(R.id.action_frame);

        auditFrame = findViewById(R.id.audit_frame);
        auditPromptButton = findViewById(R.id.audit_prompt);
        cancelAuditButton = findViewById(R.id.cancel_audit);

        buyTrumpetFrame = findViewById(R.id.buy_trumpet_frame);
        immediatelyBuyButton = findViewById(R.id.immediately_buy);
        bargainButton = findViewById(R.id.bargain);

        roleSoldOutButton = findViewById(R.id.role_sold_out);

        // The toolbar navigation click disposes its own observer and then closes the screen.
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        dispose();
                        TrumpetDetailActivity.this.finish();
                    }
                });

        // Pulling to refresh, or autoRefresh from onFirstResume, reloads the detail from the
        // server through loadDetail.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                TrumpetDetailActivity.this.loadDetail();
            }
        });

        RequestManager requestManager = Glide.with(this);

        iconRequest = requestManager.asDrawable()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_app_icon)
                );

        // Nested scrolling is turned off so the screenshot list scrolls together with the
        // surrounding page content instead of on its own.
        screenshotList.setNestedScrollingEnabled(false);
        screenshotList.setLayoutManager(new LinearLayoutManager(this));
        // Only the last spacing value is set, 11 dp converted to pixels, so screenshots are
        // separated by that gap and get no other padding.
        screenshotList.addItemDecoration(new SpacingItemDecoration(
                0,
                0,
                0,
                DensityUtils.dipToPx(11.0F)
        ));

        screenshotAdapter = new ScreenshotListAdapter(requestManager);

        // Each click stream below uses throttleFirst of 500 ms: taps at 0, 200 and 600 ms give
        // events at 0 and 600 only, which stops a quick double tap from opening two screens or
        // dialogs.
        BaseQuickAdapterObservables
                .itemClicks(screenshotAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {

                    @Override
                    public void onNext(ItemClickEvent event) {
                        List screenshots = screenshotAdapter.getData();
                        // Guards against a stale click position: with three screenshots, position
                        // 3 or any click on an empty list is ignored.
                        if (screenshots.isEmpty() || event.position >= screenshots.size()) {
                            return;
                        }

                        TrumpetDetailActivity.this.previewScreenshot(screenshots, event.position);
                    }

                });

        screenshotList.setAdapter(screenshotAdapter);

        // The same cancel button serves two sale states, and updateActionButtons sets its label to
        // match the state.
        RxView.clicks(cancelAuditButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Status 0 asks to cancel the audit and status 1 asks to cancel the sale;
                        // for any other status the tap does nothing.
                        int status = trumpetDetail.getSaleStatus();
                        if (status == 0) {
                            TrumpetDetailActivity.this.showCancelAuditDialog();

                        } else if (status == 1) {
                            TrumpetDetailActivity.this.showCancelSellingDialog();
                        }
                    }
                });

        // Buy-now path: a logged-out user goes to login, a user whose bind state is 1 goes
        // straight to the BuyTreeDialog without bargaining, and anyone else first sees the
        // bind-mobile prompt.
        RxView.clicks(immediatelyBuyButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (!UserManager.isLoggedIn()) {
                            TrumpetDetailActivity.this.goToLogin();
                            return;
                        }

                        int status = UserManager.getCurrentUser().getBindMobileState();
                        if (status == 1) {
                            TrumpetDetailActivity.this.showBuyerTreeDialog(false);
                        } else {
                            TrumpetDetailActivity.this.showBindMobilePrompt();
                        }
                    }
                });

        // Bargain path: same checks as buy-now, but the BuyTreeDialog is opened with bargaining on
        // and the bind prompt's skip continues a bargain purchase.
        RxView.clicks(bargainButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (!UserManager.isLoggedIn()) {
                            TrumpetDetailActivity.this.goToLogin();
                            return;
                        }

                        int status = UserManager.getCurrentUser().getBindMobileState();
                        if (status == 1) {
                            TrumpetDetailActivity.this.showBuyerTreeDialog(true);
                        } else {
                            TrumpetDetailActivity.this.showBindMobileBargainPrompt();
                        }

                    }
                });

        // On recreation the detail comes back from the bundle instead of the network; it can still
        // be null if the screen was saved before the first load finished, in which case
        // refreshDetailView returns early and onFirstResume starts a load.
        if (savedInstanceState != null) {
            this.trumpetDetail = savedInstanceState.getParcelable(SAVED_KEY_TRUMPET_DETAIL);

            this.refreshDetailView();

            // Dialog fragments are recreated by the fragment manager, so each one found by its tag
            // is given listeners built against this activity instance; these listeners are what
            // route the dialog buttons back into this activity's methods.
            BuyTreeDialog buyTreeDialog = (BuyTreeDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_BUYER_TREE_DIALOG);

            if (buyTreeDialog != null) {
                buyTreeDialog.setListener(this.createBuyerTreeListener());
            }

            ConfirmDialog cancelAuditDialog = (ConfirmDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_CANCEL_AUDIT_DIALOG);

            if (cancelAuditDialog != null) {
                cancelAuditDialog.setOkListener(this.createCancelAuditListener());
            }

            ConfirmDialog cancelSellingDialog = (ConfirmDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_CANCEL_SELLING_DIALOG);
            if (cancelSellingDialog != null) {
                cancelSellingDialog.setOkListener(this.createCancelSellingListener());
            }

            // Restores the bargain variant of the bind prompt: confirming opens the bind dialog
            // and skipping continues with startBuy(true).
            ConfirmDialog bindMobileWithBargainPromptDialog = (ConfirmDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_BIND_MOBILE_WITH_BARGAIN_PROMPT_DIALOG);
            if (bindMobileWithBargainPromptDialog != null) {
                bindMobileWithBargainPromptDialog
                        .setOkListener(this.createBindMobileListener())
                        .setCancelListener(this.createSkipListener());
            }

            // Restores the plain buy variant of the bind prompt: confirming opens the bind dialog
            // and skipping continues with startBuy(false).
            ConfirmDialog bindMobilePromptDialog = (ConfirmDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_BIND_MOBILE_PROMPT_DIALOG);
            if (bindMobilePromptDialog != null) {
                bindMobilePromptDialog
                        .setOkListener(this.createBindMobileListener())
                        .setCancelListener(this.createSkipBuyListener());
            }

            BindMobileDialog bindMobileDialog = (BindMobileDialog) this.getSupportFragmentManager()
                    .findFragmentByTag(TAG_BIND_MOBILE_DIALOG);

            if (bindMobileDialog != null) {
                bindMobileDialog.setListener(createBindMobileDialogListener());
            }

        }

        // Registration is balanced by the unregister in onDestroy and enables the two @Subscribe
        // handlers near the end of the class.
        EventBus.getDefault().register(this);
    }

    /**
     * Saves the current detail, possibly null, so a recreated screen can draw without reloading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_KEY_TRUMPET_DETAIL, this.trumpetDetail);
    }

    /**
     * Asks for confirmation before withdrawing a trade that is still waiting for audit; only the
     * OK listener leads to cancelAudit.
     */
    private void showCancelAuditDialog() {
        ConfirmDialog cancelAuditDialog = ConfirmDialog
                .newInstance(null, this.getString(R.string.cancel_audit_prompt_message))
                .setOkListener(this.createCancelAuditListener());

        cancelAuditDialog.show(this.getSupportFragmentManager(), TAG_CANCEL_AUDIT_DIALOG);
    }

    private ConfirmDialog.ConfirmListener createCancelAuditListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                TrumpetDetailActivity.this.cancelAudit();
            }
        };
    }

    /**
     * Asks for confirmation before withdrawing a trade that is on sale; only the OK listener leads
     * to cancelSelling.
     */
    private void showCancelSellingDialog() {
        ConfirmDialog cancelSellingDialog = ConfirmDialog
                .newInstance(null, this.getString(R.string.cancel_selling_prompt_message))
                .setOkListener(this.createCancelSellingListener());

        cancelSellingDialog.show(this.getSupportFragmentManager(), TAG_CANCEL_SELLING_DIALOG);
    }

    private ConfirmDialog.ConfirmListener createCancelSellingListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                TrumpetDetailActivity.this.cancelSelling();
            }
        };
    }


    /**
     * Opens the image preview over the whole screenshot list, starting at the tapped one.
     */
    private void previewScreenshot(List<String> urls, final int currentIndex) {
        new ImagePreviewStarter.Builder(this)
                .setImagesAndIndex(urls, currentIndex)
                .build()
                .start();
    }

    /**
     * Loads only when no detail was restored, so returning from a configuration change does not
     * start a fresh request.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        if (this.trumpetDetail == null) {
            this.refreshLayout.autoRefresh();
        }
    }

    /**
     * Fetches the trade by tradeId; the result is delivered on the main thread and dropped once
     * the activity is destroyed, so the callbacks can touch views directly.
     */
    private void loadDetail() {
        TradeApi.getTradeDetail(tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A transport failure ends the refresh animation marked as failed and
                        // leaves any detail already on screen unchanged.
                        throwable.printStackTrace();
                        TrumpetDetailActivity.this.refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult<TrumpetDetail> result) {
                        TrumpetDetailActivity.this.onDetailLoaded(result);
                    }
                });
    }

    /**
     * ResultDispatcher picks which callback runs; on success the refresh animation stops, the new
     * detail replaces the old one and the whole view is redrawn, while on error the old detail
     * stays and the server message is shown.
     */
    private void onDetailLoaded(BaseResult<TrumpetDetail> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<TrumpetDetail>() {
            @Override
            public void onSuccess(TrumpetDetail detail) {
                TrumpetDetailActivity.this.refreshLayout.finishRefresh();

                TrumpetDetailActivity.this.trumpetDetail = detail;

                TrumpetDetailActivity.this.refreshDetailView();
            }

            @Override
            public void onError(int code, String message) {
                TrumpetDetailActivity.this.refreshLayout.finishRefresh(false);
                TrumpetDetailActivity.this.showShortToast(message);
            }
        });
    }

    /**
     * Withdraws the pending audit on the server; the waiting indicator is dismissed on both the
     * error and the result path so it never stays on screen.
     */
    private void cancelAudit() {
        this.showWaiting();

        TradeApi.revokeTradeExamine(this.tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        TrumpetDetailActivity.this.dismissWaiting();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        TrumpetDetailActivity.this.dismissWaiting();
                        TrumpetDetailActivity.this.onCancelAuditResult(result);
                    }
                });
    }

    /**
     * On success the sale status is set locally to 2 rather than reloaded, so updateActionButtons
     * shows the sold-out button with the audit-canceled label; a TitleEvent carrying the trade id
     * is posted for other subscribers.
     */
    private void onCancelAuditResult(final BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                TrumpetDetailActivity.this.showShortToast(R.string.cancel_audit_success);

                TrumpetDetailActivity.this.trumpetDetail.setSaleStatus(2);

                EventBus.getDefault().post(new TitleEvent(TrumpetDetailActivity.this.tradeId));

                TrumpetDetailActivity.this.updateActionButtons();
            }

            @Override
            public void onError(int code, String message) {
                TrumpetDetailActivity.this.showShortToast(message);
            }
        });
    }

    /**
     * Takes the trade off sale on the server, following the same waiting-indicator pattern as
     * cancelAudit.
     */
    private void cancelSelling() {
        this.showWaiting();

        TradeApi.revokeTradeOnline(this.tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        TrumpetDetailActivity.this.dismissWaiting();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        TrumpetDetailActivity.this.dismissWaiting();
                        TrumpetDetailActivity.this.onCancelSellingResult(result);
                    }
                });
    }

    private void onCancelSellingResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                TrumpetDetailActivity.this.showShortToast(R.string.cancel_selling_success);

                // Status 4 makes updateActionButtons hide the audit frame and show the sold-out
                // button with the sell-canceled label.
                TrumpetDetailActivity.this.trumpetDetail.setSaleStatus(4);

                // Other subscribers are told of the change through a UrlEvent that carries the
                // trade id.
                EventBus.getDefault().post(new UrlEvent(TrumpetDetailActivity.this.tradeId));

                TrumpetDetailActivity.this.updateActionButtons();
            }

            @Override
            public void onError(int code, String message) {
                TrumpetDetailActivity.this.showShortToast(message);
            }
        });
    }

    private void goToLogin() {
        this.openActivity(LoginActivity.class);
    }

    /**
     * Shows the confirmation step before buying; the bargain flag is handed back by the dialog's
     * onConfirm and passed on to startBuy.
     */
    private void showBuyerTreeDialog(boolean isBargain) {

        BuyTreeDialog.newInstance(isBargain)
                .setListener(this.createBuyerTreeListener())
                .show(this.getSupportFragmentManager(), TAG_BUYER_TREE_DIALOG);
    }

    private BuyTreeDialog.Listener createBuyerTreeListener() {
        return new BuyTreeDialog.Listener() {
            @Override
            public void onConfirm(boolean isBargain) {
                TrumpetDetailActivity.this.startBuy(isBargain);
            }
        };
    }

    /**
     * Starts the purchase screen with the trade id, the loaded detail and the bargain flag; it
     * does nothing while no detail is loaded, for example when a restored dialog is confirmed
     * before any data exists.
     */
    private void startBuy(boolean isBargain) {
        if (trumpetDetail == null) {
            return;
        }

        new TrumpetBuyLauncher.TrumpetBuyBuilder(this)
                .setOrder(this.tradeId, trumpetDetail, isBargain)
                .build()
                .start();
    }

    /**
     * Prompt shown before a bargain when the user's bind state is not 1; confirming leads to the
     * bind dialog, and skipping goes on to a bargain purchase without binding.
     */
    private void showBindMobileBargainPrompt() {
        ConfirmDialog.newInstance(
                null,
                this.getString(R.string.bind_mobile_high_message),
                this.getString(R.string.skip),
                this.getString(R.string.goto_bind)
        )
                .setOkListener(this.createBindMobileListener())
                .setCancelListener(this.createSkipListener())
                .show(this.getSupportFragmentManager(), TAG_BIND_MOBILE_WITH_BARGAIN_PROMPT_DIALOG);
    }

    /**
     * Skip action for the bargain prompt: it continues the purchase with bargaining on.
     */
    private ConfirmDialog.CancelListener createSkipListener() {
        return new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                TrumpetDetailActivity.this.startBuy(true);
            }
        };
    }

    /**
     * Shared confirm action for both bind prompts: it opens the bind-mobile dialog.
     */
    private ConfirmDialog.ConfirmListener createBindMobileListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                TrumpetDetailActivity.this.showBindMobileDialog();
            }
        };
    }

    /**
     * Same prompt as the bargain variant, but skipping continues a plain purchase; the different
     * tag lets onCreate restore the matching skip listener.
     */
    private void showBindMobilePrompt() {
        ConfirmDialog.newInstance(
                null,
                this.getString(R.string.bind_mobile_high_message),
                this.getString(R.string.skip),
                this.getString(R.string.goto_bind)
        )
                .setOkListener(this.createBindMobileListener())
                .setCancelListener(this.createSkipBuyListener())
                .show(this.getSupportFragmentManager(), TAG_BIND_MOBILE_PROMPT_DIALOG);
    }

    /**
     * Skip action for the plain buy prompt: it continues the purchase with bargaining off.
     */
    private ConfirmDialog.CancelListener createSkipBuyListener() {
        return new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                TrumpetDetailActivity.this.startBuy(false);
            }
        };
    }

    /**
     * Opens the phone-binding dialog, whose listener sends the SMS code and submits the binding.
     */
    private void showBindMobileDialog() {
        BindMobileDialog.newInstance()
                .setListener(this.createBindMobileDialogListener())
                .show(this.getSupportFragmentManager(), TAG_BIND_MOBILE_DIALOG);
    }

    /**
     * The get-code button is disabled before the request is sent so repeated taps cannot send
     * several SMS requests; it is enabled again when sending fails.
     */
    private BindMobileDialog.Listener createBindMobileDialogListener() {
        return new BindMobileDialog.Listener() {
            @Override
            public void onGetCode(final BindMobileDialog dialog, String mobile) {
                dialog.setGetCodeEnabled(false);

                TrumpetDetailActivity.this.sendIdentifyingCode(dialog, mobile);
            }

            @Override
            public void onBind(DialogFragment dialog, String mobile, String code) {
                TrumpetDetailActivity.this.bindMobile(dialog, mobile, code);
            }
        };
    }

    /**
     * Requests an SMS code for the given number; the dialog is passed through so each outcome can
     * update that same dialog instance.
     */
    private void sendIdentifyingCode(final BindMobileDialog dialog, String mobile) {
        UserApi.sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // A transport failure enables the get-code button again so the user can
                        // retry.
                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        TrumpetDetailActivity.this.onIdentifyingCodeResult(dialog, result);
                    }
                });
    }

    /**
     * On success the dialog starts its countdown and a sent notice is shown; on a server error the
     * message is shown and the get-code button is enabled again.
     */
    private void onIdentifyingCodeResult(final BindMobileDialog dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                dialog.startCountDown();

                TrumpetDetailActivity.this.showShortToast(R.string.identifying_code_sent);
            }

            @Override
            public void onError(int code, String message) {
                TrumpetDetailActivity.this.showShortToast(message);
                dialog.setGetCodeEnabled(true);
            }
        });
    }

    /**
     * Submits the number and code; the waiting indicator covers the request and is dismissed on
     * both the error and the result path.
     */
    private void bindMobile(final DialogFragment dialog, String mobile, String code) {
        this.showWaiting();

        UserApi.updateMobile(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        TrumpetDetailActivity.this.dismissWaiting();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        TrumpetDetailActivity.this.dismissWaiting();
                        TrumpetDetailActivity.this.onBindMobileResult(dialog, result);
                    }
                });
    }

    /**
     * Only success dismisses the bind dialog; on error the message is shown and the dialog stays
     * open so the user can correct the code and try again.
     */
    private void onBindMobileResult(final DialogFragment dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                // Posts RefreshUserInfoEvent so the stored bind state is re-read. The pending
                // purchase is not resumed here, so the user taps buy again.
                EventBus.getDefault().post(new RefreshUserInfoEvent());

                TrumpetDetailActivity.this.showShortToast(R.string.bind_mobile_success);

                dialog.dismiss();
            }

            @Override
            public void onError(int code, String message) {
                TrumpetDetailActivity.this.showShortToast(message);
            }
        });
    }

    /**
     * Draws every field from trumpetDetail and returns early while it is null; the content layout
     * is made visible the first time there is data to show.
     */
    private void refreshDetailView() {
        TrumpetDetail trumpetDetail = this.trumpetDetail;
        if (trumpetDetail == null) {
            return;
        }

        GameInfo gameInfo = trumpetDetail.getGameInfo();

        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        // Buttons are updated first, and this step dereferences trumpetDetail, which is why the
        // null check above must come before it.
        this.updateActionButtons();

        this.iconRequest.load(gameInfo.getIconUrl()).into(iconView);

        nameView.setText(gameInfo.getGameName());

        // The APK size is inserted into a formatted string resource rather than shown as a raw
        // number.
        apkSizeView.setText(this.getString(R.string.file_size_m, gameInfo.getApkSize()));
        gameTypeView.setText(gameInfo.getTypeName());

        // A new throttled click subscription on the download button is set up each time the detail
        // is drawn; each tap goes to handleDownloadClick, which acts on the current downloadState.
        RxView.clicks(downloadButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        TrumpetDetailActivity.this.handleDownloadClick();
                    }
                });

        // The upload time arrives in the year-month-day hours-minutes-seconds pattern and is shown
        // shortened to month, day, hours and minutes.
        String upTime = DateUtils.format2(
                "MM-dd HH:mm",
                DateUtils.parse("yyyy-MM-dd HH:mm:ss", this.trumpetDetail.getUpTime())
        );
        // The formatted strings here and below are parsed as HTML so that any markup in the
        // resources is rendered as styled text.
        upTimeView.setText(Html.fromHtml(this.getString(R.string.trumpet_detail_up_time_format, upTime)));

        trumpetView.setText(Html.fromHtml(
                this.getString(R.string.trumpet_detail_trumpet_nickname_format, this.trumpetDetail.getTrumpetNickName()))
        );

        serverNameView.setText(Html.fromHtml(
                this.getString(R.string.trumpet_detail_trumpet_server_format, this.trumpetDetail.getServiceName()))
        );

        sellingPriceView.setText(Html.fromHtml(
                this.getString(R.string.trumpet_selling_price_format, this.trumpetDetail.getPrice()))
        );

        // Account age in whole days, 0 when no create time is given; the division truncates, so an
        // account 3.5 days old (302,400,000 ms divided by 86,400,000 ms per day) shows 3.
        int days = 0;
        if (!TextUtils.isEmpty(this.trumpetDetail.getTrumpetCreateTime())) {
            long createTime = DateUtils.parse("yyyy-MM-dd HH:mm:ss", this.trumpetDetail.getTrumpetCreateTime());
            days = (int) ((new Date().getTime() - createTime) / (24 * 60 * 60 * 1000));
        }

        trumpetCreateInfoView.setText(Html.fromHtml(
                this.getString(
                        R.string.trumpet_create_info_format,
                        days,
                        this.trumpetDetail.getTrumpetRechargeAmount()
                ))
        );

        titleView.setText(this.trumpetDetail.getTitle());
        descriptionView.setText(this.trumpetDetail.getDescribes());
        // The adapter receives the screenshot URLs, and the click handler in onCreate reads this
        // same list back for the preview.
        screenshotAdapter.setNewData(this.trumpetDetail.getGameScreenshots());

        // Runs last and only creates a download task once, so later reloads of the detail keep the
        // existing task and its progress subscription.
        this.initDownloadTask();
    }

    /**
     * Chooses which action controls are shown from getIsSelf and getSaleStatus; each visibility is
     * changed only when it differs from the wanted value, and combinations not listed below leave
     * the views as they are.
     */
    private void updateActionButtons() {
        // Value 1 shows the seller controls (audit frame or sold-out button); values 0 and 2 show
        // the buyer controls; any other value changes nothing.
        switch (this.trumpetDetail.getIsSelf()) {
            case 1:
                if (buyTrumpetFrame.getVisibility() != View.GONE) {
                    buyTrumpetFrame.setVisibility(View.GONE);
                }

                if (actionFrame.getVisibility() != View.VISIBLE) {
                    actionFrame.setVisibility(View.VISIBLE);
                }

                // Seller side: statuses 0 and 1 show the audit frame with the matching prompt and
                // cancel labels, while 100, 2, 3 and 4 hide it and show the sold-out button, each
                // except 100 with its own label.
                switch (this.trumpetDetail.getSaleStatus()) {
                    case 100: // 已售(卖家的已售出是100)
                        if (auditFrame.getVisibility() != View.GONE) {
                            auditFrame.setVisibility(View.GONE);
                        }

                        if (roleSoldOutButton.getVisibility() != View.VISIBLE) {
                            roleSoldOutButton.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 0: // 待审核
                        if (auditFrame.getVisibility() != View.VISIBLE) {
                            auditFrame.setVisibility(View.VISIBLE);
                        }

                        auditPromptButton.setText(R.string.role_auditing);
                        cancelAuditButton.setText(R.string.cancel_audit);

                        if (roleSoldOutButton.getVisibility() != View.GONE) {
                            roleSoldOutButton.setVisibility(View.GONE);
                        }
                        break;

                    case 1: // 销售中
                        if (auditFrame.getVisibility() != View.VISIBLE) {
                            auditFrame.setVisibility(View.VISIBLE);
                        }

                        auditPromptButton.setText(R.string.selling);
                        cancelAuditButton.setText(R.string.cancel_sell);

                        if (roleSoldOutButton.getVisibility() != View.GONE) {
                            roleSoldOutButton.setVisibility(View.GONE);
                        }
                        break;

                    case 2: // 审核取消
                        if (auditFrame.getVisibility() != View.GONE) {
                            auditFrame.setVisibility(View.GONE);
                        }

                        if (roleSoldOutButton.getVisibility() != View.VISIBLE) {
                            roleSoldOutButton.setVisibility(View.VISIBLE);
                        }

                        roleSoldOutButton.setText(R.string.audit_canceled);
                        break;

                    case 3: // 审核驳回

                        if (auditFrame.getVisibility() != View.GONE) {
                            auditFrame.setVisibility(View.GONE);
                        }

                        if (roleSoldOutButton.getVisibility() != View.VISIBLE) {
                            roleSoldOutButton.setVisibility(View.VISIBLE);
                        }

                        // A rejection shows the server's reason when one is given, otherwise the
                        // generic rejected label.
                        String reason = this.trumpetDetail.getRejectReason();
                        if (TextUtils.isEmpty(reason)) {
                            roleSoldOutButton.setText(R.string.audit_rejected);
                        } else {
                            roleSoldOutButton.setText(
                                    this.getString(
                                            R.string.audit_rejected_reason_format,
                                            reason
                                    )
                            );
                        }
                        break;

                    case 4: // 销售取消
                        if (auditFrame.getVisibility() != View.GONE) {
                            auditFrame.setVisibility(View.GONE);
                        }

                        if (roleSoldOutButton.getVisibility() != View.VISIBLE) {
                            roleSoldOutButton.setVisibility(View.VISIBLE);
                        }

                        roleSoldOutButton.setText(R.string.sell_canceled);
                        break;
                }
                break;

            // Buyer side: status 1 shows the buy frame, status 100 replaces it with the sold-out
            // button, and other statuses leave both as they are.
            case 0:
            case 2:
                if (auditFrame.getVisibility() != View.GONE) {
                    auditFrame.setVisibility(View.GONE);
                }

                if (actionFrame.getVisibility() != View.VISIBLE) {
                    actionFrame.setVisibility(View.VISIBLE);
                }

                switch (this.trumpetDetail.getSaleStatus()) {
                    case 1:
                        if (buyTrumpetFrame.getVisibility() != View.VISIBLE) {
                            buyTrumpetFrame.setVisibility(View.VISIBLE);

                            // The bargain button's visibility is decided only when the buy frame
                            // goes from hidden to visible; bargain status 0 hides it and any other
                            // value shows it.
                            if (this.trumpetDetail.getBargainStatus() == 0) {
                                bargainButton.setVisibility(View.GONE);
                            } else {
                                bargainButton.setVisibility(View.VISIBLE);
                            }
                        }

                        if (roleSoldOutButton.getVisibility() != View.GONE) {
                            roleSoldOutButton.setVisibility(View.GONE);
                        }

                        break;

                    case 100:
                        if (buyTrumpetFrame.getVisibility() != View.GONE) {
                            buyTrumpetFrame.setVisibility(View.GONE);
                        }

                        if (roleSoldOutButton.getVisibility() != View.VISIBLE) {
                            roleSoldOutButton.setVisibility(View.VISIBLE);
                        }

                        break;
                }
        }

    }


    // Download state codes are the ones reported through ProgressCallback.
    private void handleDownloadClick() {
        // Taps before the detail has loaded are ignored because no download task exists yet.
        if (this.downloadInfo == null) {
            return;
        }
        // Maps the current download state to an action: states 1, 2 and 5 queue the download, 4
        // pauses it, 6 installs the APK, 9 posts a NameEvent with the game's package name, and 3
        // or any other state does nothing.
        switch (downloadState) {
            case 1:
            case 2:
            case 5:
                DownloadManager.addTask(downloadInfo);
                break;

            case 4:
                DownloadManager.pauseTask(downloadInfo);
                break;

            case 6:
                DownloadManager.installApk(downloadInfo);
                break;

            case 9:
                EventBus.getDefault().post(new NameEvent(trumpetDetail.getGameInfo().getPackageName()));
                break;
        }
    }

    /**
     * Creates the task from the detail's game info and subscribes to its progress; the null check
     * makes repeated calls from refreshDetailView do nothing, and the uninstall handler clears
     * downloadInfo first when it wants a new task.
     */
    private void initDownloadTask() {
        if (downloadInfo != null) {
            return;
        }

        downloadInfo = new DownloadTask(trumpetDetail.getGameInfo());

        // The callback stores the state before redrawing, so handleDownloadClick always acts on
        // the most recent state the download manager reported.
        downloadTask = DownloadManager.createDownload(downloadInfo, new ProgressCallback() {

            @Override
            public void onStateChanged(int state, long progress, long max) {
                TrumpetDetailActivity.this.downloadState = state;
                TrumpetDetailActivity.this.updateDownloadState(progress, max);
            }
        });
    }

    /**
     * Sets the download button's mode and label from downloadState: 1 shows download, 2 shows the
     * paused percentage with continue, 3 shows wait, 4 shows the running percentage, 5 shows
     * continue, 6 shows install and 9 shows launch; other codes leave the button unchanged.
     */
    private void updateDownloadState(long progress, long max) {
        switch (this.downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(this.getString(R.string.download));
                break;

            case 2:
                // Percent is worked out by DownloadManager from progress and max; states that do
                // not show a percentage ignore both values, so callers such as the uninstall
                // handler can pass 0 and 0.
                downloadButton.setProgressText("", DownloadManager.getPercent(progress, max));
                downloadButton.setState(2);
                downloadButton.setCurrentText(this.getString(R.string.download_continue));
                break;

            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(this.getString(R.string.wait));
                break;

            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(progress, max));
                break;

            case 5:
                downloadButton.setState(0);
                downloadButton.setCurrentText(this.getString(R.string.download_continue));
                break;

            case 6:
                downloadButton.setState(0);
                downloadButton.setCurrentText(this.getString(R.string.install));
                break;

            case 9:
                downloadButton.setState(0);
                downloadButton.setCurrentText(this.getString(R.string.launch));
                break;
        }
    }

    /**
     * Runs on the main thread because it updates the button; the event's text is compared with the
     * game's package name, and events for other packages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        if (trumpetDetail == null || trumpetDetail.getGameInfo() == null) {
            return;
        }
        String packageName = event.getText();
        if (TextUtils.equals(trumpetDetail.getGameInfo().getPackageName(), packageName)) {
            // The button goes back to the download label at once, before the old progress
            // subscription is disposed and a new task is built for the same game.
            this.downloadState = 1;
            this.updateDownloadState(0, 0);

            if (downloadTask != null && !downloadTask.isDisposed()) {
                downloadTask.dispose();
            }
            // Drop the old task so a fresh download subscription is created.
            this.downloadInfo = null;
            this.initDownloadTask();
        }
    }

    /**
     * Handles the purchase outcome on the main thread: a true flag closes this screen, otherwise
     * the trade is marked as sold (status 100) locally and the buttons are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrumpetBuySuccessEvent(BooleanEvent event) {
        if (event.getFlag()) {
            TrumpetDetailActivity.this.finish();

        } else {
            this.trumpetDetail.setSaleStatus(100);

            this.updateActionButtons();
        }
    }

    /**
     * Unregisters from EventBus and ends the download progress subscription so neither can call
     * back into this destroyed activity; network requests are already tied to the DESTROY event.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (downloadTask != null && !downloadTask.isDisposed()) {
            downloadTask.dispose();
        }
        super.onDestroy();
    }
}
