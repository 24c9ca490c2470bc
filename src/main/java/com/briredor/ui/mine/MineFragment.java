/*
 * Builds the profile ("mine") screen and routes every tap on it to another screen. onViewCreated
 * looks up the views, wires throttled click streams (most of them send a logged-out user to
 * LoginActivity), fills the header once through bindUserInfo, and registers with EventBus so that
 * UserInfoChangeEvent and FlagEvent rebind it until onDestroyView unregisters. The visibility
 * callbacks use resumeState to post a RefreshUserInfoEvent whenever the screen becomes visible
 * again. Binding a mobile number runs through BindMobileDialog: sendBindCode asks for an SMS code,
 * bindMobile submits it, and ResultDispatcher routes each reply. A one-time HighLight overlay
 * points at the invite menu item until GuideStatus records that it was dismissed.
 */
package com.briredor.ui.mine;

import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.GuideStatus;
import com.briredor.app.UserManager;
import com.briredor.bean.Worship;
import com.briredor.ui.gesture.TapListenerBinder;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.event.FlagEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.gift.MyGiftsActivity;
import com.briredor.ui.invite.InviteActivity;
import com.briredor.ui.message.MyMessageActivity;
import com.briredor.ui.settings.SettingsActivity;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.user.experience.MyExperienceActivity;
import com.briredor.ui.user.info.UserInfoActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.user.medal.MedalLauncher;
import com.briredor.ui.user.wallet.WalletActivity;
import com.briredor.ui.user.wallet.recharge.RechargeActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;
import com.briredor.util.DensityUtils;
import com.briredor.widget.MemberAvatarView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.RectLightShape;

public class MineFragment extends BaseFragment {

    /**
     * Attaches an empty Bundle so the fragment always has arguments set, even though this class
     * reads none.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by both branches of bindUserInfo, so the real avatar and the logged-out default are
     * both circle-cropped and show the same placeholder while loading.
     */
    private RequestOptions avatarOptions = RequestOptions
            .circleCropTransform()
            .placeholder(R.drawable.ic_default_avatar);

    private Toolbar toolbar;

    private CardView userInfoFrame;

    private View userInfoView;
    private MemberAvatarView memberAvatarView;
    private TextView usernameView;
    private TextView idView;
    private TextView mobileView;
    private TextView coinView;
    private TextView signView;
    private TextView walletView;
    private TextView immediateRechargeView;

    private LinearLayout medalFrame;

    private RecyclerView worshipList;

    private TextView taskCenterView;
    private TextView experienceView;
    private TextView messageView;
    private TextView giftsView;
    private TextView customerServiceView;

    private WorshipAdapter worshipAdapter;

