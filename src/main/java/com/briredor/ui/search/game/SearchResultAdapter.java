/*
 * Adapter for game search results that builds each row as a GameResultViewHolder and gives it a
 * shared Glide drawable builder when binding. It also ties each row's download registration to
 * window attachment: attaching a row starts the registration and detaching it disposes the
 * registration.
 */
package com.briredor.ui.search.game;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class SearchResultAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    /**
     * One drawable builder, made from the activity's Glide manager, serves every row's icon.
     */
    private RequestBuilder<Drawable> requestManager;

    SearchResultAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_search_result_item);
        this.requestManager = requestManager.asDrawable();
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new GameResultViewHolder(getItemView(layoutResId, parent));
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, GameInfo item) {
        // Holders of any other type are skipped and get no data.
        if (helper instanceof GameResultViewHolder)
            ((GameResultViewHolder) helper).bind(requestManager, item);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof GameResultViewHolder) {
            ((GameResultViewHolder) holder).attachDownload();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof GameResultViewHolder) {
            ((GameResultViewHolder) holder).detachDownload();
        }
    }
}
