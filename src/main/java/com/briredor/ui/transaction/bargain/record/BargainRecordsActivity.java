/*
 * Shows a two-tab screen of bargain records for a logged-in user, with one tab of bargain
 * applications and one of the user's own bargains; the caller's "records_type" extra picks which
 * tab is selected when the screen opens.
 */
package com.briredor.ui.transaction.bargain.record;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.TabPagerAdapter;
import com.briredor.ui.transaction.bargain.record.bargainapply.BargainApplyRecordsFragment;
import com.briredor.ui.transaction.bargain.record.mybargain.MyBargainRecordFragment;

import java.util.ArrayList;
import java.util.List;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;

public class BargainRecordsActivity extends BaseActivity {

	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private int recordsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the activity closes before inflating any layout, so none of the views
		// below are touched.
		if(!UserManager.isLoggedIn()) {
			finish();
			return;
		}
		// A value of 1 selects the first tab and 2 the second; when the extra is absent it
		// defaults to 1.
		recordsType = getIntent().getIntExtra("records_type", 1);
		setContentView(R.layout.activity_bargain_records);
		this.toolbar = findViewById(R.id.toolbar);
		this.tabLayout = findViewById(R.id.tab_layout);
		this.viewPager = findViewById(R.id.viewpager);
		RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
			@Override
			public void onNext(Object o) {
				hideSoftInput();
				finish();
			}
		});

		List<TabPagerAdapter.Tab> tabs = new ArrayList<>();
		tabs.add(new TabPagerAdapter.Tab(getString(R.string.bargain_apply), BargainApplyRecordsFragment.newInstance()));
		tabs.add(new TabPagerAdapter.Tab(getString(R.string.my_bargain), MyBargainRecordFragment.newInstance()));

		this.viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
		// Linking after setAdapter builds the tabs from the adapter, so getTabAt below finds both
		// tabs; any recordsType other than 1 or 2 leaves the selection as this call sets it.
		this.tabLayout.setupWithViewPager(viewPager);
		switch (recordsType) {
			case 1:
				tabLayout.getTabAt(0).select();
				break;
			case 2:
				tabLayout.getTabAt(1).select();
				break;
		}
	}
}
