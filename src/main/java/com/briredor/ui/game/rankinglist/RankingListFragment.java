/*
 * Shows one paged ranking list whose type comes from the fragment arguments. The lazy-load hook
 * starts a refresh, whose listener requests page 1, and the adapter's load-more listener requests
 * the page after currentPage. Both paths go through loadData and handleResult, which replace or
 * append rows and settle the refresh or load-more indicator. currentPage advances only when a page
 * returns rows. Item clicks open the game detail screen, and an EventBus subscriber, registered
 * from onViewCreated to onDestroyView, redraws rows whose package name matches a posted text
 * event.
 */
package com.briredor.ui.game.rankinglist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameApi;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.TextEvent;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class RankingListFragment extends LazyFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RankingListAdapter adapter;

    /**
     * Last page that returned rows; a failed load-more leaves it unchanged, so the retry asks for
     * the same page again.
     */
    private int currentPage;
    /**
     * Stays 0 when no arguments were set, and is passed unchanged to GameApi.getGameList.
     */
    private int rankingListType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rankingListType = getArguments().getInt("ranking_list_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.ranking_list_list);
        // Pull-to-refresh and autoRefresh both end up here, and both always restart at page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadData(1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));
        adapter = new RankingListAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
        emptyView.setText(R.string.no_data);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a first page comes back empty, so it does not appear
        // before any data has loaded.
        adapter.isUseEmpty(false);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new LoadMoreView());
        // Continues from the last page that returned rows; for example, with currentPage at 2 it
        // requests page 3.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(currentPage + 1);
            }
        }, recyclerView);
        // Ignore repeated item clicks within 500 ms
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    // A click whose position yields no item is ignored instead of opening the
                    // detail screen.
                    public void onItemClick(ItemClickEvent event) {
                        GameInfo gameInfo = adapter.getItem(event.position);
                        if (gameInfo == null) {
                            return;
                        }
                        openGameDetail(gameInfo);
                    }
                });
        recyclerView.setAdapter(adapter);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
    }

    private void openGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this)
                .withGameInfo(gameInfo)
                .build()
                .launch();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Data is first requested only when the lazy-load hook fires, and it goes through the
        // refresh listener as page 1.
        refreshLayout.autoRefresh();
    }

    private void loadData(final int page) {
        // Results arrive on the main thread, and the subscription ends at DESTROY_VIEW, so
        // callbacks do not reach views after they are torn down.
        GameApi.getGameList(rankingListType, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult(page, (BaseResult<List<GameInfo>>) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // A failed page 1 ends the refresh as failed, while a failed later page
                        // marks load-more as failed.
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

    private void handleResult(final int page, BaseResult<List<GameInfo>> value) {
        // ResultDispatcher routes the result to one of the two callbacks below.
        ResultDispatcher.dispatch(value, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                // Only a non-empty page moves currentPage, so empty or failed pages never advance
                // it.
                if (data != null && !data.isEmpty()) {
                    currentPage = page;
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // A refresh replaces all rows; a later page is appended and the current
                        // load-more is marked complete.
                        adapter.setNewData(data);
                    } else {
                        adapter.addData(data);
                        adapter.loadMoreComplete();
                    }
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // An empty first page turns on the empty view and clears any rows left
                        // from an earlier load.
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        // An empty later page ends paging.
                        adapter.loadMoreEnd();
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
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        // Scans from the end and redraws every row whose package name equals the event text;
        // TextUtils.equals also treats two nulls as equal.
        List<GameInfo> gameInfos = adapter.getData();
        for (int i = gameInfos.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(gameInfos.get(i).getPackageName(), event.getText())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clearing the adapter removes the rows, which gives the adapter its detach callbacks and
        // so disposes each row's download registration before the view is destroyed.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
