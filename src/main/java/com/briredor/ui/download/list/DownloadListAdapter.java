/*
 * Adapter for download missions that builds every row as a DownloadViewHolder. It ties each row's
 * download subscription to its time on screen: a row subscribes to progress when it is attached to
 * the window and disposes the subscription when it is detached. One Glide request builder is made
 * per adapter and reused for every row icon.
 */
package com.briredor.ui.download.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.download.DownloadMission;

class DownloadListAdapter extends BaseQuickAdapter<DownloadMission, BaseViewHolder> {
    private RequestBuilder<Drawable> imageRequest;

    DownloadListAdapter(RequestManager requestManager) {
        // The base adapter turns a null list into an empty one; rows come later through addData.
        super(null);
        imageRequest = requestManager.asDrawable();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.adapter_download_list_item, parent, false);
        return new DownloadViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, DownloadMission item) {
        bindItem(holder, item);
    }

    protected void bindItem(final BaseViewHolder holder, final DownloadMission downloadItem) {
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder downloadHolder = (DownloadViewHolder) holder;
            downloadHolder.bindTask(imageRequest, downloadItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(final BaseViewHolder holder) {
        // RecyclerView binds a holder before attaching it, so bindTask has already set the task
        // when subscribe runs.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder downloadHolder = (DownloadViewHolder) holder;
            downloadHolder.subscribe();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder downloadHolder = (DownloadViewHolder) holder;
            downloadHolder.unsubscribe();
        }
    }
}
