/*
 * Shows a list of GameInfo rows, each built as a GameItemViewHolder from one item layout. All rows
 * share a single Glide drawable request builder for their images. Binding data happens in convert,
 * while each row's download subscription is opened when the row is attached to the window and
 * disposed when it is detached, so only on-screen rows receive download progress.
 */
package com.briredor.ui.finequality;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

class FineQualityAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<GameInfo, com.chad.library.adapter.base.BaseViewHolder> {

  /**
   * Made once from the fragment's RequestManager and passed to every holder's bind, so image loads
   * follow that manager's lifecycle.
   */
  private RequestBuilder<Drawable> requestBuilder;

  FineQualityAdapter(RequestManager requestManager) {
    super(R.layout.adapter_fine_quality_list_item);
    this.requestBuilder = requestManager.asDrawable();
  }

  @Override
  protected com.chad.library.adapter.base.BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
    // Replaces the library's default holder so that the instanceof checks in convertGame and the
    // attach and detach hooks match every row.
    return new GameItemViewHolder(getItemView(layoutResId, parent));
  }

  @Override
  protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, GameInfo item) {
    convertGame(helper, item);
  }

  protected void convertGame(com.chad.library.adapter.base.BaseViewHolder helper, GameInfo item) {
    if (helper instanceof GameItemViewHolder) {
      GameItemViewHolder viewHolder = (GameItemViewHolder) helper;
      viewHolder.bind(this.requestBuilder, item);
    }
  }

  @Override
  public void onViewAttachedToWindow(BaseViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if (holder instanceof GameItemViewHolder) {
      GameItemViewHolder viewHolder = (GameItemViewHolder) holder;
      // Binding always runs before a row is attached, so the holder already has its DownloadTask
      // here.
      viewHolder.bindDownloadTask();
    }
  }

  @Override
  public void onViewDetachedFromWindow(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    if (holder instanceof GameItemViewHolder) {
      GameItemViewHolder viewHolder = (GameItemViewHolder) holder;
      viewHolder.unbindDownloadTask();
    }
  }
}
