/*
 * Binds Category entries to the category row's text view. Placeholder entries only disable the
 * view and leave its text as it was. Real entries enable it and show the category name, so the
 * enabled state tells the two apart.
 */
package com.briredor.ui.home3;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Category;

import java.util.List;

class CategoryAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
  CategoryAdapter(List<Category> data) {
    super(R.layout.adapter_home_list_category_item, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Category item) {
    bindCategory(helper, item);
  }

  protected void bindCategory(BaseViewHolder helper, Category item) {
    TextView categoryView = helper.getView(R.id.category);
    if (item.isPlaceholder()) {
      categoryView.setEnabled(false);
    } else {
      categoryView.setEnabled(true);
      categoryView.setText(item.getName());
    }
  }
}
