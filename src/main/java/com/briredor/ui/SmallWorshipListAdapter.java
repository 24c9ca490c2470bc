/*
 * Binds each Worship to one icon cell: its title becomes the icon's content description, and its
 * leval_icon is loaded into the icon with Glide.
 */
package com.briredor.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.briredor.R;
import com.briredor.bean.Worship;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A row of small worship (medal) icons, e.g. beside a user in the hall of fame or a broadcast.
 */
public class SmallWorshipListAdapter extends BaseQuickAdapter<Worship, BaseViewHolder> {

    private final RequestBuilder<Drawable> iconRequest;

    public SmallWorshipListAdapter(RequestManager requestManager) {
        super(R.layout.uibase_item_small_worship);
        // Built once from the given RequestManager. convert clones it for each row because a
        // RequestBuilder is mutable, and load would otherwise change the shared builder.
        iconRequest = requestManager.asDrawable();
    }

    @Override
    protected void convert(BaseViewHolder helper, Worship worship) {
        ImageView iconView = helper.getView(R.id.uibase_worship_icon);
        iconView.setContentDescription(worship.getTitle());
        iconRequest.clone().load(worship.getLeval_icon()).into(iconView);
    }
}
