/*
 * Row holder for one game. bind fills in the name, download count, server and open-time text and
 * icon, and creates a DownloadTask for the game. As a ProgressCallback, it receives integer state
 * codes from DownloadManager once startDownload has subscribed it, and each state sets the
 * button's look and text. A button click maps the last state to a DownloadManager action or an
 * EventBus post, and cancelDownload disposes the subscription.
 */
package com.briredor.ui.opentable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseViewHolder;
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

class OpenTableViewHolder extends BaseViewHolder implements ProgressCallback {
	
	private Context context;
	
	private ImageView icon;
	private TextView name;
	private TextView downloadCountView;
	private TextView infoView;
	private DownloadProgressButton downloadButton;
	
	private RequestOptions options = new RequestOptions()
			.placeholder(R.drawable.ic_app_icon);
	
	/**
	 * Handle returned by createDownload, kept so cancelDownload can dispose it.
	 */
	private DownloadDisposable downloadHandle;
	private DownloadTask downloadTask;
	/**
	 * Last state code reported through onStateChanged. bind resets it to 0, which matches no click
	 * case, so a click before any report does nothing.
	 */
	private int state;
	
	OpenTableViewHolder(View view) {
		super(view);
		this.context = view.getContext();
		icon = view.findViewById(R.id.icon);
		name = view.findViewById(R.id.name);
		downloadCountView = view.findViewById(R.id.download_count);
		infoView = view.findViewById(R.id.open_table_info);
		downloadButton = view.findViewById(R.id.download);
		// 初始化文字
		downloadButton.setCurrentText(context.getString(R.string.download));
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDownloadClick();
			}
		});
	}
	
	private void onDownloadClick() {
		// States 1, 2 and 5 add the task, 4 pauses it, 6 installs the APK, and 9 posts a NameEvent
		// with the package name. 3 and any other code are ignored.
		switch (state) {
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
	
	public void bind(RequestBuilder<Drawable> requestBuilder, GameInfo gameInfo) {
		downloadTask = new DownloadTask(gameInfo);
		// A recycled holder must not keep the previous game's state, so state and button text are
		// reset here. The new task gets no callbacks until startDownload runs.
		state = 0;
		name.setText(gameInfo.getGameName());
		downloadCountView.setText(context.getString(R.string.open_table_download_count_format, gameInfo.getDownloadCount()));
		String openTime = "";
		if (!TextUtils.isEmpty(gameInfo.getOpenTableTime())) {
			// Only a value that splits on spaces into exactly two parts keeps its second part. For
			// example, "x y" gives "y", while "x" or "x y z" leave openTime empty.
			String[] values = gameInfo.getOpenTableTime().split(" ");
			if (values.length == 2) {
				openTime = values[1];
			}
		}
		// The formatted string is parsed as HTML, so markup in the format or in the server name is
		// rendered rather than shown as text.
		infoView.setText(Html.fromHtml(context.getString(R.string.open_table_info_format, gameInfo.getServiceName(), openTime)));
		downloadButton.setCurrentText(context.getString(R.string.download));
		requestBuilder.load(gameInfo.getIconUrl())
				.apply(options)
				.into(icon);
	}
	
	@Override
	public void onStateChanged(int state, long current, long total) {
		this.state = state;
		updateButton(current, total);
	}
	
	private void updateButton(long current, long total) {
		switch (state) {
			case 1:
				downloadButton.setState(0);
				downloadButton.setCurrentText(context.getString(R.string.download));
				break;
			case 2:
				downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
				downloadButton.setState(2);
				downloadButton.setCurrentText(context.getString(R.string.download_continue));
				break;
			case 3:
				downloadButton.setState(2);
				downloadButton.setCurrentText(context.getString(R.string.wait));
				break;
			case 4:
				downloadButton.setState(1);
				downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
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
				// Besides relabelling the button, state 9 posts a DownloadTaskEvent with this task
				// on every such report.
				EventBus.getDefault().post(new DownloadTaskEvent(downloadTask));
				break;
		}
	}
	
	public void startDownload() {
		if (downloadTask != null) {
			downloadHandle = DownloadManager.createDownload(downloadTask, this);
		}
	}
	
	public void cancelDownload() {
		if (downloadHandle != null && !downloadHandle.isDisposed()) {
			downloadHandle.dispose();
		}
	}
}
