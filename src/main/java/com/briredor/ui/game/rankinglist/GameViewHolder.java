/*
 * Binds one game row and keeps its download button in step with download callbacks. bind builds a
 * fresh DownloadTask from the GameInfo and resets the state code to 0. attachDownload registers
 * the holder with DownloadManager as the ProgressCallback, whose onStateChanged stores each new
 * code and redraws the button. The click handler switches on that same stored code.
 * RankingListAdapter calls attach and detach as the row enters and leaves the window.
 */
package com.briredor.ui.game.rankinglist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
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

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.request.RequestOptions;

class GameViewHolder extends BaseViewHolder implements ProgressCallback {

    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private TextView contentView;
    private DownloadProgressButton downloadButton;
    private RecyclerView tagList;

    /**
     * Last code passed to onStateChanged, reset to 0 in bind; both the click switch and
     * updateButtonState read it.
     */
    private int downloadState;

    /**
     * Rebuilt on every bind so a recycled holder acts on its current game; it is null before the
     * first bind, which attachDownload checks.
     */
    private DownloadTask downloadTask;
    /**
     * Handle from DownloadManager.createDownload, kept so detachDownload can dispose it.
     */
    private DownloadDisposable downloadJob;

    private RequestOptions glideOptions = new RequestOptions()
            .placeholder(R.drawable.ic_app_icon);

    /**
     * Looks up the row's views once; every click then goes through onDownloadButtonClick using
     * whatever state the last callback left.
     */
    GameViewHolder(View view) {
        super(view);
        context = view.getContext();
        iconView = view.findViewById(R.id.icon);
        nameView = view.findViewById(R.id.name);
        contentView = view.findViewById(R.id.content);
        downloadButton = view.findViewById(R.id.download);
        tagList = view.findViewById(R.id.tag_list);
        downloadButton.setCurrentText(context.getString(R.string.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadButtonClick();
            }
        });
    }

    // Acts on the current download state code
    private void onDownloadButtonClick() {
        // Codes 1, 2 and 5 all queue the task, 4 pauses it, 6 installs it, and 9 posts the package
        // name. Code 3 and any other code ignore the click.
        switch (downloadState) {
            case 1:
            case 2:
            case 5:
                DownloadManager.addTask(downloadTask);
                break;
            case 4:
                DownloadManager.pauseTask(downloadTask);
                break;
            case 6:
                DownloadManager.installApk(downloadTask);
                break;
            case 9:
                EventBus.getDefault().post(new NameEvent(downloadTask.getPackageName()));
                break;
        }
    }

    /**
     * Because the state is reset to 0, a click before any callback does nothing, since 0 matches
     * no case in the click switch.
     */
    public void bind(RequestBuilder<Drawable> requestManager, GameInfo gameInfo) {
        downloadTask = new DownloadTask(gameInfo);
        downloadState = 0;
        nameView.setText(gameInfo.getGameName());
        contentView.setText(gameInfo.getAppContent());
        // The tag list is set up only on this holder's first bind; after that an adapter exists
        // and only the tag data is swapped, so spacing decorations are not stacked on each rebind.
        GameTagAdapter tagAdapter = (GameTagAdapter) tagList.getAdapter();
        if (tagAdapter == null) {
            tagList.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F)));
            tagList.setLayoutManager(new FlexboxLayoutManager(context));
            tagAdapter = new GameTagAdapter(gameInfo.getTags());
            tagList.setAdapter(tagAdapter);
        } else {
            tagAdapter.setNewData(gameInfo.getTags());
        }
        requestManager.load(gameInfo.getIconUrl())
                .apply(glideOptions)
                .into(iconView);
    }

    @Override
    public void onStateChanged(int state, long bytesRead, long totalBytes) {
        // Stores the code before redrawing so the next click acts on the state the button now
        // shows.
        this.downloadState = state;
        updateButtonState(bytesRead, totalBytes);
    }

    /**
     * Codes 2 and 4 also show the percent DownloadManager.getPercent computes from bytesRead and
     * totalBytes; a code with no case leaves the button unchanged.
     */
    private void updateButtonState(long bytesRead, long totalBytes) {
        switch (downloadState) {
            case 1: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download));
                break;
            }
            case 2: {
                downloadButton.setProgressText("", DownloadManager.getPercent(bytesRead, totalBytes));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            }
            case 3: {
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            }
            case 4: {
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(bytesRead, totalBytes));
                break;
            }
            case 5: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            }
            case 6: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.install));
                break;
            }
            case 9: {
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.launch));
                // Code 9 also posts the task on the EventBus each time that code is reported.
                EventBus.getDefault().post(new DownloadTaskEvent(downloadTask));
                break;
            }
        }
    }

    public void attachDownload() {
        if (downloadTask != null) {
            downloadJob = DownloadManager.createDownload(downloadTask, this);
        }
    }

    public void detachDownload() {
        // The handle is not cleared after disposal, so the isDisposed check avoids disposing it a
        // second time on a repeated detach.
        if (downloadJob != null && !downloadJob.isDisposed()) {
            downloadJob.dispose();
        }
    }
}
