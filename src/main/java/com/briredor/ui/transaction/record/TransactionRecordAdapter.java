/*
 * Binds each TransactionRecord into a list row: the title, the game name, an HTML-formatted price,
 * a reformatted upload time, a status badge and a rounded preview image. The constructor builds
 * one Glide request with the rounded-corner transform and placeholder. bindRecord then reuses that
 * request for every row, supplying only the URL and the target view. Status codes 0–4, 99 and 100
 * each get their own badge drawable and string, and any other code clears the badge.
 */
package com.briredor.ui.transaction.record;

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
import com.briredor.bean.TransactionRecord;
import com.briredor.util.DateUtils;
import com.briredor.util.DensityUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class TransactionRecordAdapter extends BaseQuickAdapter<TransactionRecord, BaseViewHolder> {

    /**
     * Prebuilt request shared by all rows, so the transformation and placeholder are configured
     * once rather than on every bind.
     */
    private RequestBuilder<Drawable> imageRequest;

    TransactionRecordAdapter(RequestManager glide) {
        super(R.layout.adapter_transaction_record_list_item);

        // The radius is 15dp converted to pixels, for example 45px at density 3.0. The second
        // argument, 0, is the margin that RoundedCornersTransformation leaves around the image.
        int playImageRadius = DensityUtils.dipToPx(15);
        imageRequest = glide.asDrawable()
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(playImageRadius, 0))
                        .placeholder(R.drawable.ic_transaction_placeholder));
    }

    @Override
    protected void convert(BaseViewHolder helper, TransactionRecord item) {
        // BaseQuickAdapter calls convert for each visible position; all the binding work is in
        // bindRecord.
        bindRecord(helper, item);
    }

    protected void bindRecord(BaseViewHolder helper, TransactionRecord item) {
        Context context = helper.itemView.getContext();
        // The formatted string goes through Html.fromHtml when it is set, so the format resource
        // may carry markup such as colored spans.
        String price = context.getString(R.string.transaction_list_price_format, item.getPrice());
        // The upload time is parsed in the yyyy-MM-dd HH:mm:ss pattern and shown as MM-dd HH:mm,
        // which drops the year and the seconds.
        String arrivalTime = context.getString(R.string.transaction_list_arrival_time_format,
                DateUtils.format2("MM-dd HH:mm", DateUtils.parse("yyyy-MM-dd HH:mm:ss", item.getUpTime())));

        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.game_name, item.getGameName())
                .setText(R.id.price, Html.fromHtml(price))
                .setText(R.id.time2, arrivalTime);

        // Statuses 0–4 only set the badge and then break to the shared image load at the end.
        // Codes 99, 100 and unknown codes go to the nested switch, where each case loads the image
        // itself and returns, so the image is loaded once per bind on every path.
        switch (item.getStatus()) {
            case 0:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_auditing)
                        .setText(R.id.record_status, R.string.auditing);
                break;
            case 1:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_selling)
                        .setText(R.id.record_status, R.string.selling);
                break;
            case 2:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_audit_canceled)
                        .setText(R.id.record_status, R.string.cancel_audit);
                break;
            case 3:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_audit_rejected)
                        .setText(R.id.record_status, R.string.audit_rejected);
                break;
            case 4:
                helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_sell_canceled)
                        .setText(R.id.record_status, R.string.cancel_sell);
                break;
            default:
                switch (item.getStatus()) {
                    case 99:
                        helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_bought)
                                .setText(R.id.record_status, R.string.bought);
                        List<String> screenshots1 = item.getGameScreenshots();
                        // Only the first screenshot is used. A null or empty list yields an empty
                        // URL rather than throwing on get(0).
                        String url1 = screenshots1 == null || screenshots1.isEmpty() ? "" : screenshots1.get(0);
                        imageRequest.load(url1)
                                .into((ImageView) helper.getView(R.id.preview_image));
                        return;
                    case 100:
                        helper.setBackgroundRes(R.id.record_status, R.drawable.bg_transaction_record_status_dealt)
                                .setText(R.id.record_status, R.string.dealt);
                        List<String> screenshots2 = item.getGameScreenshots();
                        String url2 = screenshots2 == null || screenshots2.isEmpty() ? "" : screenshots2.get(0);
                        imageRequest.load(url2)
                                .into((ImageView) helper.getView(R.id.preview_image));
                        return;
                    default:
                        // Unknown status codes get no badge background or text.
                        helper.setBackgroundRes(R.id.record_status, 0)
                                .setText(R.id.record_status, "");
                        List<String> screenshots = item.getGameScreenshots();
                        String url = screenshots == null || screenshots.isEmpty() ? "" : screenshots.get(0);
                        imageRequest.load(url)
                                .into((ImageView) helper.getView(R.id.preview_image));
                        return;
                }
        }

        // Reached only from statuses 0–4, after their break.
        List<String> screenshots = item.getGameScreenshots();
        String url = screenshots == null || screenshots.isEmpty() ? "" : screenshots.get(0);
        imageRequest.load(url)
                .into((ImageView) helper.getView(R.id.preview_image));
    }
}
