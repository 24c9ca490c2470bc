/*
 * Shows one category's games as a paged list with pull-to-refresh and load-more. A refresh,
 * started on lazy load or by the user, fetches page 1 and replaces the data. Load-more fetches the
 * page after the last non-empty one and appends it. Both routes go through loadGames and
 * onGamesLoaded, which close the refresh or load-more state on success, on an empty result or on
 * failure. Clicking a row opens its game detail, and a TextEvent matching a row's package name
 * rebinds that row.
 */
package com.briredor.ui.game.lobby3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameCategoryApi;
import com.briredor.bean.Category;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.CustomLoadMoreView;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class GameListFragment extends LazyFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private Category category;
    private GameListAdapter adapter;

    /**
     * Holds the last page that returned games, and load-more asks for page + 1. Empty or failed
     * loads leave it unchanged: if page 2 succeeds and page 3 comes back empty, page stays 2.
     */
    private int page;

    /**
     * The category travels in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    public static GameListFragment newInstance(final Category category) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("category", category);

        GameListFragment fragment = new GameListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        category = getArguments().getParcelable("category");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.game_lobby_list);

        // Every refresh restarts from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadGames(1);
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new GameListAdapter(Glide.with(this));

        PlaceholderTextView emptyTextView = new PlaceholderTextView(getContext());
        emptyTextView.setText(R.string.no_data);
        adapter.setEmptyView(emptyTextView);
        // The empty view stays hidden until the first page comes back empty, so it does not flash
        // before any data has loaded.
        adapter.isUseEmpty(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadGames(page + 1);
            }
        }, recyclerView);

        // throttleFirst drops repeat clicks within 500 ms, so one tap opens a single detail
        // screen.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        GameInfo gameInfo = adapter.getItem(event.position);
                        // A null item is skipped rather than opened.
                        if (gameInfo == null) {
                            return;
                        }
                        openGameDetail(gameInfo);
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    private void openGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this)
                .withGameInfo(gameInfo)
                .build()
                .launch();
    }

    /**
     * Auto-refresh fires the refresh listener, so the first page loads only when LazyFragment
     * calls this hook, not when the view is created.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        refreshLayout.autoRefresh();
    }

    /**
     * Results are observed on the main thread because both outcomes touch the refresh layout and
     * the adapter. The binding disposes the request when the view is destroyed, so late responses
     * do not reach released views. A failure on page 1 ends the refresh as failed, and a failure
     * on any other page marks load-more as failed.
     */
    private void loadGames(final int pageIndex) {
        GameCategoryApi.getGamesByCategoryPage(category.getId(), pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<GameInfo>>>() {
                    @Override
                    public void onNext(BaseResult<List<GameInfo>> baseResult) {
                        onGamesLoaded(pageIndex, baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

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

    /**
     * ResultDispatcher routes the wrapper to onSuccess or to onError(code, msg). A null or empty
     * list on page 1 ends the refresh, enables the empty view and clears the data; on a later page
     * it ends load-more. A non-empty list records its page, then either replaces the data on page
     * 1 or is appended with load-more completed.
     */
    private void onGamesLoaded(final int pageIndex, BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> gameInfoList) {
                if (gameInfoList == null || gameInfoList.isEmpty()) {
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }

                } else {

                    page = pageIndex;
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        adapter.setNewData(gameInfoList);
                    } else {
                        adapter.addData(gameInfoList);
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                showShortToast(msg);

                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Runs on the main thread. Each row whose package name equals the event text is notified as
     * changed, so it is rebound with a fresh download task and state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        List<GameInfo> data = adapter.getData();
        for (int i = data.size() - 1; i >= 0; i--) {
            GameInfo gameInfo = data.get(i);
            if (TextUtils.equals(gameInfo.getPackageName(), event.getText())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in onActivityCreated, and detaches the
     * adapter from the list before the view goes away.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

}
