/*
 * Wraps a title string as a list entry whose item type 1 selects the title row layout in the home
 * list adapters.
 */
package com.briredor.ui.home3;

import com.chad.library.adapter.base.entity.MultiItemEntity;

class TitleItem implements MultiItemEntity {

	private String text;

	TitleItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public int getItemType() {
		return 1;
	}
}
