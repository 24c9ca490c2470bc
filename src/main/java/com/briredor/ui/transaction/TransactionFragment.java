/*
 * Runs the trading tab: a toolbar menu and shortcut buttons that open other screens, a price-sort
 * toggle, and a paged, pull-to-refresh list of trades. Each click stream passes only its first
 * event in any 500 ms window. Page loads go through loadTransactions, which keeps the running
 * request in loadSubscriber, and handleTransactionsResult, which appends rows, records the last
 * page that returned rows and drives the refresh and load-more states. Selling chains three child
 * dialogs (sell agreement, bind prompt, bind mobile), and their listeners are set again in
 * onCreate after recreation. The first load starts in onDelayedShow.
 */
package com.briredor.ui.transaction;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.bean.Trade;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.dialog.SellTreeDialog;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.ui.transaction.bargain.record.BargainRecordsLauncher;
import com.briredor.ui.transaction.dynamics.TransactionDynamicsActivity;
import com.briredor.ui.transaction.notice.TransactionNoticeActivity;
import com.briredor.ui.transaction.record.TransactionRecordsActivity;
import com.briredor.ui.transaction.sell.SellAccountActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import org.greenrobot.eventbus.EventBus;

public class TransactionFragment extends BaseFragment {

    private Toolbar toolbar;
    private TextView transactionDynamicsView;
    private TextView sellAccountView;
    private TextView transactionRecordsView;
    private TextView bargainRecordsView;
    private TextView searchGameView;
    private TextView priceSortView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView transactionListView;

    private TransactionListAdapter transactionAdapter;

    // Price sort order: -1 unsorted, 0 ascending, 1 descending
    private int sortOrder = -1;
    /**
     * Last page number that returned at least one trade; load-more asks for the page after it. It
     * is only updated on a non-empty result.
     */
    private int currentPage;
    // Request of the most recent page load, replaced when a new load starts.
    private DisposableSubscriber<BaseResult<List<Trade>>> loadSubscriber;

