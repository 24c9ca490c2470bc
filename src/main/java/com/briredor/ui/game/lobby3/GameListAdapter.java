/*
 * Binds game rows through GameViewHolder, and all rows share one Glide drawable request for
 * loading icons. A holder's download-progress observation starts when its view is attached to the
 * window and stops when it is detached, so only rows on screen receive progress callbacks.
 */
package com.briredor.ui.game.lobby3;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class GameListAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    private RequestBuilder<Drawable> iconRequest;

    GameListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_lobby_list_item);

        iconRequest = requestManager.asDrawable();
    }

    /**
     * Every holder is created as a GameViewHolder, which the casts in convert and in the attach
     * and detach hooks rely on.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new GameViewHolder(getItemView(layoutResId, parent));
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        if (helper instanceof GameViewHolder) {
            GameViewHolder holder = (GameViewHolder) helper;

            holder.bind(iconRequest, item);
        }
    }

    /**
     * RecyclerView binds a row before attaching it, so observation starts for the task of the item
     * just bound.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof GameViewHolder) {
            GameViewHolder contentHolder = (GameViewHolder) holder;
            contentHolder.startObserving();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof GameViewHolder) {
            GameViewHolder contentHolder = (GameViewHolder) holder;
            contentHolder.stopObserving();
        }
    }
}
