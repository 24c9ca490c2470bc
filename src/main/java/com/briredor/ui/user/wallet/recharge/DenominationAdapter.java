/*
 * Renders each recharge option as a grid card showing its amount and price through formatted
 * string resources, and highlights the one option that matches the stored selection. The selection
 * is a single reference, and replacing it rebinds every row so the previously highlighted card
 * goes back to the plain style.
 */
package com.briredor.ui.user.wallet.recharge;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Denomination;

import java.util.List;
import java.util.Objects;

class DenominationAdapter extends BaseQuickAdapter<Denomination, BaseViewHolder> {
    /**
     * Compared with each row through Objects.equals, so null highlights nothing; whether a
     * separate instance with equal values matches depends on Denomination's equals.
     */
    private Denomination selectedDenomination;

    DenominationAdapter(List<Denomination> data) {
        super(R.layout.adapter_rechange_denomination_list_item, data);
    }

    /**
     * Delegates all binding to renderItem so the card rendering can be overridden on its own.
     */
    @Override protected void convert(BaseViewHolder holder, Denomination denomination) {
        renderItem(holder, denomination);
    }

    protected void renderItem(BaseViewHolder holder, Denomination denomination) {
        Context context = holder.itemView.getContext();
        String denominationString = context.getString(R.string.yuan_format_int, denomination.getDenomination());
        String priceString = context.getString(R.string.recharge_denomination_price_format, denomination.getPrice());
        holder.setText(R.id.denomination, denominationString)
                .setText(R.id.price, priceString);
        CardView cardView = (CardView) holder.getView(R.id.card);
        // Both branches set the background and both text colours because rows are recycled;
        // without the else branch a reused view would keep the highlight.
        if (Objects.equals(denomination, selectedDenomination)) {
            cardView.setCardBackgroundColor(Color.parseColor("#EFC627"));
            holder.setTextColor(R.id.denomination, Color.WHITE)
                    .setTextColor(R.id.price, Color.WHITE);
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
            holder.setTextColor(R.id.denomination, Color.parseColor("#333333"))
                    .setTextColor(R.id.price, Color.parseColor("#999999"));
        }
    }

    /**
     * The old highlighted position is not tracked, so a full notifyDataSetChanged is what clears
     * the previous card.
     */
    public void setSelectedDenomination(Denomination denomination) {
        this.selectedDenomination = denomination;
        notifyDataSetChanged();
    }
}
