/*
 * Adapter for the question screen that binds both the question and its answer into each row,
 * unlike the grid adapter, which shows only the question.
 */
package com.briredor.ui.customservice.help;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.ui.customservice.QuestionItem;

import java.util.List;

class QuestionListAdapter extends BaseQuickAdapter<QuestionItem, BaseViewHolder> {

    QuestionListAdapter(List<QuestionItem> data) {
        super(R.layout.adapter_question_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuestionItem item) {
        bindQuestion(holder, item);
    }


    protected void bindQuestion(final BaseViewHolder holder, final QuestionItem questionItem) {
        holder.setText(R.id.question, questionItem.getQuestion())
                .setText(R.id.answer, questionItem.getAnswer());
    }
}
