/*
 * Outer list adapter in which each row shows a category's title and icon alongside a nested grid
 * of its questions. A tap on any question in that grid reaches this adapter's own item-click
 * listener as a click on the category row, so the listener learns which category was chosen but
 * not which question.
 */
package com.briredor.ui.customservice;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.util.OrientationUtils;

import java.util.List;

class QuestionCategoryAdapter extends BaseQuickAdapter<QuestionCategory, BaseViewHolder> {

    QuestionCategoryAdapter(List<QuestionCategory> data) {
        super(R.layout.adapter_category_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuestionCategory item) {
        bindCategory(holder, item);
    }

    protected void bindCategory(final BaseViewHolder holder, final QuestionCategory category) {
        final Context context = holder.itemView.getContext();
        TextView categoryView = holder.getView(R.id.category);
        RecyclerView rebateItemsView = holder.getView(R.id.rebate_items);

        categoryView.setText(category.getTitle());
        // Puts the icon in the top drawable slot; the 0 values leave the other slots empty.
        categoryView.setCompoundDrawablesWithIntrinsicBounds(0, category.getIconRes(), 0, 0);
        QuestionItemAdapter adapter = (QuestionItemAdapter) rebateItemsView.getAdapter();
        // A recycled row keeps its grid and inner adapter, so they are created only on the row's
        // first bind, and later binds just swap in the new category's list. The column count, 2
        // when OrientationUtils reports portrait and 3 otherwise, is therefore fixed when the grid
        // is first built.
        if (adapter == null) {
            boolean isPortrait = OrientationUtils.isPortrait(context.getResources());
            int spanCount = isPortrait ? 2 : 3;
            rebateItemsView.setLayoutManager(new GridLayoutManager(context, spanCount));
            adapter = new QuestionItemAdapter(category.getQuestions());
            rebateItemsView.setAdapter(adapter);
        } else {
            adapter.setNewData(category.getQuestions());
        }

        // Set again on every bind, so the listener always forwards for the holder it was bound
        // with.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
                if (getOnItemClickListener() != null) {
                    // Read when the tap happens. With one header and the row at layout position 3,
                    // the listener receives position 2. The tapped question's own position is
                    // dropped.
                    int itemPosition = holder.getLayoutPosition() - getHeaderLayoutCount();
                    getOnItemClickListener().onItemClick(QuestionCategoryAdapter.this, holder.itemView, itemPosition);
                }
            }
        });
    }
}
