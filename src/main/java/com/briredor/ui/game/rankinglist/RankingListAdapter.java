/*
 * Adapts GameInfo rows for the ranking list through GameViewHolder. One drawable RequestBuilder is
 * built from the given Glide RequestManager and reused for every bind. Each holder's download
 * registration follows window attachment: attaching starts it and detaching disposes it.
 */
package com.briredor.ui.game.rankinglist;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class RankingListAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    private RequestBuilder<Drawable> glideRequestManager;

    RankingListAdapter(RequestManager requestManager) {
        super(R.layout.adapter_ranking_list_list_item);
        // asDrawable is called once here rather than once per row.
        glideRequestManager = requestManager.asDrawable();
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        // Overridden so rows are GameViewHolder instances, which the instanceof checks below
        // depend on.
        return new GameViewHolder(getItemView(layoutResId, parent));
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, GameInfo item) {
        // Any holder that is not a GameViewHolder is left unbound.
        if (holder instanceof GameViewHolder) {
            ((GameViewHolder) holder).bind(glideRequestManager, item);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof GameViewHolder) {
            ((GameViewHolder) holder).attachDownload();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof GameViewHolder) {
            ((GameViewHolder) holder).detachDownload();
        }
    }
}
