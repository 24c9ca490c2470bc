/*
 * Shows each trumpet's nickname next to a check box. The box is ticked only for the trumpet equal
 * to the selection the activity passes in through setSelectedTrumpet.
 */
package com.briredor.ui.transaction.trumpet.choose;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Trumpet;

import java.util.Objects;

class TrumpetChooseAdapter extends BaseQuickAdapter<Trumpet, BaseViewHolder> {

    private Trumpet selectedTrumpet;

    TrumpetChooseAdapter() {
        super(R.layout.adapter_trumpet_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Trumpet item) {
        bindTrumpet(helper, item);
    }

    protected void bindTrumpet(BaseViewHolder helper, Trumpet trumpet) {
        helper.setText(R.id.trumpet, trumpet.getNickName());
        // Objects.equals means a null selection ticks no row. Which row counts as selected depends
        // on Trumpet's equals.
        boolean isSelected = Objects.equals(selectedTrumpet, trumpet);
        CheckBox checkBox = helper.getView(R.id.checkbox);
        checkBox.setChecked(isSelected);
        // The check box only displays state. Making it neither clickable nor focusable lets a tap
        // reach the row, so selection always goes through the activity's item click handler.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
    }

    public void setSelectedTrumpet(Trumpet selectedTrumpet) {
        this.selectedTrumpet = selectedTrumpet;
        // A full rebind is used because the previously ticked row and the new one must both
        // redraw, and their positions are not tracked.
        notifyDataSetChanged();
    }
}
