/*
 * One tab of task lists, loaded from TaskApi with the list type taken from its arguments. The
 * first lazy load starts the refresh layout, whose listener fetches the tasks, and each reply
 * replaces the adapter's data. A tap on a row's action button sends a receive or claim request,
 * chosen by the task's status, and a successful reply updates that row's status in place. Every
 * request delivers on the main thread and is bound to the view's lifetime.
 */
package com.briredor.ui.task;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.TaskApi;
import com.briredor.bean.Task;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.ui.LazyFragment;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class TaskListFragment extends LazyFragment {

    /**
     * Arguments key for the list type; the subclasses' factories write 0 or 1 under it.
     */
    protected static final String TASK_LIST_TYPE = "task_list_type";

    private RecyclerView taskRecyclerView;
    private TaskListAdapter taskAdapter;
    private SmartRefreshLayout refreshLayout;

    private int taskListType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 when the key is missing, and with no arguments at all the field
            // keeps its default of 0.
            taskListType = getArguments().getInt(TASK_LIST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_center_task_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        taskRecyclerView = view.findViewById(R.id.task_list);

        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadTasks();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        taskRecyclerView.setLayoutManager(layoutManager);
        taskRecyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1f)));

        taskAdapter = new TaskListAdapter(taskListType, Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(getContext());
        emptyView.setText(R.string.no_task);

        taskAdapter.setEmptyView(emptyView);
        // The empty placeholder stays hidden until a load succeeds with no tasks, so it does not
        // show before the first reply arrives.
        taskAdapter.isUseEmpty(false);

        BaseQuickAdapterObservables.itemChildClicks(taskAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        // getItem returns null for a position outside the current data, for
                        // example after the list was replaced between the tap and its delivery;
                        // such taps are dropped.
                        Task task = taskAdapter.getItem(event.position);
                        if (task == null) return;
                        int id = event.view.getId();
                        if (id == R.id.task_action) {
                            // Only status -1 (the receive_task button) and status 1 (the
                            // receive_reward button) send a request; a tap on an in-progress task
                            // (status 0) does nothing.
                            switch (task.getTaskStatus()) {
                                case -1: {
                                    requestReceiveTask(task);
                                    break;
                                }
                                case 1: {
                                    requestCompleteTask(task);
                                    break;
                                }
                            }
                        }
                    }
                });

        taskRecyclerView.setAdapter(taskAdapter);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // autoRefresh plays the refresh animation and calls the listener set above, so the first
        // load goes through loadTasks just like a pull.
        refreshLayout.autoRefresh();
    }

    private void loadTasks() {
        // Results arrive on the main thread, and the subscription is disposed when the view is
        // destroyed, so the callbacks never touch views of a destroyed layout. A transport failure
        // only stops the refresh indicator, marked as failed, and the current rows stay.
        TaskApi.getHotTasks(taskListType)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<List<Task>>>() {
                    @Override
                    public void onNext(BaseResult<List<Task>> result) {
                        onTasksLoaded(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void onTasksLoaded(BaseResult<List<Task>> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> data) {
                refreshLayout.finishRefresh();
                // A null or empty list turns the placeholder on. It stays on for later loads, and
                // the adapter shows it only while its data is empty.
                if (data == null || data.isEmpty()) {
                    taskAdapter.isUseEmpty(true);
                }
                // setNewData replaces the whole list, so a refresh drops any locally changed
                // statuses in favor of the server's values.
                taskAdapter.setNewData(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A server-side error stops the refresh as failed and shows the message, and the
                // list keeps its previous rows.
                refreshLayout.finishRefresh(false);
                showShortToast(errorMessage);
            }
        });
    }

    /**
     * A network failure here is only logged: no toast appears, and the row keeps status -1, so the
     * button can be tapped again.
     */
    private void requestReceiveTask(final Task task) {
        TaskApi.agreeTask(task.getTaskId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        onReceiveTaskResult(task, result);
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

    private void onReceiveTaskResult(final Task task, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The row is found by task id in the current data, not by the tapped position,
                // because the list may have been refreshed while the request was running. If no
                // row matches, nothing changes. TextUtils.equals treats two null ids as equal.
                List<Task> tasks = taskAdapter.getData();
                for (int i = 0; i < tasks.size(); i++) {
                    if (TextUtils.equals(task.getTaskId(), tasks.get(i).getTaskId())) {
                        // Status 0 makes the row show the in-progress text once notifyItemChanged
                        // rebinds it.
                        tasks.get(i).setTaskStatus(0);
                        taskAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showShortToast(errorMessage);
            }
        });
    }

    /**
     * Follows the same flow as requestReceiveTask, for a task whose status is 1; network failures
     * are only logged.
     */
    private void requestCompleteTask(final Task task) {
        TaskApi.confirmTask(task.getTaskId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        onCompleteTaskResult(task, result);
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

    private void onCompleteTaskResult(final Task task, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                List<Task> tasks = taskAdapter.getData();
                for (int i = 0; i < tasks.size(); i++) {
                    if (TextUtils.equals(task.getTaskId(), tasks.get(i).getTaskId())) {
                        // Status 100 makes the adapter hide the action button and show the done
                        // mark.
                        tasks.get(i).setTaskStatus(100);
                        taskAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                // Posts the same refresh request the task center sends on its first resume, asking
                // for user info to be refreshed after the reward is claimed.
                EventBus.getDefault().post(new RefreshUserInfoEvent());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showShortToast(errorMessage);
            }
        });
    }
}
