/*
 * Shows one row per Worship in the horizontal medal list: the item's icon is loaded by Glide into
 * R.id.icon and its title goes into R.id.label. The adapter extends the raw BaseQuickAdapter, so
 * convert casts each item to Worship.
 */
package com.briredor.ui.mine;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briredor.R;
import com.briredor.bean.Worship;

class WorshipAdapter extends BaseQuickAdapter {
    private RequestBuilder<Drawable> imageRequest;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindWorship(helper, (Worship) item);
    }

    WorshipAdapter(RequestManager requestManager) {
        super(R.layout.adapter_mine_worship_list_item);

        // Built once from the fragment's RequestManager, so row image loads follow that fragment's
        // lifecycle.
        imageRequest = requestManager.asDrawable();
    }

    protected void bindWorship(BaseViewHolder helper, Worship worship) {
        imageRequest
                .load(worship.getLeval_icon())
                .into((ImageView) helper.getView(R.id.icon));
        helper.setText(R.id.label, worship.getTitle());
    }
}
