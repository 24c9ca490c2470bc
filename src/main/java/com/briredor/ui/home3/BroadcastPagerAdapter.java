/*
 * Pages through broadcasts. Each page is shown by a reused view holder that owns one inflated row
 * with an avatar, a member level, a flexbox list of worship entries, an HTML-formatted info line
 * and a game icon. setBroadcasts replaces the data and makes sure there is one holder per
 * position. instantiateItem binds the holder for a position and attaches its view, and destroyItem
 * clears that holder's Glide images and detaches it. Holders belong to positions, not to
 * broadcasts, so a position always reuses the same view.
 */
package com.briredor.ui.home3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.bean.Broadcast;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.ui.SmallWorshipListAdapter;
import com.briredor.util.DensityUtils;
import com.briredor.widget.MemberAvatarView;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

class BroadcastPagerAdapter extends PagerAdapter {
  private Context context;
  private RequestManager glideManager;

  /**
   * Grows to the largest broadcast count seen and never shrinks; holder i serves page i.
   */
  private List<BroadcastViewHolder> viewHolders = new ArrayList<>();
  private List<Broadcast> broadcasts = new ArrayList<>();

  BroadcastPagerAdapter(Context context, RequestManager glideManager) {
    this.context = context;
    this.glideManager = glideManager;
  }

  public void setBroadcasts(List<Broadcast> broadcasts) {
    // Example: with 3 holders and 5 broadcasts, 2 rows are inflated for positions 3 and 4. With 2
    // broadcasts, the 3 holders are kept and the third is not used.
    final int viewHolderCount = viewHolders.size();
    final int broadcastCount = broadcasts.size();
    if (broadcastCount > viewHolderCount) {
      for (int i = viewHolderCount; i < broadcastCount; i++) {
        View itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_home_list_broadcast_list_item, null);
        viewHolders.add(new BroadcastViewHolder(itemView, glideManager));
      }
    }

    this.broadcasts.clear();
    this.broadcasts.addAll(broadcasts);
  }

  public Broadcast getBroadcast(int index) {
    // Returns null instead of throwing when the index is past the end.
    return index >= broadcasts.size() ? null : broadcasts.get(index);
  }

  @Override
  public int getCount() {
    return broadcasts.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    BroadcastViewHolder holder = viewHolders.get(position);
    holder.bind(broadcasts.get(position));
    container.addView(holder.itemView);
    // The returned row view is the page key, which isViewFromObject compares by identity.
    return holder.itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    BroadcastViewHolder holder = viewHolders.get(position);
    // Clearing the Glide targets cancels pending loads and frees the images while the page is
    // detached; bind loads them again.
    holder.releaseImages(context);
    container.removeView(holder.itemView);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  private static class BroadcastViewHolder {
    private Context context;
    private RequestManager glideManager;
    private RequestBuilder<Drawable> iconRequest;
    private RequestBuilder<Drawable> avatarRequest;

    private View itemView;
    private ImageView iconView;
    private MemberAvatarView avatarView;
    private RecyclerView worshipList;
    private SmallWorshipListAdapter worshipAdapter;
    private TextView infoText;

    private BroadcastViewHolder(View itemView, RequestManager glideManager) {
      this.itemView = itemView;
      this.context = itemView.getContext();
      this.glideManager = glideManager;

      // Both request builders are built once per holder, so each bind only adds the URL. Avatars
      // are circle-cropped with a default-avatar placeholder, and icons show the app icon
      // placeholder.
      avatarRequest = glideManager.asDrawable().apply(RequestOptions.circleCropTransform()
          .placeholder(R.drawable.ic_default_avatar));
      iconRequest = glideManager.asDrawable().apply(new RequestOptions()
          .placeholder(R.drawable.ic_app_icon));
      avatarView = itemView.findViewById(R.id.member_level_view);
      worshipList = itemView.findViewById(R.id.worship_list);
      infoText = itemView.findViewById(R.id.info);
      iconView = itemView.findViewById(R.id.icon);

      worshipList.setLayoutManager(new FlexboxLayoutManager(context));
      worshipList.addItemDecoration(new SpacingItemDecoration(
          0, 0, DensityUtils.dipToPx(5f), 0));
      worshipAdapter = new SmallWorshipListAdapter(this.glideManager);
      worshipList.setAdapter(worshipAdapter);
    }

    void bind(Broadcast broadcast) {
      avatarRequest.load(broadcast.getAvatarUrl())
          .into(new DrawableBackgroundTarget(avatarView.getAvatarView(), R.drawable.bg_avatar));
      avatarView.setMemberLevel(broadcast.getMemberLevel());

      worshipAdapter.setNewData(broadcast.getWorship());

      infoText.setText(Html.fromHtml(
          context.getString(R.string.home_list_broadcast_info_format,
              broadcast.getUserName(), broadcast.getGameName())));

      iconRequest.load(broadcast.getIconUrl()).into(iconView);
    }

    void releaseImages(Context context) {
      Glide.with(context).clear(avatarView.getAvatarView());
      Glide.with(context).clear(iconView);
    }
  }
}
