/*
 * Screen listing saved download missions. It fills its adapter from DownloadManager's asynchronous
 * mission load, opens a game detail screen when a row is tapped, and removes rows when download
 * events arrive over EventBus. The click handler, the load callback and both event handlers share
 * the adapter field. onDestroy clears that field after unregistering, and the null checks stop
 * late callbacks from using it.
 */
package com.briredor.ui.download.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.view.PlaceholderTextView;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadMission;
import com.briredor.download.DownloadTask;
import com.briredor.download.MissionsCallback;
import com.briredor.event.DownloadStateEvent;
import com.briredor.event.DownloadTaskEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadListActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView downloadList;
    private DownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        toolbar = findViewById(R.id.toolbar);
        downloadList = findViewById(R.id.download_list);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                dispose();
                finish();
            }
        });

        downloadList.setLayoutManager(new LinearLayoutManager(this));
        // 1 dp is converted to pixels and passed as the fourth spacing argument between rows.
        downloadList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, DensityUtils.dipToPx(1.0F)));

        // Glide is bound to this activity, so icon loads follow the activity's lifecycle.
        adapter = new DownloadListAdapter(Glide.with(this));

        PlaceholderTextView emptyView = new PlaceholderTextView(this);
        emptyView.setText(R.string.no_data);
        // The adapter shows this view while its data list is empty, including before the missions
        // finish loading.
        adapter.setEmptyView(emptyView);

        BaseQuickAdapterObservables.itemClicks(adapter)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(final Object o) {
                        ItemClickEvent event = (ItemClickEvent) o;
                        onItemClick(event);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        // The position can be stale if a row was just removed. A null item is
                        // skipped so no detail screen opens without an id.
                        DownloadMission mission = adapter.getItem(event.position);
                        if (mission == null) {
                            return;
                        }

                        openGameDetail(mission.getAppId());
                    }
                });

        downloadList.setAdapter(adapter);

        // The result can arrive after onDestroy has cleared the adapter, and the null check drops
        // it then. addData appends, so any rows already present stay.
        DownloadManager.loadMissions(new MissionsCallback() {
            @Override
            public void onMissionsLoaded(final List<DownloadMission> missions) {
                if (adapter != null) {
                    adapter.addData(missions);
                }
            }
        });
        // Registered last, once the adapter exists, because both subscriber methods read it.
        EventBus.getDefault().register(this);
    }

    private void openGameDetail(final String gameId) {
        GameDetailLauncher launcher = new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build();
        launcher.launch();
    }

    /**
     * Posted by DownloadViewHolder when it is reported state code 9. Handling on the main thread
     * lets the adapter be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppInstalledEvent(DownloadTaskEvent event) {
        removeDownloadTask(event.getDownloadTask());
    }

    /**
     * Posted by DownloadViewHolder after its delete button removes the task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadRemovedEvent(DownloadStateEvent event) {
        removeDownloadTask(event.getDownloadTask());
    }

    /**
     * Finds the row by comparing each mission URL with the task key, and TextUtils.equals counts
     * two nulls as equal. The scan runs from the end and stops at the first hit, so if two
     * missions share a URL only the later row is removed.
     */
    private void removeDownloadTask(final DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        List<DownloadMission> missions = adapter.getData();
        for (int i = missions.size() - 1; i >= 0; i--) {
            DownloadMission downloadMission = missions.get(i);
            if (TextUtils.equals(downloadMission.getUrl(), downloadTask.getKey())) {
                adapter.remove(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before clearing the adapter keeps the event handlers from reaching a null
        // field. Removing the adapter detaches its rows, which makes DownloadListAdapter dispose
        // their download subscriptions.
        EventBus.getDefault().unregister(this);
        adapter = null;
        downloadList.setAdapter(null);
        super.onDestroy();
    }
}
