/*
 * Shows a pull-to-refresh, paged list of transaction dynamics that can be ordered by price, with a
 * toolbar back button, a game-search entry and a three-state price sort toggle. Both refresh
 * (always page 1) and load-more (pageIndex + 1) go through loadPage, which subscribes to TradeApi
 * and passes each result to handleResult. pageIndex advances only when a page returns items.
 * Changing the sort order clears the list and triggers a refresh, and the first resume triggers
 * the initial load. Tapping an item opens that trade's detail screen.
 */
package com.briredor.ui.transaction.dynamics;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.TransactionDynamic;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.ListLoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.subscribers.DisposableSubscriber;

public class TransactionDynamicsActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextView searchGameView;
    private TextView priceSortView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView dynamicsList;
    private TransactionDynamicsListAdapter adapter;

    // -1: unsorted, 0: ascending, 1: descending
    private int sortOrder = -1;

    /**
     * Held so that a new page-1 load can dispose an in-flight request whose results belong to the
     * old sort order.
     */
    private DisposableSubscriber<BaseResult<List<TransactionDynamic>>> dynamicsSubscriber;

    /**
     * Last page that returned items; load-more asks for the page after it.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_dynamics);

        toolbar = findViewById(R.id.toolbar);

        searchGameView = findViewById(R.id.search_game);
        priceSortView = findViewById(R.id.price_sort);

        refreshLayout = findViewById(R.id.refresh_layout);

        dynamicsList = findViewById(R.id.transaction_dynamics_list);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });

        // throttleFirst drops further clicks within 500 ms of the first, so rapid taps open only
        // one search screen.
        RxView.clicks(searchGameView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                openSearchGame();
            }
        });

        RxView.clicks(priceSortView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                // Taps cycle the order unsorted, then descending, then ascending, then back to
                // unsorted: from -1 one tap gives 1, a second gives 0, and a third gives -1.
                switch (sortOrder) {
                    case -1:
                        sortOrder = 1;
                        break;
                    case 0:
                        sortOrder = -1;
                        break;
                    case 1:
                        sortOrder = 0;
                        break;
                }

                updateSortIcon();

                // The empty view is turned off before the list is cleared, so the "no dynamics"
                // placeholder is not shown while the refresh for the new order runs.
                adapter.isUseEmpty(false);
                adapter.setNewData(null);
                refreshLayout.autoRefresh();
            }
        });

        // Sets the icon for the initial -1 state before any click.
        updateSortIcon();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(1);
            }
        });

        dynamicsList.setLayoutManager(new LinearLayoutManager(this));
        dynamicsList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new TransactionDynamicsListAdapter(Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_transaction_dynamics);
        adapter.setEmptyView(emptyView);
        // The placeholder stays off until a page-1 load returns no items.
        adapter.isUseEmpty(false);

        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new ListLoadMoreView());
        // Binding to the RecyclerView lets the adapter request the next page when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPage(pageIndex + 1);
            }
        }, dynamicsList);

        BaseQuickAdapterObservables
                .itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleItemClick((ItemClickEvent) o);
                    }

                    public void handleItemClick(ItemClickEvent event) {
                        TransactionDynamic item = adapter.getItem(event.position);
                        // A null item ends the handler without opening anything.
                        if (item == null) return;

                        openTrumpetDetail(item);
                    }
                });

        dynamicsList.setAdapter(adapter);
    }

    private void openTrumpetDetail(TransactionDynamic dynamic) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(dynamic.getTradeId())
                .build()
                .start();
    }

    private void openSearchGame() {
        new GameSearchLauncher.Builder(this)
                .withDynamicTransaction()
                .build()
                .launch();
    }

    private void updateSortIcon() {
        switch (sortOrder) {
            case -1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_none, 0);
                break;
            case 0:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                break;
            case 1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                break;
        }
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        refreshLayout.autoRefresh();
    }

    private void loadPage(final int pageIndex) {
        // Only page-1 loads cancel the previous request; a load-more started while an older
        // request is pending replaces the field but leaves that request running.
        if (pageIndex == 1 && dynamicsSubscriber != null) {
            dynamicsSubscriber.dispose();
        }
        // bindUntilEvent ends the subscription at DESTROY so no callback touches the views after
        // the activity is destroyed.
        dynamicsSubscriber = TradeApi
                .getTransactionDynamics(sortOrder, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeWith(new DisposableSubscriber<BaseResult<List<TransactionDynamic>>>() {

                    @Override
                    public void onNext(BaseResult<List<TransactionDynamic>> result) {
                        handleResult(pageIndex, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On a stream error, a page-1 load finishes the refresh as failed; a later
                        // page marks load-more as failed instead.
                        if (pageIndex == 1) {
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

    private void handleResult(final int pageIndex, BaseResult<List<TransactionDynamic>> result) {
        // ResultDispatcher routes the wrapped result to onSuccess or onError according to its
        // status.
        ResultDispatcher.dispatch(result, new ResultCallback<List<TransactionDynamic>>() {
            @Override
            public void onSuccess(List<TransactionDynamic> data) {
                // A null or empty page 1 shows the empty placeholder, and an empty later page ends
                // load-more; pageIndex is left unchanged in both cases.
                if (data == null || data.isEmpty()) {
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }

                    return;
                }

                // Stored only after a non-empty page. For example, if pages 1 and 2 succeed and
                // page 3 is empty, pageIndex stays 2.
                TransactionDynamicsActivity.this.pageIndex = pageIndex;
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    // Page 1 replaces the list and later pages append, so a refresh after
                    // scrolling starts again from the first page.
                    adapter.setNewData(data);
                } else {
                    adapter.addData(data);
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int status, String message) {
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }

                // The server message is shown only when it is non-empty; the list state has
                // already been updated either way.
                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }
}
