/*
 * Renders category names in the lobby's horizontal strip and marks one row as selected by setting
 * its text view's selected flag when the row position equals the stored position.
 */
package com.briredor.ui.game.lobby3;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Category;

import java.util.List;

class CategoryAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {

    /**
     * Defaults to 0, so the first row shows as selected until a position is set.
     */
    private int selectedPosition;

    CategoryAdapter(@Nullable List<Category> data) {
        super(R.layout.adapter_game_lobby_category_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {
        TextView nameView = helper.getView(R.id.name);
        nameView.setText(item.getName());
        nameView.setSelected(helper.getAdapterPosition() == selectedPosition);
    }

    /**
     * Rows are not redrawn here; the caller must notify the adapter, as the lobby's page listener
     * does.
     */
    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
