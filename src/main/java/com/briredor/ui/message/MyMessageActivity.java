/*
 * Shows the signed-in user's push messages and closes at once for anyone not logged in. On the
 * first resume it triggers one refresh, which loads the messages from PushManager and then
 * disables pull-to-refresh. After that, new messages arrive through MessageEvent and are inserted
 * at the top. Tapping a row routes by message type to a matching screen. The clear menu item wipes
 * both the stored and the shown messages. The activity stays registered with the default EventBus
 * from the end of onCreate until onDestroy.
 */
package com.briredor.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.app.PushManager;
import com.briredor.app.UserManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.db.entity.Message;
import com.briredor.event.MessageEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.invite.InviteActivity;
import com.briredor.ui.message.detail.MessageDetailLauncher;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.transaction.bargain.record.mybargain.detail.BargainDetailLauncher;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMessageActivity extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageList;

    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() in onCreate makes Android skip onStart and onResume and go straight to
        // onDestroy. So onFirstResume never touches the unset views. onDestroy still runs its
        // unregister even though register was never reached.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_message);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        messageList = findViewById(R.id.message_list);

        toolbar.inflateMenu(R.menu.menu_my_message);

        // toolbar
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });
        // throttleFirst keeps the first click in each 500 ms window and drops the rest, so a
        // double tap clears only once. Only the clear_message item is handled.
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleMenuItem((MenuItem) o);
                    }

                    public void handleMenuItem(MenuItem item) {
                        if (item.getItemId() == R.id.clear_message) {
                            clearMessages();
                        }
                    }
                });

        // The listener refers to adapter, which is only assigned further down. That works because
        // it runs only after autoRefresh in onFirstResume, by which time onCreate has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                List<Message> messages = PushManager.getMessages();
                // If the store has messages, they are appended. If it is empty, the empty view is
                // switched on and the data nulled, so the no_message placeholder appears.
                if (!messages.isEmpty()) {
                    adapter.addData(messages);
                } else {
                    adapter.isUseEmpty(true);
                    adapter.setNewData(null);
                }
                // The field is qualified because the listener parameter shadows it. Disabling the
                // layout makes the load happen once; later changes come only from MessageEvent or
                // clearing.
                MyMessageActivity.this.refreshLayout.setEnabled(false);
                MyMessageActivity.this.refreshLayout.finishRefresh();
            }
        });

        messageList.setLayoutManager(new LinearLayoutManager(this));
        // Adds 15dp of bottom spacing after each row, with no other margins.
        messageList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(15)));
        adapter = new MessageAdapter(Glide.with(this));
        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_message);
        adapter.setEmptyView(emptyView);
        // Keeps the "no message" placeholder hidden until a refresh or clear confirms the list is
        // empty. Otherwise it would show before the first load finishes.
        adapter.isUseEmpty(false);

        // Receives the clicks registered by MessageAdapter's addOnClickListener, with the same 500
        // ms throttle against repeated taps.
        BaseQuickAdapterObservables.itemChildClicks(adapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleItemClick((ItemClickEvent) o);
                    }

                    public void handleItemClick(ItemClickEvent event) {
                        Message data = adapter.getItem(event.position);
                        // Returns early when the tapped position maps to no item.
                        if (data == null) {
                            return;
                        }

                        int id = event.view.getId();
                        if (id != R.id.item) {
                            return;
                        }

                        // Routes by type. For example, type 1 with an empty url opens the message
                        // detail, while a non-empty url opens a web page titled with the message
                        // title. Types 3, 4 and 9 act only when their trade or game id is
                        // non-empty. Type 8 has no action, and any type outside 1 to 9 is ignored.
                        switch (data.getType()) {
                            case 1:
                                if (TextUtils.isEmpty(data.getUrl())) {
                                    openMessageDetail(data);
                                } else {
                                    openWeb(data.getTitle(), data.getUrl());
                                }
                                break;
                            case 2:
                                openInvite();
                                break;
                            case 3:
                                if (!TextUtils.isEmpty(data.getTradeId())) {
                                    openTrumpetDetail(data.getTradeId());
                                }
                                break;
                            case 4:
                                if (!TextUtils.isEmpty(data.getTradeId())) {
                                    openBargainDetail(data.getTradeId());
                                }
                                break;
                            case 5:
                                openBill();
                                break;
                            case 6:
                                openTaskCenter();
                                break;
                            case 7:
                                openSignin();
                                break;
                            case 8:
                                doNothing();
                                break;
                            case 9:
                                if (!TextUtils.isEmpty(data.getGameId())) {
                                    openGameDetail(data.getGameId());
                                }
                                break;
                        }
                    }
                });

        messageList.setAdapter(adapter);

        EventBus.getDefault().register(this);
    }

    private void openBargainDetail(String tradeId) {
        new BargainDetailLauncher.Builder(this)
                .setTradeId(tradeId)
                .build()
                .start();
    }

    private void openInvite() {
        openActivity(InviteActivity.class);
    }

    private void openWeb(String title, String url) {
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(title, url))
                .build()
                .launch();
    }

    private void openMessageDetail(Message message) {
        new MessageDetailLauncher.Builder(this)
                .setMessage(message)
                .build()
                .launch();
    }

    /**
     * Opens ApiUrls.rotateUrl titled with the signin string, with the web page menu hidden.
     */
    private void openSignin() {
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(getString(R.string.signin), ApiUrls.rotateUrl))
                .setShowMenu(false)
                .build()
                .launch();
    }

    private void openTaskCenter() {
        openActivity(TaskCenterActivity.class);
    }

    private void openTrumpetDetail(String tradeId) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(tradeId)
                .build()
                .start();
    }

    private void openBill() {
        openActivity(BillActivity.class);
    }

    private void openGameDetail(String gameId) {
        new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build()
                .launch();
    }

    private void doNothing() {
    }

    private void clearMessages() {
        // When the shown list is empty, stored messages are left untouched. This also applies
        // before the first refresh has loaded anything.
        if (adapter.getData().isEmpty()) {
            return;
        }

        PushManager.clearMessages();
        // Empties both the store and the list, and enables the placeholder so the cleared screen
        // shows no_message.
        adapter.isUseEmpty(true);
        adapter.setNewData(null);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // autoRefresh starts the refresh, which calls the OnRefreshListener set in onCreate.
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Inserting at position 0 puts the newest message at the top without reloading from
        // PushManager.
        adapter.addData(0, event.getMessage());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
