/*
 * Shows a list of image URL strings, one per row, loading each into the row's preview_image view.
 */
package com.briredor.ui.home3;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class PreviewImageAdapter
		extends BaseQuickAdapter<String, BaseViewHolder> {

	private RequestBuilder<Drawable> imageRequest;

	PreviewImageAdapter(RequestManager glideManager, List<String> list) {
		super(R.layout.adapter_game_detail_summary_preview_image_list_item, list);
		RequestOptions options =
				new RequestOptions()
						.placeholder(R.drawable.img_preview_image_placeholder);
		// The placeholder options are applied once to the builder when the adapter is built. Each
		// bindItem then only loads the URL into the row's view.
		imageRequest = glideManager.asDrawable().apply(options);
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, String baseObject) {
		bindItem(baseViewHolder, baseObject);
	}

	protected void bindItem(BaseViewHolder helper, String item) {
		imageRequest.load(item).into((ImageView) helper.getView(R.id.preview_image));
	}
}
