/*
 * Binds each hall-of-fame entry to a row showing its rank, user name, points, a worship button, a
 * circle-cropped avatar with member level, and a nested wrapping list of the users who worshipped
 * it. convert hands each item to bindItem. The worship button is registered as a child click, so
 * the host fragment, not this adapter, reacts to taps. The Glide request manager passed in also
 * feeds the nested worshipper adapter, so those image loads share its lifecycle.
 */
package com.briredor.ui.game.detail.halloffame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.briredor.R;
import com.briredor.bean.HallOfFame;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.ui.SmallWorshipListAdapter;
import com.briredor.util.DensityUtils;
import com.briredor.widget.MemberAvatarView;
import com.briredor.widget.SpacingItemDecoration;

class HallOfFameAdapter extends BaseQuickAdapter<HallOfFame, BaseViewHolder> {

    private RequestManager requestManager;
    /**
     * Created once from the manager as a drawable request and reused for each avatar load, so rows
     * do not rebuild the request setup.
     */
    private RequestBuilder<Drawable> requestBuilder;
    /**
     * Shared options for every avatar: a circle crop, with the default avatar shown while the
     * image loads.
     */
    private RequestOptions requestOptions = RequestOptions.circleCropTransform().placeholder(R.drawable.ic_default_avatar);

    HallOfFameAdapter(RequestManager requestManager) {
        super(R.layout.adapter_game_detail_hall_of_fame_item);
        this.requestManager = requestManager;
        this.requestBuilder = requestManager.asDrawable();
    }

    @Override
    protected void convert(BaseViewHolder helper, HallOfFame item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, HallOfFame hallOfFame) {
        Context context = holder.itemView.getContext();
        // The rank is the adapter position plus one, so the first row reads 1 and the tenth reads
        // 10; the list order therefore decides the ranking shown.
        holder.setText(R.id.ranking, String.valueOf(holder.getAdapterPosition() + 1))
                .setText(R.id.nickname, hallOfFame.getUserName())
                .setText(R.id.integral, context.getString(R.string.hall_of_fame_integral_foramt, hallOfFame.getPoints()))
                .addOnClickListener(R.id.worship);

        TextView worshipView = holder.getView(R.id.worship);
        // A worship state of 1 disables the button and shows the worshipped text. Any other value
        // re-enables it. Both branches set the button because a recycled row would otherwise keep
        // the previous entry's state.
        if (hallOfFame.getWorshipSate() == 1) {
            worshipView.setEnabled(false);
            worshipView.setText(R.string.worshipped);
        } else {
            worshipView.setEnabled(true);
            worshipView.setText(R.string.worship_the_great_god);
        }

        MemberAvatarView avatarView = holder.getView(R.id.member_level_view);
        // The avatar image goes to the avatar view inside the member level view, through a
        // DrawableBackgroundTarget given bg_avatar.
        requestBuilder.load(hallOfFame.getAvatar())
                .apply(requestOptions)
                .into(new DrawableBackgroundTarget(avatarView.getAvatarView(), R.drawable.bg_avatar));
        avatarView.setMemberLevel(hallOfFame.getMemberLevel());

        RecyclerView recyclerView = holder.getView(R.id.worship_list);
        // The nested adapter is set up only the first time a row's inner list is bound. Later
        // binds of a recycled row reuse it, so the Flexbox layout manager and the 5dp spacing
        // decoration are not added again on each bind.
        SmallWorshipListAdapter worshipListAdapter = (SmallWorshipListAdapter) recyclerView.getAdapter();
        if (worshipListAdapter == null) {
            recyclerView.setLayoutManager(new FlexboxLayoutManager(mContext));
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, DensityUtils.dipToPx(5f), 0));
            worshipListAdapter = new SmallWorshipListAdapter(requestManager);
            recyclerView.setAdapter(worshipListAdapter);
        }

        // Replaces the inner list's contents with this entry's worshippers on every bind,
        // including reused rows.
        worshipListAdapter.setNewData(hallOfFame.getWorship());
    }
}
