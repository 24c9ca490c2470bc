/*
 * Runs a three-page onboarding guide in a ViewPager: two GuideImageFragment pages and a final
 * GuideEndFragment page. When the button on the last page is tapped, that fragment posts a
 * GuideFinishEvent. This activity receives it on the main thread, opens MainActivity and finishes.
 * The activity is registered with the default EventBus from the end of onCreate until onDestroy,
 * so it only hears the event while it exists.
 */
package com.briredor.ui.launcher.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.briredor.R;
import com.briredor.event.GuideFinishEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        viewPager = findViewById(R.id.guide_view_pager);
        // The list order is the page order, because getItem returns fragments.get(position)
        // directly. The end fragment is added last so that its button only appears on the final
        // page.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(GuideImageFragment.newInstance(R.drawable.img_guide_1));
        fragments.add(GuideImageFragment.newInstance(R.drawable.img_guide_2));
        fragments.add(GuideEndFragment.newInstance(R.drawable.img_guide_3));

        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Pairs with the unregister in onDestroy; without this registration, the GuideFinishEvent
        // posted by the last page would reach no handler and the guide could not be left.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, so starting
     * the next activity and finishing this one happen where Android expects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideFinishEvent(GuideFinishEvent event) {
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // EventBus holds a reference to each registered subscriber, so skipping this leaks the
        // activity. Unregistering before super also stops events from arriving during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Being static, it holds no reference to the activity. FragmentPagerAdapter keeps the created
     * fragments in the FragmentManager and calls getItem only for positions that have no fragment
     * yet.
     */
    private static class GuidePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        private GuidePagerAdapter(FragmentManager fm,
                                  List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Position ranges from 0 to getCount() - 1, here 0 to 2, so it always stays inside the
            // list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
