/*
 * Binds each image URL to an item view by loading it with Glide into the item's ImageView, showing
 * a placeholder until the image arrives. The constructor builds one request builder with the
 * placeholder option, and every bind reuses it, so convert only supplies the URL.
 */
package com.briredor.ui.image.preview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class ImagePreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

  private RequestBuilder<Drawable> requestBuilder;

  @Override
  protected void convert(BaseViewHolder baseViewHolder, String s) {
    loadImage(baseViewHolder, s);
  }

  ImagePreviewAdapter(RequestManager requestManager, List<String> data) {
    super(R.layout.adapter_image_preview_item, data);
    requestBuilder = requestManager.asDrawable().apply(new RequestOptions().placeholder(R.drawable.img_preview_image_placeholder));
  }

  /**
   * Glide's into(ImageView) replaces any request still running for a recycled view, so a reused
   * item won't show an older image.
   */
  protected void loadImage(BaseViewHolder helper, String url) {
    requestBuilder.load(url).into((ImageView) helper.getView(R.id.image_preview));
  }
}
