/*
 * Copies a GameInfo into a multi-type list entry whose item type is 3 when recommended and 2
 * otherwise.
 */
package com.briredor.ui.home3;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.GameInfo;

class HomeListGameItem extends GameInfo implements MultiItemEntity {
  private int itemType;

  HomeListGameItem(GameInfo source, boolean isRecommended) {
    super(source);
    this.itemType = isRecommended ? 3 : 2;
  }

  @Override
  public int getItemType() {
    return itemType;
  }
}
