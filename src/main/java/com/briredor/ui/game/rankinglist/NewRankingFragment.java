/*
 * Creates a RankingListFragment with ranking type 1 in its arguments, which the base class passes
 * to every list request.
 */
package com.briredor.ui.game.rankinglist;

import android.os.Bundle;

public class NewRankingFragment extends RankingListFragment {

    public static NewRankingFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("ranking_list_type", 1);
        NewRankingFragment fragment = new NewRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
