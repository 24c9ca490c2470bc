package com.briredor.ui;

import com.briredor.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The small tag labels of a game (a null list shows none).
 */
public class GameTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GameTagAdapter(List<String> tags) {
        super(R.layout.uibase_item_game_tag, tags);
    }

    @Override
    protected void convert(BaseViewHolder helper, String tag) {
        helper.setText(R.id.uibase_tag, tag);
    }
}
