/*
 * Adapter for the nested question grid inside each category row. It shows only the question text,
 * and QuestionCategoryAdapter forwards taps on it to the category's listener.
 */
package com.briredor.ui.customservice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class QuestionItemAdapter extends BaseQuickAdapter<QuestionItem, BaseViewHolder> {

    QuestionItemAdapter(List<QuestionItem> data) {
        super(R.layout.adapter_question_items_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuestionItem item) {
        bindQuestionItem(holder, item);
    }

    protected void bindQuestionItem(final BaseViewHolder holder, final QuestionItem questionItem) {
        holder.setText(R.id.item, questionItem.getQuestion());
    }
}
