/*
 * Lets the user pick one trumpet for the game passed in the intent, then posts the choice on the
 * EventBus and closes. onCreate reads the "game_info" extra and wires the toolbar, refresh layout
 * and list. onFirstResume starts an automatic refresh whose listener calls loadTrumpets, which
 * fetches the list for the game's id and hands the result to handleTrumpetResult. Tapping a row
 * stores it in selectedTrumpet and copies it into the adapter so the check boxes repaint. The
 * toolbar's ok item posts a GameTrumpetEvent only when a selection exists.
 */
package com.briredor.ui.transaction.trumpet.choose;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TradeApi;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.bean.GameInfo;
import com.briredor.bean.Trumpet;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.GameTrumpetEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class TrumpetChooseActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TrumpetChooseAdapter adapter;

    private GameInfo gameInfo;

    /**
     * Stays null until the user taps a row. It is read by the ok handler and copied into the
     * adapter on each change.
     */
    private Trumpet selectedTrumpet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameInfo = getIntent().getParcelableExtra("game_info");
        // Without game info there is no id to load, so the screen closes before any view is set
        // up. The return keeps the rest of onCreate from running.
        if (gameInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_trumpet_choose);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.trumpet_list);

        toolbar.inflateMenu(R.menu.menu_trumpet_choose);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });
        // throttleFirst lets only the first menu click in each 500 ms window through, so a double
        // tap on ok posts the event once.
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object t) {
                        onMenuItemClick((MenuItem) t);
                    }
                    public void onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.ok) {
                            // Pressing ok with nothing chosen only shows a toast and leaves the
                            // screen open.
                            if (selectedTrumpet == null) {
                                showShortToast(R.string.please_choose_trumpet);
                                return;
                            }
                            onResumeAgain();
                            // Game and trumpet travel together in one event on the default bus,
                            // and any subscriber to GameTrumpetEvent receives them.
                            EventBus.getDefault().post(new GameTrumpetEvent(gameInfo, selectedTrumpet));
                            finish();
                        }
                    }
                });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadTrumpets();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Puts a 1 dip gap, converted to pixels, between rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        adapter = new TrumpetChooseAdapter();
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_data);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until a load succeeds, so "no data" does not show while the
        // first request is still running. onSuccess turns it back on.
        adapter.isUseEmpty(false);
        BaseQuickAdapterObservables.itemClicks(adapter)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object t) {
                        onItemClick((ItemClickEvent) t);
                    }
                    private void onItemClick(ItemClickEvent event) {
                        Trumpet trumpet = adapter.getItem(event.position);
                        // Ignores a position with no item and a tap on the row that is already
                        // chosen, which avoids a needless full rebind.
                        if (trumpet == null || Objects.equals(trumpet, selectedTrumpet)) {
                            return;
                        }
                        selectedTrumpet = trumpet;
                        adapter.setSelectedTrumpet(selectedTrumpet);
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // autoRefresh shows the refresh header and fires the OnRefreshListener set in onCreate.
        // That listener is the only caller of loadTrumpets.
        refreshLayout.autoRefresh();
    }

    private void loadTrumpets() {
        TradeApi.getTrumpetList(gameInfo.getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }
                    public void onResult(BaseResult<List<Trumpet>> result) {
                        handleTrumpetResult(result);
                    }
                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure ends the refresh as failed and leaves the
                        // list unchanged.
                        refreshLayout.finishRefresh(false);
                        e.printStackTrace();
                    }
                });
    }

    private void handleTrumpetResult(BaseResult<List<Trumpet>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Trumpet>>() {
            @Override
            public void onSuccess(List<Trumpet> data) {
                // After the first success, pull-to-refresh is switched off, so the list is fetched
                // only once per screen and addData never appends a second copy.
                refreshLayout.setEnabled(false);
                refreshLayout.finishRefresh();
                adapter.isUseEmpty(true);
                // A null payload clears the adapter. With the empty view now enabled, "no data" is
                // shown.
                if (data == null) {
                    adapter.setNewData(null);
                } else {
                    adapter.addData(data);
                }
            }
            @Override
            public void onError(int code, String msg) {
                // A server-reported error stops the spinner as failed and shows the server's
                // message.
                refreshLayout.finishRefresh(false);
                showShortToast(msg);
            }
        });
    }
}
