/*
 * Shows one trade's detail, its list of bargains and a download button for its game, keyed by the
 * "trade_id" extra; without that extra the activity finishes at once. On first resume, when no
 * detail was restored, autoRefresh starts loadDetail. handleDetailResult stores the TrumpetDetail,
 * and bindDetail fills the views, gives the bargains to the adapter and creates the download task
 * once. Download state is shared: the ProgressCallback writes downloadState and redraws the
 * button, and handleDownloadAction reads it to choose an action. Abandoning goes through a confirm
 * dialog whose listener reads selectedBargain from the field. This lets a dialog that survives
 * recreation still act once its listener is set again.
 */
package com.briredor.ui.transaction.bargain.record.mybargain.detail;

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
import com.bumptech.glide.RequestManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.TradeApi;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.BargainInfo;
import com.briredor.bean.GameInfo;
import com.briredor.bean.TrumpetDetail;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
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

public class MyBargainRecordDetailActivity extends BaseActivity {

    /**
     * Required for every request here; an empty value ends the activity in onCreate.
     */
    private String tradeId;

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
    private RecyclerView bargainList;

    private RequestManager glideRequests;

    private MyBargainRecordListAdapter adapter;

    /**
     * Last detail loaded, saved and restored across recreation. null means nothing has been loaded
     * yet.
     */
    private TrumpetDetail trumpetDetail;

    /**
     * Latest state reported by the download callback; handleDownloadAction reads it to decide what
     * a click does.
     */
    private int downloadState;
    /**
     * Created once per detail by ensureDownloadTask and set to null on uninstall, which forces a
     * new one to be built.
     */
    private DownloadTask downloadInfo;
    /**
     * Handle returned by DownloadManager.createDownload; it is disposed on uninstall and in
     * onDestroy.
     */
    private DownloadDisposable downloadTask;

