/*
 * Shows the logged-in user's bill records as a paged list grouped under month headers.
 * Pull-to-refresh loads page 1, and the first resume triggers it automatically. The adapter's
 * load-more callback asks for currentPage + 1. Both paths go through loadBills, and onBillsLoaded
 * handles the result on the main thread. Page 1 replaces the adapter data, while later pages are
 * appended. A month header goes in wherever a record's month (the first seven characters of its
 * time) differs from the previous row's, so a group that spans two pages keeps a single header.
 */
package com.briredor.ui.user.wallet.bill;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.app.UserManager;
import com.briredor.bean.BillRecord;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.common.view.SimpleLoadMoreView;
import com.briredor.ui.BaseActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class BillActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BillListAdapter billAdapter;

    /**
     * Last page that returned at least one record. It stays 0 until a load succeeds with data, so
     * a load-more before that asks for page 1.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is inflated, so the view fields stay null on this path.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_bill);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.bill_list);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });

        // A refresh always restarts from page 1. onBillsLoaded then replaces the whole list
        // instead of appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadBills(1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Adds 1dp of spacing, converted to pixels, between rows.
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(0, 0, 0,
                DensityUtils.dipToPx(1.0F));
        recyclerView.addItemDecoration(spacingItemDecoration);

        // Pins rows of view type 1, which is the type BillMonthItem reports, so the current month
        // header sticks at the top while scrolling.
        PinnedHeaderItemDecoration groupDecoration = new PinnedHeaderItemDecoration.Builder(1).create();
        recyclerView.addItemDecoration(groupDecoration);

        billAdapter = new BillListAdapter();

        PlaceholderTextView placeholderTextView = new PlaceholderTextView(this);
        placeholderTextView.setText(R.string.no_bill_records);
        billAdapter.setEmptyView(placeholderTextView);
        // Keeps the "no records" placeholder hidden until a page-1 load actually comes back empty;
        // onBillsLoaded turns it on then.
        billAdapter.isUseEmpty(false);
        billAdapter.setEnableLoadMore(true);
        billAdapter.setLoadMoreView(new SimpleLoadMoreView());
        // Requests the page after the last one that had data. currentPage only advances on a
        // non-empty result, so a failed page is requested again on retry.
        billAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadBills(currentPage + 1);
            }
        }, recyclerView);

        recyclerView.setAdapter(billAdapter);

    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // autoRefresh fires the refresh listener, so the first load uses the same page-1 path as a
        // manual pull.
        refreshLayout.autoRefresh();
    }

    /**
     * The page is captured so the callbacks know whether to end a refresh or a load-more.
     * bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no result
     * touches the views after that.
     */
    private void loadBills(final int page) {
        PayApi.getBillRecords(page).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseResult<List<BillRecord>>>bindUntilEvent(
                        ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<List<BillRecord>>>() {
                    @Override
                    public void onNext(BaseResult<List<BillRecord>> result) {
                        onBillsLoaded(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A transport failure on page 1 stops the refresh spinner as failed. On
                        // later pages it puts the load-more footer into its failure state instead.
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            billAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Passes the server result to ResultDispatcher, which calls onSuccess with the record list or
     * onError with a code and message.
     */
    private void onBillsLoaded(final int page, BaseResult<List<BillRecord>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<BillRecord>>() {
            @Override
            public void onSuccess(List<BillRecord> billRecords) {
                // An empty page 1 means there are no records at all, so the placeholder is shown
                // over cleared data. An empty later page means the end was reached. In both cases
                // currentPage is left unchanged.
                if (billRecords == null || billRecords.isEmpty()) {
                    // 没有更多记录
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        billAdapter.isUseEmpty(true);
                        billAdapter.setNewData(null);
                    } else {
                        billAdapter.loadMoreEnd();
                    }
                    return;
                }

                // 当前页
                currentPage = page;

                if (page == 1) {
                    // 分页1完成刷新
                    refreshLayout.finishRefresh();
                    // Rebuilds the list from scratch. Example: records in months A, A, B give
                    // [header A, record, record, header B, record].
                    List<MultiItemEntity> data = new ArrayList<>();
                    String prevMonth = null;
                    for (int i = 0; i < billRecords.size(); i++) {
                        BillRecord billRecord = billRecords.get(i);
                        // getTime() must have at least seven characters, or substring throws.
                        String month = billRecord.getTime().substring(0, 7);
                        // prevMonth is null only for the first record, which therefore always gets
                        // a header.
                        if (prevMonth == null) {
                            data.add(new BillMonthItem(month));
                            data.add(new BillRecordItem(billRecord));
                        } else {
                            boolean monthChanged = !TextUtils.equals(month, prevMonth);
                            if (monthChanged) {
                                data.add(new BillMonthItem(month));
                                data.add(new BillRecordItem(billRecord));
                            } else {
                                data.add(new BillRecordItem(billRecord));
                            }
                        }
                        prevMonth = month;
                    }
                    billAdapter.setNewData(data);
                } else {
                    // 其它分页完成加载更多
                    List<MultiItemEntity> data = billAdapter.getData();
                    String prevMonth = null;
                    for (int i = data.size() - 1; i >= 0; i--) {
                        if (data.get(i).getItemType() == 1) {
                            prevMonth = ((BillMonthItem) data.get(i)).getMonth();
                            break;
                        }
                    }

                    List<MultiItemEntity> additionalData = new ArrayList<>();
                    for (int i = 0; i < billRecords.size(); i++) {
                        BillRecord billRecord = billRecords.get(i);
                        String month = billRecord.getTime().substring(0, 7);
                        // A header is added when no earlier header exists or when the month
                        // changes. Example: last header B and new records in B, C give [record,
                        // header C, record].
                        if (prevMonth == null || TextUtils.equals(month, prevMonth)) {
                            if (prevMonth == null) {
                                // 已有数据中没有月份标题
                                additionalData.add(new BillMonthItem(month));
                            }
                        } else {
                            // 月份已变化
                            additionalData.add(new BillMonthItem(month));
                        }
                        additionalData.add(new BillRecordItem(billRecord));
                        prevMonth = month;
                    }
                    // Appends the rows, then loadMoreComplete re-arms the footer for the next
                    // page.
                    billAdapter.addData(additionalData);
                    billAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A server-reported failure gets the same spinner or footer handling as a
                // transport error, plus a toast when the server sent a message.
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    billAdapter.loadMoreFail();
                }

                if (!TextUtils.isEmpty(message)) {
                    showShortToast(message);
                }
            }
        });
    }

}
