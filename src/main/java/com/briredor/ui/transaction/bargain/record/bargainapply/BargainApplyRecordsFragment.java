/*
 * Lists the user's bargain applications in a pull-to-refresh, paged list that opens a detail
 * screen on tap. The first visible load triggers a refresh, which requests page 1; scrolling to
 * the end requests the page after the last one that returned data. Results pass through
 * ResultDispatcher, and every branch of success, empty result or error ends either the refresh
 * animation (page 1) or the load-more state (later pages). The field pageIndex holds the last page
 * that returned records and is the state shared between the two load paths.
 */
package com.briredor.ui.transaction.bargain.record.bargainapply;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.bean.BargainApplyRecord;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.DefaultLoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.LazyFragment;
import com.briredor.ui.transaction.bargain.record.bargainapply.detail.BargainApplyDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.bumptech.glide.Glide;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class BargainApplyRecordsFragment extends LazyFragment {

	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private BargainApplyRecordAdapter adapter;

	/**
	 * Last page that returned records; it stays unchanged on empty or failed loads, so load-more
	 * retries the same next page.
	 */
	private int pageIndex;


	public static BargainApplyRecordsFragment newInstance() {
		Bundle args = new Bundle();
		BargainApplyRecordsFragment fragment = new BargainApplyRecordsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bargain_apply_records, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.refreshLayout = view.findViewById(R.id.refresh_layout);
		this.recyclerView = view.findViewById(R.id.buyer_bargain_record_list);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadPage(1);
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(5f)));

		this.adapter = new BargainApplyRecordAdapter(Glide.with(this));
		PlaceholderTextView placeholder = new PlaceholderTextView(getContext());
		placeholder.setText(R.string.no_bargain_applies);
		adapter.setEmptyView(placeholder);
		// The placeholder stays hidden until the first page comes back empty, so it does not show
		// while the initial load runs.
		adapter.isUseEmpty(false);
		adapter.setEnableLoadMore(true);
		adapter.setLoadMoreView(new DefaultLoadMoreView());
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// For example, after pages 1 and 2 have loaded, pageIndex is 2 and this asks for
				// page 3.
				loadPage(pageIndex + 1);
			}
		}, recyclerView);

		// throttleFirst passes the first click and drops any further clicks within 500 ms, so a
		// double tap opens one detail screen.
		BaseQuickAdapterObservables.itemClicks(adapter).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<ItemClickEvent>() {

			@Override
			public void onNext(ItemClickEvent o) {
				onItemClick(o);
			}

			public void onItemClick(ItemClickEvent o) {
				BargainApplyRecord record = adapter.getItem(o.position);
				// Skips clicks whose position yields no record.
				if(record == null)
					return;
				openDetail(record);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void openDetail(BargainApplyRecord record) {
		new BargainApplyDetailLauncher.Builder(this)
										.setTradeId(record.getTradeId())
										.build()
										.start();
	}

	@Override
	protected void onLazyLoad() {
		super.onLazyLoad();
		// autoRefresh runs the refresh listener, which loads page 1 once the fragment is first
		// shown.
		refreshLayout.autoRefresh();
	}

	/**
	 * The parameter shadows the field; the callbacks below capture this requested page, and the
	 * field is only written on a successful load with data.
	 */
	private void loadPage(int pageIndex) {
		// Results are delivered on the main thread and the subscription ends when the view is
		// destroyed, so no callback reaches the views afterwards.
		TradeApi.getBargainApplyRecords(pageIndex).observeOn(AndroidSchedulers.mainThread())
											.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
											.subscribe(new DisposableSubscriber<BaseResult<List<BargainApplyRecord>>>() {

												@Override
												public void onNext(BaseResult<List<BargainApplyRecord>> listBaseResult) {
													onRecordsLoaded(pageIndex, listBaseResult);
												}

												@Override
												public void onError(Throwable e) {
													// Transport failures end the same UI state as a
													// server error, but show no toast.
													e.printStackTrace();
													if(pageIndex == 1) {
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

	private void onRecordsLoaded(int pageIndex, BaseResult<List<BargainApplyRecord>> result) {
		ResultDispatcher.dispatch(result, new ResultCallback<List<BargainApplyRecord>>() {

			@Override
			public void onSuccess(List<BargainApplyRecord> data) {
				if(data == null || data.isEmpty()) {
					if(pageIndex == 1) {
						refreshLayout.finishRefresh();
						// Only here is the empty placeholder enabled; setNewData(null) clears any
						// rows left from an earlier refresh.
						adapter.isUseEmpty(true);
						adapter.setNewData(null);
					} else {
						// An empty later page marks the end of the list, so load-more stops
						// firing.
						adapter.loadMoreEnd();
					}
				} else {
					BargainApplyRecordsFragment.this.pageIndex = pageIndex;
					if(pageIndex == 1) {
						refreshLayout.finishRefresh();
						adapter.setNewData(data);
					} else {
						adapter.addData(data);
						adapter.loadMoreComplete();
					}
				}
			}

			@Override
			public void onError(int code, String errorMsg) {
				if(pageIndex == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					adapter.loadMoreFail();
				}
				// A toast appears only when the server sent a non-empty message.
				if(!TextUtils.isEmpty(errorMsg))
					showShortToast(errorMsg);
			}
		});
	}
}
