/*
 * Shows the user's coin total above a two-tab pager of task lists, with entries to the sign-in
 * page and the novice and daily task screens. The app bar's collapse offset sets the toolbar
 * background opacity through setToolbarAlpha. From the end of onCreate until onDestroy the
 * activity listens on the EventBus: user-info change events redraw the coin line, and any
 * FlagEvent closes the screen. If no user is logged in at creation, or when the coin text is
 * updated, the activity finishes.
 */
package com.briredor.ui.task;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.app.UserManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.FlagEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.TabPagerAdapter;
import com.briredor.ui.task.everyday.EverydayTaskActivity;
import com.briredor.ui.task.novice.NoviceTaskActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseActivity {

    private FrameLayout coinInfoFrame;
    private Toolbar toolbar;
    private TextView myCoinsText;
    private TextView signInGetCoinText;
    private AppBarLayout appBarLayout;

    private ImageView noviceTaskIcon;
    private ImageView everydayTaskIcon;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Drawable toolbarBackground;

    private InProgressTaskFragment inProgressFragment;
    private ComingSoonTaskFragment comingSoonFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means no views, listeners or bus registration are set up
        // for a user who is not logged in.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_task_center);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        coinInfoFrame = findViewById(R.id.coin_info_frame);
        myCoinsText = findViewById(R.id.my_coins);
        signInGetCoinText = findViewById(R.id.sign_in_get_coin);
        noviceTaskIcon = findViewById(R.id.novice_task);
        everydayTaskIcon = findViewById(R.id.everyday_task);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);


        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // range is the height of the coin panel, the part that scrolls away.
                // verticalOffset falls from 0 (expanded) downward, so t is how much of the panel
                // is still visible. For example, range 300 and offset -150 give t 150 and alpha (1
                // - 0.5) * 255 = 127. Fully expanded gives alpha 0 (transparent), and past -300 t
                // is negative, so the toolbar is fully opaque.
                int range = coinInfoFrame.getHeight();
                int t = verticalOffset + range;
                if (t >= 0) {
                    int alpha = (int) ((1 - t * 1.0f / range) * 255);
                    setToolbarAlpha(alpha);
                } else {
                    setToolbarAlpha(255);
                }
            }
        });

        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });

        updateCoinText();

        // throttleFirst passes the first tap and drops further taps for 500 ms, so a double tap
        // opens the sign-in page only once; the two task icons below use the same guard.
        RxView.clicks(signInGetCoinText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openSignIn();
                    }
                });


        RxView.clicks(noviceTaskIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openNoviceTask();
                    }
                });

        RxView.clicks(everydayTaskIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openEverydayTask();
                    }
                });

        // After a restore, the FragmentManager has already re-created the pages. They are picked
        // up here by class and handed to the pager, so no second copies are made; a page not found
        // here is created below, as on a fresh start.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof InProgressTaskFragment) {
                        inProgressFragment = (InProgressTaskFragment) fragment;
                    } else if (fragment instanceof ComingSoonTaskFragment) {
                        comingSoonFragment = (ComingSoonTaskFragment) fragment;
                    }
                }
            }
        }

        if (inProgressFragment == null) {
            inProgressFragment = InProgressTaskFragment.newInstance();
        }
        if (comingSoonFragment == null) {
            comingSoonFragment = ComingSoonTaskFragment.newInstance();
        }


        List<TabPagerAdapter.Tab> tabList = new ArrayList<>();
        tabList.add(new TabPagerAdapter.Tab(getString(R.string.hot_in_progress), inProgressFragment));
        tabList.add(new TabPagerAdapter.Tab(getString(R.string.coming_soon), comingSoonFragment));
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabList);
        // A limit equal to the tab count (2) keeps both pages' fragments alive, so neither page's
        // view is torn down while the other tab is shown.
        viewPager.setOffscreenPageLimit(tabList.size());
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        EventBus.getDefault().register(this);

    }

    /**
     * The first call creates the accent-colored background and installs it on the toolbar. Later
     * calls only change its alpha (0 is transparent, 255 is opaque), and only when the new value
     * differs from the current one.
     */
    private void setToolbarAlpha(int alpha) {
        if (toolbarBackground == null) {
            toolbarBackground = new ColorDrawable(ContextCompat.getColor(this, R.color.colorAccent));
            toolbar.setBackground(toolbarBackground);
        }
        if (toolbarBackground.getAlpha() != alpha) {
            toolbarBackground.setAlpha(alpha);
        }
    }

    /**
     * Login is checked again because this runs on every UserInfoChangeEvent, not only from
     * onCreate. The total coin count is formatted through my_coins_format.
     */
    private void updateCoinText() {

        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }

        int coins = UserManager.getCurrentUser().getTotalCoin();
        myCoinsText.setText(getString(R.string.my_coins_format, coins));
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Posted only once, on the first resume rather than on every resume; the coin text changes
        // afterwards only when a UserInfoChangeEvent arrives.
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    private void openNoviceTask() {
        openActivity(NoviceTaskActivity.class);
    }

    private void openEverydayTask() {
        openActivity(EverydayTaskActivity.class);
    }

    private void openSignIn() {
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(getString(R.string.signin), ApiUrls.rotateUrl))
                .setShowMenu(false)
                .build()
                .launch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        updateCoinText();
    }

    /**
     * Any FlagEvent ends the activity, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(FlagEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
