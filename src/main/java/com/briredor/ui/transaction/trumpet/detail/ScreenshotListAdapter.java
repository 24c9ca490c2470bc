/*
 * Lists screenshot URLs and loads each one with Glide into the row's auto-height image view. A
 * placeholder drawable is shown until the image arrives.
 */
package com.briredor.ui.transaction.trumpet.detail;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.widget.AutoHeightImageView;

public class ScreenshotListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private RequestBuilder<Drawable> requestBuilder;

    ScreenshotListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_trumpet_detail_screenshot_list_item);
        // The drawable request with its placeholder option is set up once in the constructor and
        // reused for every row.
        requestBuilder = requestManager.asDrawable()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_transaction_detail_screenshot_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        loadScreenshot(helper, item);
    }

    protected void loadScreenshot(BaseViewHolder helper, String url) {
        // The cast means the row layout must use AutoHeightImageView for R.id.screenshot, or
        // binding throws a ClassCastException.
        requestBuilder.load(url)
                .into((AutoHeightImageView) helper.getView(R.id.screenshot));
    }
}
