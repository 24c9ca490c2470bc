/*
 * Shows three tabs in a ViewPager, titled today, tomorrow and historical, each backed by one of
 * the three OpenTable type fragments. After a restore, the child FragmentManager already holds
 * those fragments, so they are looked up and reused. Only missing ones are created, and all three
 * are handed to a TabPagerAdapter linked to the TabLayout.
 */
package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.R;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.TabPagerAdapter;
import com.briredor.ui.opentable.type1.OpenTableType1Fragment;
import com.briredor.ui.opentable.type2.OpenTableType2Fragment;
import com.briredor.ui.opentable.type3.OpenTableType3Fragment;

import java.util.ArrayList;
import java.util.List;

public class OpenTableContentFragment extends BaseFragment {
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	private OpenTableType1Fragment todayFragment;
	private OpenTableType2Fragment tomorrowFragment;
	private OpenTableType3Fragment historicalFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_table_content, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabLayout = view.findViewById(R.id.tab_layout);
		viewPager = view.findViewById(R.id.viewpager);
		if (savedInstanceState != null) {
			// On restore, the child manager re-creates the old fragments itself. Picking them up
			// by class keeps the fields pointing at the instances actually shown. If several
			// fragments of one class exist, the last one in the list wins.
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof OpenTableType1Fragment) {
						todayFragment = (OpenTableType1Fragment) fragment;
					} else if (fragment instanceof OpenTableType2Fragment) {
						tomorrowFragment = (OpenTableType2Fragment) fragment;
					} else if (fragment instanceof OpenTableType3Fragment) {
						historicalFragment = (OpenTableType3Fragment) fragment;
					}
				}
			}
		}
		if (todayFragment == null) {
			todayFragment = OpenTableType1Fragment.newInstance();
		}
		if (tomorrowFragment == null) {
			tomorrowFragment = OpenTableType2Fragment.newInstance();
		}
		if (historicalFragment == null) {
			historicalFragment = OpenTableType3Fragment.newInstance();
		}
		List<TabPagerAdapter.Tab> tabList = new ArrayList<>();
		tabList.add(new TabPagerAdapter.Tab(getString(R.string.today_open_table), todayFragment));
		tabList.add(new TabPagerAdapter.Tab(getString(R.string.tomorrow_open_table), tomorrowFragment));
		tabList.add(new TabPagerAdapter.Tab(getString(R.string.historical_open_table), historicalFragment));
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabList);
		// With a limit equal to the tab count (3), every page stays alive once built, so switching
		// tabs does not tear down and rebuild the other pages.
		viewPager.setOffscreenPageLimit(tabList.size());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}
}
