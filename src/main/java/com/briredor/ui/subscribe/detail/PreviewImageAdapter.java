/*
 * Adapter that shows a list of image URLs, loading each one into the row's preview ImageView
 * through Glide, with a placeholder while it loads.
 */
package com.briredor.ui.subscribe.detail;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

class PreviewImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Built once in the constructor with the placeholder option and reused for every row, so each
     * bind supplies only the URL and the target view.
     */
    private RequestBuilder<Drawable> requestBuilder;

    PreviewImageAdapter(RequestManager requestManager, List<String> previewImages) {
        super(R.layout.adapter_subscribe_detail_summary_preview_image_list_item, previewImages);

        requestBuilder = requestManager.asDrawable()
                .apply(new RequestOptions().placeholder(R.drawable.img_preview_image_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder holder, String imageUrl) {
        loadPreviewImage(holder, imageUrl);
    }

    protected void loadPreviewImage(BaseViewHolder holder, String imageUrl) {
        // Loading into a recycled view replaces that view's earlier request, so a reused row shows
        // the new URL rather than the old one.
        requestBuilder.load(imageUrl).into((ImageView) holder.getView(R.id.preview_image));
    }
}
