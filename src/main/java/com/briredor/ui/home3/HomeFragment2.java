/*
 * Hosts the home screen's toolbar and two tabs, tagged "bt" and "fine_quality". Each tab is backed
 * by a child fragment that is created on first use, added under its tag, and afterwards only
 * hidden or shown. currentTab holds the tag of the visible child; switchTab is the one place that
 * changes it, and it is saved to and restored from instance state so the same tab comes back after
 * recreation. The avatar button opens user info or login depending on UserManager, and EventBus
 * events for user info changes and logout redraw the avatar while the view exists.
 */
package com.briredor.ui.home3;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.FlagEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.app.UserManager;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.download.list.DownloadListActivity;
import com.briredor.ui.finequality.FineQualityContent2Fragment;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.widget.MemberAvatarView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment2 extends BaseFragment {
  private RequestManager glideManager;
  private RequestOptions avatarOptions;

  private AppBarLayout appBar;
  private Toolbar toolbar;
  private MemberAvatarView avatarView;
  private ImageButton downloadButton;
  private TabLayout tabLayout;

  /**
   * Tag of the visible child fragment, also used with findFragmentByTag; it is null until the
   * first switchTab.
   */
  private String currentTab;
  private HomeFragment homeTabFragment;
  private FineQualityContent2Fragment fineQualityFragment;
  private FragmentManager fragmentManager;

  /**
   * Builds the fragment with an empty arguments bundle.
   */
  public static HomeFragment2 postFirstLoad() {
    Bundle args = new Bundle();
    HomeFragment2 fragment = new HomeFragment2();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home3, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    appBar = view.findViewById(R.id.appbar);
    toolbar = view.findViewById(R.id.toolbar);
    avatarView = view.findViewById(R.id.member_level_view);
    downloadButton = view.findViewById(R.id.download);
    tabLayout = view.findViewById(R.id.tab_layout);

    glideManager = Glide.with(this);
    avatarOptions = RequestOptions.circleCropTransform().placeholder(R.drawable.ic_default_avatar);
    refreshAvatar();

    tabLayout.addTab(tabLayout.newTab().setText(R.string.bt).setTag("bt"));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.fine_quality).setTag("fine_quality"));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        String payload = (String) tab.getTag();
        if (payload == null) {
          return;
        }

        switch (payload) {
          case "bt":
            showBtTab();
            break;
          case "fine_quality":
            showFineQualityTab();
            break;
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {}

      @Override
      public void onTabReselected(TabLayout.Tab tab) {}
    });

    // throttleFirst lets the first click in each 500 ms window through and drops the rest, so a
    // quick double tap opens one screen.
    RxView.clicks(avatarView).throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            if (UserManager.isLoggedIn()) {
              openUserInfo();
            } else {
              openLogin();
            }
          }
        });
    RxView.clicks(downloadButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(new NoOpObserver<Object>() {
          @Override
          public void onNext(Object o) {
            openDownloadList();
          }
        });

    fragmentManager = getChildFragmentManager();
    // After recreation the child fragments still exist in the child FragmentManager. Their
    // references are recovered from it rather than built anew, which keeps showBtTab and
    // showFineQualityTab from adding a second copy.
    if (savedInstanceState != null) {
      // The key "navigation_index" must match the one written in onSaveInstanceState.
      currentTab = savedInstanceState.getString("navigation_index");
      if (currentTab == null) {
        return;
      }

      Fragment visibleFragment = fragmentManager.findFragmentByTag(currentTab);
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      List<Fragment> fragments = fragmentManager.getFragments();
      for (Fragment fragment : fragments) {
        if (fragment instanceof HomeFragment) {
          homeTabFragment = (HomeFragment) fragment;
        } else if (fragment instanceof FineQualityContent2Fragment) {
          fineQualityFragment = (FineQualityContent2Fragment) fragment;
        }

        // Every restored fragment except the one tagged currentTab is hidden, so only one tab's
        // content is visible.
        if (fragment != visibleFragment) {
          transaction.hide(fragment);
        }
      }

      transaction.show(visibleFragment).commitAllowingStateLoss();
    } else {
      showBtTab();
    }

    // Selects the tab whose tag matches currentTab so the tab strip agrees with the shown
    // fragment. Any resulting onTabSelected reaches switchTab with the current key and returns
    // early.
    final int tabCount = tabLayout.getTabCount();
    for (int i = 0; i < tabCount; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null && TextUtils.equals((String) tab.getTag(), currentTab)) {
        tab.select();
        break;
      }
    }

    // Registered here and unregistered in onDestroyView, so avatar events are only handled while
    // the views they update exist.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("navigation_index", currentTab);
  }

  private void openUserInfo() {
    openActivity(UserInfoActivity.class);
  }

  private void openLogin() {
    openActivity(LoginActivity.class);
  }

  private void openDownloadList() {
    openActivity(DownloadListActivity.class);
  }

  private void refreshAvatar() {
    // When logged out, the default avatar resource is loaded through the same circle-crop options
    // and member level 0 is shown, so the view is reset after logout.
    final boolean isLoggedIn = UserManager.isLoggedIn();
    if (isLoggedIn) {
      glideManager.asDrawable()
          .apply(avatarOptions)
          .load(UserManager.getCurrentUser().getAvatarUrl())
          .into(new DrawableBackgroundTarget(avatarView.getAvatarView(), R.drawable.bg_avatar));
      avatarView.setMemberLevel(UserManager.getCurrentUser().getMemberLevel());
    } else {
      glideManager.asDrawable()
          .apply(avatarOptions)
          .load(Integer.valueOf(R.drawable.ic_default_avatar))
          .into(new DrawableBackgroundTarget(avatarView.getAvatarView(), R.drawable.bg_avatar));
      avatarView.setMemberLevel(0);
    }
  }

  private void showBtTab() {
    if (homeTabFragment == null) {
      homeTabFragment = HomeFragment.postFirstLoad();
    }
    switchTab("bt", homeTabFragment);
  }

  private void showFineQualityTab() {
    if (fineQualityFragment == null) {
      fineQualityFragment = FineQualityContent2Fragment.postFirstLoad();
    }
    switchTab("fine_quality", fineQualityFragment);
  }

  private void switchTab(String key, Fragment fragment) {
    // Choosing the tab that is already shown does nothing, so no transaction is run for it.
    if (key.equals(currentTab)) {
      return;
    }

    Fragment currentFragment = null;
    if (currentTab != null) {
      currentFragment = fragmentManager.findFragmentByTag(currentTab);
    }

    currentTab = key;
    // commitNow runs each transaction immediately, so the new fragment can be found by its tag
    // before the next switch looks it up.
    if (fragment.isAdded()) {
      fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commitNow();
    } else {
      // On the very first switch there is no current fragment, so the new one is only added.
      if (currentFragment != null) {
        fragmentManager.beginTransaction()
            .hide(currentFragment)
            .add(R.id.home_content, fragment, currentTab)
            .commitNow();
      } else {
        fragmentManager.beginTransaction()
            .add(R.id.home_content, fragment, currentTab)
            .commitNow();
      }
    }
  }

  /**
   * Both subscribers run on the main thread because refreshAvatar updates views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
    refreshAvatar();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLogoutEvent(FlagEvent event) {
    refreshAvatar();
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }
}
