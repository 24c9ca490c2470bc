package com.briredor.ui.game.newgame;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.GameInfo;

/**
 * Wraps a GameInfo as a list row; getItemType returns 2, the game-row layout in NewGameAdapter.
 */
class NewGameInfoItem extends GameInfo implements MultiItemEntity {

    NewGameInfoItem(GameInfo gameInfo) {
        super(gameInfo);
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