    /**
     * Bargain waiting for confirmation. The dialog listener reads this field rather than capturing
     * the bargain, so the value restored from the saved state is the one used after recreation.
     */
    private BargainInfo selectedBargain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is assigned and tested in one step. If it is missing or empty, the activity
        // finishes before any layout is set, and the return skips all view setup.
        if (TextUtils.isEmpty(tradeId = getIntent().getStringExtra("trade_id"))) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_bargain_record_detail);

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
        bargainList = findViewById(R.id.bargain_list);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        dispose();
                        finish();
                    }
                });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDetail();
            }
        });

        glideRequests = Glide.with(this);

        bargainList.setLayoutManager(new LinearLayoutManager(this));
        // The list does not nest-scroll on its own, so scrolling is left to the layout around it.
        bargainList.setNestedScrollingEnabled(false);
        Drawable d = ContextCompat.getDrawable(this, R.drawable.divider_space_1dp_eee);
        ListDividerDecoration itemDecoration = new ListDividerDecoration(d);
        bargainList.addItemDecoration(itemDecoration);

        adapter = new MyBargainRecordListAdapter(glideRequests);
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_my_bargain_records);
        // 15dp of top and bottom padding, converted to pixels, is added around the empty-list
        // text.
        emptyView.setPadding(0, DensityUtils.dipToPx(15.0F), 0, DensityUtils.dipToPx(15.0F));
        adapter.setEmptyView(emptyView);
        // Only child-view clicks are observed, and only the abandon view acts. Repeat clicks
        // within 500 ms are dropped.
        BaseQuickAdapterObservables.itemChildClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        // The position may no longer map to an item, in which case getItem gives
                        // null and the click is ignored.
                        BargainInfo bargain = (BargainInfo) adapter.getItem(event.position);
                        if (null == bargain) {
                            return;
                        }
                        if (event.view.getId() == R.id.abandon) {
                            showAbandonDialog(bargain);
                        }
                    }
                });
        bargainList.setAdapter(adapter);

        // restored state is bound once the adapter exists
        if (savedInstanceState != null) {
            // Both values are restored before bindDetail, which returns at once if no detail was
            // saved.
            trumpetDetail = savedInstanceState.getParcelable("trumpet_detail");
            selectedBargain = savedInstanceState.getParcelable("prepare_select_bargain_info");
            bindDetail();
            // A dialog shown before recreation comes back through the fragment manager under the
            // same tag, so its confirm listener is set again here.
            ConfirmDialog dialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("abandon_bargain_prompt_dialog");
            if (dialog != null) {
                dialog.setOkListener(createAbandonListener());
            }
        }

        // Registration comes after all views and fields are set up, so main-thread events always
        // find them ready.
        EventBus.getDefault().register(this);
    }

    private void showAbandonDialog(BargainInfo bargain) {
        // The field is set before the dialog is shown, because the listener reads it only on
        // confirm.
        selectedBargain = bargain;
        ConfirmDialog.newInstance(getString(R.string.kindly_reminder),
                getString(R.string.my_bargain_detail_abandon_bargain_prompt_message))
                .setOkListener(createAbandonListener())
                .show(getSupportFragmentManager(), "abandon_bargain_prompt_dialog");
    }

    private ConfirmDialog.ConfirmListener createAbandonListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // No bargain has been chosen, so confirming does nothing.
                if (null == selectedBargain) {
                    return;
                }
                abandonBargain(selectedBargain);
            }
        };
    }

    private void abandonBargain(final BargainInfo bargain) {
        // The waiting indicator is cleared in both onNext and onError.
        showWaiting();
        // The request is sent with the activity's tradeId; the bargain argument is used only for
        // the local update that follows.
        TradeApi.giveUpTrade(tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        dismissWaiting();
                        handleAbandonResult(bargain, result);
                    }

                    // On a transport failure the waiting state is cleared and the error is shown.
                    // The row keeps its previous status.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                        showErrorToast(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleAbandonResult(final BargainInfo bargain, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The status and its time are changed locally and only that row is redrawn. The
                // detail is not reloaded.
                bargain.setBargainStatus(1);
                // The action time is the current device time, formatted with the "yyyy-MM-dd
                // HH:mm:ss" pattern.
                bargain.setActionTime(DateUtils.format3("yyyy-MM-dd HH:mm:ss", new Date()));
                //刷新该砍价所在的行
                List<BargainInfo> bargains = adapter.getData();
                // Searches from the end using equals. Only the first match found is redrawn, and
                // if no row matches, nothing is redrawn.
                for (int i = bargains.size() - 1; i >= 0; --i) {
                    if (Objects.equals(bargains.get(i), bargain)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // The server message is shown as it is.
                showToast(message);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the detail lets a recreated activity rebind at once, and onFirstResume then skips
        // the network refresh.
        outState.putParcelable("trumpet_detail", trumpetDetail);
        outState.putParcelable("prepare_select_bargain_info", selectedBargain);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // The automatic load runs only on the first resume, and only when no detail was restored.
        if (null == trumpetDetail) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadDetail() {
        // The request is bound to the activity's DESTROY event, so a late reply is dropped once
        // the activity is destroyed.
        TradeApi.getTradeDetail(tradeId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<TrumpetDetail>>() {
                    @Override
                    public void onNext(BaseResult<TrumpetDetail> result) {
                        handleDetailResult(result);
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

    private void handleDetailResult(BaseResult<TrumpetDetail> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<TrumpetDetail>() {
            @Override
            public void onSuccess(TrumpetDetail data) {
                // The header is stopped first, then the new detail replaces the old one and is
                // bound.
                refreshLayout.finishRefresh();
                trumpetDetail = data;
                bindDetail();
            }

            @Override
            public void onError(int code, String message) {
                refreshLayout.finishRefresh(false);
                showToast(message);
            }
        });
    }

    private void bindDetail() {
        // Does nothing until a detail has been loaded or restored.
        if (null == trumpetDetail) {
            return;
        }
        final GameInfo gameInfo = trumpetDetail.getGameInfo();

        // The content area is made visible by the first successful bind.
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        glideRequests.asDrawable().load(gameInfo.getIconUrl()).into(iconView);
        nameView.setText(gameInfo.getGameName());
        apkSizeView.setText(getString(R.string.file_size_m, gameInfo.getApkSize()));
        gameTypeView.setText(gameInfo.getTypeName());
        // Download button clicks are throttled to one per 500 ms, and each click runs
        // handleDownloadAction.
        RxView.clicks(downloadButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                handleDownloadAction();
            }
        });
        final String upTime = DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", trumpetDetail.getUpTime()));
        upTimeView.setText(Html.fromHtml(getString(R.string.trumpet_detail_up_time_format, upTime)));
        trumpetView.setText(Html.fromHtml(getString(R.string.trumpet_detail_trumpet_nickname_format, trumpetDetail.getTrumpetNickName())));
        serverNameView.setText(Html.fromHtml(getString(R.string.trumpet_detail_trumpet_server_format, trumpetDetail.getServiceName())));
        sellingPriceView.setText(Html.fromHtml(getString(R.string.trumpet_selling_price_format, trumpetDetail.getPrice())));

        // Replaces all bargain rows with the list from the current detail.
        adapter.setNewData(trumpetDetail.getBargains());

        // A task already created for this activity is kept, so a refresh does not replace it.
        ensureDownloadTask();
    }

    private void handleDownloadAction() {
        // No action until a download task exists.
        if (null == downloadInfo) {
            return;
        }
        // States 1, 2 and 5 queue the download, 4 pauses it, 6 installs the apk and 9 posts the
        // package name in a NameEvent. Any other state, such as 3, does nothing.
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
                // Launch
                EventBus.getDefault().post(new NameEvent(trumpetDetail.getGameInfo().getPackageName()));
                break;
        }
    }

    private void ensureDownloadTask() {
        if (downloadInfo != null) {
            return;
        }
        // Builds the task from the current game info. Every state change updates downloadState and
        // then redraws the button.
        downloadInfo = new DownloadTask(trumpetDetail.getGameInfo());
        downloadTask = DownloadManager.createDownload(downloadInfo, new ProgressCallback() {
            @Override
            public void onStateChanged(int state, long currentSize, long totalSize) {
                downloadState = state;
                updateDownloadState(currentSize, totalSize);
            }
        });
    }

    private void updateDownloadState(long currentSize, long totalSize) {
        // Each state sets the button's visual mode and its text. States 2 and 4 also show the
        // percentage worked out from currentSize and totalSize.
        switch (downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(getString(R.string.download));
                break;
            case 2:
                downloadButton.setProgressText("", DownloadManager.getPercent(currentSize, totalSize));
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.download_continue));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(currentSize, totalSize));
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
        }
    }

    /**
     * Delivered on the main thread; the event text is compared with this game's package name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        // Events that arrive before a detail is loaded are ignored.
        if (trumpetDetail == null || trumpetDetail.getGameInfo() == null) {
            return;
        }
        if (TextUtils.equals(trumpetDetail.getGameInfo().getPackageName(), event.getText())) {
            // The button is reset to the state-1 look before the old task is dropped.
            downloadState = 1;
            updateDownloadState(0L, 0L);

            if (downloadTask != null && !downloadTask.isDisposed()) {
                downloadTask.dispose();
            }
            // Clearing the field lets ensureDownloadTask build a new task for the same game.
            downloadInfo = null;
            ensureDownloadTask();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters and disposes the download handle before super.onDestroy, so no event or
        // progress callback reaches this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        if (downloadTask != null && !downloadTask.isDisposed()) {
            downloadTask.dispose();
        }
        super.onDestroy();
    }
}
