/*
 * Binds a mixed list of title headers and game rows. Type 0 is shown as a HeaderItem title, and
 * types 1 and 2 are both shown as game rows through OpenTableViewHolder in the same layout. Game
 * rows share one drawable request builder. A game row starts its download when its view attaches
 * and cancels it when the view detaches.
 */
package com.briredor.ui.opentable;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.R;

class OpenTableMultiAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


  private RequestBuilder<Drawable> requestManager;

  OpenTableMultiAdapter(RequestManager requestManager) {
    // Starts with no data: the list stays empty until data is set, using the layouts registered
    // below.
    super(null);
    this.requestManager = requestManager.asDrawable();
    addItemType(0,
        R.layout.adapter_open_table_time_list_item_title_4);
    addItemType(1,
        R.layout.adapter_open_table_time_list_item_today_4);
    addItemType(2,
        R.layout.adapter_open_table_time_list_item_today_4);
  }

  @Override
  protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    // Types 1 and 2 get an OpenTableViewHolder so convert and the attach callbacks can cast to it.
    // Other types fall back to the default holder built from the registered layout.
    switch (viewType) {
      case 1:
      case 2:
        return new OpenTableViewHolder(mLayoutInflater
            .inflate(R.layout.adapter_open_table_time_list_item_today_4, parent, false));
      default:
        return super.onCreateDefViewHolder(parent, viewType);
    }
  }

  @Override
  protected void convert(BaseViewHolder holder, MultiItemEntity item) {
    switch (item.getItemType()) {
      case 0:
        // Type 0 items must be HeaderItem and type 1 and 2 items must be OpenTableItemEntity, or
        // these casts throw ClassCastException.
        HeaderItem headerItem = (HeaderItem) item;
        holder.setText(R.id.title, headerItem.getTitle())
            .setTextColor(R.id.title, headerItem.getTitleColor());
        break;
      case 1:
      case 2:
        OpenTableViewHolder openTableViewHolder = (OpenTableViewHolder) holder;
        openTableViewHolder.bind(requestManager, ((OpenTableItemEntity) item).getGameInfo());
        break;
    }
  }

  @Override
  public void onViewAttachedToWindow(BaseViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Only game-row holders have a download to start. Every other view type falls through the
    // switch and nothing happens.
    switch (holder.getItemViewType()) {
      case 1:
      case 2:
        OpenTableViewHolder openTableViewHolder = (OpenTableViewHolder) holder;
        openTableViewHolder.startDownload();
        break;
    }
  }

  @Override
  public void onViewDetachedFromWindow(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    switch (holder.getItemViewType()) {
      case 1:
      case 2:
        OpenTableViewHolder openTableViewHolder = (OpenTableViewHolder) holder;
        openTableViewHolder.cancelDownload();
        break;
    }
  }
}
