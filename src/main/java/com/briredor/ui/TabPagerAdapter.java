/*
 * Serves the fragments and titles of a fixed list of Tab pairs to a ViewPager. Each position
 * indexes straight into that one list, so the count, the items and the titles stay in step.
 */
package com.briredor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager with tabs: one fragment per tab, the tab's title as the page title (which
 * TabLayout.setupWithViewPager shows).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Tab> tabs;

    public TabPagerAdapter(FragmentManager fragmentManager, List<Tab> tabs) {
        super(fragmentManager);
        // A null list is replaced by an empty one, which gives zero pages instead of a
        // NullPointerException.
        this.tabs = tabs != null ? tabs : new ArrayList<Tab>();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet, so the Tab's instance is the one that gets added.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    public static class Tab {
        private final String title;
        private final Fragment fragment;

        public Tab(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
