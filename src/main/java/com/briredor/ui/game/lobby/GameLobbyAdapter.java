/*
 * Binds GameInfo rows through GameLobbyViewHolder, which draws the row and tracks its download.
 * createBaseViewHolder makes each row that holder type, and convert forwards to its bind with a
 * shared Glide builder. The attach and detach hooks start and stop the holder's download progress
 * callbacks, so only rows on screen receive them. RecyclerView binds a row before attaching it, so
 * startDownload sees the task built by the latest bind.
 */
package com.briredor.ui.game.lobby;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

class GameLobbyAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {
    private RequestBuilder<Drawable> imageLoader;

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindGame(helper, item);
    }

    GameLobbyAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_lobby_list_item);
        imageLoader = requestManager.asDrawable();
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new GameLobbyViewHolder(getItemView(layoutResId, parent));
    }

    protected void bindGame(BaseViewHolder helper, GameInfo game) {
        if (helper instanceof GameLobbyViewHolder) {
            ((GameLobbyViewHolder) helper).bind(imageLoader, game);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof GameLobbyViewHolder) {
            ((GameLobbyViewHolder) holder).startDownload();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof GameLobbyViewHolder) {
            ((GameLobbyViewHolder) holder).cancelDownload();
        }
    }
}