    /**
     * Glide manager bound to this fragment's lifecycle; it is created in onViewCreated before
     * WorshipAdapter and bindUserInfo, which both need it.
     */
    private RequestManager requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the FragmentManager restores the dialog as a new
        // instance, so the listener set in showBindMobileDialog must be attached again; the tag
        // must match the one used in showBindMobileDialog.
        if (savedInstanceState != null) {
            BindMobileDialog bindMobileDialog = (BindMobileDialog) getChildFragmentManager().findFragmentByTag("bind_mobile_dialog");
            if (bindMobileDialog != null) {
                bindMobileDialog.setListener(createBindMobileListener());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);

        userInfoFrame = view.findViewById(R.id.user_info_frame);

        userInfoView = view.findViewById(R.id.user_info);
        memberAvatarView = view.findViewById(R.id.member_level_view);
        usernameView = view.findViewById(R.id.username);
        idView = view.findViewById(R.id.id);
        mobileView = view.findViewById(R.id.mobile);
        coinView = view.findViewById(R.id.coin);
        signView = view.findViewById(R.id.sign);

        walletView = view.findViewById(R.id.my_wallet);
        immediateRechargeView = view.findViewById(R.id.immediate_recharge);

        medalFrame = view.findViewById(R.id.my_medal_frame);

        worshipList = view.findViewById(R.id.worship_list);

        taskCenterView = view.findViewById(R.id.task_center);
        experienceView = view.findViewById(R.id.my_experience);
        messageView = view.findViewById(R.id.my_message);
        giftsView = view.findViewById(R.id.my_gifts);
        customerServiceView = view.findViewById(R.id.customer_service_center);

        // Must be assigned before the WorshipAdapter constructor and bindUserInfo below, which
        // both use it.
        requestManager = Glide.with(this);

        toolbar.inflateMenu(R.menu.menu_mine);
        // throttleFirst lets only the first tap in each 500 ms window through, so a double tap
        // cannot open the same screen twice; every click stream below uses the same window.
        RxToolbar
                .itemClicks(toolbar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object obj) {
                        // The raw NoOpObserver hands over Object, but RxToolbar item clicks emit
                        // MenuItem, so the cast holds.
                        MenuItem item = (MenuItem) obj;
                        int itemId = item.getItemId();
                        switch (itemId) {
                            case R.id.invite:
                                openInvite();
                                break;
                            case R.id.settings:
                                openSettings();
                                break;
                        }
                    }
                });

        // Elevation is 10 dp on API 21 and above; older versions get no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            userInfoFrame.setCardElevation(DensityUtils.dipToPx(10.0F));
        } else {
            userInfoFrame.setCardElevation(0);
        }
        RxView
                .clicks(userInfoView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openUserInfo();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView
                .clicks(mobileView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        // A logged-out user sees no mobile text, so taps are ignored. A bind state
                        // of exactly 1 opens the profile; any other value offers the binding
                        // dialog.
                        if (!UserManager.isLoggedIn()) {
                            return;
                        }
                        UserInfo user = UserManager.getCurrentUser();
                        if (user.getBindMobileState() == 1) {
                            openUserInfo();
                        } else {
                            showBindMobileDialog();
                        }
                    }
                });
        RxView
                .clicks(signView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openSignin();
                        } else {
                            openLogin();
                        }
                    }
                });

        RxView
                .clicks(walletView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openWallet();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView
                .clicks(immediateRechargeView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openRecharge();
                        } else {
                            openLogin();
                        }
                    }
                });

        RxView
                .clicks(taskCenterView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openTaskCenter();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView
                .clicks(experienceView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openExperience();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView
                .clicks(messageView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openMessages();
                        } else {
                            openLogin();
                        }
                    }
                });
        RxView
                .clicks(giftsView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        if (UserManager.isLoggedIn()) {
                            openGifts();
                        } else {
                            openLogin();
                        }
                    }
                });
        // The only entry here without a login check.
        RxView
                .clicks(customerServiceView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        openCustomerService();
                    }
                });

        // Horizontal row of medal items; the list becomes visible only through medalFrame in
        // bindUserInfo.
        worshipList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        worshipAdapter = new WorshipAdapter(requestManager);
        BaseQuickAdapterObservables
                .itemClicks(worshipAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        ItemClickEvent event = (ItemClickEvent) o;
                        // Looks up the clicked Worship by the event's adapter position and ignores
                        // the click when the adapter returns no item for it.
                        Worship worship = (Worship) worshipAdapter.getItem(event.position);
                        if (worship == null) {
                            return;
                        }
                        openWorshipDetail(worship);
                    }
                });
        worshipList.setAdapter(worshipAdapter);

        // Fills the header from the current state before registering, so the first render does not
        // wait for an event. The EventBus registration pairs with the unregister in onDestroyView;
        // registering the same subscriber twice makes EventBus throw.
        bindUserInfo();

        EventBus.getDefault().register(this);
    }

    /**
     * Renders the header from UserManager's current user. The logged-out branch clears each view
     * that the logged-in branch fills and hides the medal frame, so switching from logged in to
     * logged out leaves no stale values on screen.
     */
    private void bindUserInfo() {
        if (UserManager.isLoggedIn()) {
            UserInfo user = UserManager.getCurrentUser();

            // Loads the user's avatar with the shared circle-crop options into a
            // DrawableBackgroundTarget built on the avatar view and R.drawable.bg_avatar.
            requestManager
                    .asDrawable()
                    .apply(avatarOptions)
                    .load(user.getAvatarUrl())
                    .into(new DrawableBackgroundTarget(memberAvatarView.getAvatarView(), R.drawable.bg_avatar));
            memberAvatarView.setMemberLevel(user.getMemberLevel());

            usernameView.setText(getString(R.string.mine_username_format, user.getUserName()));
            idView.setText(getString(R.string.mine_id_format, user.getMemberId()));
            // With no mobile number, null or empty, the text is styled as a bind button with 10 dp
            // horizontal and 3 dp vertical padding. Otherwise it is plain text with no padding.
            // The padding is set after setBackground because setting a background can replace the
            // view's padding with the drawable's own.
            if (TextUtils.isEmpty(user.getMobile())) {
                mobileView.setBackground(getDrawableRes(R.drawable.bg_button_mine_bind_mobile));
                mobileView.setPadding(
                        DensityUtils.dipToPx(10.0F),
                        DensityUtils.dipToPx(3.0F),
                        DensityUtils.dipToPx(10.0F),
                        DensityUtils.dipToPx(3.0F));
                mobileView.setText(R.string.click_bind_mobile);

            } else {
                mobileView.setBackground(null);
                mobileView.setPadding(0, 0, 0, 0);
                mobileView.setText(getString(R.string.mine_mobile_foramt, user.getMobile()));
            }
            setCoin(user.getTotalCoin());
            // The wallet format string carries markup, so the result goes through Html.fromHtml
            // instead of being set as plain text.
            String walletPanel = getString(R.string.mine_my_wallet_format, user.getWalletBalance());
            walletView.setText(Html.fromHtml(walletPanel));

            // The medal row shows only when the list is non-empty; setNewData replaces any earlier
            // items. A null or empty list hides the frame and leaves the adapter's old data in
            // place.
            List<Worship> arr = user.getWorship();
            if (arr != null && !arr.isEmpty()) {
                medalFrame.setVisibility(View.VISIBLE);
                worshipAdapter.setNewData(arr);
            } else {
                medalFrame.setVisibility(View.GONE);
            }
        } else {
            requestManager
                    .asDrawable()
                    .apply(avatarOptions)
                    .load(Integer.valueOf(R.drawable.ic_default_avatar))
                    .into(new DrawableBackgroundTarget(memberAvatarView.getAvatarView(), R.drawable.bg_avatar));
            memberAvatarView.setMemberLevel(0);
            usernameView.setText(R.string.please_login);
            idView.setText(null);
            mobileView.setBackground(null);
            mobileView.setPadding(0, 0, 0, 0);
            mobileView.setText(null);
            coinView.setText(null);
            walletView.setText(null);
            medalFrame.setVisibility(View.GONE);
        }
    }

    private void setCoin(int coin) {
        coinView.setText(String.valueOf(coin));
    }

    private void openSettings() {
        openActivity(SettingsActivity.class);
    }

    private void openInvite() {
        openActivity(InviteActivity.class);
    }

    private void openUserInfo() {
        openActivity(UserInfoActivity.class);
    }

    private void openLogin() {
        openActivity(LoginActivity.class);
    }

    /**
     * Shows the invite guide until GuideStatus records it as seen, which the overlay's remove
     * callback does.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!GuideStatus.isGuideInvited()) {
            showGuide();
        }
    }

    /**
     * Asks for fresh user data when the fragment is first shown. This class does not handle
     * RefreshUserInfoEvent itself; it rebinds only when UserInfoChangeEvent or FlagEvent arrives.
     */
    @Override
    protected void onDelayedShow() {
        super.onDelayedShow();
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    // 0: shown, 1: paused while shown, 2: hidden
    private int resumeState = 0;
    /**
     * Refreshes only when the screen was paused while visible. Trace: shown (0), onPause sets 1,
     * onShowAgain posts a refresh and sets 0. If the screen was hidden (2), nothing is posted
     * here, because onHiddenChanged already posts when it is unhidden.
     */
    @Override
    protected void onShowAgain() {
        super.onShowAgain();

        if (resumeState == 1) {
            resumeState = 0;
            EventBus.getDefault().post(new RefreshUserInfoEvent());
        }
    }

    /**
     * Only the visible state moves to 1; a hidden fragment keeps 2, so pausing it does not cause a
     * later refresh in onShowAgain.
     */
    @Override
    public void onPause() {
        if (resumeState == 0) {
            resumeState = 1;
        }

        super.onPause();
    }

    /**
     * Hiding sets state 2. Unhiding sets 0 and requests a refresh straight away, which covers the
     * case onShowAgain skips.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        resumeState = hidden ? 2 : 0;
        if (!hidden) {
            EventBus.getDefault().post(new RefreshUserInfoEvent());
        }
    }

    /**
     * Configures the guide, then builds the overlay from the layout callback so the anchor's
     * bounds are measured when positions are worked out.
     */
    private void showGuide() {
        final HighLight guide = new HighLight(getContext());
        guide
                .enableNext()
                .intercept(true)
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        showGuideOverlay(guide);
                    }
                });
    }

    /**
     * Anchors on the invite menu item's view. Removing the overlay marks the guide as seen, so it
     * does not come back on the next onActivityCreated.
     */
    private void showGuideOverlay(final HighLight guide) {
        View anchor = toolbar.findViewById(R.id.invite);

        guide
                .setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                    @Override
                    public void onRemove() {
                        GuideStatus.markGuideInvited();
                    }
                })
                .addHighLight(anchor, R.layout.layout_guide_invite, new OnBaseCallback() {
                    @Override
                    public void getPosition(float x, float y, RectF targetBounds, HighLight.MarginInfo tip) {
                        // Places the tip below the anchor: top plus height gives the anchor's
                        // bottom edge, and offset adds the gap. For a target spanning 20 to 76,
                        // the tip starts at 76 plus offset.
                        tip.topMargin = targetBounds.top + targetBounds.height() + offset;
                    }
                }, new RectLightShape(0.0F, 0.0F, 0.0F))
                .show();

        // The confirm view exists only after show() has inflated layout_guide_invite into the
        // overlay, so this lookup must come after show().
        View overlay = guide.getHightLightView();
        View confirm = overlay.findViewById(R.id.confirm);

        TapListenerBinder.attachTapListener(guide, anchor, confirm);
    }

    /**
     * The tag "bind_mobile_dialog" is the one onCreate uses to find the restored dialog and attach
     * its listener again.
     */
    private void showBindMobileDialog() {
        BindMobileDialog dialog = BindMobileDialog.newInstance();
        dialog
                .setListener(createBindMobileListener())
                .show(getChildFragmentManager(), "bind_mobile_dialog");
    }

    /**
     * Built as a method so that both a fresh dialog and a restored one get an equivalent listener.
     */
    private BindMobileDialog.Listener createBindMobileListener() {
        return new BindMobileDialog.Listener() {
            @Override
            public void onGetCode(final BindMobileDialog dialog, String mobile) {
                // The get-code button is disabled before the request so repeated taps cannot send
                // several SMS requests; every failure path in sendBindCode and handleCodeResult
                // turns it back on.
                dialog.setGetCodeEnabled(false);

                sendBindCode(dialog, mobile);
            }

            @Override
            public void onBind(DialogFragment f, String mobile, String code) {
                bindMobile(f, mobile, code);
            }
        };
    }

    /**
     * Results are observed on the main thread because they touch the dialog and toasts.
     * bindUntilEvent(DESTROY_VIEW) ends the subscription when the view is torn down. A transport
     * error turns the get-code button back on so the user can retry.
     */
    private void sendBindCode(final BindMobileDialog dialog, String mobile) {
        UserApi
                .sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        handleCodeResult(dialog, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On success, the dialog's countdown starts and a confirmation toast is shown. On an API
     * error, the server message is shown and the get-code button is turned back on.
     */
    private void handleCodeResult(final BindMobileDialog dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                dialog.startCountDown();
                showShortToast(R.string.identifying_code_sent);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);

                dialog.setGetCodeEnabled(true);
            }
        });
    }

    /**
     * Shows a waiting indicator for the update request; both onNext and onError dismiss it. The
     * subscription is bound to DESTROY_VIEW, like sendBindCode.
     */
    private void bindMobile(final DialogFragment f, String mobile, String code) {
        showWaiting();
        UserApi
                .updateMobile(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        dismissWaiting();
                        handleBindResult(f, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On success, posts a refresh so the header picks up the new number, then closes the dialog.
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws when the reply arrives
     * after the fragment state has been saved. On error, the dialog stays open so the user can try
     * again.
     */
    private void handleBindResult(final DialogFragment f, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.bind_mobile_success);
                f.dismissAllowingStateLoss();
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Opens the check-in page at ApiUrls.rotateUrl in the web screen, titled with the signin
     * string and with its menu hidden.
     */
    private void openSignin() {
        WebInfo webInfo = new WebInfo(getString(R.string.signin), ApiUrls.rotateUrl);
        new WebLauncher
                .Builder(this)
                .setWebInfo(webInfo)
                .setShowMenu(false)
                .build()
                .launch();
    }

    private void openWallet() {
        openActivity(WalletActivity.class);
    }

    private void openRecharge() {
        openActivity(RechargeActivity.class);
    }

    private void openTaskCenter() {
        openActivity(TaskCenterActivity.class);
    }

    private void openExperience() {
        openActivity(MyExperienceActivity.class);
    }

    private void openMessages() {
        openActivity(MyMessageActivity.class);
    }

    private void openGifts() {
        openActivity(MyGiftsActivity.class);
    }

    private void openCustomerService() {
        openActivity(CustomServiceCenterActivity.class);
    }

    /**
     * Opens the detail screen for the tapped medal through MedalLauncher.
     */
    private void openWorshipDetail(Worship worship) {
        new MedalLauncher
                .MedalLauncherBuilder(this)
                .setWorship(worship)
                .build()
                .start();
    }

    /**
     * Runs on the main thread because it writes views; both this and the FlagEvent handler rebuild
     * the whole header from UserManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        bindUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(FlagEvent event) {
        bindUserInfo();
    }

    /**
     * Unregisters before the view goes away so no event handler calls bindUserInfo on detached
     * views; this pairs with the register call in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }
}
