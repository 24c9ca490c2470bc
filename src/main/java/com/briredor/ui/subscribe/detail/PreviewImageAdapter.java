package com.briredor.ui.subscribe.detail;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.i_2;
import com.bumptech.glide.j;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class PreviewImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private i_2<Drawable> requestBuilder;

    /**
     * previewImages is handed to the base adapter as its data list.
     */
    PreviewImageAdapter(j requestManager, List<String> previewImages) {
        super(R.layout.adapter_subscribe_detail_summary_preview_image_list_item, previewImages);

        // Built once with the placeholder drawable and shared by all rows. Each bind supplies only
        // the URL and the target view.
        requestBuilder = requestManager.h()
                .a(new com.bumptech.glide.g.g_2().b(R.drawable.img_preview_image_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder holder, String imageUrl) {
        loadPreviewImage(holder, imageUrl);
    }

    protected void loadPreviewImage(BaseViewHolder holder, String imageUrl) {
        requestBuilder.a(imageUrl).a((ImageView) holder.getView(R.id.preview_image));
    }
}
