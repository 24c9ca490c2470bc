/*
 * Row view for one download mission. It turns the mission into a DownloadTask, receives progress
 * callbacks from DownloadManager while subscribed, and updates its button and status text from the
 * reported state code. onStateChanged stores the state that the button tap later reads. The row
 * must be bound before it subscribes, and unsubscribe disposes the handle DownloadManager
 * returned. Deleting the task, or being reported code 9, posts an EventBus event that the list
 * screen uses to drop the row.
 */
package com.briredor.ui.download.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadMission;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.DownloadStateEvent;
import com.briredor.event.DownloadTaskEvent;
import com.briredor.widget.DownloadProgressButton;

import org.greenrobot.eventbus.EventBus;

class DownloadViewHolder extends BaseViewHolder implements ProgressCallback {
    private Context context;
    private ImageView icon;
    private TextView name;
    private TextView status;
    private DownloadProgressButton downloadButton;
    private TextView deleteButton;

    private DownloadTask task;
    /**
     * Last state code reported by DownloadManager; reset to 0 on each bind.
     */
    private int state;
    /**
     * Handle returned by createDownload. It is kept after disposal and replaced on the next
     * subscribe.
     */
    private DownloadDisposable subscription;

    DownloadViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        icon = getView(R.id.icon);
        name = getView(R.id.name);
        status = getView(R.id.download_status);
        downloadButton = getView(R.id.download);
        deleteButton = getView(R.id.delete);

        // Label shown before any state has been reported.
        downloadButton.setCurrentText(context.getString(R.string.download));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onDownloadClicked();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onDeleteClicked();
            }
        });
    }

    // Start, pause or install depending on the last reported state
    private void onDownloadClicked() {
        // Code 0, set on bind, and any code not listed here make a tap do nothing until
        // DownloadManager reports a listed state. Codes 1, 2 and 5 all call addTask.
        switch (state) {
            case 1:
            case 2:
            case 5:
                DownloadManager.addTask(task);
                break;
            case 4:
                DownloadManager.pauseTask(task);
                break;
            case 6:
                DownloadManager.installApk(task);
                break;
        }
    }

    private void onDeleteClicked() {
        // The button exists before any bind, so a tap on a row that was never bound is ignored.
        if (task == null) {
            return;
        }

        DownloadManager.removeTask(task);
        // The list screen compares this task's key with mission URLs to find and remove the
        // matching row.
        EventBus.getDefault().post(new DownloadStateEvent(task));
    }

    public void bindTask(RequestBuilder<Drawable> imageRequest, DownloadMission mission) {
        // A new task is made on every bind. By then a recycled row has already disposed its
        // previous subscription on detach.
        task = new DownloadTask(mission.getUrl(), mission.getAppId(), mission.getChannel(), mission.getExtraInfo(), mission.getPackageName());
        state = 0;
        // The mission's extra info is the image source and its channel is the shown name; the task
        // receives the same fields.
        imageRequest.load(mission.getExtraInfo()).into(icon);
        name.setText(mission.getChannel());
    }

    @Override
    public void onStateChanged(final int state, final long current, final long total) {
        // Stored first, so both updateProgress and the next button tap see the new code.
        this.state = state;
        updateProgress(current, total);
    }

    // Refresh the button and status text for the current state
    private void updateProgress(long current, long total) {
        // Codes 2, 4 and 5 refresh the progress text from current and total. Code 3 changes only
        // the button, and code 9 posts an event without touching the views. Any other code changes
        // nothing.
        switch (state) {
            case 2:
                downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                status.setText(DownloadManager.formatProgress(current, total));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
                status.setText(DownloadManager.formatProgress(current, total));
                break;
            case 5:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                status.setText(DownloadManager.formatProgress(current, total));
                break;
            case 6:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.install));
                status.setText(context.getString(R.string.succeed));
                break;
            case 9:
                EventBus.getDefault().post(new DownloadTaskEvent(task));
                break;
        }
    }

    public void subscribe() {
        // Before bindTask runs there is no task to subscribe to.
        if (task == null) {
            return;
        }

        // Registers this holder as the task's ProgressCallback and keeps the returned handle so
        // unsubscribe can dispose it.
        subscription = DownloadManager.createDownload(task, this);
    }

    public void unsubscribe() {
        // Skips a null handle, from a row that never subscribed, and one that is already disposed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
