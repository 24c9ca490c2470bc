/*
 * Binds each MedalLevel to a row of adapter_medal_list_item, showing its icon, its title and a
 * count sentence. The list library calls convert for each row, and convert hands the work to
 * bindItem. The type given by MedalActivity picks the count sentence in the same way as the header
 * prompt there.
 */
package com.briredor.ui.user.medal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.MedalLevel;

class MedalListAdapter extends BaseQuickAdapter<MedalLevel, BaseViewHolder> {
    /**
     * The category from the Worship, 1 to 4; any other value leaves the statistics view with the
     * layout's text.
     */
    private int type;

    /**
     * Built once from the activity's RequestManager, so icon loads follow that activity's
     * lifecycle.
     */
    private RequestBuilder<Drawable> iconRequest;

    MedalListAdapter(int type, RequestManager requestManager) {
        super(R.layout.adapter_medal_list_item);

        this.type = type;
        this.iconRequest = requestManager.asDrawable();
    }

    protected void bindItem(BaseViewHolder holder, MedalLevel item) {
        // The row's own context resolves the format strings, so no context needs to be stored in
        // the adapter.
        Context context = holder.itemView.getContext();

        iconRequest.load(item.getImage()).into((ImageView)holder.getView(R.id.medal_icon));

        holder.setText(R.id.medal_title, item.getTitle());

        // Each case puts the level's count into its category's format string; for example, with
        // type 1 and a count of 30, the sign-in statistics format is filled with 30.
        switch (type) {
            case 1:
                holder.setText(
                    R.id.medal_level_statistics,
                    context.getString(R.string.signin_medal_statistics_prompt_format, item.getCount())
                );
                break;
            case 2:
                holder.setText(
                    R.id.medal_level_statistics,
                    context.getString(R.string.worship_medal_statistics_prompt_format, item.getCount())
                );
                break;
            case 3:
                holder.setText(
                    R.id.medal_level_statistics,
                    context.getString(R.string.being_worshiped_medal_statistics_prompt_format, item.getCount())
                );
                break;
            case 4:
                holder.setText(
                    R.id.medal_level_statistics,
                    context.getString(R.string.try_game_medal_statistics_prompt_format, item.getCount())
                );
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MedalLevel item) {
        bindItem(helper, item);
    }
}
