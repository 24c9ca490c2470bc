/*
 * Shows a pull-to-refresh list of new games, loaded page by page and grouped under date headings;
 * tapping a game opens its detail screen. A refresh, including the automatic one on first resume,
 * loads page 1 and replaces the list. Scrolling to the end loads currentPage + 1 and appends the
 * results. Every response goes through handleNewGames, which turns the GameInfo list into
 * DateTitleItem and NewGameInfoItem rows for NewGameAdapter. The activity stays registered on the
 * default EventBus from onCreate to onDestroy, so TextEvents can redraw matching game rows.
 */
package com.briredor.ui.game.newgame;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.NewGameApi;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.TextEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Date;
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

public class NewGameActivity extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewGameAdapter adapter;
    /**
     * Last page that returned games. It is set only on a non-empty success, so after a failed
     * load-more the next attempt asks for the same page again.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.new_game_list);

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
            public void onRefresh(RefreshLayout layout) {
                // A pull-down always restarts from page 1, whatever currentPage holds.
                loadNewGames(1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));
        adapter = new NewGameAdapter(Glide.with(this));
        PlaceholderTextView tv = new PlaceholderTextView(this);
        tv.setText(R.string.no_data);
        adapter.setEmptyView(tv);
        // The "no data" placeholder stays off until a page-1 load comes back empty, so it never
        // shows before the first response arrives.
        adapter.isUseEmpty(false);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new LoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNewGames(currentPage + 1);
            }
        }, recyclerView);
        // throttleFirst passes the first click and drops any further clicks within the next 500
        // ms, which stops a double tap from opening the detail screen twice.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        MultiItemEntity item = adapter.getItem(event.position);
                        // getItem can return null for a position outside the data; such a click is
                        // ignored.
                        if (item == null) {
                            return;
                        }
                        // NewGameInfoItem is itself a GameInfo, so it goes straight to
                        // showGameDetail; taps on date headings do nothing.
                        if (item instanceof NewGameInfoItem) {
                            showGameDetail((NewGameInfoItem) item);
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        EventBus.getDefault().register(this);
    }

    private void showGameDetail(GameInfo gameInfo) {
        new GameDetailLauncher.Builder(this)
                .withGameInfo(gameInfo)
                .build()
                .launch();

    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // autoRefresh fires the OnRefreshListener registered in onCreate, so the first load also
        // goes through loadNewGames(1).
        refreshLayout.autoRefresh();
    }

    private void loadNewGames(final int page) {
        // Results are delivered on the main thread because the handlers touch views. The
        // subscription ends at DESTROY, so a late response cannot update a destroyed activity.
        NewGameApi.getNewGames(page).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }

                    public void onResult(BaseResult<List<GameInfo>> result) {
                        handleNewGames(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed page 1 closes the refresh indicator as failed. A failed later
                        // page marks load-more as failed, which leaves currentPage unchanged for a
                        // retry.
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
     * Turns one page of games into list rows, ordered as the server returned them. A new
     * DateTitleItem is inserted whenever the first ten characters of a game's open-table time
     * differ from the current heading. Page 1 replaces the adapter data and ends the refresh.
     * Later pages continue under the last heading already shown and append. An empty page 1 shows
     * the empty view; an empty later page ends load-more.
     */
    private void handleNewGames(final int page, BaseResult<List<GameInfo>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
            @Override
            public void onSuccess(List<GameInfo> data) {
                if (data != null && !data.isEmpty()) {
                    currentPage = page;
                    String currentTitle = null;
                    List<MultiItemEntity> result = new ArrayList<>();
                    // yesterday is today's date parsed back to milliseconds minus 24 × 3,600,000 =
                    // 86,400,000 ms, then formatted again as yyyy-MM-dd.
                    String today = DateUtils.format3("yyyy-MM-dd", new Date());
                    String yesterday = DateUtils.format2("yyyy-MM-dd", DateUtils.parse("yyyy-MM-dd", today) - 24 * 3600000);
                    // The adapter compares headings against these two strings to label them as
                    // today or yesterday. They are refreshed on every non-empty load.
                    adapter.setDates(today, yesterday);

                    if (page != 1) {
                        // Continue grouping under the last date title already shown
                        List<MultiItemEntity> currentList = adapter.getData();
                        // The scan runs backwards from the end, so it finds the heading the
                        // appended games would sit under. With no heading in the data,
                        // currentTitle stays null and the first new game gets a heading.
                        for (int i = currentList.size() - 1; i >= 0; i--) {
                            if (currentList.get(i) instanceof DateTitleItem) {
                                currentTitle = ((DateTitleItem) currentList.get(i)).getTitle();
                                break;
                            }
                        }

                        for (GameInfo gameInfo : data) {
                            // Keeps the first ten characters, the length of a yyyy-MM-dd date. A
                            // time string shorter than that throws
                            // StringIndexOutOfBoundsException.
                            String openTableTime = gameInfo.getOpenTableTime().substring(0, 10);
                            // Example: the list ends under heading D and the page holds games
                            // dated D, D, E. This produces game, game, title E, game, so D is not
                            // repeated.
                            if (TextUtils.equals(openTableTime, currentTitle)) {
                                result.add(new NewGameInfoItem(gameInfo));
                                continue;
                            }
                            result.add(new DateTitleItem(openTableTime));
                            result.add(new NewGameInfoItem(gameInfo));
                            currentTitle = openTableTime;
                        }

                        adapter.addData(result);
                        adapter.expandAll();
                        // This tells the adapter the load finished and more pages may follow.
                        adapter.loadMoreComplete();
                        return;
                    }

                    for (GameInfo gameInfo : data) {
                        String openTableTime = gameInfo.getOpenTableTime().substring(0, 10);
                        // Example: dates A, A, B produce title A, game, game, title B, game. Only
                        // the first game meets a null title, and every row then updates
                        // currentTitle.
                        if (currentTitle == null) {
                            result.add(new DateTitleItem(openTableTime));
                            result.add(new NewGameInfoItem(gameInfo));
                        } else {
                            if (TextUtils.equals(openTableTime, currentTitle)) {
                                result.add(new NewGameInfoItem(gameInfo));
                                continue;
                            }
                            result.add(new DateTitleItem(openTableTime));
                            result.add(new NewGameInfoItem(gameInfo));
                        }
                        currentTitle = openTableTime;
                    }
                    refreshLayout.finishRefresh();
                    // setNewData replaces everything, so a refresh drops the pages loaded earlier.
                    adapter.setNewData(result);
                    adapter.expandAll();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // Turning the empty view on just before clearing the data makes the "no
                        // data" placeholder appear.
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        // An empty later page means no more data, so load-more stops asking.
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Same outcome as a network failure, so the user can pull again or retry
                // load-more.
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
        List<MultiItemEntity> list = adapter.getData();
        for (int i = list.size() - 1; i >= 0; i--) {
            MultiItemEntity item = list.get(i);
            if (item instanceof NewGameInfoItem
                    && TextUtils.equals(((NewGameInfoItem) item).getPackageName(), event.getText())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Detaches the adapter from the list after EventBus unregistration and before the activity
        // finishes tearing down.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
