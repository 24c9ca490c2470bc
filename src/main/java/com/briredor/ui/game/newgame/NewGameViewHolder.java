/*
 * Shows one game row with its icon, name, description, tag chips and a download button. The button
 * reflects and drives that game's download. bind builds a DownloadTask from the item and resets
 * the state to 0. startListening registers this holder with DownloadManager as the
 * ProgressCallback, and each onStateChanged stores the new state and redraws the button. A click
 * on the button then acts according to the stored state.
 */
package com.briredor.ui.game.newgame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.DownloadTaskEvent;
import com.briredor.event.NameEvent;
import com.briredor.ui.GameTagAdapter;
import com.briredor.util.DensityUtils;
import com.briredor.widget.DownloadProgressButton;
import com.briredor.widget.SpacingItemDecoration;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;

class NewGameViewHolder extends BaseViewHolder implements ProgressCallback {
    private Context context;
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.ic_app_icon);
    private ImageView iconView;
    private TextView nameView, contentView;
    private RecyclerView tagList;
    private DownloadProgressButton downloadButton;
    private DownloadTask downloadTask;
    private DownloadDisposable downloadHandle;
    /**
     * Last state reported through onStateChanged, or 0 right after bind. A click in state 0 does
     * nothing until DownloadManager reports a state.
     */
    private int downloadState;

    NewGameViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iconView = itemView.findViewById(R.id.icon);
        nameView = itemView.findViewById(R.id.name);
        contentView = itemView.findViewById(R.id.content);
        downloadButton = itemView.findViewById(R.id.download);
        tagList = itemView.findViewById(R.id.tag_list);
        downloadButton.setCurrentText(context.getString(R.string.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadButtonClick();
            }
        });
    }

    private void onDownloadButtonClick() {
        // States 1, 2 and 5 queue the task and state 4 pauses it. State 6 starts the APK install,
        // and state 9 posts a NameEvent carrying the package name. Any other state ignores the
        // click.
        switch (downloadState) {
            case 2:
            case 1:
            case 5:
                DownloadManager.addTask(downloadTask);
                break;
            case 6:
                DownloadManager.installApk(downloadTask);
                break;
            case 9:
                EventBus.getDefault().post(new NameEvent(downloadTask.getPackageName()));
                break;
            case 4:
                DownloadManager.pauseTask(downloadTask);
                break;
            default:
                break;
        }
    }

    /**
     * Every call replaces downloadTask, but the DownloadManager subscription is only made in
     * startListening. A holder rebound while still attached keeps the handle it got for the
     * earlier task.
     */
    public void bind(RequestBuilder<Drawable> glideManager, NewGameInfoItem gameInfo) {
        downloadTask = new DownloadTask(gameInfo);
        downloadState = 0;
        nameView.setText(gameInfo.getGameName());
        contentView.setText(gameInfo.getAppContent());
        downloadButton.setCurrentText(context.getString(R.string.download));
        GameTagAdapter tagAdapter = (GameTagAdapter) tagList.getAdapter();
        // The tag list is set up only on the first bind of this holder. Later binds just swap the
        // data, so the spacing decoration is not stacked again on each recycle.
        if (tagAdapter == null) {
            tagList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F)));
            tagList.setLayoutManager(new FlexboxLayoutManager(context));
            tagAdapter = new GameTagAdapter(gameInfo.getTags());
            tagList.setAdapter(tagAdapter);
        } else {
            tagAdapter.setNewData(gameInfo.getTags());
        }
        // The placeholder icon shows until the image loads and replaces whatever icon the recycled
        // view last held.
        glideManager.load(gameInfo.getIconUrl()).apply(requestOptions).into(iconView);
    }

    @Override
    public void onStateChanged(int downloaState, long progress, long max) {
        downloadState = downloaState;
        updateButton(progress, max);
    }

    private void updateButton(long progress, long max) {
        switch (downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download));
                break;
            case 2:
                // States 2 and 4 show a percentage from DownloadManager.getPercent, computed from
                // progress and max.
                downloadButton.setProgressText("", DownloadManager.getPercent(progress, max));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(progress, max));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            case 5:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            case 6:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.install));
                break;
            case 9:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.launch));
                // Reaching state 9 also posts a DownloadTaskEvent carrying this task.
                EventBus.getDefault().post(new DownloadTaskEvent(downloadTask));
                break;
            default:
                break;
        }
    }

    public void startListening() {
        // Before the first bind there is no task, so attaching does not subscribe.
        if (downloadTask != null) {
            this.downloadHandle = DownloadManager.createDownload(downloadTask, this);
        }
    }

    public void stopListening() {
        // The handle is not cleared after disposal. The next startListening overwrites it, and a
        // second stop on the same handle is skipped by the isDisposed check.
        if (downloadHandle != null && !downloadHandle.isDisposed()) {
            downloadHandle.dispose();
        }
    }
}
