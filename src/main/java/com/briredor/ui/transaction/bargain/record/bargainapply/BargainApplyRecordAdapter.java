/*
 * Binds bargain-application records into list rows: title, game name, price, wish count, a
 * reformatted up time and a rounded preview image. One Glide request template is built in the
 * constructor and reused for every row, while convert hands each item to bindRecord.
 */
package com.briredor.ui.transaction.bargain.record.bargainapply;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.BargainApplyRecord;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class BargainApplyRecordAdapter extends BaseQuickAdapter<BargainApplyRecord, BaseViewHolder> {

	private RequestBuilder<Drawable> requestBuilder;

	BargainApplyRecordAdapter(RequestManager requestManager) {
		super(R.layout.adapter_bargain_apply_record_list_item);
		// Corners are rounded with a 15dp radius and no margin, and the placeholder shows until
		// the screenshot arrives.
		this.requestBuilder = requestManager.asDrawable()
				.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15f), 0))
				.placeholder(R.drawable.ic_transaction_placeholder));
	}

	@Override
	protected void convert(BaseViewHolder helper, BargainApplyRecord item) {
		bindRecord(helper, item);
	}

	protected void bindRecord(BaseViewHolder holder, BargainApplyRecord record) {
		Context context = holder.itemView.getContext();
		// The price text is rendered as HTML below, so the format string's markup styles it.
		String priceHtml = context.getString(R.string.transaction_list_price_format, record.getPrice());
		// The up time is parsed with the full date-time pattern and shown in month-day hour:minute
		// form, dropping year and seconds.
		String arrivalTimeText = context.getString(R.string.transaction_list_arrival_time_format, DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", record.getUpTime())));
		String wishNumber = context.getString(R.string.wish_number_format, record.getWishNumber());

		holder.setText(R.id.title, record.getTitle())
			.setText(R.id.game_name, record.getGameName())
			.setText(R.id.price, Html.fromHtml(priceHtml))
			.setText(R.id.time2, arrivalTimeText)
			.setText(R.id.wish_number, wishNumber);

		List<String> previewUrls = record.getGameScreenshots();
		// Only the first screenshot is shown; with none, an empty string is still loaded so the
		// recycled view gets a new request instead of keeping the previous row's one.
		String previewUrl = previewUrls != null && !previewUrls.isEmpty() ? previewUrls.get(0) : "";
		requestBuilder.load(previewUrl)
					.into((ImageView) holder.getView(R.id.preview_image));
	}
}
