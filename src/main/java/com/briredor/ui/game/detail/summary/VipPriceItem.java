package com.briredor.ui.game.detail.summary;

/**
 * One row of the VIP price table: a level and its price. The highlighted row is the table's
 * title row.
 */
class VipPriceItem {
    private final boolean highlighted;
    private final String level;
    private final String price;

    VipPriceItem(boolean highlighted, String level, String price) {
        this.highlighted = highlighted;
        this.level = level;
        this.price = price;
    }

    boolean isHighlighted() {
        return highlighted;
    }

    String getLevel() {
        return level;
    }

    String getPrice() {
        return price;
    }
}
