/*
 * Pull-to-refresh list of games grouped under a today header and a tomorrow header. A refresh
 * requests page 1. When page 1 has games it fills the list, and reaching the end triggers
 * load-more, which requests page 2 and appends it. When page 1 returns nothing, page 2 is
 * requested at once so tomorrow's entries can still show. The empty view is only enabled when page
 * 2 also yields nothing on an empty list. Tapping a game row opens its detail screen, and the
 * first refresh starts from onDelayedShow.
 */
package com.briredor.ui.opentable;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.OpenTableApi;
import com.briredor.bean.GameInfo;
import com.briredor.bean.OpenTimeTable;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class OpenTableContentFragment4 extends BaseFragment {
	
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	
	private OpenTableMultiAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_table_content3, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshLayout = view.findViewById(R.id.refresh_layout);
		recyclerView = view.findViewById(R.id.open_table_list);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshLayout layout) {
				loadData(1);
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1f)));
		adapter = new OpenTableMultiAdapter(Glide.with(this));
		PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
		emptyView.setText(R.string.no_open_table_info);
		adapter.setEmptyView(emptyView);
		// The empty view stays off until the load path finds that the list really is empty, so no
		// placeholder flashes before the first result.
		adapter.isUseEmpty(false);
		adapter.setEnableLoadMore(true);
		adapter.setLoadMoreView(new LoadMoreView());
		BaseQuickAdapterObservables.itemClicks(adapter)
				.throttleFirst(500L, TimeUnit.MILLISECONDS)
				.subscribe(new NoOpObserver() {
					
					@Override
					public void onNext(Object event) {
						onItemClick((ItemClickEvent) event);
					}
					
					public void onItemClick(ItemClickEvent event) {
						// Header rows are MultiItemEntity too, so only OpenTableItemEntity rows
						// open a detail screen and header taps are ignored.
						MultiItemEntity entity = adapter.getItem(event.position);
						if (entity instanceof OpenTableItemEntity) {
							openGameDetail(((OpenTableItemEntity) entity).getGameInfo());
						}
					}
				});
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			
			@Override
			public void onLoadMoreRequested() {
				// Load-more always asks for page 2, because this code only ever requests pages 1
				// and 2. After page 2 is added, loadMoreEnd stops further requests.
				loadData(2);
			}
		}, recyclerView);
		recyclerView.setAdapter(adapter);
	}
	
	private void loadData(final int page) {
		OpenTableApi.getOpenTimeTable(page).observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(new DisposableSubscriber() {
					
					@Override
					public void onNext(Object o) {
						onResult((BaseResult) o);
					}
					
					public void onResult(BaseResult<List<OpenTimeTable>> result) {
						handleResult(page, result);
					}
					
					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// Same handling as handleResult's onError. A page-1 failure ends the
						// refresh. A page-2 failure also ends it when the list is empty, because
						// page 2 was then requested from the empty-page-1 path during a refresh.
						if (page == 1) {
							refreshLayout.finishRefresh(false);
						} else {
							if (adapter.getData().isEmpty()) {
								refreshLayout.finishRefresh(false);
							}
							adapter.loadMoreFail();
						}
					}
					
					@Override
					public void onComplete() {
					}
				});
	}
	
	private void handleResult(final int page, BaseResult<List<OpenTimeTable>> result) {
		ResultDispatcher.dispatch(result, new ResultCallback<List<OpenTimeTable>>() {
			
			@Override
			public void onSuccess(List<OpenTimeTable> openTimeTables) {
				if (openTimeTables == null || openTimeTables.isEmpty()) {
					if (page == 1) {
						// The refresh indicator is left running here, because the page-2 request
						// that follows is what ends it.
						if (!adapter.getData().isEmpty()) {
							adapter.setNewData(null);
						}
						// Page 2 is requested directly, not through load-more. For that reason the
						// page-2 branches also call finishRefresh() on the refresh layout when the list is
						// empty.
						loadData(2);
					} else if (adapter.getData().isEmpty()) {
						// Both pages are empty: end the refresh and enable the empty view, which
						// setNewData(null) then shows.
						refreshLayout.finishRefresh();
						adapter.isUseEmpty(true);
						adapter.setNewData(null);
					} else {
						// The list already has today's rows and page 2 is empty, so load-more is
						// marked finished with no tomorrow section added.
						adapter.loadMoreEnd();
					}
					return;
				}
				if (page == 1) {
					refreshLayout.finishRefresh();
					List<MultiItemEntity> datas = new ArrayList<>();
					// Example: page 1 with two tables holding 2 and 3 games yields 6 rows, one
					// today header followed by 5 type-1 rows. Tables with null or empty game lists
					// add no rows.
					datas.add(new HeaderItem(getString(R.string.today_open_table), getCompatColor(R.color.colorAccent)));
					for (OpenTimeTable openTimeTable : openTimeTables) {
						List<GameInfo> games = openTimeTable.getGames();
						if (games != null && !games.isEmpty()) {
							for (GameInfo game : games) {
								datas.add(new OpenTableItemEntity(1, game));
							}
						}
					}
					adapter.setNewData(datas);
				} else {
					if (adapter.getData().isEmpty()) {
						refreshLayout.finishRefresh();
					}
					List<MultiItemEntity> list = new ArrayList<>();
					list.add(new HeaderItem(getString(R.string.tomorrow_open_table), Color.parseColor("#97CF4A")));
					for (OpenTimeTable openTimeTable : openTimeTables) {
						List<GameInfo> games = openTimeTable.getGames();
						if (games != null && !games.isEmpty()) {
							for (GameInfo game : games) {
								list.add(new OpenTableItemEntity(2, game));
							}
						}
					}
					// Page-2 rows are appended under their own header as type 2, and load-more
					// ends because no further page is requested.
					adapter.addData(list);
					adapter.loadMoreEnd();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				showShortToast(msg);
				if (page == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					if (adapter.getData().isEmpty()) {
						refreshLayout.finishRefresh(false);
					}
					adapter.loadMoreFail();
				}
			}
		});
	}
	
	private void openGameDetail(GameInfo gameInfo) {
		new GameDetailLauncher.Builder(this)
				.withGameInfo(gameInfo)
				.build()
				.launch();
	}
	
	@Override
	protected void onDelayedShow() {
		super.onDelayedShow();
		refreshLayout.autoRefresh();
	}

	@Override
	public void onDestroyView() {
		recyclerView.setAdapter(null);
		super.onDestroyView();
	}
}