    /**
     * Returns a new fragment with an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static TransactionFragment postFirstLoad() {
        Bundle args = new Bundle();
        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework restores the child dialogs by tag, but their listeners
        // are plain object references that are not saved with them. So each one found is given a
        // fresh listener here, and its buttons keep working. The tags must match the ones used in
        // the show methods.
        if (savedInstanceState != null) {
            SellTreeDialog sellTreeDialog = (SellTreeDialog) getChildFragmentManager().findFragmentByTag("sell_tree_dialog");
            if (sellTreeDialog != null) {
                sellTreeDialog.setOnAgreeListener(createSellTreeListener());
            }
            ConfirmDialog bindMobilePromptDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("bind_mobile_prompt_dialog");
            if (bindMobilePromptDialog != null) {
                bindMobilePromptDialog.setOkListener(createBindPromptListener());
            }
            BindMobileDialog bindMobileDialog = (BindMobileDialog) getChildFragmentManager().findFragmentByTag("bind_mobile_dialog");
            if (bindMobileDialog != null) {
                bindMobileDialog.setListener(createBindMobileListener());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        transactionDynamicsView = view.findViewById(R.id.transaction_dynamics);
        sellAccountView = view.findViewById(R.id.sell_the_game_account);
        transactionRecordsView = view.findViewById(R.id.transaction_records);
        bargainRecordsView = view.findViewById(R.id.bargain_records);
        searchGameView = view.findViewById(R.id.search_game);
        priceSortView = view.findViewById(R.id.price_sort);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        transactionListView = view.findViewById(R.id.transaction_list);

        toolbar.inflateMenu(R.menu.menu_account_transaction);

        // throttleFirst lets the first click through and drops the rest for 500 ms, so a quick
        // double tap opens only one screen.
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<MenuItem>() {
                    @Override
                    public void onNext(MenuItem item) {
                        if (item.getItemId() == R.id.transaction_notes) {
                            openTransactionNotice();
                        }
                    }
                });
        RxView.clicks(transactionDynamicsView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openTransactionDynamics();
                    }
                });
        RxView.clicks(sellAccountView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Selling needs a logged-in user whose bind state is 1. A logged-in user
                        // with any other state is asked to bind a mobile first, and a logged-out
                        // user is sent to login.
                        if (UserManager.isLoggedIn()) {
                            if (UserManager.getCurrentUser().getBindMobileState() == 1) {
                                showSellTreeDialog();
                            } else {
                                showBindMobilePrompt();
                            }
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView.clicks(transactionRecordsView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (UserManager.isLoggedIn()) {
                            openTransactionRecords();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView.clicks(bargainRecordsView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (UserManager.isLoggedIn()) {
                            openBargainRecords();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView.clicks(searchGameView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        openGameSearch();
                    }
                });
        RxView.clicks(priceSortView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Each click moves the order one step through the cycle unsorted (-1) →
                        // descending (1) → ascending (0) → unsorted. For example, from -1 the
                        // first click sets 1, the second sets 0 and the third sets -1 again. Any
                        // other value is left unchanged.
                        switch (sortOrder) {
                            case -1:
                                sortOrder = 1;
                                break;
                            case 0:
                                sortOrder = -1;
                                break;
                            case 1:
                                sortOrder = 0;
                                break;
                        }
                        updateSortIcon();
                        // The old rows and any running request are dropped before reloading, so a
                        // late page fetched under the previous order cannot be appended to the new
                        // list. The empty view stays hidden until the new first page answers.
                        transactionAdapter.isUseEmpty(false);
                        transactionAdapter.setNewData(null);
                        if (loadSubscriber != null) {
                            loadSubscriber.dispose();
                        }
                        // autoRefresh starts the refresh indicator, and the listener below then
                        // calls loadTransactions(1). While a refresh is already showing, page 1 is
                        // requested directly instead.
                        if (refreshLayout.isRefreshing()) {
                            loadTransactions(1);
                        } else {
                            refreshLayout.autoRefresh();
                        }
                    }
                });
        // Sets the icon for the starting order of -1 before any click.
        updateSortIcon();

        // Every pull-to-refresh restarts the list from page 1 with the current sort order.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadTransactions(1);
            }
        });

        transactionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a 1 dp spacing, converted to pixels, to every row.
        transactionListView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        transactionAdapter = new TransactionListAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
        emptyView.setText(R.string.no_data);
        transactionAdapter.setEmptyView(emptyView);
        // The "no data" view is kept off while loading. Only an empty first page turns it on, so
        // an empty list that is still loading shows no message.
        transactionAdapter.isUseEmpty(false);
        transactionAdapter.setLoadMoreView(new com.briredor.common.view.LoadMoreView());
        transactionAdapter.setEnableLoadMore(true);
        transactionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that returned rows. A failed or empty page
                // leaves currentPage unchanged, so the next request retries the same page.
                loadTransactions(currentPage + 1);
            }
        }, transactionListView);
        BaseQuickAdapterObservables.itemClicks(transactionAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        Trade trade = transactionAdapter.getItem(event.position);
                        // getItem can return null when the clicked position no longer maps to a
                        // row, for example right after the list was cleared for a reload.
                        if (trade == null) {
                            return;
                        }
                        openTrumpetDetail(trade);
                    }
                });

        transactionListView.setAdapter(transactionAdapter);
    }

    private void openTransactionNotice() {
        openActivity(TransactionNoticeActivity.class);
    }

    private void openTransactionDynamics() {
        openActivity(TransactionDynamicsActivity.class);
    }

    private void showSellTreeDialog() {
        SellTreeDialog.newInstance()
                .setOnAgreeListener(createSellTreeListener())
                .show(getChildFragmentManager(), "sell_tree_dialog");
    }

    private SellTreeDialog.OnAgreeListener createSellTreeListener() {
        return new SellTreeDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                openSellAccount();
            }
        };
    }

    private void showBindMobilePrompt() {
        // The dialog is shown with no title. Its confirm button leads on to the bind dialog, and
        // it uses the same tag that onCreate looks up.
        ConfirmDialog.newInstance(null,
                getString(R.string.bind_mobile_high_message),
                getString(R.string.cancel),
                getString(R.string.goto_bind))
                .setOkListener(createBindPromptListener())
                .show(getChildFragmentManager(), "bind_mobile_prompt_dialog");
    }

    private ConfirmDialog.ConfirmListener createBindPromptListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showBindMobileDialog();
            }
        };
    }

    private void showBindMobileDialog() {
        BindMobileDialog.newInstance()
                .setListener(createBindMobileListener())
                .show(getChildFragmentManager(), "bind_mobile_dialog");
    }

    private BindMobileDialog.Listener createBindMobileListener() {
        return new BindMobileDialog.Listener() {
            @Override
            public void onGetCode(BindMobileDialog dialog, String mobile) {
                // The get-code button is disabled before the request is sent. It is enabled again
                // on a network or server error; after a success the dialog's countdown takes over.
                dialog.setGetCodeEnabled(false);
                sendVerifyCode(dialog, mobile);
            }

            @Override
            public void onBind(DialogFragment fragment, String mobile, String code) {
                bindMobile(fragment, mobile, code);
            }
        };
    }

    /**
     * Bound to DESTROY_VIEW, so a reply that arrives after the view is gone is dropped and never
     * touches the dialog.
     */
    private void sendVerifyCode(final BindMobileDialog dialog, String mobile) {
        UserApi.sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        handleVerifyCodeResult(dialog, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleVerifyCodeResult(final BindMobileDialog dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                dialog.startCountDown();
                showShortToast(R.string.identifying_code_sent);
            }

            @Override
            public void onError(int error, String message) {
                // The server message is shown and the button is enabled again, so the user can
                // retry straight away.
                showShortToast(message);
                dialog.setGetCodeEnabled(true);
            }
        });
    }

    private void bindMobile(final DialogFragment dialog, String mobile, String verifyCode) {
        // The waiting indicator is dismissed on both a reply and a network error. A server-side
        // error still arrives through onNext, so it is also dismissed there.
        showWaiting();
        UserApi.updateMobile(mobile, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        dismissWaiting();
                        handleBindResult(dialog, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * On success RefreshUserInfoEvent is posted, so the stored bind state is re-read, a toast is
     * shown and the dialog is dismissed. On error only the message is shown, and the dialog is
     * left as it is.
     */
    private void handleBindResult(final DialogFragment dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.bind_mobile_success);
                // The reply arrives at an arbitrary time, possibly after the fragment's state was
                // saved. dismissAllowingStateLoss avoids the exception that dismiss would throw in
                // that case.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onError(int error, String message) {
                showShortToast(message);
            }
        });
    }

    private void openTransactionRecords() {
        openActivity(TransactionRecordsActivity.class);
    }

    private void openBargainRecords() {
        // Opens the bargain records list with records type 1.
        new BargainRecordsLauncher.Builder(this)
                .setRecordsType(1)
                .build()
                .launch();
    }

    private void openLogin() {
        openActivity(LoginActivity.class);
    }

    private void openSellAccount() {
        openActivity(SellAccountActivity.class);
    }

    private void openGameSearch() {
        new GameSearchLauncher.Builder(this)
                .withTransaction()
                .build()
                .launch();
    }

    private void openTrumpetDetail(Trade trade) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(trade.getTradeId())
                .build()
                .start();
    }

    /**
     * Only the values -1, 0 and 1 set an icon; any other value leaves the current one unchanged.
     */
    private void updateSortIcon() {
        switch (sortOrder) {
            case -1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_none, 0);
                break;
            case 0:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                break;
            case 1:
                priceSortView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                break;
        }
    }

    @Override
    protected void onDelayedShow() {
        super.onDelayedShow();
        // The first data load starts here through autoRefresh and the refresh listener, not in
        // onViewCreated.
        refreshLayout.autoRefresh();
    }

    private void loadTransactions(final int page) {
        // Page 1 resets the list and cancels the request in loadSubscriber before starting a new
        // one. Later pages keep the rows already shown and only append to them.
        if (page == 1) {
            transactionAdapter.isUseEmpty(false);
            transactionAdapter.setNewData(null);
            if (loadSubscriber != null) {
                loadSubscriber.dispose();
            }
        }
        // The sort order is read when the request is built, so a page loaded after a sort change
        // uses the new order. The request is bound to DESTROY_VIEW.
        loadSubscriber = TradeApi.getTrades(sortOrder, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeWith(new DisposableSubscriber<BaseResult<List<Trade>>>() {
                    @Override
                    public void onNext(BaseResult<List<Trade>> result) {
                        handleTransactionsResult(page, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A network failure on page 1 ends the refresh as failed. On a later page
                        // it marks load-more as failed, which keeps the retry option in the list
                        // footer.
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            transactionAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleTransactionsResult(final int page, BaseResult<List<Trade>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Trade>>() {
            @Override
            public void onSuccess(List<Trade> list) {
                // Only page 1 came from the refresh indicator; later pages came from load-more and
                // need no refresh to finish.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                }
                // A non-empty page is appended and becomes currentPage. An empty or null page does
                // not change currentPage: for example, if page 3 is empty after page 2 loaded,
                // currentPage stays 2 and loadMoreEnd stops further paging.
                if (list != null && !list.isEmpty()) {
                    currentPage = page;
                    transactionAdapter.addData(list);
                    transactionAdapter.loadMoreComplete();
                } else {
                    if (page == 1) {
                        // With nothing on the first page, the empty view is switched on.
                        // setNewData(null) then redraws the adapter so that view actually appears.
                        transactionAdapter.isUseEmpty(true);
                        transactionAdapter.setNewData(null);
                    } else {
                        transactionAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(int error, String message) {
                // A server error is shown as a toast. The list then moves to the same failed state
                // as a network error on that page.
                showShortToast(message);
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    transactionAdapter.loadMoreFail();
                }
            }
        });
    }
}
