/*
 * Holds one game row and connects it to a download. bind fills in the text and images and creates
 * a new DownloadTask from the GameInfo. bindDownloadTask gives this holder to DownloadManager as
 * the ProgressCallback. After that, onStateChanged stores the status number, which sets both the
 * download button's look and what a tap on it does.
 */
package com.briredor.ui.finequality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.download.DownloadDisposable;
import com.briredor.download.DownloadManager;
import com.briredor.download.DownloadTask;
import com.briredor.download.ProgressCallback;
import com.briredor.event.DownloadTaskEvent;
import com.briredor.event.NameEvent;
import com.briredor.widget.DownloadProgressButton;

import org.greenrobot.eventbus.EventBus;

class GameItemViewHolder extends com.chad.library.adapter.base.BaseViewHolder implements ProgressCallback {

  private RequestOptions iconOptions = new RequestOptions().placeholder(R.drawable.ic_app_icon);
  private RequestOptions bannerOptions = new RequestOptions().placeholder(R.drawable.img_banner_placeholder);
  private ImageView iconView;
  private TextView nameView;
  private TextView typeView;
  private DownloadProgressButton downloadButton;
  private ImageView imageView;
  private Context context;
  //下载相关信息
  private DownloadTask downloadInfo;
  /**
   * The last status number from onStateChanged. It is reset to 0 on each bind, and performAction
   * has no case for 0, so a tap does nothing until the first callback arrives.
   */
  private int status;
  /**
   * The subscription from createDownload. It lives from window attach to detach and is disposed
   * but not set back to null.
   */
  private DownloadDisposable downloadTask;

  GameItemViewHolder(View itemView) {
    super(itemView);

    this.context = itemView.getContext();
    this.iconView = itemView.findViewById(R.id.icon);
    this.nameView = itemView.findViewById(R.id.name);
    this.typeView = itemView.findViewById(R.id.type);
    this.downloadButton = itemView.findViewById(R.id.download);
    this.imageView = itemView.findViewById(R.id.image);
    // The button starts with the download label before any status comes in.
    this.downloadButton.setCurrentText(this.context.getString(R.string.download));
    this.downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performAction();
      }
    });
  }

  private void performAction() {
    switch (status) {
      // These statuses show the download or continue label, and tapping them re-adds the task to
      // DownloadManager.
      case 1:
      case 2:
      case 5:
        DownloadManager.addTask(downloadInfo);
        break;
      // Status 4 shows progress, and a tap pauses the task.
      case 4:
        DownloadManager.pauseTask(downloadInfo);
        break;
      case 6:
        DownloadManager.installApk(downloadInfo);
        break;
      case 9:
        // Status 9 shows the launch label; tapping posts the package name rather than calling
        // DownloadManager.
        EventBus.getDefault().post(new NameEvent(downloadInfo.getPackageName()));
        break;
    }
  }

  public void bind(RequestBuilder<Drawable> requestBuilder, GameInfo data) {
    // Each bind makes a new DownloadTask, so a reused holder drops the task of its previous game.
    this.downloadInfo = new DownloadTask(data);
    this.status = 0;

    this.nameView.setText(data.getGameName());
    this.typeView.setText(data.getTypeName());
    requestBuilder.load(data.getIconUrl()).apply(iconOptions).into(this.iconView);
    requestBuilder.load(data.getGameAdvImage()).apply(bannerOptions).into(this.imageView);

  }

  @Override
  public void onStateChanged(int downloadStatus, long current, long total) {
    this.status = downloadStatus;
    updateProgress(current, total);
  }

  private void updateProgress(long current, long total) {
    switch (status) {
      case 1:
        this.downloadButton.setState(0);
        this.downloadButton.setCurrentText(this.context.getString(R.string.download));
        break;
      case 2:
        // The percent comes from DownloadManager.getPercent(current, total), so both numbers from
        // the callback are passed on.
        this.downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
        this.downloadButton.setState(2);
        this.downloadButton.setCurrentText(this.context.getString(R.string.download_continue));
        break;
      // Status 3 only updates the button; performAction has no case for it, so taps do nothing
      // while waiting.
      case 3:
        this.downloadButton.setState(2);
        this.downloadButton.setCurrentText(this.context.getString(R.string.wait));
        break;
      case 4:
        this.downloadButton.setState(1);
        this.downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
        break;
      case 5:
        this.downloadButton.setState(0);
        this.downloadButton.setCurrentText(this.context.getString(R.string.download_continue));
        break;
      case 6:
        this.downloadButton.setState(0);
        this.downloadButton.setCurrentText(this.context.getString(R.string.install));
        break;
      case 9:
        this.downloadButton.setState(0);
        this.downloadButton.setCurrentText(this.context.getString(R.string.launch));
        // The DownloadTaskEvent is posted again each time status 9 is reported, not only the first
        // time.
        EventBus.getDefault().post(new DownloadTaskEvent(downloadInfo));
        break;
    }
  }

  public void bindDownloadTask() {
    // Does nothing if bind has not run yet, since a download cannot be created without a task.
    if (this.downloadInfo != null) {
      this.downloadTask = DownloadManager.createDownload(this.downloadInfo, this);
    }
  }

  public void unbindDownloadTask() {
    // Checking isDisposed lets a second detach happen without a second dispose.
    if (this.downloadTask != null && !this.downloadTask.isDisposed()) {
      this.downloadTask.dispose();
    }
  }
}
