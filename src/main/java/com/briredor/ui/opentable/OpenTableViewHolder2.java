/*
 * Renders one game row: icon, name, open-table time, tag chips and a download button. It follows
 * that game's download through the ProgressCallback it implements. bindData creates a fresh
 * DownloadTask and resets the state. registerDownloadListener then hooks the task to
 * DownloadManager with this holder as the callback, and unregisterDownloadListener disposes that
 * hook. onStateChanged records the state code and repaints the button. A click acts on the last
 * recorded code, so a click before any callback does nothing.
 */
package com.briredor.ui.opentable;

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

class OpenTableViewHolder2 extends BaseViewHolder implements ProgressCallback {

  private Context context;
  private ImageView icon;
  private TextView nameText;
  private TextView openTableTimeText;
  private DownloadProgressButton downloadButton;
  private RecyclerView tagList;
  /**
   * One options object per holder puts the placeholder icon on every icon load.
   */
  private RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_app_icon);
  /**
   * Handle returned by createDownload. It is disposed when the view detaches.
   */
  private DownloadDisposable downloadHandle;
  private DownloadTask downloadTask;
  /**
   * Last state code reported through onStateChanged. bindData resets it to 0, which neither switch
   * handles, until the first callback arrives.
   */
  private int state;

  OpenTableViewHolder2(View itemView) {
    super(itemView);
    this.context = itemView.getContext();
    icon = itemView.findViewById(R.id.icon);
    nameText = itemView.findViewById(R.id.name);
    openTableTimeText = itemView.findViewById(R.id.open_table_time);
    downloadButton = itemView.findViewById(R.id.download);
    tagList = itemView.findViewById(R.id.tag_list);
    // Default label, shown until the first state callback replaces it.
    downloadButton.setCurrentText(context.getString(R.string.download));
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performDownloadAction();
      }
    });
  }

  // Acts on the download state last reported through onStateChanged
  private void performDownloadAction() {
    switch (state) {
      case 1:
      case 2:
      case 5:
        // Codes 1, 2 and 5, shown as download or continue, queue the task again.
        DownloadManager.addTask(downloadTask);
        break;
      case 4:
        // Code 4 is the in-progress state, so a click pauses the task.
        DownloadManager.pauseTask(downloadTask);
        break;
      case 6:
        DownloadManager.installApk(downloadTask);
        break;
      case 9:
        // Code 9 is labelled launch. The click only posts the package name on EventBus as a
        // NameEvent and does not act on it here.
        EventBus.getDefault().post(new NameEvent(downloadTask.getPackageName()));
        break;
    }
  }

  public void bindData(RequestBuilder<Drawable> requestManager, GameInfo gameInfo) {
    downloadTask = new DownloadTask(gameInfo);
    state = 0;
    nameText.setText(gameInfo.getGameName());
    openTableTimeText.setText(context.getString(R.string.open_table_time_foramt,
        gameInfo.getOpenTableTime()));
    // Holders are reused across rows. The first bind sets up the tag list's decoration, layout
    // manager and adapter, and later binds only swap the tags, so decorations don't pile up.
    GameTagAdapter tagAdapter = (GameTagAdapter) tagList.getAdapter();
    if (tagAdapter == null) {
      tagList.addItemDecoration(
          new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5.0F), DensityUtils.dipToPx(5.0F)));
      tagList.setLayoutManager(new FlexboxLayoutManager(context));
      tagAdapter = new GameTagAdapter(gameInfo.getTags());
      tagList.setAdapter(tagAdapter);
    } else {
      tagAdapter.setNewData(gameInfo.getTags());
    }
    // Loading into the same ImageView replaces any earlier Glide request still pending for this
    // reused view.
    requestManager.load(gameInfo.getIconUrl())
        .apply(requestOptions)
        .into(icon);
  }

  @Override
  public void onStateChanged(int state, long downloaded, long total) {
    this.state = state;
    updateButton(downloaded, total);
  }

  // Updates the button look for the current download state
  private void updateButton(long downloaded, long total) {
    // Maps each state code to a button look. Codes without a case, such as 0, leave the button as
    // it was.
    switch (state) {
      case 1:
        downloadButton.setState(0);
        downloadButton.setCurrentText(context.getString(R.string.download));
        break;
      case 3:
        downloadButton.setState(2);
        downloadButton.setCurrentText(context.getString(R.string.wait));
        break;
      case 4:
        downloadButton.setState(1);
        // Progress comes from DownloadManager.getPercent(downloaded, total) and is shown with
        // empty label text.
        downloadButton.setProgressText("", DownloadManager.getPercent(downloaded, total));
        break;
      case 2:
        downloadButton.setProgressText("", DownloadManager.getPercent(downloaded, total));
        downloadButton.setState(2);
        downloadButton.setCurrentText(context.getString(R.string.download_continue));
        break;
      case 6:
        downloadButton.setState(0);
        downloadButton.setCurrentText(context.getString(R.string.install));
        break;
      case 9:
        downloadButton.setState(0);
        downloadButton.setCurrentText(context.getString(R.string.launch));
        // Every code-9 callback also posts the task on EventBus as a DownloadTaskEvent.
        EventBus.getDefault().post(new DownloadTaskEvent(downloadTask));
        break;
      case 5:
        downloadButton.setState(0);
        downloadButton.setCurrentText(context.getString(R.string.download_continue));
        break;
    }
  }

  public void registerDownloadListener() {
    // With no bound task there is nothing to watch, so attaching before bindData registers
    // nothing.
    if (downloadTask != null) {
      downloadHandle = DownloadManager.createDownload(downloadTask, this);
    }
  }

  public void unregisterDownloadListener() {
    // Skips a handle that is absent or already disposed. The field keeps the old handle until the
    // next register call overwrites it.
    if (downloadHandle != null && !downloadHandle.isDisposed()) {
      downloadHandle.dispose();
    }
  }
}
