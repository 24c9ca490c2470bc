/*
 * A RecyclerView adapter that writes each keyword string into the R.id.keyword view of the history
 * item layout. The activity uses it for history directly and, through HotSearchAdapter, for hot
 * keywords.
 */
package com.briredor.ui.search.game;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;

import java.util.List;

class SearchHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    SearchHistoryAdapter() {
        super(R.layout.adapter_game_search_history_item);
    }

    SearchHistoryAdapter(List<String> data) {
        super(R.layout.adapter_game_search_history_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindKeyword(helper, item);
    }

    /**
     * convert delegates to this method, so a subclass can change the binding without overriding
     * convert.
     */
    protected void bindKeyword(BaseViewHolder helper, String item) {
        helper.setText(R.id.keyword, item);
    }
}
