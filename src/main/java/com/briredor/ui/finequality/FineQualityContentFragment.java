/*
 * Runs a paged game list with pull-to-refresh and load-more. Refreshing always requests page 1,
 * and load-more requests the page after the last one that returned items. Network errors and error
 * results both end up in one place that either stops the refresh or marks load-more as failed.
 * Tapping a row opens the game's detail screen, and an EventBus text event carrying a package name
 * redraws the rows for that package. The EventBus registration made in onViewCreated is removed
 * again in onDestroyView.
 */
package com.briredor.ui.finequality;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.HotGameApi;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.TextEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FineQualityContentFragment extends BaseFragment {

  private SmartRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private RequestManager requestManager;
  private FineQualityAdapter adapter;

  /**
   * The last page that returned at least one item. It only moves forward on a non-empty result, so
   * an empty or failed page is asked for again on the next load-more.
   */
  private int pageIndex;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_fine_quality_content, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    this.refreshLayout = view.findViewById(R.id.refresh_layout);
    this.recyclerView = view.findViewById(R.id.fine_quality_list);
    // Bound to this fragment, so image requests made through the adapter stop with the fragment.
    this.requestManager = Glide.with(this);

    this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always starts over at page 1, and handlePageResult replaces the data instead
        // of appending to it.
        loadPage(1);
      }
    });
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    this.recyclerView.addItemDecoration(new SpacingItemDecoration(
        0, 0, 0, DensityUtils.dipToPx(3.0F)
    ));
    this.adapter = new FineQualityAdapter(requestManager);
    PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
    emptyView.setText(R.string.no_data);
    this.adapter.setEmptyView(emptyView);
    // The "no data" placeholder stays off until a first page actually comes back empty, so the
    // list does not show it while the first load is still running.
    this.adapter.isUseEmpty(false);
    this.adapter.setEnableLoadMore(true);
    this.adapter.setLoadMoreView(new LoadMoreView());
    this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        // Example: after pages 1 and 2 have loaded, pageIndex is 2 and this requests page 3.
        loadPage(pageIndex + 1);
      }
    }, this.recyclerView);

    // item clicks within 500 ms of each other are ignored
    BaseQuickAdapterObservables.itemClicks(adapter)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<ItemClickEvent>() {
          @Override
          public void onNext(ItemClickEvent event) {
            GameInfo item = adapter.getItem(event.position);
            // A position with no item gives null and is ignored.
            if (item == null) {
              return;
            }
            openGameDetail(item);
          }
        });
    this.recyclerView.setAdapter(adapter);

    EventBus.getDefault().register(this);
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
    // The refresh listener runs loadPage(1), so the first load happens when the fragment is shown
    // after its delay, not when the view is created.
    this.refreshLayout.autoRefresh();
  }

  private void loadPage(final int page) {
    // Results come back on the main thread, and the subscription ends when the view is destroyed,
    // so the callbacks never touch views that are gone.
    HotGameApi.getHotGames(page)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(new DisposableSubscriber<BaseResult<List<GameInfo>>>() {
          @Override
          public void onNext(BaseResult<List<GameInfo>> result) {
            handlePageResult(page, result);
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            // Page 1 errors stop the refresh spinner, and errors on later pages put the load-more
            // footer into its failed state.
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

  private void handlePageResult(final int page, BaseResult<List<GameInfo>> result) {
    ResultDispatcher.dispatch(result, new ResultCallback<List<GameInfo>>() {
      @Override
      public void onSuccess(List<GameInfo> data) {
        if (data != null && !data.isEmpty()) {
          // pageIndex is updated before the adapter changes, so a load-more fired by addData
          // already asks for page + 1.
          pageIndex = page;
          if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.setNewData(data);
          } else {
            adapter.addData(data);
            adapter.loadMoreComplete();
          }
        } else {
          if (page == 1) {
            refreshLayout.finishRefresh();
            // An empty first page turns the placeholder on and clears the list. An empty later
            // page ends paging instead, and pageIndex does not change.
            adapter.isUseEmpty(true);
            adapter.setNewData(null);
          } else {
            adapter.loadMoreEnd();
          }
        }
      }

      @Override
      public void onError(int code, String message) {
        // Error results are treated like the network errors in loadPage: page 1 fails the refresh
        // and later pages fail load-more.
        if (page == 1) {
          refreshLayout.finishRefresh(false);
        } else {
          adapter.loadMoreFail();
        }
      }
    });
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAppUninstalledEvent(TextEvent event) {
    List<GameInfo> datas = this.adapter.getData();
    // Every item is checked, so each row whose package name equals the event text gets redrawn,
    // even if there are several.
    for (int i = datas.size() - 1; i >= 0; i--) {
      GameInfo gameInfo = datas.get(i);
      if (TextUtils.equals(gameInfo.getPackageName(), event.getText())) {
        // Redrawing calls convert again, and bind then creates a new DownloadTask and resets the
        // holder's status to 0.
        adapter.notifyItemChanged(i);
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Pairs with the registration in onViewCreated, so no event reaches the fragment once its
    // views are gone.
    EventBus.getDefault().unregister(this);
    // Removing the adapter detaches the rows, and the adapter's detach hook then disposes each
    // holder's download subscription.
    this.recyclerView.setAdapter(null);
    super.onDestroyView();
  }

}
