/*
 * Creates a RankingListFragment with ranking type 2 in its arguments, which the base class passes
 * to every list request.
 */
package com.briredor.ui.game.rankinglist;

import android.os.Bundle;

public class HotRankingFragment extends RankingListFragment {

    public static HotRankingFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("ranking_list_type", 2);
        HotRankingFragment fragment = new HotRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
