/*
 * Shows one trade's game, seller details and the list of bids on it, and lets the user accept or
 * refuse a bid. The trade id arrives as an intent extra. Pull-to-refresh fetches the detail
 * through TradeApi, and on first resume the refresh starts by itself when nothing was restored.
 * The detail is then bound into the header views and the bid adapter. Binding also creates one
 * DownloadTask for the game; its state callbacks redraw the download button, and a tap on the
 * button queues, pauses, installs or posts a launch event depending on the last state. Accept and
 * refuse both keep the chosen bid in selectedBargain, confirm through a tagged ConfirmDialog, call
 * the server, then patch bid statuses in the list rather than reloading.
 */
package com.briredor.ui.transaction.bargain.record.bargainapply.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.BargainInfo;
import com.briredor.bean.GameInfo;
import com.briredor.bean.TrumpetDetail;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.NameEvent;
import com.briredor.event.TextEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;
import com.briredor.widget.DownloadProgressButton;
import com.briredor.widget.ListDividerDecoration;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class BargainApplyDetailActivity extends BaseActivity {

    private Toolbar toolbar;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout contentLayout;

    private ImageView iconView;
    private TextView nameView;
    private TextView apkSizeView;
    private TextView gameTypeView;
    private DownloadProgressButton downloadButton;
    private TextView upTimeView;
    private TextView trumpetNameView;
    private TextView serverNameView;
    private TextView sellingPriceView;

    private RecyclerView bargainListView;

    /**
     * Required; onCreate finishes the activity when the extra is missing or empty, so every later
     * request can pass it to TradeApi as is.
     */
    private String tradeId;
    /**
     * Null until the first successful load or a restore; bindTrumpetDetail and the uninstall
     * handler return early while it is null.
     */
    private TrumpetDetail trumpetDetail;
    private BargainApplyBargainListAdapter adapter;
    /**
     * Built once in onCreate and reused for each icon load when the detail is bound again.
     */
    private RequestBuilder<Drawable> iconRequest;

    // 准备选择的出价信息
    private BargainInfo selectedBargain;

    /**
     * Last state code reported by the download callback; both handleDownloadAction and
     * updateDownloadButton switch on it. It starts at 0, which neither method handles, so taps do
     * nothing until the first state arrives.
     */
    private int downloadState;
    /**
     * Created at most once per activity by startDownloadTask, which returns early while it is set;
     * the uninstall handler clears it to force a fresh task.
     */
    private DownloadTask downloadTask;
    /**
     * Handle to the progress subscription, disposed on destroy and before a replacement task is
     * created.
     */
    private DownloadDisposable downloadHandle;

    /************************************** LifeCycle ***********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty trade id closes the screen before any layout is inflated, so none of
        // the setup below runs.
        tradeId = getIntent().getStringExtra("trade_id");
        if (TextUtils.isEmpty(tradeId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_bargain_apply_detail);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);

        contentLayout = findViewById(R.id.content);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        apkSizeView = findViewById(R.id.apk_size);
        gameTypeView = findViewById(R.id.game_type);
        downloadButton = findViewById(R.id.download);
        upTimeView = findViewById(R.id.up_time);
        trumpetNameView = findViewById(R.id.trumpet);
        serverNameView = findViewById(R.id.server_name);
        sellingPriceView = findViewById(R.id.selling_price);
        bargainListView = findViewById(R.id.bargain_apply_list);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 加载详情
                loadTrumpetDetail();
            }
        });

        // request builder for the game icon
        iconRequest = Glide.with(this).asDrawable();

        // The rebound listeners read selectedBargain rather than a captured bid, so restoring it
        // first means a confirm tap after rotation still acts on the bid picked before it.
        if (savedInstanceState != null) {
            trumpetDetail = savedInstanceState.getParcelable("trumpet_detail");
            selectedBargain = savedInstanceState.getParcelable("prepare_select_bargain_info");
            // rebind the ok listener when recreate
            ConfirmDialog dealDlg = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("deal_prompt_dialog");
            if (dealDlg != null) {
                dealDlg.setOkListener(createDealPromptListener());
            }

            ConfirmDialog refuseDlg = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("refuse_prompt_dialog");
            if (refuseDlg != null) {
                refuseDlg.setOkListener(createRefusePromptListener());
            }
        }

        bargainListView.setLayoutManager(new LinearLayoutManager(this));
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_space_1dp_eee);
        ListDividerDecoration decoration = new ListDividerDecoration(dividerDrawable);
        bargainListView.addItemDecoration(decoration);
        adapter = new BargainApplyBargainListAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_bargain_applies);
        emptyView.setPadding(0, DensityUtils.dipToPx(15.0F), 0, DensityUtils.dipToPx(15.0F));
        adapter.setEmptyView(emptyView);
        // Child clicks are throttled to one per 500 ms so a quick double tap cannot open two
        // prompts; only the deal and refuse child views are acted on, and a position with no item
        // is ignored.
        BaseQuickAdapterObservables.itemChildClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        onItemClick(event);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        BargainInfo item = adapter.getItem(event.position);
                        if (item == null) {
                            return;
                        }
                        switch (event.view.getId()) {
                            case R.id.deal:
                                // 成交
                                showDealPrompt(item);
                                break;
                            case R.id.refuse:
                                // 拒绝
                                showRefusePrompt(item);
                                break;
                        }
                    }
                });
        bargainListView.setAdapter(adapter);
        // A detail restored above is bound once the bid list has its adapter.
        bindTrumpetDetail();

        // Registered after the views exist, so onAppUninstalledEvent can always touch the button;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; onCreate reads both back under the same keys.
        outState.putParcelable("trumpet_detail", trumpetDetail);
        outState.putParcelable("prepare_select_bargain_info", selectedBargain);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Only a fresh start loads by itself; a restored detail was already bound in onCreate, and
        // the user can still pull to refresh it.
        if (trumpetDetail == null) {
            refreshLayout.autoRefresh();
        }
    }

    /************************************** 加载数据 **************************************************/

    private void loadTrumpetDetail() {
        // The result is handled on the main thread and dropped once the activity is destroyed. A
        // network failure only ends the refresh as failed and keeps whatever is already shown.
        TradeApi.getTradeDetail(tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<TrumpetDetail>>() {
                    @Override
                    public void onNext(BaseResult<TrumpetDetail> baseResult) {
                        onTrumpetDetailResponse(baseResult);
                    }

                    public void onTrumpetDetailResponse(BaseResult<TrumpetDetail> result) {
                        handleTrumpetDetail(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleTrumpetDetail(BaseResult<TrumpetDetail> result) {
        // ResultDispatcher splits the server result: success stores and binds the detail, while a
        // server-side error ends the refresh as failed and shows its message as a toast.
        ResultDispatcher.dispatch(result, new ResultCallback<TrumpetDetail>() {
            @Override
            public void onSuccess(TrumpetDetail detail) {
                refreshLayout.finishRefresh();
                trumpetDetail = detail;
                bindTrumpetDetail();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                refreshLayout.finishRefresh(false);
                showShortToast(errorMsg);
            }

        });
    }

    /**
     * Fills every header view and the bid list from trumpetDetail, so the same call serves both a
     * fresh load and a restore; it relies on the detail carrying a game info object.
     */
    private void bindTrumpetDetail() {
        if (trumpetDetail == null) {
            return;
        }
        GameInfo gameInfo = trumpetDetail.getGameInfo();
        // The content stays hidden until there is a detail to show.
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        iconRequest.load(gameInfo.getIconUrl()).into(iconView);
        nameView.setText(gameInfo.getGameName());
        apkSizeView.setText(getString(R.string.file_size_m, gameInfo.getApkSize()));
        gameTypeView.setText(gameInfo.getTypeName());
        // Taps are throttled to one per 500 ms and routed by the current downloadState.
        RxView.clicks(downloadButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleDownloadAction();
                    }
                });
        // The server's full timestamp with seconds is shortened to month, day, hour and minute
        // before it goes into the up-time format string.
        String formatUpTime = DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", trumpetDetail.getUpTime()));
        upTimeView.setText(Html.fromHtml(getString(R.string.trumpet_detail_up_time_format, formatUpTime)));


        trumpetNameView.setText(Html.fromHtml(getString(R.string.trumpet_detail_trumpet_nickname_format, trumpetDetail.getTrumpetNickName())));
        serverNameView.setText(Html.fromHtml(getString(R.string.trumpet_detail_trumpet_server_format, trumpetDetail.getServiceName())));
        sellingPriceView.setText(Html.fromHtml(getString(R.string.trumpet_selling_price_format, trumpetDetail.getPrice())));

        // Replaces the bid list with the detail's bids; for a detail without bids, the adapter
        // shows the placeholder text set in onCreate.
        adapter.setNewData(trumpetDetail.getBargains());
        // Only the first bind creates a download task; later refreshes keep the existing task and
        // its callback.
        startDownloadTask();
    }

    /*************************************** Download **********************************************/

    private void handleDownloadAction() {
        // With no task yet the tap is ignored. Otherwise states 1, 2 and 5 queue the task, 4
        // pauses it, 6 installs the APK and 9 posts a NameEvent with the game's package name; any
        // other state, 3 included, does nothing.
        if (downloadTask == null) {
            return;
        }
        switch(downloadState) {
            case 1:
            case 2:
            case 5:
                DownloadManager.addTask(downloadTask);
                break;
            case 4:
                DownloadManager.pauseTask(downloadTask);
                break;
            case 6:
                DownloadManager.installApk(downloadTask);
                break;
            case 9:
                // 发送启动游戏事件
                EventBus.getDefault().post(new NameEvent(trumpetDetail.getGameInfo().getPackageName()));
                break;
            default:
                break;
        }
    }

    private void startDownloadTask() {
        if (downloadTask != null) {
            return;
        }
        // The task is built from the game info. The callback stores the state before redrawing, so
        // the button and the next tap agree on it.
        downloadTask = new DownloadTask(trumpetDetail.getGameInfo());
        downloadHandle = DownloadManager.createDownload(downloadTask, new ProgressCallback() {
            @Override
            public void onStateChanged(int state, long downloadBytes, long totalBytes) {
                downloadState = state;
                updateDownloadButton(downloadBytes, totalBytes);
            }
        });
    }

    /**
     * Redraws the button from downloadState. The two sizes matter only for states 2 and 4, where
     * DownloadManager.getPercent turns them into the progress shown. Labels follow the state: 1
     * shows download, 2 and 5 continue, 3 wait, 6 install and 9 launch, while 4 shows only
     * progress.
     */
    private void updateDownloadButton(long downloadSize, long totalSize) {
        switch(downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.download));
                break;
            case 2:
                downloadButton.setProgressText("", DownloadManager.getPercent(downloadSize, totalSize));
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.download_continue));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(downloadSize, totalSize));
                break;
            case 5:
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.download_continue));
                break;
            case 6:
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.install));
                break;
            case 9:
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.launch));
                break;
            default:
                break;
        }
    }

    /**
     * Receives a TextEvent whose text is a package name. When it matches this game, the button
     * goes back to state 1 and a fresh task and callback replace the old ones; it runs on the main
     * thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        if (trumpetDetail == null || trumpetDetail.getGameInfo() == null) {
            return;
        }

        if (!TextUtils.equals(trumpetDetail.getGameInfo().getPackageName(), event.getText())) {
            // 不是同一个应用，不处理
            return;
        }

        // Zero sizes are harmless here because state 1 does not read them.
        downloadState = 1;
        updateDownloadButton(0, 0);
        if (downloadHandle != null && !downloadHandle.isDisposed()) {
            // 解绑原有的Callback
            downloadHandle.dispose();
        }
        // 重新开启下载
        downloadTask = null;
        // Clearing the task just above is what lets this call run, since startDownloadTask returns
        // early while a task exists.
        startDownloadTask();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposing stops the progress callback from reaching this activity's views after it is
        // gone.
        if (downloadHandle != null && !downloadHandle.isDisposed()) {
            downloadHandle.dispose();
        }
        super.onDestroy();
    }

    /*************************************** Deal ************************************************/

    private void showDealPrompt(BargainInfo info) {
        // Stored before the dialog opens because the confirm listener reads this field, not the
        // argument, and the field survives recreation through onSaveInstanceState.
        selectedBargain = info;
        // The deal message takes price then nickname; the refuse message takes them in the
        // opposite order.
        String message = getString(R.string.bargain_apply_detail_deal_prompt_format, info.getBargainPrice(), info.getNickName());
        ConfirmDialog
                .newInstance(getString(R.string.kindly_reminder), message)
                .setOkListener(createDealPromptListener())
                .show(getSupportFragmentManager(), "deal_prompt_dialog");
    }

    /**
     * A factory, so onCreate can attach a fresh listener to a restored dialog; with no selection
     * the confirm does nothing.
     */
    private ConfirmDialog.ConfirmListener createDealPromptListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // request deal
                if (selectedBargain == null) {
                    return;
                }
                requestDeal(selectedBargain.getBargainMemberId());
            }
        };
    }

    /**
     * Shows a waiting indicator for the call and hides it on both a response and a failure; a
     * network failure shows no message, only a printed stack trace.
     */
    private void requestDeal(String bargainMemberId) {
        showWaiting();
        TradeApi.agreeBargain(tradeId, bargainMemberId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        onDealResponse(baseResult);
                    }

                    public void onDealResponse(BaseResult result) {
                        dismissWaiting();
                        handleDealResult(result);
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
     * On success the list is patched in place, not reloaded. The bid equal to selectedBargain gets
     * status 100, every other bid gets status 2, and all get the current time as action time. For
     * example, with three bids and the second accepted, the statuses become 2, 100, 2. Matching
     * uses BargainInfo.equals.
     */
    private void handleDealResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (selectedBargain == null) {
                    return;
                }
                List<BargainInfo> list = adapter.getData();
                for (BargainInfo info : list) {
                    if (Objects.equals(info, selectedBargain)) {
                        info.setBargainStatus(100);
                    } else {
                        info.setBargainStatus(2);
                    }
                    info.setActionTime(DateUtils.format3("yyyy-MM-dd HH:mm:ss", new Date()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(errorMsg);
            }

        });
    }

    /*************************************** Refuse ***********************************************/

    private void showRefusePrompt(BargainInfo info) {
        selectedBargain = info;
        String message = getString(R.string.bargain_apply_detail_refuse_prompt_format, info.getNickName(), info.getBargainPrice());
        ConfirmDialog
                .newInstance(getString(R.string.kindly_reminder), message)
                .setOkListener(createRefusePromptListener())
                .show(getSupportFragmentManager(), "refuse_prompt_dialog");
    }

    /**
     * Same pattern as the deal listener, kept separate so each dialog tag rebinds to its own
     * request.
     */
    private ConfirmDialog.ConfirmListener createRefusePromptListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // request refuse
                if (selectedBargain == null) {
                    return;
                }
                requestRefuse(selectedBargain.getBargainMemberId());
            }
        };
    }

    /**
     * Mirrors requestDeal against the refuse endpoint, with the same waiting indicator and failure
     * handling.
     */
    private void requestRefuse(String bargainMemberId) {
        showWaiting();
        TradeApi.refuseBargain(tradeId, bargainMemberId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        onRefuseResponse(baseResult);
                    }

                    public void onRefuseResponse(BaseResult result) {
                        dismissWaiting();
                        handleRefuseResult(result);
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
     * Only bids equal to the selection change, and each one is redrawn by its position; every
     * other bid keeps its status and action time.
     */
    private void handleRefuseResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (selectedBargain == null) {
                    return;
                }
                List<BargainInfo> list = adapter.getData();
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (Objects.equals(list.get(i), selectedBargain)) {
                        list.get(i).setBargainStatus(2); // 拒绝状态
                        list.get(i).setActionTime(DateUtils.format3("yyyy-MM-dd HH:mm:ss", new Date()));
                        adapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(errorMsg);
            }

        });
    }

}
