package com.briredor.ui.game.lobby;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Rows use GameLobbyViewHolder, which owns each row's download subscription.
 */
class GameLobbyAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {
    private RequestBuilder<Drawable> imageLoader;
    private final Set<GameLobbyViewHolder> attachedHolders = new HashSet<>();
    private ViewGroup observedList;
    // Rows get no detach callback when the whole list leaves the window, so follow the list too.
    private final View.OnAttachStateChangeListener listWindowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            for (GameLobbyViewHolder holder : attachedHolders) {
                holder.startDownload();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            for (GameLobbyViewHolder holder : attachedHolders) {
                holder.cancelDownload();
            }
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindGame(helper, item);
    }

    GameLobbyAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_lobby_list_item);
        // Obtained once and shared by every holder's icon load.
        imageLoader = requestManager.asDrawable();
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        // Must return GameLobbyViewHolder. Binding and the attach and detach hooks silently skip
        // any other holder type.
        if (parent != observedList) {
            if (observedList != null) {
                observedList.removeOnAttachStateChangeListener(listWindowListener);
            }
            observedList = parent;
            parent.addOnAttachStateChangeListener(listWindowListener);
        }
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
        // The download subscription lives only while the row is attached. Detaching disposes it,
        // so off-screen rows stop receiving status updates.
        if (holder instanceof GameLobbyViewHolder) {
            attachedHolders.add((GameLobbyViewHolder) holder);
            ((GameLobbyViewHolder) holder).startDownload();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof GameLobbyViewHolder) {
            attachedHolders.remove(holder);
            ((GameLobbyViewHolder) holder).cancelDownload();
        }
    }
}
