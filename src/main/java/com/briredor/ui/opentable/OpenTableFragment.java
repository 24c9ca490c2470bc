/*
 * Shows a paged list of open-table games of one type, loaded from OpenTableApi. The first lazy
 * display starts an automatic pull-to-refresh. Page 1 comes from the refresh and replaces the
 * list, while later pages come from the adapter's load-more callback and are appended. currentPage
 * moves forward only when a page returns items. Responses are observed on the main thread, dropped
 * once the view is destroyed, and sent through ResultDispatcher to success or error handling.
 * Between onViewCreated and onDestroyView the fragment also listens on EventBus and redraws rows
 * whose package name matches a posted event.
 */
package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.OpenTableApi;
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

public class OpenTableFragment extends LazyFragment {

  /**
   * Read from the "open_table_type" argument and sent with every page request. It stays 0 when no
   * arguments were given.
   */
  private int openTableType;
  private SmartRefreshLayout refreshLayout;
  private RecyclerView openTableList;
  private OpenTableAdapter adapter;
  /**
   * Last page that returned items. It starts at 0, so load-more asks for currentPage + 1. Empty or
   * failed pages leave it unchanged, so the next load-more asks for the same page again.
   */
  private int currentPage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      openTableType = getArguments().getInt("open_table_type");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_today_open_table, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout = view.findViewById(R.id.refresh_layout);
    openTableList = view.findViewById(R.id.open_table_list);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        loadData(1);
      }
    });

    openTableList.setLayoutManager(new LinearLayoutManager(getContext()));
    openTableList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));
    adapter = new OpenTableAdapter(Glide.with(this));
    PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
    emptyView.setText(R.string.no_open_table_info);
    adapter.setEmptyView(emptyView);
    // The empty view stays off until a page-1 load comes back empty, so the placeholder doesn't
    // show before the first result.
    adapter.isUseEmpty(false);
    adapter.setEnableLoadMore(true);
    adapter.setLoadMoreView(new LoadMoreView());
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        loadData(currentPage + 1);
      }
    }, openTableList);
    // throttleFirst passes the first click and drops any further clicks for 500 ms. For example, a
    // double tap opens the detail screen once.
    BaseQuickAdapterObservables.itemClicks(adapter)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver() {
          @Override
          public void onNext(Object o) {
            handleItemClick((ItemClickEvent) o);
          }

          public void handleItemClick(ItemClickEvent event) {
            GameInfo gameInfo = adapter.getItem(event.position);
            // A click whose position has no item is ignored.
            if (gameInfo == null) {
              return;
            }
            openGameDetail(gameInfo);
          }
        });
    openTableList.setAdapter(adapter);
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
    // autoRefresh plays the refresh animation and fires the refresh listener set above, which
    // loads page 1.
    refreshLayout.autoRefresh();
  }

  private void loadData(final int page) {
    // The subscription ends at DESTROY_VIEW, so a late response never reaches views that are gone.
    OpenTableApi.getOpenIndex(openTableType, page)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(new DisposableSubscriber<BaseResult<List<GameInfo>>>() {
          @Override
          public void onNext(BaseResult<List<GameInfo>> result) {
            handleResponse(result);
          }

          public void handleResponse(BaseResult<List<GameInfo>> result) {
            handleResult(page, result);
          }

          @Override
          public void onComplete() {

          }

          @Override
          public void onError(Throwable throwable) {
            throwable.printStackTrace();
            // Page 1 is driven by the refresh header and later pages by the load-more footer, so
            // each failure ends the indicator that started it.
            if (page == 1) {
              refreshLayout.finishRefresh(false);
            } else {
              adapter.loadMoreFail();
            }
          }
        });
  }

  private void handleResult(final int page, BaseResult<List<GameInfo>> result) {
    ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
      @Override
      public void onSuccess(List<GameInfo> gameInfoList) {
        // A null or empty list is treated as "no more data", not as an error.
        if (gameInfoList != null && !gameInfoList.isEmpty()) {
          currentPage = page;
          if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.setNewData(gameInfoList);
          } else {
            adapter.addData(gameInfoList);
            adapter.loadMoreComplete();
          }
        } else {
          if (page == 1) {
            refreshLayout.finishRefresh();
            // Turning on the empty view and clearing the data shows the placeholder text. For
            // example, a refresh that returns [] removes any old rows.
            adapter.isUseEmpty(true);
            adapter.setNewData(null);
          } else {
            // Marks the end of paging so the footer stops asking for more. currentPage stays at
            // the last page that had items.
            adapter.loadMoreEnd();
          }
        }
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        // Errors reported in the result show their message and end the indicator the same way as
        // stream errors in onError.
        showShortToast(errorMessage);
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
    List<GameInfo> itemList = adapter.getData();
    // Each row's package name is compared with the event text, and matching rows are redrawn. The
    // data itself is not changed.
    for (int i = itemList.size() - 1; i >= 0; i--) {
      GameInfo gameInfo = itemList.get(i);
      if (TextUtils.equals(gameInfo.getPackageName(), event.getText())) {
        adapter.notifyItemChanged(i);
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Pairs with the register call in onViewCreated, so the fragment gets no events once its view
    // is gone.
    EventBus.getDefault().unregister(this);
    openTableList.setAdapter(null);
    super.onDestroyView();
  }
}
