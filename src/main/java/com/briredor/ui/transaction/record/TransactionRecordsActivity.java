/*
 * Lists the user's transaction records with pull-to-refresh, paging and a status filter. A
 * refresh, started by pulling, on first resume or after picking a filter, calls loadRecords(1);
 * the adapter's load-more callback calls loadRecords(currentPage + 1). handleResult either
 * replaces or appends rows and advances currentPage only when a page returns rows. typeFilter is
 * chosen from a popup grid of status codes and is sent with every request. EventBus events
 * carrying a trade id change a matching row's status, so registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.briredor.ui.transaction.record;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.TransactionRecord;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.TitleEvent;
import com.briredor.event.UrlEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.util.OrientationUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class TransactionRecordsActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recordList;

    private TransactionRecordAdapter adapter;

    /**
     * Status code sent with every request, where -1 means all types. It is also handed to the
     * popup to highlight the current choice.
     */
    private int typeFilter = -1;
    /**
     * The last page that returned rows. It stays unchanged after an empty or failed page, so the
     * next load-more asks for the same page number again.
     */
    private int currentPage;
    /**
     * Most recent load-more request; a page-1 load disposes it so its page is not appended.
     */
    private DisposableSubscriber<BaseResult<List<TransactionRecord>>> loadMoreSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_records);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recordList = findViewById(R.id.transaction_record_list);

        toolbar.inflateMenu(R.menu.menu_transaction_records);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        onResumeAgain();
                        finish();
                    }
                });

        // throttleFirst drops menu clicks within 500 ms of the last accepted one, so a double tap
        // opens only one popup.
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        handleMenuItem((MenuItem) value);
                    }

                    public void handleMenuItem(MenuItem item) {
                        if (item.getItemId() == R.id.screening) {
                            showTypePopup();
                        }
                    }
                });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRecords(1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);

        int space = DensityUtils.dipToPx(1);
        recordList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, space));

        adapter = new TransactionRecordAdapter(Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_bill_records);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a page-1 load returns no rows, so it does not flash while
        // the first load or a filter change is still pending.
        adapter.isUseEmpty(false);

        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new LoadMoreView());
        // Attached to recordList so that scrolling near the end asks for the page after the last
        // loaded one.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadRecords(currentPage + 1);
            }
        }, recordList);

        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        handleRecordClick((ItemClickEvent) value);
                    }

                    public void handleRecordClick(ItemClickEvent event) {
                        // getItem returns null for a position outside the current data, so such a
                        // click is ignored.
                        TransactionRecord record = adapter.getItem(event.position);
                        if (record == null) {
                            return;
                        }
                        openDetail(record);
                    }
                });

        recordList.setAdapter(adapter);

        EventBus.getDefault().register(this);
    }

    private void openDetail(TransactionRecord record) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(record.getTradeId())
                .build()
                .start();
    }

    private void showTypePopup() {
        PopupWindow popup = new PopupWindow();
        View contentView = getLayoutInflater().inflate(R.layout.popup_transaction_type, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.transaction_type_list);

        // Three columns in portrait and four in landscape for the eight type chips.
        int spanCount = OrientationUtils.isPortrait(getResources()) ? 3 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // -1 stands for all types
        List<Integer> types = new ArrayList<>();
        // The order here is the display order. The codes are the same status values that
        // TransactionRecordAdapter turns into badges.
        types.add(-1);
        types.add(0);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(99);
        types.add(100);
        // The current filter is passed in so that the chip matching it is drawn as selected.
        TransactionTypeAdapter typeAdapter = new TransactionTypeAdapter(types, this.typeFilter);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(
                DensityUtils.dipToPx(12.5F),
                0,
                DensityUtils.dipToPx(12.5F),
                DensityUtils.dipToPx(20F)
        );
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(typeAdapter);

        BaseQuickAdapterObservables.itemClicks(typeAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        handleTypeClick((ItemClickEvent) value);
                    }

                    public void handleTypeClick(ItemClickEvent event) {
                        Integer type = typeAdapter.getItem(event.position);
                        if (type == null) {
                            return;
                        }

                        // Dismiss the popup, store the filter, clear the list with the empty view
                        // off, then call autoRefresh. autoRefresh runs the refresh listener, which
                        // loads page 1 with the new filter.
                        popup.dismiss();
                        TransactionRecordsActivity.this.typeFilter = type;

                        adapter.isUseEmpty(false);
                        adapter.setNewData(null);
                        refreshLayout.autoRefresh();
                    }
                });

        popup.setContentView(contentView);

        // xOff both shifts the popup right and shrinks its width by the same amount, so a toolbar
        // starting at the left edge gives a popup that ends at the screen's right edge. For
        // example, a 1080px screen at density 3.0 gives an xOff of 75 and a width of 1005.
        int xOff = DensityUtils.dipToPx(25);
        popup.setWidth(getResources().getDisplayMetrics().widthPixels - xOff);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.showAsDropDown(toolbar, xOff, 0);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // The first load is started here rather than in onCreate. It goes through the refresh
        // listener, and so through loadRecords(1).
        refreshLayout.autoRefresh();
    }

    private void loadRecords(final int page) {
        if (page == 1 && loadMoreSubscriber != null) {
            loadMoreSubscriber.dispose();
            loadMoreSubscriber = null;
        }
        DisposableSubscriber<BaseResult<List<TransactionRecord>>> subscriber =
                TradeApi.getTransactionRecords(typeFilter, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeWith(new DisposableSubscriber<BaseResult<List<TransactionRecord>>>() {
                    @Override
                    public void onNext(BaseResult<List<TransactionRecord>> result) {
                        TransactionRecordsActivity.this.handleResult(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Only load-more requests are kept, because they are the ones a later page-1 load must
        // cancel.
        if (page != 1) {
            loadMoreSubscriber = subscriber;
        }
    }

    private void handleResult(final int page, BaseResult<List<TransactionRecord>> result) {
        // ResultDispatcher chooses between onSuccess and onError from the result. Both branches
        // use the page number to choose between the refresh spinner and the load-more footer.
        ResultDispatcher.dispatch(result, new ResultCallback<List<TransactionRecord>>() {
            @Override
            public void onSuccess(List<TransactionRecord> records) {
                // An empty page 1 clears the list and turns the empty view on. An empty later page
                // means there is no more data, so load-more is ended.
                if (records == null || records.isEmpty()) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // currentPage advances only here, after rows have arrived. For example, once
                    // pages 1 and 2 are loaded it is 2, and the next load-more requests page 3.
                    currentPage = page;
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.setNewData(records);
                    } else {
                        adapter.addData(records);
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }

                // A server error message is shown only when it is non-empty; the footer or spinner
                // state is updated either way.
                if (!TextUtils.isEmpty(msg)) {
                    showShortToast(msg);
                }
            }
        });
    }

    /**
     * The event's title is treated as a trade id. The search runs from the end and stops at the
     * first match, so only the last row with that id is set to status 2 and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuditCanceledEvent(TitleEvent event) {
        List<TransactionRecord> datas = adapter.getData();
        for (int i = datas.size() - 1; i >= 0; i--) {
            TransactionRecord record = datas.get(i);
            if (TextUtils.equals(record.getTradeId(), event.getTitle())) {
                // 已取消审核
                record.setStatus(2);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The event's url is treated as a trade id. The last matching row is set to status 4, and only
     * that row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSellCanceledEvent(UrlEvent event) {
        List<TransactionRecord> datas = adapter.getData();
        for (int i = datas.size() - 1; i >= 0; i--) {
            TransactionRecord record = datas.get(i);
            if (TextUtils.equals(record.getTradeId(), event.getUrl())) {
                // 已取消出售
                record.setStatus(4);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching these handlers once
        // teardown begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
