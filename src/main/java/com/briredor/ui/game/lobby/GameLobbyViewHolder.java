/*
 * Row view for a game entry that also serves as the progress callback for that game's download.
 * bind fills in the text, tags and icon and builds a fresh DownloadTask with status 0.
 * startDownload registers this holder with DownloadManager, after which onStateChanged stores each
 * reported status and restyles the download button. A button click then acts on the stored status
 * by re-adding, pausing or installing the task, or by posting the package name. Status 0 and any
 * status not listed do nothing, so clicks are ignored until a first state arrives.
 */
package com.briredor.ui.game.lobby;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.bean.GameInfo;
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

class GameLobbyViewHolder extends BaseViewHolder implements ProgressCallback {
    private Context context;

    private ImageView iconView;
    private TextView nameView;
    private TextView contentView;
    private RecyclerView tagList;
    private DownloadProgressButton downloadButton;

    /**
     * Built once per holder and applied to each icon load, so the app-icon placeholder shows while
     * the icon loads.
     */
    private RequestOptions iconOptions = new RequestOptions().placeholder(R.drawable.ic_app_icon);

    /**
     * Rebuilt from the game on every bind; the click handler and the progress registration both
     * act on it.
     */
    private DownloadTask downloadInfo;
    /**
     * Handle returned by createDownload; disposing it ends this holder's callbacks.
     */
    private DownloadDisposable downloadTask;
    /**
     * Last status reported through onStateChanged; reset to 0 on bind.
     */
    private int downloadStatus;

    GameLobbyViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iconView = itemView.findViewById(R.id.icon);
        nameView = itemView.findViewById(R.id.name);
        contentView = itemView.findViewById(R.id.content);
        downloadButton = itemView.findViewById(R.id.download);
        tagList = itemView.findViewById(R.id.tag_list);

        // Set download default text
        downloadButton.setCurrentText(context.getString(R.string.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
    }

    private void onDownloadClick() {
        // A click during status 3, or before any report (status 0), matches no case and does
        // nothing.
        switch (downloadStatus) {
            case 1:
            case 2:
            case 5:
                DownloadManager.addTask(downloadInfo);
                break;
            case 4:
                DownloadManager.pauseTask(downloadInfo);
                break;
            case 6:
                DownloadManager.installApk(downloadInfo);
                break;
            case 9:
                EventBus.getDefault().post(new NameEvent(downloadInfo.getPackageName()));
                break;
        }
    }

    public void bind(RequestBuilder<Drawable> requestManager, GameInfo game) {
        downloadInfo = new DownloadTask(game);
        // Resetting to 0 keeps a recycled holder from acting on the previous game's status before
        // the new task reports one.
        downloadStatus = 0;
        nameView.setText(game.getGameName());
        contentView.setText(game.getAppContent());

        GameTagAdapter adapter = (GameTagAdapter) tagList.getAdapter();
        // The tag list is set up only on the holder's first bind, and later binds just swap the
        // data, so the decoration and layout manager are not added again each time the row is
        // recycled.
        if (adapter == null) {
            tagList.addItemDecoration(
                    new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F))
            );
            tagList.setLayoutManager(new FlexboxLayoutManager(context));
            adapter = new GameTagAdapter(game.getTags());
            tagList.setAdapter(adapter);
        } else {
            adapter.setNewData(game.getTags());
        }

        // The builder is shared by all rows; the icon options add the placeholder for this load.
        requestManager.load(game.getIconUrl()).apply(iconOptions).into(iconView);
    }

    @Override
    public void onStateChanged(int status, long current, long totalSize) {
        // The status is stored before the restyle so that a following click uses it.
        downloadStatus = status;
        updateDownloadState(current, totalSize);
    }

    private void updateDownloadState(long current, long totalSize) {
        switch (downloadStatus) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download));
                break;
            case 2:
                // The percent comes from DownloadManager.getPercent and is shown with an empty
                // label.
                downloadButton.setProgressText("", DownloadManager.getPercent(current, totalSize));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(current, totalSize));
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
                // Each report of status 9 posts a DownloadTaskEvent for this task, in addition to
                // showing the launch text.
                EventBus.getDefault().post(new DownloadTaskEvent(downloadInfo));
                break;
        }
    }

    public void startDownload() {
        // Does nothing until bind has built a task.
        if (downloadInfo != null) {
            downloadTask = DownloadManager.createDownload(downloadInfo, this);
        }
    }

    public void cancelDownload() {
        // Disposes only a handle that is still live, so a second detach does nothing.
        if (downloadTask != null && !downloadTask.isDisposed()) {
            downloadTask.dispose();
        }
    }
}
