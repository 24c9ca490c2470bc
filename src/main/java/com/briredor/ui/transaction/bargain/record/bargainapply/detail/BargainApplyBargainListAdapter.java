/*
 * Shows each bargain offer on an application with avatar, nickname, price, and either a final
 * status with its time or, for an offer awaiting an answer, deal and refuse buttons with a live
 * countdown. Each ViewHolder runs its own countdown on a Handler, ticking once a second until the
 * offer's end time; at zero the holder marks its item expired and asks the adapter to rebind that
 * row. The adapter stops a countdown when its row leaves the window and restarts it, recomputed
 * from the end time, when the row returns, while bind cancels any pending tick before reusing a
 * holder.
 */
package com.briredor.ui.transaction.bargain.record.bargainapply.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.BargainInfo;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.util.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

class BargainApplyBargainListAdapter extends BaseQuickAdapter<BargainInfo, BargainApplyBargainListAdapter.ViewHolder> {

	private RequestBuilder<Drawable> requestBuilder;

	BargainApplyBargainListAdapter(RequestManager requestManager) {
		super(R.layout.adapter_bargain_apply_detail_bargain_list_item);
		requestBuilder = requestManager.asDrawable().apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_default_avatar));
	}

	@Override
	protected void convert(ViewHolder helper, BargainInfo item) {
		bindItem(helper, item);
	}

	@Override
	public void onViewAttachedToWindow(ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		holder.resumeCountDown();
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		// Detaching routes through recycleHolder, which calls the base detach and then stops this
		// row's countdown.
		recycleHolder(holder);
	}

	protected void bindItem(ViewHolder holder, BargainInfo item) {
		holder.bind(requestBuilder, item);
	}

	public void recycleHolder(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.release();
	}

	public static class ViewHolder extends BaseViewHolder {

		/**
		 * Captured in setAdapter so the expiry tick can find and refresh its own row.
		 */
		private BaseQuickAdapter adapter;
		private Context context;
		private TextView refuseButton;
		private TextView dealButton;
		private TextView negativeButton;

		/**
		 * Milliseconds left until the offer ends, decreased by 1000 on each tick.
		 */
		private long countDownMillis = 0;
		@SuppressLint("HandlerLeak")
		private Handler countDownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (countDownMillis <= 0) {
						// the offer has run out of time
						info.setBargainStatus(4);
						// Searches for the row holding this info by BargainInfo's equals and
						// rebinds it, which now takes the expired branch of bind.
						List<BargainInfo> bargainInfos = adapter.getData();
						for (int i = bargainInfos.size() - 1; i >= 0; --i) {
							if (Objects.equals(bargainInfos.get(i), info)) {
								adapter.notifyItemChanged(i);
								break;
							}
						}
						return;
					}
					// For example, 3,725,000 ms is 3725 s, giving hours 1, minutes 62 % 60 = 2 and
					// seconds 5, shown as 01:02:05.
					int hours = (int) ((countDownMillis / 1000 / 60 / 60) % 60);
					int minutes = (int) ((countDownMillis / 1000 / 60) % 60);
					int seconds = (int) ((countDownMillis / 1000) % 60);
					String period = (hours >= 10 ? hours : "0" + hours)
							+ ":" + (minutes >= 10 ? minutes : "0" + minutes) + ":" + (seconds >= 10 ? seconds
							: "0" + seconds);
					String timeHtml = context.getString(R.string.bargain_apply_detail_count_down_html_format, period);
					setText(R.id.count_down, Html.fromHtml(timeHtml));
					countDownMillis -= 1000;
					// Each tick schedules the next, so the chain runs until expiry or until
					// removeMessages cancels it.
					countDownHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		};

		private BargainInfo info;

		public ViewHolder(View itemView) {
			super(itemView);
			this.context = itemView.getContext();
			this.dealButton = getView(R.id.deal);
			this.refuseButton = getView(R.id.refuse);
			this.negativeButton = getView(R.id.negative);
			// Only the deal and refuse buttons report child clicks to the adapter's listener; the
			// status label does not.
			addOnClickListener(R.id.deal);
			addOnClickListener(R.id.refuse);
		}

		@Override
		protected BaseViewHolder setAdapter(BaseQuickAdapter adapter) {
			this.adapter = adapter;
			return super.setAdapter(adapter);
		}

		void bind(RequestBuilder<Drawable> requestBuilder, BargainInfo info) {
			this.info = info;
			// A recycled holder may still have a tick pending from its previous item, and
			// cancelling first stops it from counting down the wrong offer.
			cancelCountDown();

			String priceHtml = context.getString(R.string.bargain_apply_detail_bargain_price_html_format, info.getBargainPrice());

			setText(R.id.nickname, info.getNickName());
			setText(R.id.price, Html.fromHtml(priceHtml));
			requestBuilder.load(info.getAvatar()).into(new DrawableBackgroundTarget((ImageView) getView(R.id.avatar), R.drawable.bg_avatar));

			// 1 abandoned, 2 refused, 3 awaiting an answer, 4 expired, 100 dealt
			switch (this.info.getBargainStatus()) {
				case 1:
					showStatus(R.string.abandoned, info.getActionTime());
					break;
				case 2:
					showStatus(R.string.refused, info.getActionTime());
					break;
				case 3:
					dealButton.setVisibility(View.VISIBLE);
					refuseButton.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.INVISIBLE);
					// Remaining time is the end time minus now; an end time already passed gives
					// zero or less, so the first tick marks the offer expired at once.
					countDownMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", info.getEndTime()) - new Date().getTime();
					countDownHandler.sendEmptyMessage(1);
					break;
				case 4:
					showStatus(R.string.expired, info.getActionTime());
					break;
				case 100:
					showStatus(R.string.dealt, info.getActionTime());
					break;
				default:
					break;
			}
		}

		private void showStatus(int statusRes, String time) {
			// A missing action time is shown as empty text instead of null.
			if(time == null)
				time = "";
			String status = context.getString(statusRes);
			setText(R.id.count_down, Html.fromHtml(context.getString(R.string.bargain_apply_detail_status_time_html_format, time, status)));
			negativeButton.setText(status);
			negativeButton.setVisibility(View.VISIBLE);
			dealButton.setVisibility(View.INVISIBLE);
			refuseButton.setVisibility(View.INVISIBLE);
		}

		void release() {
			cancelCountDown();
		}

		void resumeCountDown() {
			// Only offers still awaiting an answer have a countdown to resume.
			if (info == null || info.getBargainStatus() != 3) {
				return;
			}
			cancelCountDown();
			// Recomputing from the end time keeps the display correct after time spent detached,
			// when no ticks ran.
			countDownMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", info.getEndTime()) - new Date().getTime();
			countDownHandler.sendEmptyMessage(1);
		}

		private void cancelCountDown() {
			countDownHandler.removeMessages(1);
		}
	}
}
