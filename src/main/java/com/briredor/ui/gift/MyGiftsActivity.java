/*
 * Shows the user's gifts in a pull-to-refresh, paged list, and a tap on a row's copy button puts
 * that gift's card number on the clipboard. A refresh always requests page 1, and load-more
 * requests pageIndex + 1; both go through loadGifts. Its result is handled on the main thread by
 * handleGiftResult, which replaces the list for page 1 and appends for later pages. pageIndex is
 * the only paging state, and it moves only when a page arrives with data.
 */
package com.briredor.ui.gift;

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
import com.briredor.api.service.MyGiftApi;
import com.briredor.bean.MyGift;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.LoadMoreView;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.ui.BaseActivity;
import com.briredor.util.ClipboardUtils;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class MyGiftsActivity extends BaseActivity {
  private SmartRefreshLayout refreshLayout;
  private RecyclerView giftList;
  private GiftListAdapter adapter;

  private Toolbar toolbar;

  /**
   * Last page number that returned data. A failed or empty page leaves it unchanged, so the next
   * load-more asks for the same page again. Example: after page 2 succeeds it is 2, so load-more
   * requests 3; if page 3 fails, the retry requests 3 again.
   */
  private int pageIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_gifts);
    toolbar = findViewById(R.id.toolbar);
    refreshLayout = findViewById(R.id.refresh_layout);
    giftList = findViewById(R.id.my_gift_list);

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
        loadGifts(1);
      }
    });

    giftList.setLayoutManager(new LinearLayoutManager(this));
    giftList.addItemDecoration(new SpacingItemDecoration(0, 0, 0,
        DensityUtils.dipToPx(1f)));

    adapter = new GiftListAdapter(Glide.with(this));
    PlaceholderTextView emptyView = new PlaceholderTextView(this);
    emptyView.setText(R.string.no_gifts);
    adapter.setEmptyView(emptyView);
    // The empty view stays hidden until the first page comes back empty, so the no-gifts text is
    // not shown before any data has loaded.
    adapter.isUseEmpty(false);
    adapter.setLoadMoreView(new LoadMoreView());
    adapter.setEnableLoadMore(true);
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        loadGifts(pageIndex + 1);
      }
    }, giftList);
    // Only child clicks reach here, and the adapter registers them for the copy button.
    // throttleFirst keeps the first click in each 500 ms window and drops the rest, so a double
    // tap copies and toasts once.
    BaseQuickAdapterObservables.itemChildClicks(adapter).throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver() {
          @Override
          public void onNext(Object o) {
            onItemChildClick((ItemClickEvent) o);
          }

          public void onItemChildClick(ItemClickEvent event) {
            MyGift game = adapter.getItem(event.position);
            // BaseQuickAdapter.getItem yields null for a position outside its data, and nothing is
            // copied then.
            if (game == null) {
              return;
            }

            copyCardNumber(game);
          }
        });
    giftList.setAdapter(adapter);
  }

  @Override
  protected void onFirstResume() {
    super.onFirstResume();
    // Starts the first load by triggering the refresh listener, which requests page 1.
    refreshLayout.autoRefresh();
  }

  private void loadGifts(final int page) {
    MyGiftApi.getMyGifts(page)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new DisposableSubscriber() {
          @Override
          public void onNext(Object o) {
            onResult((BaseResult) o);
          }

          public void onResult(BaseResult<List<MyGift>> response) {
            handleGiftResult(page, response);
          }

          @Override
          public void onError(Throwable error) {
            error.printStackTrace();
            // Page 1 requests only come from refresh, so the refresh indicator is ended as failed;
            // any other page came from load-more.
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

  private void handleGiftResult(final int page, BaseResult<List<MyGift>> response) {
    ResultDispatcher.dispatch(response, new ResultCallback<List<MyGift>>() {
      @Override
      public void onSuccess(List<MyGift> data) {
        if (data == null || data.isEmpty()) {
          // 空数据，结束刷新或加载更多
          if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.isUseEmpty(true);
            adapter.setNewData(null);
          } else {
            adapter.loadMoreEnd();
          }
        } else {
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
      public void onError(int code, String msg) {
        if (page == 1) {
          refreshLayout.finishRefresh(false);
        } else {
          adapter.loadMoreFail();
        }
      }
    });
  }

  private void copyCardNumber(MyGift gift) {
    ClipboardUtils.copyText(this, gift.getCardNumber());
    showShortToast(R.string.copied_to_clipboard);
  }
}
