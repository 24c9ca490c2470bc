/*
 * Creates a RankingListFragment with ranking type 3 in its arguments, which the base class passes
 * to every list request.
 */
package com.briredor.ui.game.rankinglist;

import android.os.Bundle;

public class DownloadRankingFragment extends RankingListFragment {

    public static DownloadRankingFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("ranking_list_type", 3);
        DownloadRankingFragment fragment = new DownloadRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
