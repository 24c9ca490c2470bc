/*
 * Binds each MyGift to the gift list row: game name, card number and gift content go into text
 * views, and the icon is loaded from its URL through one Glide drawable request builder made in
 * the constructor. The copy button is registered as a child-click target so that the hosting
 * screen can react to it.
 */
package com.briredor.ui.gift;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.MyGift;

class GiftListAdapter extends BaseQuickAdapter<MyGift, BaseViewHolder> {
  private RequestBuilder<Drawable> imageLoader;

  GiftListAdapter(RequestManager glide) {
    super(R.layout.adapter_my_gift_list_item);
    imageLoader = glide.asDrawable();
  }

  @Override
  protected void convert(BaseViewHolder helper, MyGift item) {
    bindItem(helper, item);
  }

  protected void bindItem(BaseViewHolder helper, MyGift item) {
    Context context = helper.itemView.getContext();

    helper.setText(R.id.name, item.getGameName())
        .setText(R.id.gift_number, item.getCardNumber())
        .setText(R.id.content, item.getGiftContent())
        .addOnClickListener(R.id.copy);
    imageLoader.load(item.getIconUrl()).into((ImageView) helper.getView(R.id.icon));
  }
}
