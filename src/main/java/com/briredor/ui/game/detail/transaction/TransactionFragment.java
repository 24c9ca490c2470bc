/*
 * Shows a paged, pull-to-refresh list of trades for one game, whose id arrives through the
 * fragment arguments set by newInstance. The first load starts when the fragment first becomes
 * visible: autoRefresh fires the refresh listener, which fetches page 1, and scrolling to the end
 * asks for pageIndex + 1 through the adapter's load-more hook. Both paths go through loadTrades,
 * which receives results on the main thread and passes them to handleTradeResult, where page 1
 * replaces the list and later pages append. Tapping a row opens that trade's detail screen.
 */
package com.briredor.ui.game.detail.transaction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.Trade;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class TransactionFragment extends LazyFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView transactionList;

    private TransactionAdapter adapter;

    /**
     * Last page that returned data; load-more asks for the page after it. It changes only on a
     * non-empty success, so after a failed page the next load-more asks for the same page again.
     */
    private int pageIndex;

    private String gameId;

    /**
     * Stores the id under "game_id", which onCreate reads back, so the fragment must be built
     * through this factory or given the same argument.
     */
    public static TransactionFragment newInstance(String gameId) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        gameId = arguments.getString("game_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_detail_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        transactionList = view.findViewById(R.id.transaction_list);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadTrades(1);
            }
        });

        transactionList.setLayoutManager(new LinearLayoutManager(getContext()));
        transactionList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        // Glide.with(this) ties the image requests to this fragment's lifecycle.
        adapter = new TransactionAdapter(Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
        emptyView.setText(R.string.no_data);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until page 1 comes back empty, so the no-data text does not
        // appear before the first response.
        adapter.isUseEmpty(false);

        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new LoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After page 1 loads with items, pageIndex is 1, so this requests page 2; if page
                // 2 fails, pageIndex is still 1 and the retry asks for page 2 again.
                loadTrades(pageIndex + 1);
            }
        }, transactionList);

        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // opens the detail screen once.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        Trade trade = adapter.getItem(event.position);
                        // Skips clicks whose position maps to no trade.
                        if (trade == null) {
                            return;
                        }
                        openTradeDetail(trade);
                    }
                });
        transactionList.setAdapter(adapter);
    }

    private void openTradeDetail(Trade trade) {
        TrumpetDetailLauncher launcher = new TrumpetDetailLauncher.Builder(this)
                .setTradeId(trade.getTradeId())
                .build();
        launcher.start();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first load happens here, not in onViewCreated; autoRefresh fires the listener set
        // above, which calls loadTrades(1).
        refreshLayout.autoRefresh();
    }

    private void loadTrades(final int page) {
        // Results are observed on the main thread because every callback touches views, and the
        // subscription ends at DESTROY_VIEW so no callback reaches the views after they are gone.
        TradeApi.getPricedGameTrades(gameId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The raw subscriber receives untyped items, so each one is cast to
                        // BaseResult and forwarded with the page it was requested for.
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult<List<Trade>> res) {
                        handleTradeResult(page, res);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Transport failures end the matching indicator, an unsuccessful refresh
                        // for page 1 or a failed load-more footer otherwise, and leave the list
                        // unchanged.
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

    private void handleTradeResult(final int page, BaseResult<List<Trade>> res) {
        // ResultDispatcher splits the response into onSuccess with its data or onError with a code
        // and message.
        ResultDispatcher.dispatch(res, new ResultCallback<List<Trade>>() {
            @Override
            public void onSuccess(List<Trade> data) {
                // An empty page 1 means there is no data: the refresh finishes, the empty view is
                // enabled and the list is cleared. An empty later page marks the load-more footer
                // as reaching the end.
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // Recorded only for non-empty pages. Page 1 replaces all data, which also
                    // restarts paging after a pull-to-refresh; later pages append and complete the
                    // footer for the next request.
                    pageIndex = page;
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.setNewData(data);
                    } else {
                        adapter.addData(data);
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Server-reported errors show their message and end the indicator the same way as
                // transport failures.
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
