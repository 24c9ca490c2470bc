/*
 * Shows a list of titles, game rows and banner rows in one RecyclerView, picked by item type 1, 2
 * or 3. Game rows use GameItemViewHolder, created directly in onCreateDefViewHolder so the later
 * casts hold. The attach and detach hooks tie each game row's download progress subscription to
 * the time the row is on screen.
 */
package com.briredor.ui.home3;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.R;

import java.util.ArrayList;

class HomeListAdapterV2
		extends BaseMultiItemQuickAdapter {

	private RequestBuilder<Drawable> requestBuilder;

	private RequestOptions placeholderOptions =
			new RequestOptions()
					.placeholder(R.drawable.img_banner_placeholder);

	HomeListAdapterV2(RequestManager requestManager) {
		super(new ArrayList<MultiItemEntity>());

		// Drawable builder shared by game rows and banner rows.
		requestBuilder = requestManager.asDrawable();

		// Type codes must match what each MultiItemEntity returns from getItemType; TitleItem
		// returns 1.
		addItemType(1, R.layout.adapter_index_list_title_item);
		addItemType(2, R.layout.adapter_home_list_game_item);
		addItemType(3, R.layout.adapter_home_list_banner_game_item);
	}

	@Override
	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 2) {
			return new GameItemViewHolder(
					mLayoutInflater.inflate(R.layout.adapter_home_list_game_item, parent, false));
		}
		return super.onCreateDefViewHolder(parent, viewType);
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, Object baseObject) {
		bindItem(baseViewHolder, (MultiItemEntity) baseObject);
	}

	protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {

		// Casts rely on the view type: type 1 items must be TitleItem and types 2 and 3 must be
		// HomeListGameItem.
		switch (helper.getItemViewType()) {
			case 1: {
				helper.setText(R.id.title, ((TitleItem) item).getText());
				break;
			}
			case 2: {
				((GameItemViewHolder) helper).bind(requestBuilder, (HomeListGameItem) item);
				break;
			}
			case 3: {
				HomeListGameItem gameItem = (HomeListGameItem) item;
				// Banner rows load getGameAdvImage with the banner placeholder into the row's
				// image view.
				requestBuilder
						.apply(placeholderOptions)
						.load(gameItem.getGameAdvImage())
						.into((ImageView) helper.getView(R.id.image));
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// Delegates to the typed overload, which calls the base version before starting a game
		// row's subscription.
		onViewAttachedToWindow((BaseViewHolder) holder);
	}

	@Override
	public void onViewAttachedToWindow(BaseViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder.getItemViewType() == 2) {
			((GameItemViewHolder) holder).onAttach();
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		detachHolder((BaseViewHolder) holder);
	}

	/**
	 * Detach counterpart of the attach hook: the base call runs first, then a game row disposes
	 * its download subscription.
	 */
	public void detachHolder(BaseViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder.getItemViewType() == 2) {
			((GameItemViewHolder) holder).onDetach();
		}
	}
}
