package com.briredor.ui.opentable;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.c.a_2;
import com.bumptech.glide.c_2;
import com.bumptech.glide.g.g_2;
import com.bumptech.glide.j;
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
	
	private j requestManager;
	
	/**
	 * Placeholder used by both branches of loadAvatar.
	 */
	private g_2 avatarOptions = g_2.a()
			.b(R.drawable.ic_default_avatar);
	
	/**
	 * Returns a new instance with an empty arguments bundle. Nothing is loaded here.
	 */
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
		// Must be assigned before loadAvatar, which uses it.
		requestManager = c_2.a(this);
		loadAvatar();
		// Login state is checked on each click, not once at setup, so the tap follows the current
		// user.
		a_2.a(avatarView)
				.a(500L, TimeUnit.MILLISECONDS)
				.c(new NoOpObserver<Object>() {
					
					@Override
					public void a_(Object event) {
						if (UserManager.isLoggedIn()) {
							openUserInfo();
						} else {
							openLogin();
						}
					}
				});
		a_2.a(searchView)
				.a(500L, TimeUnit.MILLISECONDS)
				.c(new NoOpObserver<Object>() {
					
					@Override
					public void a_(Object event) {
						openSearch();
					}
				});
		a_2.a(downloadButton)
				.a(500L, TimeUnit.MILLISECONDS)
				.c(new NoOpObserver<Object>() {
					
					@Override
					public void a_(Object event) {
						openDownloadList();
					}
				});
		// Registered in onViewCreated and unregistered in onDestroyView, so this pair follows the
		// view lifecycle. EventBus throws if the same subscriber is registered twice without
		// unregistering.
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
	
	/**
	 * A logged-out user gets the default avatar resource through the same request path, so the
	 * bg_avatar background is applied either way.
	 */
	private void loadAvatar() {
		if (UserManager.isLoggedIn()) {
			requestManager.h()
					.a(avatarOptions)
					.a(UserManager.getUserInfo().getAvatarUrl())
					.a(new DrawableBackgroundTarget(avatarView, R.drawable.bg_avatar));
		} else {
			requestManager.h()
					.a(avatarOptions)
					.a(Integer.valueOf(R.drawable.ic_default_avatar))
					.a(new DrawableBackgroundTarget(avatarView, R.drawable.bg_avatar));
		}
	}
	
	/**
	 * Delivered on the main thread because loadAvatar updates views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
		loadAvatar();
	}
	
	/**
	 * Runs for every FlagEvent. loadAvatar re-reads login state, so the avatar follows the current
	 * user whatever the flag.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogoutEvent(FlagEvent event) {
		loadAvatar();
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering before super keeps events from arriving after the views are torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
