/*
 * Binds Message rows into adapter_my_message_list_item. It sets the title, message and time text,
 * and registers the row's item view for child clicks. It also loads an optional image through a
 * single Glide request builder that center-crops the image and rounds its corners by 5dp, showing
 * a placeholder while loading.
 */
package com.briredor.ui.message;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.db.entity.Message;
import com.briredor.util.DensityUtils;

class MessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {
    private RequestBuilder<Drawable> requestBuilder;

    MessageAdapter(RequestManager requestManager) {
        super(R.layout.adapter_my_message_list_item);

        // The builder is configured once and reused on each bind, which then only supplies the
        // image address. Glide applies the transforms in the order given, so the corners are
        // rounded on the already cropped image.
        requestBuilder = requestManager.asDrawable()
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),
                                new RoundedCorners(DensityUtils.dipToPx(5)))
                        .placeholder(R.drawable.ic_message_image_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        bindMessage(helper, item);
    }

    protected void bindMessage(BaseViewHolder helper, Message item) {
        // addOnClickListener(R.id.item) makes row taps arrive as child clicks carrying that view
        // id, which is what MyMessageActivity listens for and checks.
        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.message, item.getMessage())
                .setText(R.id.time, item.getTime())
                .addOnClickListener(R.id.item);

        ImageView imageView = helper.getView(R.id.image);
        // Rows are recycled, so visibility is set in both branches; otherwise a recycled row would
        // keep the previous message's state. into(imageView) also replaces any earlier Glide
        // request on that view.
        if (TextUtils.isEmpty(item.getImage())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            requestBuilder.load(item.getImage())
                    .into(imageView);
        }
    }
}
