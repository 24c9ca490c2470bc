/*
 * RecyclerView adapter that fills one row per Gift with its title, remaining count and content,
 * plus a claim button. The button's label and enabled state come from the gift's claim state.
 * Clicks on the claim and instructions views are reported through the adapter's item-child click
 * listener rather than handled here.
 */
package com.briredor.ui.subscribe.detail;

import android.content.Context;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Gift;

class GiftAdapter extends BaseQuickAdapter<Gift, BaseViewHolder> {

    GiftAdapter() {
        super(R.layout.adapter_subscribe_game_gift_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Gift gift) {
        convertGift(holder, gift);
    }

    protected void convertGift(BaseViewHolder holder, Gift gift) {
        Context context = holder.itemView.getContext();

        holder.setText(R.id.gift_name, gift.getTitle())
                .setText(R.id.gift_remain, context.getString(R.string.gift_remain_format, gift.getCardRemain()))
                .setText(R.id.gift_content, gift.getGiftContent())
                .addOnClickListener(R.id.get_gift)
                .addOnClickListener(R.id.instructions);

        Button getGiftButton = holder.getView(R.id.get_gift);
        // A state of 0 means the gift can be claimed. Any other value shows the received label and
        // disables the button so it can't be tapped again.
        if (gift.getGetGiftState() == 0) {
            getGiftButton.setText(R.string.receive);
            getGiftButton.setEnabled(true);
        } else {
            getGiftButton.setText(R.string.received);
            getGiftButton.setEnabled(false);
        }
    }
}
