/*
 * Lists hot keywords using the history adapter's layout and binding, starting empty.
 */
package com.briredor.ui.search.game;

class HotSearchAdapter extends SearchHistoryAdapter {
}
