/*
 * Binds the two row kinds of the bill list, each with the layout registered in the constructor.
 * Type 1 rows are month headers (BillMonthItem): their "yyyy-MM" key becomes a year-month title.
 * Type 2 rows are records (BillRecordItem): they show title, time, a signed amount and a
 * consumption-type label. These type numbers must match getItemType in the two item classes and
 * the 1 passed to the pinned-header decoration and FullSpanUtil.
 */
package com.briredor.ui.user.wallet.bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;
import com.briredor.R;
import com.briredor.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

class BillListAdapter extends BaseMultiItemQuickAdapter {

    @Override
    protected void convert(BaseViewHolder viewHolder, Object item) {
        bindItem(viewHolder, (MultiItemEntity) item);
    }

    BillListAdapter() {
        super(new ArrayList<MultiItemEntity>());

        addItemType(1, R.layout.adapter_bill_list_title_item);
        addItemType(2, R.layout.adapter_bill_list_record_item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Marks type 1 header rows to take the full span when the layout manager uses spans. The
        // same call is repeated per attached holder below.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, 1);
    }

    protected void bindItem(BaseViewHolder viewHolder, MultiItemEntity item) {
        int itemType = viewHolder.getItemViewType();
        switch (itemType) {
            case 1:
                BillMonthItem billMonthItem = (BillMonthItem) item;
                String month = billMonthItem.getMonth();
                // Parses the "yyyy-MM" key into a millisecond timestamp and formats it back as a
                // localized year-month title.
                long monthDate = DateUtils.parse("yyyy-MM", month);
                viewHolder.setText(R.id.title, DateUtils.format2("yyyy年MM月", monthDate));
                break;
            case 2:
                BillRecordItem billRecordItem = (BillRecordItem) item;
                Context context = viewHolder.itemView.getContext();
                viewHolder.setText(R.id.title, billRecordItem.getTitle())
                        .setText(R.id.time, billRecordItem.getTime());

                // 消费额
                switch (billRecordItem.getBillType()) {
                    case 1:
                        // (+)收入
                        String money = context.getString(R.string.yuan_format_string,
                                "+" + billRecordItem.getMoney());
                        viewHolder.setText(R.id.money, money);
                        break;
                    case 2:
                        // (-)支出
                        money = context.getString(R.string.yuan_format_string,
                                "-" + billRecordItem.getMoney());
                        viewHolder.setText(R.id.money, money);
                        break;
                    default:
                        // Clears the amount for unknown types, because holders are recycled and
                        // would otherwise keep the previous row's text.
                        viewHolder.setText(R.id.money, "");
                }

                // 消费类型
                switch (billRecordItem.getConsumeType()) {
                    case 1:
                        viewHolder.setText(R.id.consume_type, context.getString(R.string.recharge_transaction));
                        break;
                    case 2:
                        viewHolder.setText(R.id.consume_type, context.getString(R.string.recharge_game));
                        break;
                    default:
                        viewHolder.setText(R.id.consume_type, "");
                }
                break;
        }
    }

}
