/*
 * Shows one game row with name, description, tags and icon, and drives a download button from the
 * download state. bind replaces the row's DownloadTask and resets its state. startObserving then
 * registers the holder with DownloadManager as the ProgressCallback, and each onStateChanged call
 * stores the state and, for known states, updates the button to match. Button clicks act on the
 * last reported state, and stopObserving disposes the registration.
 */
package com.briredor.ui.game.lobby3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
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

class GameViewHolder extends BaseViewHolder implements ProgressCallback {

    private TextView name;
    private TextView content;
    private ImageView icon;
    private DownloadProgressButton downloadButton;
    private RecyclerView tagList;

    private Context context;
    /**
     * Shows a fixed placeholder icon while the Glide request loads.
     */
    private RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_app_icon);
    private DownloadTask downloadTask;
    private DownloadDisposable downloadSubscription;

    /**
     * Holds the last state reported through onStateChanged. It is 0 after bind, which both
     * switches ignore until a callback arrives.
     */
    private int downloadState;

    GameViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        content = itemView.findViewById(R.id.content);
        downloadButton = itemView.findViewById(R.id.download);
        tagList = itemView.findViewById(R.id.tag_list);

        downloadButton.setCurrentText(context.getString(R.string.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClicked();
            }
        });
    }

    /**
     * Acts on the last reported state: states 1, 2 and 5 queue the task, 4 pauses it, 6 installs
     * the downloaded package, and 9 posts a NameEvent with the package name. Any other state,
     * including 3 and the 0 left by bind before the first callback, ignores the click.
     */
    private void onDownloadClicked() {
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
            default:
                break;
        }
    }

    /**
     * Each bind builds a new task from the game info, so clicks after a rebind use the new row's
     * task. Observation for that task starts when the adapter attaches the view.
     */
    public void bind(RequestBuilder<Drawable> iconRequest, GameInfo gameInfo) {
        downloadTask = new DownloadTask(gameInfo);
        downloadState = 0;

        name.setText(gameInfo.getGameName());
        content.setText(gameInfo.getAppContent());

        // The tag list is set up only on the first bind, so its spacing decoration and layout
        // manager are added once per holder; later binds only swap the tag data.
        GameTagAdapter adapter = (GameTagAdapter) tagList.getAdapter();
        if (adapter == null) {
            tagList.addItemDecoration(new SpacingItemDecoration(0, 0,
                    DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F)));
            tagList.setLayoutManager(new FlexboxLayoutManager(context));
            adapter = new GameTagAdapter(gameInfo.getTags());
            tagList.setAdapter(adapter);
        } else {
            adapter.setNewData(gameInfo.getTags());
        }

        iconRequest.load(gameInfo.getIconUrl())
                .apply(requestOptions)
                .into(icon);
    }

    /**
     * DownloadManager reports progress here. The state is kept for later clicks before the button
     * is updated.
     */
    @Override
    public void onStateChanged(int state, long bytesRead, long contentLength) {
        downloadState = state;

        updateProgress(bytesRead, contentLength);
    }

    /**
     * Maps the state onto the button's state, text and percentage. State 2 shows the percentage
     * with continue text, 4 shows the running percentage, and 3 shows wait. States 1, 5, 6 and 9
     * show download, continue, install and launch text. State 9 also posts a DownloadTaskEvent for
     * the task.
     */
    private void updateProgress(long bytesRead, long contentLength) {
        switch (downloadState) {
            case 1:
                downloadButton.setState(0);
                downloadButton.setCurrentText(context.getString(R.string.download));
                break;
            case 2:
                downloadButton.setProgressText("", DownloadManager.getPercent(bytesRead, contentLength));
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.download_continue));
                break;
            case 3:
                downloadButton.setState(2);
                downloadButton.setCurrentText(context.getString(R.string.wait));
                break;
            case 4:
                downloadButton.setState(1);
                downloadButton.setProgressText("", DownloadManager.getPercent(bytesRead, contentLength));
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
            default:
                break;
        }
    }

    /**
     * Needs a prior bind; without a task nothing is registered.
     */
    public void startObserving() {
        if (downloadTask != null) {
            downloadSubscription =
                    DownloadManager.createDownload(downloadTask, GameViewHolder.this);
        }
    }

    /**
     * Disposing ends progress callbacks for this holder; a registration that is absent or already
     * disposed is skipped.
     */
    public void stopObserving() {
        if (downloadSubscription != null
                && !downloadSubscription.isDisposed()) {
            downloadSubscription.dispose();
        }
    }

}
