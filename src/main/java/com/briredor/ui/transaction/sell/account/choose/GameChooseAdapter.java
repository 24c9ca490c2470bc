/*
 * Binds each GameInfo to one list row by showing the game's name and loading its icon with Glide.
 */
package com.briredor.ui.transaction.sell.account.choose;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class GameChooseAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    /**
     * Drawable request builder made once from the RequestManager passed in, then reused for every
     * row's icon load.
     */
    private RequestBuilder<Drawable> requestBuilder;

    GameChooseAdapter(RequestManager requestManager) {
        super(R.layout.adapter_sell_account_choose_game_list_item);
        requestBuilder = requestManager.asDrawable();
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindItem(helper, item);
    }

    /**
     * Loading into the row's ImageView through Glide replaces any earlier load on that recycled
     * view, so icons do not mix between rows.
     */
    protected void bindItem(BaseViewHolder helper, GameInfo game) {
        helper.setText(R.id.name, game.getGameName());
        requestBuilder.load(game.getIconUrl())
                .into((ImageView) helper.getView(R.id.icon));
    }

}
