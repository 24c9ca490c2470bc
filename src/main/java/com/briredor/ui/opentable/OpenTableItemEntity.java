/*
 * Pairs a GameInfo with an item type for a multi-type list. OpenTableMultiAdapter binds types 1
 * and 2 as game rows through getGameInfo.
 */
package com.briredor.ui.opentable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.GameInfo;

public class OpenTableItemEntity implements MultiItemEntity {

  private int type;
  private GameInfo gameInfo;

  OpenTableItemEntity(int type, GameInfo gameInfo) {
    this.type = type;
    this.gameInfo = gameInfo;
  }

  public GameInfo getGameInfo() {
    return gameInfo;
  }

  @Override
  public int getItemType() {
    return type;
  }
}
