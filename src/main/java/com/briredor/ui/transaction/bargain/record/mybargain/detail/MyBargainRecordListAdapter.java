/*
 * Binds a list of bargain entries into rows that show avatar, nickname, bargain price and a line
 * that depends on the status; rows in status 3 run a live hh:mm:ss countdown to the entry's end
 * time. convert hands one shared, circle-cropped Glide request builder to ViewHolder.bind. Each
 * holder drives its own countdown through a Handler that posts message 1 once a second. The
 * countdown is stopped on rebind and on window detach, and recomputed from the clock on attach. At
 * zero the entry is rewritten to status 4 and the row switches to the timeout display.
 */
package com.briredor.ui.transaction.bargain.record.mybargain.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.BargainInfo;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.util.DateUtils;

import java.util.Date;

class MyBargainRecordListAdapter extends BaseQuickAdapter<BargainInfo, MyBargainRecordListAdapter.ViewHolder> {

    /**
     * Built once in the constructor so every row reuses the same circle-crop options.
     */
    private RequestBuilder<Drawable> requestBuilder;

    MyBargainRecordListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_my_bargain_detail_bargain_list_item);
        this.requestBuilder = requestManager.asDrawable()
                .apply(RequestOptions.circleCropTransform());
    }

    @Override
    protected void convert(ViewHolder holder, BargainInfo info) {
        holder.bind(requestBuilder, info);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Restarts the countdown when a recycled row comes back on screen; the holder itself
        // ignores entries not in status 3.
        holder.resumeCountDown();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops tick posting while the row is off-screen so a detached holder does not keep
        // rewriting its text.
        holder.releaseCountDown();
    }

    public static class ViewHolder extends BaseViewHolder {

        private Context context;
        private BaseQuickAdapter adapter;

        private BargainInfo bargainInfo;

        /**
         * Remaining milliseconds: set from the end time on bind and on resume, then reduced by
         * 1000 on each tick.
         */
        private long countDownMillis = 0;

        @SuppressLint("HandlerLeak")
        private Handler countDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // At zero or below, the entry is set to status 4 in place so later binds take
                    // the timeout case, and no further tick is scheduled.
                    if (countDownMillis <= 0) {
                        bargainInfo.setBargainStatus(4);
                        long actionTimeMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", bargainInfo.getActionTime());
                        // timeout is shown as one day after the action time
                        long bargainTimeoutMillis = actionTimeMillis + 24 * 3600 * 1000;
                        showTimeout(bargainTimeoutMillis);
                        return;
                    }

                    // Example: 3,723,000 ms is 3,723 s, giving 1 hour, 2 min and 3 s, which
                    // renders as "01:02:03".
                    int hour = (int) (countDownMillis / 1000 / 60 / 60 % 60);
                    int min = (int) (countDownMillis / 1000 / 60 % 60);
                    int second = (int) (countDownMillis / 1000 % 60);

                    // Any field below 10 is zero-padded by prefixing "0" as a string.
                    String countDownText = (hour >= 10 ? hour : ("0" + hour))
                            + ":" + (min >= 10 ? min : ("0" + min)) + ":" + (second >= 10 ? second : ("0" + second));

                    String countDownHtml = context.getString(R.string.bargain_apply_detail_count_down_html_format, countDownText);
                    setText(R.id.count_down, Html.fromHtml(countDownHtml));

                    // Subtracts a fixed second instead of rereading the clock; resumeCountDown
                    // resyncs from the end time.
                    countDownMillis -= 1000L;
                    countDownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        };

        public ViewHolder(View view) {
            super(view);

            context = view.getContext();

            // The deal and refuse listeners are registered once per holder; the abandon listener
            // is added only when a status-3 entry is bound.
            addOnClickListener(R.id.deal);
            addOnClickListener(R.id.refuse);
        }

        @Override
        protected BaseViewHolder setAdapter(BaseQuickAdapter adapter) {
            this.adapter = adapter;
            return super.setAdapter(adapter);
        }

        void bind(RequestBuilder<Drawable> requestBuilder, BargainInfo bargainInfo) {
            this.bargainInfo = bargainInfo;
            // Stops any countdown left over from the previous entry on this recycled holder, so
            // two tick loops never write to the same row.
            cancelCountDown();

            String bargainPriceHtml = context.getString(R.string.bargain_apply_detail_bargain_price_html_format,
                    bargainInfo.getBargainPrice());
            setText(R.id.nickname, bargainInfo.getNickName())
                    .setText(R.id.price, Html.fromHtml(bargainPriceHtml));

            requestBuilder
                    .load(bargainInfo.getAvatar())
                    .into(new DrawableBackgroundTarget((ImageView) getView(R.id.avatar), R.drawable.bg_avatar));

            // Statuses 1, 2, 4 and 100 show a fixed icon and the formatted action time with the
            // abandon view set gone; status 3 starts the countdown. Any other value leaves the
            // status views as the previous binding set them.
            switch (bargainInfo.getBargainStatus()) {
                case 1:
                    setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_abandoned)
                            .setGone(R.id.abandon, false)
                            .setText(R.id.count_down, Html.fromHtml(context.getString(
                                    R.string.my_bargain_detail_abandpned_html_format, bargainInfo.getActionTime())));
                    break;
                case 2:
                    setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_refused)
                            .setGone(R.id.abandon, false)
                            .setText(R.id.count_down, Html.fromHtml(context.getString(
                                    R.string.my_bargain_detail_refuse_html_format, bargainInfo.getActionTime())));
                    break;
                case 3:
                    // Remaining time is end time minus now; for example, an end of 12:00:00 read
                    // at 11:59:30 gives 30,000 ms.
                    countDownMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", bargainInfo.getEndTime()) - (new Date().getTime());
                    // An entry that has already expired is converted to status 4 and shows the
                    // timeout time at once, without starting ticks.
                    if (countDownMillis <= 0) {
                        this.bargainInfo.setBargainStatus(4);
                        long actionTimeMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", this.bargainInfo.getActionTime());
                        long bargainTimeoutMillis = actionTimeMillis + 24 * 3600 * 1000;
                        showTimeout(bargainTimeoutMillis);
                        return;
                    }

                    setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_bargaining)
                            .setGone(R.id.abandon, true);
                    addOnClickListener(R.id.abandon);
                    // The first tick is sent without delay, so the countdown text appears on bind
                    // rather than one second later.
                    countDownHandler.sendEmptyMessage(1);
                    break;
                case 4:
                    setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_timeout)
                            .setGone(R.id.abandon, false)
                            .setText(R.id.count_down, Html.fromHtml(context.getString(
                                    R.string.my_bargain_detail_time_out_html_format, bargainInfo.getActionTime())));
                    break;
                case 100:
                    setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_dealt)
                            .setGone(R.id.abandon, false)
                            .setText(R.id.count_down, Html.fromHtml(context.getString(
                                    R.string.my_bargain_detail_dealt_html_format, bargainInfo.getActionTime())));
                    break;
            }
        }

        /**
         * Unlike case 4 in bind, which prints the raw action-time string, this formats a computed
         * millisecond value back to yyyy-MM-dd HH:mm:ss.
         */
        private void showTimeout(long bargainTimeoutMillis) {
            setImageResource(R.id.status, R.drawable.ic_my_bargain_detail_bargain_timeout)
                    .setGone(R.id.abandon, false)
                    .setText(R.id.count_down, Html.fromHtml(context.getString(
                            R.string.my_bargain_detail_time_out_html_format, DateUtils.format2("yyyy-MM-dd HH:mm:ss", bargainTimeoutMillis))));
        }

        void releaseCountDown() {
            cancelCountDown();
        }

        void resumeCountDown() {
            // A null entry means the holder has never been bound; only entries still in status 3
            // restart.
            if (bargainInfo == null || bargainInfo.getBargainStatus() != 3) {
                return;
            }
            // Cancels first so resuming does not start a second tick loop alongside one that is
            // still pending.
            cancelCountDown();
            countDownMillis = DateUtils.parse("yyyy-MM-dd HH:mm:ss", bargainInfo.getEndTime()) - (new Date().getTime());
            countDownHandler.sendEmptyMessage(1);
        }

        private void cancelCountDown() {
            countDownHandler.removeMessages(1);
        }
    }
}
