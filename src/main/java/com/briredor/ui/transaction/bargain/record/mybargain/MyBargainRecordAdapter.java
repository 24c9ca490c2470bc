/*
 * Renders each bargain record as one list row: title, game name, price, a shortened upload time, a
 * status badge and a rounded preview image. The constructor builds a single Glide request builder
 * with rounded corners and a placeholder, and every bind reuses it with a new URL, so the image
 * options are set once per adapter. convert hands straight to the protected bindRecord, which does
 * all the work.
 */
package com.briredor.ui.transaction.bargain.record.mybargain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.MyBargainRecord;
import com.briredor.util.DensityUtils;
import com.briredor.util.DateUtils;

import java.util.List;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class MyBargainRecordAdapter extends BaseQuickAdapter<MyBargainRecord, BaseViewHolder> {
    /**
     * Set up once in the constructor; each load() on it starts a new request that carries the same
     * rounded-corner and placeholder options.
     */
    private RequestBuilder<Drawable> imageRequest;

    MyBargainRecordAdapter(RequestManager requests) {
        super(R.layout.adapter_my_bargain_record_list_item);
        // The 15dp corner radius is converted to pixels for the current screen density, with a
        // margin of 0.
        imageRequest = requests.asDrawable()
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dipToPx(15.0F), 0))
                        .placeholder(R.drawable.ic_transaction_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBargainRecord item) {
        bindRecord(helper, item);
    }

    protected void bindRecord(BaseViewHolder helper, MyBargainRecord item) {
        Context context = helper.itemView.getContext();
        final String text1 = context.getString(R.string.transaction_list_price_format, item.getPayMoney());
        // The server time is parsed with the full "yyyy-MM-dd HH:mm:ss" pattern and printed again
        // as "MM-dd HH:mm", which drops the year and the seconds.
        final String text2 = context.getString(R.string.transaction_list_arrival_time_format,
                DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", item.getUpTime())));
        // The price text goes through Html.fromHtml so any markup in the format string is rendered
        // rather than shown as text.
        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.game_name, item.getGameName())
                .setText(R.id.price, Html.fromHtml(text1))
                .setText(R.id.time2, text2);

        // Each known status code sets both the badge background and its label. Codes 6 and 8 share
        // the refuse background but show different text, and any other value sets nothing here.
        switch (item.getStatus()) {
            case 5:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_my_bargain_record_bargaining)
                        .setText(R.id.record_status, R.string.my_bargaining);
                break;
            case 6:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_my_bargain_record_refuse)
                        .setText(R.id.record_status, R.string.refused);
                break;
            case 7:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_my_bargain_record_abandoned)
                        .setText(R.id.record_status, R.string.abandoned);
                break;
            case 8:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_my_bargain_record_refuse)
                        .setText(R.id.record_status, R.string.time_out);
                break;
            case 100:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_my_bargain_record_dealt)
                        .setText(R.id.record_status, R.string.dealt);
                break;
        }

        List<String> screenshots = item.getGameScreenshots();
        // Only the first screenshot is used. A null or empty list gives an empty URL instead of
        // indexing into the list.
        String previewUrl = screenshots == null || screenshots.isEmpty() ? "" : screenshots.get(0);
        imageRequest.load(previewUrl).into((ImageView) helper.getView(R.id.preview_image));
    }
}
