/*
 * Shows the user's bargain records as a paged list with pull-to-refresh and load-more. Refresh
 * always asks for page 1, and load-more asks for pageIndex + 1. pageIndex only moves forward when
 * a page comes back with data, so a failed page is asked for again rather than skipped.
 * requestRecords fetches a page and handleRecords either replaces the list (page 1) or appends to
 * it, stopping the refresh header or the load-more footer to match. The first fetch waits until
 * onLazyLoad triggers autoRefresh, and throttled item taps open the detail screen for the record's
 * trade id.
 */
package com.briredor.ui.transaction.bargain.record.mybargain;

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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.TradeApi;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.MyBargainRecord;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.common.view.SimpleLoadMoreView;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.transaction.bargain.record.mybargain.detail.BargainDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * 我的砍价记录列表
 */
public class MyBargainRecordFragment extends LazyFragment{

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MyBargainRecordAdapter adapter;
    /**
     * Number of the last page that returned data. It stays 0 until the first non-empty response,
     * so the first load-more after that asks for page 2.
     */
    private int pageIndex;

    /**
     * The Bundle is empty; the fragment needs no arguments.
     */
    public static MyBargainRecordFragment newInstance() {
        Bundle args = new Bundle();
        MyBargainRecordFragment fragment = new MyBargainRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bargain_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.my_bargain_record_list);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestRecords(1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing of 1dp, converted to pixels, is added between rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new MyBargainRecordAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
        emptyView.setText(R.string.no_bargain_records);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until page 1 actually comes back empty, so the placeholder text
        // does not show before the first response arrives.
        adapter.isUseEmpty(false);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new SimpleLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that had data. For example, with pageIndex
                // 3 this requests page 4.
                requestRecords(pageIndex + 1);
            }
        }, recyclerView);
        // throttleFirst passes the first tap and drops any further taps within 500 ms, so a quick
        // double tap opens the detail screen once.
        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        MyBargainRecord record = adapter.getItem(event.position);
                        // A position that no longer maps to an item gives null here, and the tap
                        // is ignored.
                        if (null == record) {
                            return;
                        }
                        openDetail(record);
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void openDetail(MyBargainRecord item) {
        new BargainDetailLauncher.Builder(this)
                .setTradeId(item.getTradeId())
                .build()
                .start();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // autoRefresh shows the refresh header and fires the refresh listener, which loads page 1.
        refreshLayout.autoRefresh();
    }

    /**
     * Results are handled on the main thread. The subscription ends when the fragment's view is
     * destroyed, so no callback touches views that are gone.
     */
    private void requestRecords(final int page) {
        TradeApi.getMyBargainRecords(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<MyBargainRecord>>>() {
                    @Override
                    public void onNext(BaseResult<List<MyBargainRecord>> result) {
                        handleRecords(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The page number decides which indicator to stop: the refresh header for
                        // page 1, the load-more footer for any later page.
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

    private void handleRecords(final int page, BaseResult<List<MyBargainRecord>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<MyBargainRecord>>() {
            @Override
            public void onSuccess(List<MyBargainRecord> data) {
                // An empty page 1 clears the list and turns on the empty view. An empty later page
                // marks the end of the list instead. In both cases pageIndex is left unchanged.
                if (data == null || data.isEmpty()) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // Only a page with data is recorded. For example, if page 3 returns rows,
                    // pageIndex becomes 3.
                    pageIndex = page;
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        adapter.setNewData(data);
                    } else {
                        // Later pages are appended, and loadMoreComplete lets the footer ask for
                        // more again.
                        adapter.addData(data);
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // A server-side error stops the matching indicator the same way a transport error
                // does.
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    adapter.loadMoreFail();
                }
                // A toast is shown only when the server sent a message.
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }
}
