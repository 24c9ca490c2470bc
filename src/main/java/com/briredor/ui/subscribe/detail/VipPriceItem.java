package com.briredor.ui.subscribe.detail;

/**
 * One row of the VIP price table: a level and its price. The header row holds the column titles.
 */
class VipPriceItem {
    private final boolean header;
    private final String level;
    private final String price;

    VipPriceItem(boolean header, String level, String price) {
        this.header = header;
        this.level = level;
        this.price = price;
    }

    boolean isHeader() {
        return header;
    }

    String getLevel() {
        return level;
    }

    String getPrice() {
        return price;
    }
}
