/*
 * Marks a GameInfo as a multi-type list entry; itemType is never assigned, so getItemType returns
 * 0.
 */
package com.briredor.ui.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.GameInfo;

class HomeListGameItem extends GameInfo implements MultiItemEntity {
  private int itemType;

  @Override
  public int getItemType() {
    return itemType;
  }

  protected HomeListGameItem() {
    super((boolean) false);
  }
}
