/*
 * Binds one home-list game row and keeps its download button in step with a download task. bind
 * builds a fresh DownloadTask from the item and resets the cached state. onAttach then subscribes
 * to DownloadManager with this holder as the ProgressCallback, and onDetach disposes that
 * subscription. Each progress callback stores the state code and redraws the button. A click acts
 * on the last stored code: it adds, pauses or installs the task, or posts a NameEvent. The adapter
 * must call bind before onAttach, because onAttach does nothing while task is null.
 */
package com.briredor.ui.home3;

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

class GameItemViewHolder extends BaseViewHolder implements ProgressCallback {

	private ImageView iconView;
	private TextView nameView;
	private TextView firstTimeView;
	private TextView contentView;
	private DownloadProgressButton downloadButton;
	private RecyclerView tagList;

	private Context context;

	private DownloadTask task;
	private DownloadDisposable downloadCall;

	/**
	 * Last state code reported through onStateChanged. bind sets it to 0, which neither
	 * onDownloadClick nor refreshState handles, so clicks do nothing until the first callback
	 * arrives.
	 */
	private int state;

	/**
	 * One placeholder shown in iconView while the icon URL loads.
	 */
	private RequestOptions requestOptions =
			new RequestOptions()
					.placeholder(R.drawable.ic_app_icon);

	GameItemViewHolder(View itemView) {
		super(itemView);

		context = itemView.getContext();

		iconView = itemView.findViewById(R.id.icon);
		nameView = itemView.findViewById(R.id.name);
		firstTimeView = itemView.findViewById(R.id.today_first_time);
		contentView = itemView.findViewById(R.id.content);
		downloadButton = itemView.findViewById(R.id.download);
		tagList = itemView.findViewById(R.id.tag_list);

		downloadButton.setCurrentText(context.getString(R.string.download));
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onDownloadClick();
			}
		});
	}

	private void onDownloadClick() {
		// Acts on the last reported state. Codes 1, 2 and 5 queue the task, 4 pauses it, 6
		// installs the APK, and 9 posts a NameEvent with the package name. Code 3 and any unlisted
		// code are ignored.
		switch (state) {
			case 9: {
				EventBus.getDefault()
						.post(new NameEvent(task.getPackageName()));
				break;
			}
			case 3:
				break;
			case 1:
			case 2:
			case 5: {
				DownloadManager.addTask(task);
				break;
			}
			case 4:
				DownloadManager.pauseTask(task);
				break;
			case 6: {
				DownloadManager.installApk(task);
				break;
			}
		}
	}

	public void bind(RequestBuilder<Drawable> requestManager, HomeListGameItem item) {
		task = new DownloadTask(item);
		// Clears the state left over from the previous item this recycled holder showed.
		state = 0;

		firstTimeView.setVisibility(
				item.getIsFirst() == 1 ? View.VISIBLE : View.GONE);
		nameView.setText(item.getGameName());
		contentView.setText(item.getAppContent());
		downloadButton.setCurrentText(context.getString(R.string.download));

		// The tag list's decoration, layout manager and adapter are set up once per view. A
		// recycled holder only swaps the data, so the spacing decoration is never added twice.
		GameTagAdapter adapter = (GameTagAdapter) tagList.getAdapter();
		if (adapter == null) {
			int spacing = DensityUtils.dipToPx(5.0f);
			tagList.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, spacing));
			tagList.setLayoutManager(new FlexboxLayoutManager(context));
			adapter = new GameTagAdapter(item.getTags());
			tagList.setAdapter(adapter);
		} else {
			adapter.setNewData(item.getTags());
		}

		requestManager
				.load(item.getIconUrl())
				.apply(requestOptions)
				.into(iconView);
	}

	@Override
	public void onStateChanged(int state, long current, long total) {
		// The field is written before refreshState because refreshState switches on the field, not
		// on the argument.
		this.state = state;
		refreshState(current, total);
	}

	private void refreshState(long current, long total) {
		switch (state) {
			case 1: {
				downloadButton.setState(0);
				downloadButton.setCurrentText(context.getString(R.string.download));
				break;
			}
			case 3: {
				downloadButton.setState(2);
				downloadButton.setCurrentText(context.getString(R.string.wait));
				break;
			}
			case 4: {
				downloadButton.setState(1);
				// The progress label is empty, and the percent comes from
				// DownloadManager.getPercent over current and total.
				downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
				break;
			}
			// Keeps the last percent on the bar while the button offers to continue.
			case 2: {
				downloadButton.setProgressText("", DownloadManager.getPercent(current, total));
				downloadButton.setState(2);
				downloadButton.setCurrentText(context.getString(R.string.download_continue));
				break;
			}
			case 6: {
				downloadButton.setState(0);
				downloadButton.setCurrentText(context.getString(R.string.install));
				break;
			}
			case 5: {
				downloadButton.setState(0);
				downloadButton.setCurrentText(context.getString(R.string.download_continue));
				break;
			}
			case 9: {
				downloadButton.setState(0);
				downloadButton.setCurrentText(context.getString(R.string.launch));
				// Posts a DownloadTaskEvent every time state 9 is reported, after switching the
				// button to the launch text.
				EventBus.getDefault()
						.post(new DownloadTaskEvent(task));
				break;
			}
			default:
				break;
		}
	}

	public void onAttach() {
		if (task != null) {
			// Keeps the disposable so onDetach can end this row's callback subscription when the
			// row leaves the window.
			downloadCall = DownloadManager.createDownload(task, this);
		}
	}

	public void onDetach() {
		// Checking isDisposed lets onDetach run more than once without disposing twice.
		if (downloadCall != null && !downloadCall.isDisposed()) {
			downloadCall.dispose();
		}
	}
}
