/*
 * Shows a paged, pull-to-refresh list of trades for the game id passed in the "game_id" extra,
 * sorted by price in a three-state order that the user cycles by tapping the sort label. Every
 * refresh, whether from the first resume, a pull or a sort change, goes through the refresh
 * listener into loadTrades(1), which cancels the previous request and clears the list. Scrolling
 * to the end calls loadTrades with the next page. Responses arrive on the main thread and pass
 * through ResultDispatcher into handleTradeResult, which appends rows, shows the empty view or
 * ends paging. Tapping a row opens that trade's detail screen.
 */
package com.briredor.ui.search.transaction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.Trade;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.common.view.LoadMoreView;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.subscribers.DisposableSubscriber;

public class TransactionSearchListActivity extends BaseActivity {

    /**
     * Required: onCreate finishes the screen when it is null or empty, and every page request is
     * scoped to it.
     */
    private String gameId;

    private Toolbar toolbar;

    private TextView priceSortView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TransactionSearchListAdapter adapter;

    /*
     * -1: 默认
     * 0: 升序
     * 1： 降序
     */
    private int sortOrder = -1;

    /**
     * Last page whose request returned at least one item, starting at 0. It only advances on such
     * a success, so a failed load-more asks for the same page again: with currentPage 2, page 3
     * fails and the retry still requests 3.
     */
    private int currentPage;

    /**
     * Holds the most recent request, so a new first-page load can dispose it and drop its late
     * results.
     */
    private DisposableSubscriber<BaseResult<List<Trade>>> tradesSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameId = getIntent().getStringExtra("game_id");
        // Without a game id there is nothing to query, so the screen closes before any view is
        // inflated.
        if (TextUtils.isEmpty(gameId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_transaction_search_list);

        toolbar = findViewById(R.id.toolbar);
        priceSortView = findViewById(R.id.price_sort);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.transaction_search_list);

        //back
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        dispose();
                        finish();
                    }
                });

        // sort
        RxView.clicks(priceSortView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {

                    // Because of throttleFirst, only the first tap in each 500 ms window reaches
                    // this method, so a quick double tap moves the sort one step, not two.
                    @Override
                    public void onNext(Object o) {
                        // Cycles default, then descending, then ascending, then default again:
                        // starting at -1, taps give 1, then 0, then -1. Any other value is left
                        // unchanged.
                        switch (sortOrder) {
                            case -1:
                                sortOrder = 1;
                                break;
                            case 1:
                                sortOrder = 0;
                                break;
                            case 0:
                                sortOrder = -1;
                                break;
                        }

                        updateSortIcon();

                        // refresh
                        adapter.isUseEmpty(false);
                        // The rows are cleared while the empty view is off, so the "no data"
                        // placeholder stays hidden while the re-sorted first page loads.
                        // autoRefresh then reaches loadTrades(1) through the refresh listener.
                        adapter.setNewData(null);
                        refreshLayout.autoRefresh();
                    }
                });

        // Sets the icon for the initial -1 state before any tap.
        updateSortIcon();

        //refresh
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Every refresh restarts from page 1, which also resets the list inside
                // loadTrades.
                loadTrades(1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new TransactionSearchListAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_data);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until a first page actually comes back with no items.
        adapter.isUseEmpty(false);

        adapter.setLoadMoreView(new LoadMoreView());
        adapter.setEnableLoadMore(true);
        // Fires when the list scrolls to its end and requests the page after the last one that
        // returned items.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadTrades(currentPage + 1);
            }
        }, recyclerView);

        // item
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    private void onItemClick(ItemClickEvent event) {
                        // getItem gives null for a position no longer backed by data, for example
                        // after a refresh cleared the list, so such clicks are ignored.
                        Trade trade = (Trade) adapter.getItem(event.position);
                        if (trade == null) {
                            return;
                        }

                        openTradeDetail(trade);
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    /**
     * The first load waits for the first resume instead of running in onCreate. autoRefresh calls
     * the listener set in onCreate, which loads page 1.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // trigger refresh on first resume
        refreshLayout.autoRefresh();
    }

    /**
     * Mirrors sortOrder in the end drawable of the sort label: the none icon for -1, down for 1
     * and up for 0.
     */
    private void updateSortIcon() {
        switch (sortOrder) {
            case -1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_none, 0);
                break;
            case 1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                break;
            case 0:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                break;
        }
    }

    private void openTradeDetail(Trade trade) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(trade.getTradeId())
                .build()
                .start();
    }

    private void loadTrades(final int page) {
        // A first-page load cancels the pending request, so a result from an older sort order or
        // refresh cannot land in the new list. It then empties the list with the empty view off.
        if (page == 1) {
            if (tradesSubscriber != null) {
                tradesSubscriber.dispose();
            }
            adapter.isUseEmpty(false);
            adapter.setNewData(null);
        }

        // sortOrder is read when each request is built, so a page uses the order active at that
        // moment. Binding until DESTROY ends the stream, so no callback touches views after the
        // screen is destroyed.
        tradesSubscriber = TradeApi
                .getGameTrades(gameId, sortOrder, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeWith(new DisposableSubscriber<BaseResult<List<Trade>>>() {
                    @Override
                    public void onNext(BaseResult<List<Trade>> result) {
                        handleTradeResult(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream failure: a first page stops the refresh as failed, while a later
                        // page marks load-more as failed so it can be retried.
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
    }

    private void handleTradeResult(final int page, BaseResult<List<Trade>> result) {
        // The response is handed to ResultDispatcher, whose callback chooses between the success
        // path and the error path below.
        ResultDispatcher.dispatch(result, new ResultCallback<List<Trade>>() {
            @Override
            public void onSuccess(List<Trade> data) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                }

                // An empty first page shows the placeholder. An empty later page means there are
                // no more pages, so load-more is ended.
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // Only pages with items advance currentPage. Page 1 rows go into the list that
                    // loadTrades already cleared; later pages are appended after the current rows.
                    currentPage = page;
                    adapter.addData(data);
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failure reported in the result shows its message as a toast, then closes the
                // refresh or load-more state the same way as a stream error.
                showShortToast(errorMsg);
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }
}
