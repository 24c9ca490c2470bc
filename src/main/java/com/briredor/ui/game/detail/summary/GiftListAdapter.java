/*
 * Binds each gift to a row with its title, remaining count, content, a claim button and an
 * instructions link. Both controls are child clicks handled by the host fragment. The claim
 * button's text and enabled state follow the gift's received state.
 */
package com.briredor.ui.game.detail.summary;

import android.content.Context;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Gift;

class GiftListAdapter extends BaseQuickAdapter<Gift, BaseViewHolder> {

    GiftListAdapter() {
        super(R.layout.adapter_game_gift_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Gift item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, Gift gift) {
        Context context = holder.itemView.getContext();
        holder.setText(R.id.gift_name, gift.getTitle())
                .setText(R.id.gift_remain, context.getString(R.string.gift_remain_format, gift.getCardRemain()))
                .setText(R.id.gift_content, gift.getGiftContent())
                .addOnClickListener(R.id.get_gift)
                .addOnClickListener(R.id.instructions);
        Button getGiftView = holder.getView(R.id.get_gift);
        // State 0 means unclaimed: the button is enabled with the receive text. Any other value,
        // such as the 1 set after a claim, shows received and disables it. Both branches set the
        // button so recycled rows do not carry over the previous gift's state.
        if (gift.getGetGiftState() == 0) {
            getGiftView.setText(R.string.receive);
            getGiftView.setEnabled(true);
        } else {
            getGiftView.setText(R.string.received);
            getGiftView.setEnabled(false);
        }
    }
}
