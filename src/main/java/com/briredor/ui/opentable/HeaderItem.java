package com.briredor.ui.opentable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Section title row for OpenTableMultiAdapter (item type 0): the title text and its colour.
 */
class HeaderItem implements MultiItemEntity {

  private String title;
  private int titleColor;

  HeaderItem(String title, int titleColor) {
    this.title = title;
    this.titleColor = titleColor;
  }

  public String getTitle() {
    return title;
  }

  public int getTitleColor() {
    return titleColor;
  }

  @Override
  public int getItemType() {
    return 0;
  }
}
