/*
 * Shows a game's preview images in a horizontal strip, one image per row. The list of image
 * strings is handed over at construction, and each string is passed to Glide as the load source.
 * The request, with its placeholder, is built once in the constructor and reused for every row.
 */
package com.briredor.ui.game.detail.summary;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class SummaryImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Drawable request with the preview placeholder already applied, so each bind only adds the
     * load source and target.
     */
    private RequestBuilder<Drawable> requestBuilder;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindItem(helper, item);
    }

    SummaryImageAdapter(RequestManager requestManager, List<String> imageList) {
        super(R.layout.adapter_game_detail_summary_preview_image_list_item, imageList);
        this.requestBuilder = requestManager.asDrawable()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_preview_image_placeholder));
    }

    protected void bindItem(BaseViewHolder holder, String image) {
        // Loads the image string into the row's ImageView. Glide manages the request per view, so
        // a recycled view gets the new image in place of the old one.
        requestBuilder.load(image).into(((ImageView) holder.getView(R.id.preview_image)));
    }
}
