/*
 * Binds each status code in the filter popup to its label. It marks as selected the one equal to
 * the filter passed in at construction, and the chip's look then follows the view's selected
 * state.
 */
package com.briredor.ui.transaction.record;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class TransactionTypeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Fixed at construction. The popup builds a new adapter every time it opens, so this value
     * never needs updating.
     */
    private int selectedType;

    TransactionTypeAdapter(List<Integer> data, int selectedType) {
        super(R.layout.adapter_transaction_type_list_item, data);

        this.selectedType = selectedType;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        bindType(helper, item);
    }

    protected void bindType(BaseViewHolder helper, Integer item) {
        // A null entry leaves the recycled view's previous text and selection untouched.
        if (item == null) {
            return;
        }

        TextView typeText = helper.getView(R.id.type);
        // Although default is written first, it still catches only codes that match no case below.
        // -1 and any unknown code are labeled as all.
        switch (item) {
            default:
                typeText.setText(R.string.all);
                // The Integer item is unboxed and compared by value with the int selectedType, so
                // every value compares correctly, not just small cached ones.
                typeText.setSelected(item == selectedType);
                break;
            case 0:
                typeText.setText(R.string.auditing);
                typeText.setSelected(item == selectedType);
                break;
            case 1:
                typeText.setText(R.string.selling);
                typeText.setSelected(item == selectedType);
                break;
            case 2:
                typeText.setText(R.string.cancel_audit);
                typeText.setSelected(item == selectedType);
                break;
            case 3:
                typeText.setText(R.string.audit_rejected);
                typeText.setSelected(item == selectedType);
                break;
            case 4:
                typeText.setText(R.string.cancel_sell);
                typeText.setSelected(item == selectedType);
                break;
            case 100:
                typeText.setText(R.string.dealt);
                typeText.setSelected(item == selectedType);
                break;
            case 99:
                typeText.setText(R.string.bought);
                typeText.setSelected(item == selectedType);
                break;
        }
    }
}
