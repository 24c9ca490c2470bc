/*
 * Binds GameInfo rows for a subscription list. Each row shows the name, type, formatted open time
 * and subscribe count, a subscribe button, an icon and a nested horizontal list of preview images.
 * Taps on the subscribe button are registered with addOnClickListener for the base adapter's
 * child-click handling. Preview taps go through a throttled item-click stream to whatever
 * PreviewClickListener setPreviewClickListener stored.
 */
package com.briredor.ui.home3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.util.DensityUtils;
import com.briredor.widget.SpacingItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

class SubscribeGameAdapter
		extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

	private RequestBuilder<Drawable> requestBuilder;
	private RequestOptions placeholderOptions =
			new RequestOptions()
					.placeholder(R.drawable.ic_app_icon);
	private PreviewClickListener previewClickListener;
	/**
	 * Kept so each nested PreviewImageAdapter gets the same Glide manager.
	 */
	private RequestManager glideManager;

	SubscribeGameAdapter(RequestManager glideManager) {
		super(R.layout.adapter_subscribe_new_game_list_item);
		this.glideManager = glideManager;
		requestBuilder = glideManager.asDrawable();
	}


	@Override
	protected void convert(BaseViewHolder helper, GameInfo baseObject) {
		bindItem(helper, baseObject);
	}

	protected void bindItem(BaseViewHolder helper, GameInfo item) {
		Context context = helper.itemView.getContext();
		// Both format strings take one argument: the open time here and the subscribe count below.
		String firstTime = context.getString(R.string.subscribe_first_time_format, item.getOpenTableTime());

		String subscribeCount = context.getString(R.string.subscribe_count_format, item.getSubscribeCount());

		helper
				.setText(R.id.name, item.getGameName())
				.setText(R.id.type, item.getTypeName())
				.setText(R.id.open_server_time, firstTime)
				.setText(R.id.subscribe_count, subscribeCount)
				.addOnClickListener(R.id.subscribe);

		Button subscribe = helper.getView(R.id.subscribe);
		// A subscribe value of 1 shows the subscribed text and disables the button. Any other
		// value re-enables it, which matters because recycled rows keep the previous row's button
		// state.
		if (item.getSubscribe() == 1) {
			subscribe.setText(R.string.subscribed);
			subscribe.setEnabled(false);
		} else {
			subscribe.setText(R.string.subscribe);
			subscribe.setEnabled(true);
		}

		RecyclerView recyclerView = helper.getView(R.id.preview_image_list);
		PreviewImageAdapter adapter = (PreviewImageAdapter) recyclerView.getAdapter();
		// The nested list is configured and its click stream subscribed once per view. Later binds
		// only replace the image data, so clicks read the current list through event.adapter.
		if (adapter == null) {
			int spacing = DensityUtils.dipToPx(5.0f);
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, 0));
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
			adapter = new PreviewImageAdapter(glideManager, item.getImageList());
			// throttleFirst drops clicks that arrive within 500 ms after one it passed, so a
			// double tap opens one preview.
			BaseQuickAdapterObservables.itemClicks(adapter)
					.throttleFirst(500, TimeUnit.MILLISECONDS)
					.subscribe(new NoOpObserver() {
						@Override
						public void onNext(Object o) {
							handleItemClick((ItemClickEvent) o);
						}

						void handleItemClick(ItemClickEvent event) {
							List<String> imageList = event.adapter.getData();
							// Ignores clicks on an empty list and positions at or past the end of
							// the current image list.
							if (imageList.isEmpty() || event.position >= imageList.size()) {
								return;
							}
							// With no listener set, the click is simply dropped.
							if (previewClickListener != null) {
								previewClickListener.onPreviewClick(imageList, event.position);
							}
						}
					});
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setNewData(item.getImageList());
		}


		requestBuilder
				.load(item.getIconUrl())
				.apply(placeholderOptions)
				.into((ImageView) helper.getView(R.id.icon));
	}

	void setPreviewClickListener(PreviewClickListener previewClickListener) {
		this.previewClickListener = previewClickListener;
	}

	public interface PreviewClickListener {
		void onPreviewClick(List<String> previewImage, int position);
	}
}
