/*
 * Hosts three ranking lists as tabs in a ViewPager linked to a TabLayout, in a fixed order: new,
 * hot, then download. After recreation it first takes the instances the fragment manager restored
 * and creates only the ones still missing, so each tab keeps its restored fragment instead of
 * getting a second copy. The toolbar's navigation button calls onResumeAgain and then finishes the
 * activity.
 */
package com.briredor.ui.game.rankinglist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends BaseActivity {

    private NewRankingFragment newFragment;
    private HotRankingFragment hotFragment;
    private DownloadRankingFragment downloadFragment;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });
        // Reuse the fragments the fragment manager restored
        if (savedInstanceState != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // A null list is treated as nothing restored, leaving all three fields null.
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof NewRankingFragment) {
                        newFragment = (NewRankingFragment) fragment;
                    } else if (fragment instanceof HotRankingFragment) {
                        hotFragment = (HotRankingFragment) fragment;
                    } else if (fragment instanceof DownloadRankingFragment) {
                        downloadFragment = (DownloadRankingFragment) fragment;
                    }
                }
            }
        }
        // Any tab still null here, either on a first launch or because that fragment was not
        // restored, gets a new instance from its factory.
        if (newFragment == null) {
            newFragment = NewRankingFragment.newInstance();
        }
        if (hotFragment == null) {
            hotFragment = HotRankingFragment.newInstance();
        }
        if (downloadFragment == null) {
            downloadFragment = DownloadRankingFragment.newInstance();
        }
        List<TabPagerAdapter.Tab> tabs = new ArrayList<>();
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.new_game_ranking_list), newFragment));
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.hot_game_ranking_list), hotFragment));
        tabs.add(new TabPagerAdapter.Tab(getString(R.string.download_ranking_list), downloadFragment));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        // With the limit equal to the tab count, 3, the pager keeps all three pages instead of
        // destroying the off-screen ones.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(adapter);
        // Linking after setAdapter lets the TabLayout build its tabs from the adapter already on
        // the pager.
        tabLayout.setupWithViewPager(viewPager);
    }
}
