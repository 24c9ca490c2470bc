/*
 * Shows the user's experience records as a paged list grouped by day. Pull-to-refresh, started
 * automatically on first resume, loads page 1, and load-more asks for currentPage + 1. Both go
 * through loadExperiences to handleExperienceResult, which wraps each Experience in a
 * MyExperienceItem whose type marks whether the row starts a new day and so carries a date title.
 * Tapping a row that has a game id opens that game's detail screen.
 */
package com.briredor.ui.user.experience;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briredor.R;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.bean.Experience;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class MyExperienceActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MyExperienceAdapter adapter;

    /**
     * Holds the last page that returned data. It advances only on a non-empty success, so a failed
     * load-more asks for the same page again. It starts at 0, so the first load-more before any
     * success would request page 1.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.my_experience_list);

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
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1. Page 1 results replace the list through
                // setNewData instead of appending.
                loadExperiences(1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MyExperienceAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_experience);
        adapter.setEmptyView(emptyView);
        // Keeps "no experience" hidden until the first page answers, so it does not flash during
        // loading.
        adapter.isUseEmpty(false);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new LoadMoreView());
        // Registering with recyclerView lets the adapter call this when the user scrolls to the
        // footer. It then asks for the page after the last one that succeeded.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadExperiences(currentPage + 1);
            }
        }, recyclerView);
        // Throttling item clicks to one per 500 ms keeps a double tap from opening the game detail
        // twice.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object t) {
                        onItemClick((ItemClickEvent) t);
                    }
                    private void onItemClick(ItemClickEvent event) {
                        MyExperienceItem item = adapter.getItem(event.position);
                        if (item == null) {
                            return;
                        }
                        // Rows without a game id react to nothing.
                        if (!TextUtils.isEmpty(item.getGameId())) {
                            openGameDetail(item.getGameId());
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void openGameDetail(String gameId) {
        new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build()
                .launch();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        refreshLayout.autoRefresh();
    }

    private void loadExperiences(int page) {
        // Results are delivered on the main thread because the handlers touch views. The
        // subscription ends when the activity is destroyed.
        UserApi.getExperienceList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }
                    public void onResult(BaseResult<List<Experience>> result) {
                        handleExperienceResult(page, result);
                    }
                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The page number chooses which indicator to stop: page 1 ends the refresh
                        // header as failed, and later pages mark the load-more footer as failed so
                        // it can be retried.
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    private void handleExperienceResult(final int page, BaseResult<List<Experience>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Experience>>() {
            @Override
            public void onSuccess(List<Experience> data) {
                // An empty first page shows the empty view. An empty later page calls loadMoreEnd
                // to signal that no more pages exist.
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    currentPage = page;
                    // The first entry of each day gets a title row showing the date
                    List<MyExperienceItem> myList = new ArrayList<>();
                    // The first item always gets a title. Each later item gets one only when the
                    // first 10 characters of its addTime, the day part of the "yyyy-MM-dd
                    // HH:mm:ss" text the adapter parses, differ from the previous item's. For
                    // example, three entries where the first two share a day become WITH, WITHOUT,
                    // WITH. This needs each addTime to have at least 10 characters, or substring
                    // throws.
                    if (page == 1) {
                        String lastDate = null;
                        for (Experience experience : data) {
                            if (lastDate == null) {
                                lastDate = experience.getAddTime().substring(0, 10);
                                myList.add(new MyExperienceItem(MyExperienceAdapter.TYPE_WITH_TITLE, experience));
                            } else {
                                String d = experience.getAddTime().substring(0, 10);
                                if (TextUtils.equals(lastDate, d)) {
                                    myList.add(new MyExperienceItem(MyExperienceAdapter.TYPE_WITHOUT_TITLE, experience));
                                } else {
                                    myList.add(new MyExperienceItem(MyExperienceAdapter.TYPE_WITH_TITLE, experience));
                                    lastDate = d;
                                }
                            }
                        }
                        refreshLayout.finishRefresh();
                        adapter.setNewData(myList);
                    } else {
                        // The running day starts from the last row already shown, so a day split
                        // across two pages gets no second title. This needs the adapter to hold at
                        // least one row, which a successful non-empty page 1 provides.
                        List<MyExperienceItem> oldData = adapter.getData();
                        // Get last date of the oldData
                        String lastDate = oldData.get(oldData.size() - 1).getAddTime().substring(0, 10);
                        for (Experience experience : data) {
                            String s = experience.getAddTime().substring(0, 10);
                            if (TextUtils.equals(lastDate, s)) {
                                myList.add(new MyExperienceItem(MyExperienceAdapter.TYPE_WITHOUT_TITLE, experience));
                            } else {
                                myList.add(new MyExperienceItem(MyExperienceAdapter.TYPE_WITH_TITLE, experience));
                                lastDate = s;
                            }
                        }
                        // Appends the new rows, then resets the footer so the next scroll to the
                        // end can request the following page.
                        adapter.addData(myList);
                        adapter.loadMoreComplete();
                    }
                }
            }
            @Override
            public void onError(int code, String msg) {
                // Server-reported errors end the same indicator as a network failure and also show
                // the server's message.
                showShortToast(msg);
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

}
