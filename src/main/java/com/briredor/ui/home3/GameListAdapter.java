/*
 * Binds GameInfo entries to the home list game rows: the name and bright spot text go into text
 * views, and the icon is loaded through Glide with an app-icon placeholder.
 */
package com.briredor.ui.home3;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.GameInfo;

import java.util.List;

class GameListAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {
  /**
   * Despite its name, this holds a drawable RequestBuilder made from the RequestManager, not the
   * manager itself.
   */
  private RequestBuilder<Drawable> glideManager;
  private RequestOptions iconOptions;

  GameListAdapter(RequestManager glideManager, List<GameInfo> data) {
    super(R.layout.adapter_home_list_crefully_chosen_game_list_item, data);
    iconOptions = new RequestOptions()
        .placeholder(R.drawable.ic_app_icon);
    this.glideManager = glideManager.asDrawable();
  }

  @Override
  protected void convert(BaseViewHolder helper, GameInfo item) {
    bindGame(helper, item);
  }

  protected void bindGame(BaseViewHolder helper, GameInfo item) {
    if (item.isPlaceholder()) {
      // INVISIBLE rather than GONE keeps the placeholder's cell taking up space. Real entries set
      // VISIBLE again because views are recycled and may have been hidden by an earlier
      // placeholder.
      helper.itemView.setVisibility(View.INVISIBLE);
    } else {
      helper.itemView.setVisibility(View.VISIBLE);
      helper.setText(R.id.name, item.getGameName())
          .setText(R.id.bright_spot, item.getBrightSpot());
      glideManager.apply(iconOptions).load(item.getIconUrl())
          .into((ImageView) helper.getView(R.id.icon));
    }
  }
}
