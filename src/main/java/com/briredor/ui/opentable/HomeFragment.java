/*
 * Fragment with a header bar holding three controls. The avatar opens user info when logged in and
 * login otherwise, the search field opens game search with game detail enabled, and the download
 * button opens the download list. Each click stream is throttled, so repeated taps within 500 ms
 * open one screen. The avatar is drawn through one Glide RequestManager and reloaded whenever
 * EventBus delivers a UserInfoChangeEvent or FlagEvent between onViewCreated and onDestroyView.
 */
package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.briredor.R;
import com.briredor.app.UserManager;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.FlagEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.download.list.DownloadListActivity;
import com.briredor.ui.search.game.GameSearchLauncher;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.login.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新游开服
 */
public class HomeFragment extends BaseFragment {
	
	private Toolbar toolbar;
	
	private ImageView avatarView;
	
	private TextView searchView;
	
	private ImageButton downloadButton;
	
	private RequestManager requestManager;
	
	/**
	 * Crops the avatar to a circle and shows the default avatar drawable while loading. The same
	 * options are reused for the logged-in and logged-out loads.
	 */
	private RequestOptions avatarOptions = RequestOptions.circleCropTransform()
			.placeholder(R.drawable.ic_default_avatar);
	
	public static HomeFragment postFirstLoad() {
		Bundle args = new Bundle();
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_table, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toolbar = view.findViewById(R.id.toolbar);
		avatarView = view.findViewById(R.id.avatar);
		searchView = view.findViewById(R.id.search);
		downloadButton = view.findViewById(R.id.download);
		// Glide.with(this) ties loads to this fragment's lifecycle. loadAvatar uses
		// requestManager, so this assignment must stay before the first loadAvatar call and before
		// EventBus registration.
		requestManager = Glide.with(this);
		loadAvatar();
		RxView.clicks(avatarView)
				.throttleFirst(500L, TimeUnit.MILLISECONDS)
				.subscribe(new NoOpObserver<Object>() {
					
					@Override
					public void onNext(Object event) {
						// Login state is checked at click time, not at view creation, so a login
						// that happens later still routes to user info.
						if (UserManager.isLoggedIn()) {
							openUserInfo();
						} else {
							openLogin();
						}
					}
				});
		RxView.clicks(searchView)
				.throttleFirst(500L, TimeUnit.MILLISECONDS)
				.subscribe(new NoOpObserver<Object>() {
					
					@Override
					public void onNext(Object event) {
						openSearch();
					}
				});
		RxView.clicks(downloadButton)
				.throttleFirst(500L, TimeUnit.MILLISECONDS)
				.subscribe(new NoOpObserver<Object>() {
					
					@Override
					public void onNext(Object event) {
						openDownloadList();
					}
				});
		// Pairs with unregister in onDestroyView. EventBus throws when the same subscriber
		// registers twice, so both calls must stay in matching lifecycle callbacks.
		EventBus.getDefault().register(this);
	}
	
	private void openUserInfo() {
		openActivity(UserInfoActivity.class);
	}
	
	private void openLogin() {
		openActivity(LoginActivity.class);
	}
	
	private void openSearch() {
		new GameSearchLauncher.Builder(this)
				.withGameDetail()
				.build()
				.launch();
	}
	
	private void openDownloadList() {
		openActivity(DownloadListActivity.class);
	}
	
	private void loadAvatar() {
		if (UserManager.isLoggedIn()) {
			requestManager.asDrawable()
					.apply(avatarOptions)
					.load(UserManager.getCurrentUser().getAvatarUrl())
					.into(new DrawableBackgroundTarget(avatarView, R.drawable.bg_avatar));
		} else {
			// Logged-out users get the default avatar resource through the same circle crop. This
			// replaces any earlier user avatar when a logout event arrives.
			requestManager.asDrawable()
					.apply(avatarOptions)
					.load(Integer.valueOf(R.drawable.ic_default_avatar))
					.into(new DrawableBackgroundTarget(avatarView, R.drawable.bg_avatar));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
		loadAvatar();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogoutEvent(FlagEvent event) {
		loadAvatar();
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
