/*
 * List row that shows a date heading; getItemType returns 1, which NewGameAdapter maps to the
 * title layout.
 */
package com.briredor.ui.game.newgame;

import com.chad.library.adapter.base.entity.MultiItemEntity;

class DateTitleItem implements MultiItemEntity {
    private String title;

    DateTitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
