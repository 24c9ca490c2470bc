/*
 * Binds each GameInfo row of a single-layout list to an OpenTableViewHolder2 and hands it one
 * shared drawable request builder for icons. Each holder starts listening to its download when its
 * view attaches and stops when it detaches, so only rows on screen follow download progress.
 */
package com.briredor.ui.opentable;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class OpenTableAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

  /**
   * Built once from the RequestManager passed to the constructor and shared by every bound row.
   */
  private RequestBuilder<Drawable> requestManager;

  OpenTableAdapter(RequestManager requestManager) {
    super(R.layout.adapter_open_table_list_item);
    this.requestManager = requestManager.asDrawable();
  }

  @Override
  protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
    // Creating an OpenTableViewHolder2 here lets convert and the attach and detach callbacks cast
    // to it. The instanceof checks below skip holders of any other class.
    return new OpenTableViewHolder2(
        getItemView(viewType, parent));
  }

  @Override
  protected void convert(BaseViewHolder holder, GameInfo info) {
    if (holder instanceof OpenTableViewHolder2) {
      ((OpenTableViewHolder2) holder).bindData(requestManager, info);
    }
  }

  @Override
  public void onViewAttachedToWindow(BaseViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if (holder instanceof OpenTableViewHolder2) {
      ((OpenTableViewHolder2) holder).registerDownloadListener();
    }
  }

  @Override
  public void onViewDetachedFromWindow(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    if (holder instanceof OpenTableViewHolder2) {
      ((OpenTableViewHolder2) holder).unregisterDownloadListener();
    }
  }
}
