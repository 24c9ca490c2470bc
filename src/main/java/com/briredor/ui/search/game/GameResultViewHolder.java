/*
 * Binds one game search result row and drives its download button from download state reports.
 * bind() fills the icon, name, content and tag list, makes a new DownloadTask and resets the
 * stored state. attachDownload() registers this holder with DownloadManager as a ProgressCallback;
 * from then on onStateChanged stores each reported code and restyles the button. onDownloadClick
 * turns the stored code into a DownloadManager call or an event. detachDownload() disposes the
 * registration, and SearchResultAdapter calls attach and detach as the row's view enters and
 * leaves the window.
 */
package com.briredor.ui.search.game;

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

class GameResultViewHolder extends BaseViewHolder implements ProgressCallback {

    /**
     * Shared by every bind; it shows the app icon drawable while a row's icon URL is loading.
     */
    private RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_app_icon);

    private DownloadTask downloadTask;
    /**
     * Set by createDownload in attachDownload; it stays null until the first attach.
     */
    private DownloadDisposable downloadHandle;
    /**
     * Holds the last code passed to onStateChanged and is read by onDownloadClick. bind resets it
     * to 0, which no switch case matches.
     */
    private int downloadState;
    private Context context;

    private ImageView iconView;
    private TextView nameView;
    private TextView contentView;
    private DownloadProgressButton downloadButton;
    private RecyclerView tagList;

    GameResultViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        iconView = itemView.findViewById(R.id.icon);
        nameView = itemView.findViewById(R.id.name);
        contentView = itemView.findViewById(R.id.content);
        downloadButton = itemView.findViewById(R.id.download);
        tagList = itemView.findViewById(R.id.tag_list);

        // This is the label shown until the first state report restyles the button.
        downloadButton.setCurrentText(context.getString(R.string.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });

        // Tags wrap across lines through FlexboxLayoutManager, with 5 dp gaps from the decoration.
        // The adapter starts with no data, and bind supplies each row's tags.
        tagList.addItemDecoration(new SpacingItemDecoration(0, 0,
                DensityUtils.dipToPx(5), DensityUtils.dipToPx(5)));
        tagList.setLayoutManager(new FlexboxLayoutManager(context));
        tagList.setAdapter(new GameTagAdapter(null));
    }

    private void onDownloadClick() {
        // state codes are the ones reported through onStateChanged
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

    public void bind(RequestBuilder<Drawable> requestBuilder, GameInfo item) {
        // Each bind makes a new task, so a recycled holder no longer points at the previous game's
        // task. attachDownload reads this field and only registers when it is non-null.
        downloadTask = new DownloadTask(item);
        downloadState = 0;
        nameView.setText(item.getGameName());
        contentView.setText(item.getAppContent());

        GameTagAdapter tagAdapter = (GameTagAdapter) tagList.getAdapter();
        tagAdapter.setNewData(item.getTags());

        // The icon loads through the adapter's shared Glide builder, with the placeholder options
        // applied.
        requestBuilder.load(item.getIconUrl())
                .apply(requestOptions)
                .into(iconView);
    }

    /**
     * This is called through the registration made in attachDownload. The code is kept for click
     * handling; the sizes are used only for the percentage shown for codes 2 and 4.
     */
    @Override
    public void onStateChanged(int state, long loadSize, long totalSize) {
        downloadState = state;
        updateButton(loadSize, totalSize);
    }

    private void updateButton(long loadSize, long totalSize) {
        // For example, code 4 with 30 of 120 bytes loaded sets button state 1 and passes
        // DownloadManager.getPercent(30, 120) as the progress. Code 9 also posts a
        // DownloadTaskEvent with this task each time it is reported. Codes without a case,
        // including 0, leave the button as it was.
        switch (downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download));
                break;
            case 2:
                downloadButton.setProgressText("", DownloadManager.getPercent(loadSize, totalSize));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(loadSize, totalSize));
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
                EventBus.getDefault().post(new DownloadTaskEvent(downloadTask));
                break;
        }
    }

    public void attachDownload() {
        // This does nothing before the first bind. Each call assigns a new handle over the field,
        // and the adapter pairs it with detachDownload.
        if (downloadTask != null) {
            downloadHandle = DownloadManager.createDownload(downloadTask, this);
        }
    }

    public void detachDownload() {
        // A handle that is missing or already disposed is skipped, so repeated detach calls
        // dispose it only once.
        if (downloadHandle != null && !downloadHandle.isDisposed()) {
            downloadHandle.dispose();
        }
    }
}
