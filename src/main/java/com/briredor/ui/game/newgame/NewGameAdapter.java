/*
 * Binds two row types for the new-game list: date headings (type 1) and games (type 2). Headings
 * matching the dates from setDates show the "today" or "yesterday" string; other headings show the
 * raw date. Game rows use NewGameViewHolder, which follows download progress only while attached
 * to the window. Attach starts that listening and detach stops it.
 */
package com.briredor.ui.game.newgame;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

class NewGameAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private RequestBuilder<Drawable> glideManager;
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.ic_app_icon);
    private String todayDate;
    private String yesterdayDate;

    NewGameAdapter(RequestManager requestManager) {
        super(null);
        // One Glide drawable request builder is made here and shared by every game row for icon
        // loading.
        this.glideManager = requestManager.asDrawable();
        addItemType(1, R.layout.adapter_new_game_list_title_item);
        addItemType(2, R.layout.adapter_new_game_list_game_item);
    }

    /**
     * Must be called before headings bind, or every heading falls back to its raw date text;
     * NewGameActivity calls it on each non-empty load.
     */
    public void setDates(String todayDate, String yesterdayDate) {
        this.todayDate = todayDate;
        this.yesterdayDate = yesterdayDate;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // Type 2 rows get a NewGameViewHolder, which is what makes the casts in convert and
            // the attach and detach callbacks valid.
            return new NewGameViewHolder(mLayoutInflater.inflate(R.layout.adapter_new_game_list_game_item, parent, false));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity item) {
        switch (baseViewHolder.getItemViewType()) {
            case 2:
                ((NewGameViewHolder) baseViewHolder).bind(glideManager, (NewGameInfoItem) item);
                break;
            case 1:
                DateTitleItem titleItem = (DateTitleItem) item;
                if (TextUtils.equals(todayDate, titleItem.getTitle())) {
                    baseViewHolder.setText(R.id.title, R.string.today_new_game);
                } else if (TextUtils.equals(yesterdayDate, titleItem.getTitle())) {
                    baseViewHolder.setText(R.id.title, R.string.yesterday_new_game);
                } else {
                    baseViewHolder.setText(R.id.title, titleItem.getTitle());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Listening starts only once the row is on screen, so off-screen recycled holders do not
        // receive progress callbacks.
        if (holder.getItemViewType() == 2) {
            ((NewGameViewHolder) holder).startListening();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 2) {
            ((NewGameViewHolder) holder).stopListening();
        }
    }
}
