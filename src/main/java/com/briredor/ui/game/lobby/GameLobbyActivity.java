/*
 * Lists games page by page with pull-to-refresh and load-more, and opens a game's detail screen
 * when a row is tapped. onCreate wires the toolbar, refresh layout, adapter and click stream, then
 * registers with EventBus. The first resume triggers autoRefresh, which loads page 1, and reaching
 * the list's end loads pageIndex + 1. Responses come back on the main thread to handleGameResult,
 * which replaces the list on page 1 and appends later pages. An EventBus text event re-binds each
 * row whose package name matches, and onDestroy unregisters and detaches the adapter.
 */
package com.briredor.ui.game.lobby;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.GameCategoryApi;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.TextEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GameLobbyActivity extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView gameList;

    private GameLobbyAdapter adapter;

    /**
     * Last page that loaded with items; it is set only on a non-empty success, so a failed
     * load-more retries the same page.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_lobby);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        gameList = findViewById(R.id.game_lobby_list);

        // A navigation click calls onResumeAgain and then finishes the screen.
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
                loadGames(1);
            }
        });

        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new GameLobbyAdapter(Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_data);

        adapter.setEmptyView(emptyView);
        // Kept hidden until page 1 returns empty, so the no-data text does not appear before the
        // first response.
        adapter.isUseEmpty(false);
        adapter.setLoadMoreView(new LoadMoreView());
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With pageIndex 3 this asks for page 4; pageIndex moves to 4 only when that page
                // has items.
                loadGames(pageIndex + 1);
            }
        }, gameList);

        // Only the first tap in each 500 ms window passes, so rapid taps open one detail screen.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        GameInfo gameInfo = adapter.getItem(event.position);
                        if (gameInfo == null) {
                            return;
                        }
                        openGameDetail(gameInfo);
                    }
                });
        gameList.setAdapter(adapter);

        // Paired with the unregister call in onDestroy; without it the default bus keeps a
        // reference to the activity after it is gone.
        EventBus.getDefault().register(this);
    }

    private void openGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this).withGameInfo(gameInfo).build().launch();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Fires the refresh listener, which loads page 1; the first load starts here.
        refreshLayout.autoRefresh();
    }

    private void loadGames(final int page) {
        // The subscription ends at DESTROY, so responses arriving after the activity is destroyed
        // are dropped; observeOn keeps all callbacks on the main thread, where views may be
        // touched.
        GameCategoryApi.getGamesByCategory(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Each untyped item is cast to BaseResult and handled with the page it was
                        // requested for.
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult<List<GameInfo>> res) {
                        handleGameResult(page, res);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On a transport error, a page 1 failure finishes the refresh as
                        // unsuccessful and a later page marks the load-more footer failed, so the
                        // user can retry.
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

    private void handleGameResult(final int page, BaseResult<List<GameInfo>> res) {
        ResultDispatcher.dispatch(res, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                // An empty first page clears the list and turns on the empty view; an empty later
                // page ends load-more.
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // Page 1 data replaces everything, so pull-to-refresh restarts paging; later
                    // pages append and complete the footer.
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
                // Server-reported errors show their message before ending the matching indicator.
                showShortToast(errorMsg);
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Delivered on the main thread because it notifies the adapter. Each row whose package name
     * equals the event text is re-bound through notifyItemChanged, which in the view holder
     * rebuilds the row's download task and resets its status. Several rows may match, and each one
     * is refreshed. TextUtils.equals also treats two nulls as equal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUninstalledEvent(TextEvent event) {
        List<GameInfo> data = adapter.getData();
        for (int i = data.size() - 1; i >= 0; i--) {
            GameInfo info = data.get(i);

            if (TextUtils.equals(info.getPackageName(), event.getText())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the list's adapter before the base teardown runs.
        gameList.setAdapter(null);
        super.onDestroy();
    }
}
