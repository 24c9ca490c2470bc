/*
 * Lets the user pick a game from a paged server list and then opens the trumpet chooser for that
 * game. Paging runs through loadGames. The pull-to-refresh listener asks for page 1, and the
 * adapter's load-more listener asks for currentPage + 1. Both paths end in handleGames, which
 * either fills the list or settles the refresh and load-more state. The first load starts from
 * onFirstResume by triggering the refresh, and the activity stays on the EventBus from the end of
 * onCreate until onDestroy so that a GameTrumpetEvent can close it.
 */
package com.briredor.ui.transaction.sell.account.choose;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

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
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.GameTrumpetEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.transaction.trumpet.choose.TrumpetChooseLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameChooseActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView gameList;

    private GameChooseAdapter adapter;

    /**
     * Last page that returned at least one game. It only moves forward in handleGames on a
     * non-empty success, so a failed or empty load-more retries or ends at the same page.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_choose);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        gameList = findViewById(R.id.game_list);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts from page 1, and loadGames clears the list for
                // that page.
                loadGames(1);
            }
        });
        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));
        // 初始化适配器
        adapter = new GameChooseAdapter(Glide.with(this));
        // 无数据文本
        PlaceholderTextView emptyText = new PlaceholderTextView(this);
        emptyText.setText(R.string.no_data);
        adapter.setEmptyView(emptyText);
        // The empty view stays hidden until a first page comes back empty, so it does not flash
        // while the initial load is running.
        adapter.isUseEmpty(false);
        // 加载更多视图
        adapter.setLoadMoreView(new LoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // For example, after pages 1 and 2 have loaded, currentPage is 2 and reaching the
                // end of the list requests page 3.
                loadGames(currentPage + 1);
            }
        }, gameList);
        // 项点击监听器
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleItemClick((ItemClickEvent) o);
                    }

                    // The throttleFirst above lets only the first tap in each 500 ms window
                    // through, so a quick double tap opens one chooser. A null item for the tapped
                    // position is ignored.
                    void handleItemClick(ItemClickEvent event) {
                        GameInfo game = adapter.getItem(event.position);
                        if (game == null) {
                            return;
                        }
                        openTrumpetChoose(game);
                    }
                });
        gameList.setAdapter(adapter);

        // Paired with the unregister in onDestroy; this registration lets onTrumpetChooseEvent
        // close the screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Hands the chosen game to TrumpetChooseLauncher. This activity is not finished here; it
     * closes when a GameTrumpetEvent arrives.
     */
    private void openTrumpetChoose(GameInfo game) {
        new TrumpetChooseLauncher.Builder(this)
                .setGameInfo(game)
                .build()
                .start();
    }

    /**
     * Triggers the refresh layout's own refresh, which runs the refresh listener and so loads page
     * 1 with the spinner shown.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        refreshLayout.autoRefresh();
    }

    /**
     * Fetches one page of games. Page 1 first clears the list and hides the empty view so a reload
     * starts from blank. The response is observed on the main thread and dropped once the activity
     * is destroyed. A stream error ends the refresh as failed for page 1, or marks load-more as
     * failed on later pages so the user can retry.
     */
    private void loadGames(final int page) {
        // 如果是第一页，请隐藏"无数据"文本
        if (page == 1) {
            adapter.isUseEmpty(false);
            adapter.setNewData(null);
        }
        // 加载数据
        TradeApi.getTradeGames(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult<List<GameInfo>>) o);
                    }

                    void handleResult(BaseResult<List<GameInfo>> result) {
                        handleGames(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // 重置UI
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

    /**
     * Routes the server result through ResultDispatcher. On success, page 1 ends the refresh. A
     * null or empty list then shows the empty view on page 1, or ends load-more on later pages. A
     * non-empty list records the page, appends the games after those already shown and re-arms
     * load-more. A server error resets the same UI state as a network failure and shows the
     * message as a toast.
     */
    private void handleGames(final int page, BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                }
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                currentPage = page;
                adapter.addData(data);
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(int code, String message) {
                // 如果是第一页，隐藏刷新布局
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
                // 显示错误消息
                showShortToast(message);
            }
        });
    }

    /**
     * Delivered on the main thread; closes the chooser whenever a GameTrumpetEvent is posted while
     * this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrumpetChooseEvent(GameTrumpetEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
