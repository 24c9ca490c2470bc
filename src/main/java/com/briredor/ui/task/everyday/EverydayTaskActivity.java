/*
 * Shows the logged-in user's coin total and a pull-to-refresh list of daily tasks, and lets the
 * user claim a task's reward. The first resume calls autoRefresh, whose listener calls loadTasks,
 * and the fetched result passes through showTasks into EverydayTaskAdapter. Tapping a row's action
 * button while its status is 1 sends confirmTask. A successful reply marks the matching row as
 * claimed and posts RefreshUserInfoEvent. The activity is registered on the default EventBus from
 * onCreate to onDestroy, so a UserInfoChangeEvent reloads the coins and tasks and any FlagEvent
 * closes the screen.
 */
package com.briredor.ui.task.everyday;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TaskApi;
import com.briredor.app.UserManager;
import com.briredor.bean.Task;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.FlagEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EverydayTaskActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView coinsView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView taskList;

    /**
     * Created in onCreate and used by the click handler, showTasks and onRewardReceived;
     * onRewardReceived edits its data list in place.
     */
    private EverydayTaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_task);

        toolbar = findViewById(R.id.toolbar);
        coinsView = findViewById(R.id.my_coins);
        refreshLayout = findViewById(R.id.refresh_layout);
        taskList = findViewById(R.id.task_list);

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object view) {
                        onResumeAgain();
                        finish();
                    }
                });

        // When no user is logged in this calls finish, but onCreate still goes on to build the
        // list and register on EventBus, so the unregister in onDestroy stays paired.
        refreshCoins();

        // Both a manual pull and the autoRefresh in onFirstResume reach loadTasks through this
        // listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadTasks();
            }
        });

        taskList.setLayoutManager(new LinearLayoutManager(this));
        // The fourth spacing argument is 1 dp converted to pixels; the other three are 0.
        taskList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        taskAdapter = new EverydayTaskAdapter();
        PlaceholderTextView placeholderView = new PlaceholderTextView(this);
        placeholderView.setText(R.string.no_task);
        taskAdapter.setEmptyView(placeholderView);
        // The placeholder is attached but switched off, so an empty adapter shows no text while
        // the first load runs; showTasks switches it on when a load returns an empty or null list.
        taskAdapter.isUseEmpty(false);

        // Only child-view clicks are handled, and the adapter registers R.id.task_action only for
        // statuses -1, 0 and 1. throttleFirst passes the first click and drops others within the
        // next 500 ms, so a double tap sends one request.
        BaseQuickAdapterObservables.itemChildClicks(taskAdapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        // A null item ends the handler before any status is read.
                        Task task = taskAdapter.getItem(event.position);
                        if (task == null) {
                            return;
                        }
                        switch (event.view.getId()) {
                            case R.id.task_action:
                                // Only status 1, reward ready to claim, leads to a request;
                                // statuses 0 and 100 and the unlisted -1 do nothing here.
                                switch (task.getTaskStatus()) {
                                    case 0:
                                        break;
                                    case 1:
                                        receiveReward(task);
                                        break;
                                    case 100:
                                        break;
                                }
                                break;
                        }
                    }
                });

        taskList.setAdapter(taskAdapter);

        EventBus.getDefault().register(this);
    }

    /**
     * The login check comes first, so getCurrentUser is not read when no user is logged in; in
     * that case the screen closes instead.
     */
    private void refreshCoins() {
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }
        coinsView.setText(String.valueOf(UserManager.getCurrentUser().getTotalCoin()));
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // autoRefresh shows the refresh header and fires the OnRefreshListener set in onCreate,
        // which starts the first loadTasks.
        refreshLayout.autoRefresh();
    }

    /**
     * The chain uses the main-thread scheduler and ends at ActivityEvent.DESTROY. A network
     * failure only logs and calls refreshLayout.finishRefresh(false), the same call the API-error path makes.
     */
    private void loadTasks() {
        TaskApi.getDailyTasks()
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new DisposableSubscriber<BaseResult<List<Task>>>() {
            // 网络请求 success handler
            @Override
            public void onNext(BaseResult<List<Task>> baseResult) {
                handleResult(baseResult);
            }

            private void handleResult(BaseResult<List<Task>> baseResult) {
                showTasks(baseResult);
            }

            // 网络请求 failure handler
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                refreshLayout.finishRefresh(false);
            }

            // 网络请求 finished handler

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * On success the spinner stops as successful before the data is swapped. For example, an empty
     * list turns the placeholder on, while three tasks show three rows. On an API error the
     * message is shown as a toast, the spinner stops as failed, and the old rows stay.
     */
    private void showTasks(BaseResult<List<Task>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> list) {
                refreshLayout.finishRefresh();
                if (list == null || list.isEmpty()) {
                    taskAdapter.isUseEmpty(true);
                }
                taskAdapter.setNewData(list);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(errorMsg);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * A network failure is only logged: no toast is shown, and the row keeps status 1, so its
     * button still offers the claim.
     */
    private void receiveReward(Task task) {
        /**
         * 如果是领取奖励，调用领取奖励的接口
         */
        TaskApi.confirmTask(task.getTaskId())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new DisposableSubscriber<BaseResult>() {
            @Override
            public void onNext(BaseResult baseResult) {
                handleResult(baseResult);
            }

            private void handleResult(BaseResult result) {
                onRewardReceived(task, result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rows are matched by task id rather than position, so the row is found even if the list order
     * changed after the tap. The status is written on the matched row, and that index
     * is redrawn. RefreshUserInfoEvent is posted even when no row matches.
     */
    private void onRewardReceived(final Task task, BaseResult result) {
        // Example: with rows whose ids are A, B and C and a claimed task B, index 1 gets status
        // 100, and notifyItemChanged(1) rebinds it with the button hidden and the done mark shown.
        // TextUtils.equals counts two null ids as equal.
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object dataBean) {
                List<Task> items = taskAdapter.getData();
                for (int removedCount = 0; removedCount < items.size(); removedCount++) {
                    if (TextUtils.equals(task.getTaskId(), items.get(removedCount).getTaskId())) {
                        items.get(removedCount).setTaskStatus(100);
                        taskAdapter.notifyItemChanged(removedCount);
                        break;
                    }
                }
                EventBus.getDefault().post(new RefreshUserInfoEvent());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(errorMsg);
            }
        });
    }

    /**
     * Delivered on the main thread. refreshCoins may call finish when the user is logged out, yet
     * loadTasks still runs, and its request is bound to DESTROY.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        refreshCoins();
        loadTasks();
    }

    /**
     * Any FlagEvent closes the screen; the contents of the event are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(FlagEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the register at the end of onCreate, so
        // EventBus holds no reference to the finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
