/*
 * Draws each withdrawal amount as a card with its amount and its actual income, and highlights the
 * one item equal to the selected amount. The activity sets that selection through
 * setSelectedAmount, which redraws every row so the old highlight is cleared.
 */
package com.briredor.ui.user.wallet.withdraw;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.WithdrawAmount;

import java.util.List;
import java.util.Objects;

public class WithdrawAmountListAdapter extends BaseQuickAdapter<WithdrawAmount, BaseViewHolder> {

  /**
   * Null means no card is highlighted.
   */
  private WithdrawAmount selectedAmount;

  WithdrawAmountListAdapter(List<WithdrawAmount> data) {
    super(R.layout.adapter_withdraw_amount_list_item, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, WithdrawAmount item) {
    bindAmountItem(helper, item);
  }

  protected void bindAmountItem(BaseViewHolder helper, WithdrawAmount amount) {
    Context context = helper.itemView.getContext();
    String withdrawAmount = context.getString(R.string.yuan_format_int, amount.getAmount());
    String actualIncome = context.getString(R.string.withdraw_actual_income_format, amount.getActualIncome());
    helper.setText(R.id.withdraw_amount, withdrawAmount)
        .setText(R.id.actual_income, actualIncome);
    CardView itemView = helper.getView(R.id.item);
    // Objects.equals allows a null selection; a match uses WithdrawAmount's own equals.
    if (Objects.equals(amount, selectedAmount)) {
      itemView.setCardBackgroundColor(Color.parseColor("#EFC627"));
      helper.setTextColor(R.id.withdraw_amount, Color.WHITE)
          .setTextColor(R.id.actual_income, Color.WHITE);
    } else {
      itemView.setCardBackgroundColor(Color.WHITE);
      helper.setTextColor(R.id.withdraw_amount, Color.parseColor("#333333"))
          .setTextColor(R.id.actual_income, Color.parseColor("#999999"));
    }
  }


  public void setSelectedAmount(WithdrawAmount selectedAmount) {
    this.selectedAmount = selectedAmount;
    // Rebinds all rows, not only the old and new ones, so the colours are reset everywhere.
    notifyDataSetChanged();
  }

}
