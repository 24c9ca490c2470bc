/*
 * Hosts the main screen: a bottom TabLayout of five tabs whose string tags name fragments that are
 * created on first use and shown or hidden in one container, with navigationIndex tracking the
 * visible tag across recreation. On first resume it either asks a first-install user about quick
 * registration or refreshes the logged-in user by token, and it posts a delayed message that
 * checks for a new version at most once. Quick registration runs from the registration request to
 * the account dialog, then a screenshot of that dialog saved as a JPEG and added to the media
 * store, then an optional password login followed by a token login, and finally storing the user
 * and posting events. EventBus subscriptions are registered at the end of onCreate and
 * unregistered in onDestroy. They launch games, switch tabs, handle logout, log into instant
 * messaging and route push messages, keeping a message pending until login when the user is logged
 * out.
 */
package com.briredor.ui.main;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.api.ApiUrls;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.api.service.VersionApi;
import com.briredor.app.AdCache;
import com.briredor.app.AppContext;
import com.briredor.app.PushManager;
import com.briredor.app.UserManager;
import com.briredor.bean.NewVersion;
import com.briredor.bean.RapidRegister;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.dialog.RapidRegisterDialog;
import com.briredor.dialog.UpdateAppDialog;
import com.briredor.event.FlagEvent;
import com.briredor.event.GotoTransactionUIEvent;
import com.briredor.event.IdEvent;
import com.briredor.event.MessageReceivedEvent;
import com.briredor.event.NameEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.game.detail.GameDetailLauncher;
import com.briredor.ui.home3.HomeFragment2;
import com.briredor.ui.invite.InviteActivity;
import com.briredor.ui.message.MyMessageActivity;
import com.briredor.ui.mine.MineFragment;
import com.briredor.ui.opentable.HomeFragment;
import com.briredor.ui.customservice.CustomServiceFragment;
import com.briredor.ui.transaction.TransactionFragment;
import com.briredor.ui.transaction.bargain.record.mybargain.detail.BargainDetailLauncher;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailLauncher;
import com.briredor.ui.task.TaskCenterActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class MainActivity extends BaseActivity {

    /**
     * Floating sign-in button. The home and fine_quality show methods make it visible and the
     * other three tab methods hide it. Its clicks open the sign-in web page.
     */
    private ImageButton signinPendantButton;

    private TabLayout tabLayout;

    // 记录当前显示的tab
    private String navigationIndex;

    /**
     * Fetched in onCreate before any tab can be shown. showFragment and the restore block both
     * rely on it.
     */
    private FragmentManager fragmentManager;

    /**
     * Each of these is null until its tab is first shown, or is re-linked from the manager's
     * fragment list after recreation, so a tab's fragment is created at most once per activity
     * instance.
     */
    private HomeFragment2 homeFragment;              // 首页
    private HomeFragment fineQualityFragment;        // 开台
    private CustomServiceFragment customServiceFragment;    // 客服
    private TransactionFragment transactionFragment;       // 交易
    private MineFragment mineFragment;

    /**
     * Guards checkNewVersion so the request is sent once. It is saved in the bundle, so a
     * recreated activity does not check again.
     */
    private boolean newVersionChecked;

    /**
     * Time in milliseconds of the back press that last showed the exit toast. It starts at 0, so
     * the first press always shows the toast rather than exiting.
     */
    private long lastBackPressedTime;

    /**
     * Push message kept by onNotificationOpenEvent while the user is logged out, then taken and
     * cleared by onLoginSuccessEvent.
     */
    private com.briredor.db.entity.Message pendingMessage;

    /**
     * Maps the selected tab's tag to its show method; a tab with a null tag is ignored. Selecting
     * mine while logged out opens login and re-selects the tab of the current navigationIndex, so
     * the highlighted tab matches the fragment still on screen. Unselect and reselect do nothing,
     * so tapping the current tab has no effect.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tag is the index string given to createTab or createRebateTab, and it is also
            // the fragment tag used by showFragment.
            String index = (String) tab.getTag();
            if (index == null) return;
            switch (index) {
                case "home":
                    // 首页
                    showHomeTab();
                    break;
                case "fine_quality":
                    // 开台
                    showFineQualityTab();
                    break;
                case "rebate":
                    // 返利
                    showRebateTab();
                    break;
                case "transaction":
                    // 交易
                    showTransactionTab();
                    break;
                case "mine":
                    // 我的
                    if (UserManager.isLoggedIn()) {
                        showMineTab();
                    } else {
                        // 先显示登录
                        gotoLogin();
                        // 显示原来的页面
                        switch (navigationIndex) {
                            case "home":
                                tabLayout.getTabAt(0).select();
                                break;
                            case "fine_quality":
                                tabLayout.getTabAt(1).select();
                                break;
                            case "rebate":
                                tabLayout.getTabAt(2).select();
                                break;
                            case "transaction":
                                tabLayout.getTabAt(3).select();
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 创建主界面。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When savedInstanceState is non-null, the support FragmentManager has already restored
        // the fragments that were added before, which is what the restore block below looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        signinPendantButton = findViewById(R.id.signin_pendant);
        tabLayout = findViewById(R.id.bottom_tab_layout);

        // 绑定事件
        RxView.clicks(signinPendantButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {

                    // Only clicks passing throttleFirst reach here: the first one starts a 500 ms
                    // window in which later clicks are dropped. For example, taps at 0, 200 and
                    // 600 ms open the page twice, at 0 and at 600.
                    @Override
                    public void onNext(Object o) {
                        // 打开签到
                        openSigninPage();
                    }
                });

        // 初始化底部tab
        tabLayout.addTab(createTab(R.string.home, R.drawable.ic_home_selector, "home"));
        // The order of these calls fixes the tab positions: home 0, fine_quality 1, rebate 2,
        // transaction 3, mine 4. Every tabLayout.getTabAt(n) lookup in this class (restore, mine
        // fallback, transaction event, logout) depends on this order.
        tabLayout.addTab(createTab(R.string.open_table, R.drawable.ic_open_table_selector, "fine_quality"));
        // The rebate tab uses its own icon-only layout with no text label.
        tabLayout.addTab(createRebateTab(R.drawable.ic_rebate, "rebate"));
        tabLayout.addTab(createTab(R.string.transaction, R.drawable.ic_transaction_selector, "transaction"));
        // TabLayout selects the first tab it is given, but the listener is attached only after all
        // five are added, so that selection shows no fragment; home is shown later by
        // onFirstResume.
        tabLayout.addTab(createTab(R.string.mine, R.drawable.ic_mine_selector, "mine"));

        // 绑定tab选中事件
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        fragmentManager = getSupportFragmentManager();

        // 从bundle中恢复fragment的引用
        if (savedInstanceState != null) {
            // Null when no tab had been shown before the state was saved; in that case nothing is
            // restored as visible and onFirstResume shows home.
            navigationIndex = savedInstanceState.getString("navigation_index");
            newVersionChecked = savedInstanceState.getBoolean("new_version_checked");


            // 获取开启时显示的fragment
            Fragment visibleFragment = fragmentManager.findFragmentByTag(navigationIndex);
            // 隐藏其他fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取存在的fragment
            List<Fragment> fragments = fragmentManager.getFragments();
            // Re-links each typed field by class and queues a hide for every fragment in the list
            // except the one tagged navigationIndex, so only that fragment stays visible in the
            // container.
            for (Fragment f : fragments) {
                if (f instanceof HomeFragment2) {
                    homeFragment = (HomeFragment2) f;
                } else if (f instanceof HomeFragment) {
                    fineQualityFragment = (HomeFragment) f;
                } else if (f instanceof CustomServiceFragment) {
                    customServiceFragment = (CustomServiceFragment) f;
                } else if (f instanceof TransactionFragment) {
                    transactionFragment = (TransactionFragment) f;
                } else if (f instanceof MineFragment) {
                    mineFragment = (MineFragment) f;
                }
                if (f != visibleFragment) transaction.hide(f);
            }
            if (visibleFragment != null) transaction.show(visibleFragment);
            // Allowing state loss lets this commit go through even if the state has already been
            // saved; the commit is queued, not executed immediately.
            transaction.commitAllowingStateLoss();

            // 选中tab
            TabLayout.Tab tab = null;
            // Selecting the saved tab fires the listener, which calls the matching show method.
            // showFragment then returns at once because the index already equals navigationIndex,
            // so the restored fragment is not added a second time. Home at position 0 is already
            // selected, which counts as a reselect and is ignored.
            if (navigationIndex != null) switch (navigationIndex) {
                case "home":
                    tab = tabLayout.getTabAt(0);
                    break;
                case "fine_quality":
                    tab = tabLayout.getTabAt(1);
                    break;
                case "rebate":
                    tab = tabLayout.getTabAt(2);
                    break;
                case "transaction":
                    tab = tabLayout.getTabAt(3);
                    break;
                case "mine":
                    tab = tabLayout.getTabAt(4);
                    break;
            }
            if (tab != null) tab.select();

            // 获取秒注册弹框
            RapidRegisterDialog rapidRegisterDialog = (RapidRegisterDialog) fragmentManager.findFragmentByTag("rapid_register_dialog");
            // Attaches a listener built by this activity instance to the registration dialog
            // restored by the fragment manager, so a login from it still reaches saveScreenshot.
            if (rapidRegisterDialog != null) rapidRegisterDialog.setOnLoginListener(createRapidRegisterListener());

            // 获取弹框，是否秒注册
            ConfirmDialog confirmDialog = (ConfirmDialog) fragmentManager.findFragmentByTag("first_rapid_register_prompt_dialog");
            // The first-install prompt restored from state gets the same confirm and cancel
            // listeners that showFirstRapidRegisterPrompt gives a new one, and both still mark the
            // app as installed.
            if (confirmDialog != null) {
                confirmDialog.setOkListener(createPromptConfirmListener()).setCancelListener(createPromptCancelListener());
            }
        }

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the shared tab layout with no parent, sets the label and a top drawable, and tags
     * the tab with index, the string tabSelectedListener switches on.
     */
    private TabLayout.Tab createTab(@StringRes int text, @DrawableRes int id, String index) {
        View view = getLayoutInflater().inflate(R.layout.layout_main_bottom_tab, null);
        TextView tab = view.findViewById(R.id.tab);
        tab.setText(text);
        tab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, id, 0, 0);
        return tabLayout.newTab().setCustomView(view).setTag(index);
    }

    /**
     * Like createTab but with only an image, set from the drawable id; the tag follows the same
     * rule.
     */
    private TabLayout.Tab createRebateTab(@DrawableRes int id, String index) {
        View view = getLayoutInflater().inflate(R.layout.layout_main_bottom_tab_rebate, null);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(id);
        return tabLayout.newTab().setCustomView(view).setTag(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones read back in onCreate; a mismatch would lose
        // the visible tab and repeat the version check.
        super.onSaveInstanceState(outState);
        // 保存当前tab和版本检查状态
        outState.putString("navigation_index", navigationIndex);
        outState.putBoolean("new_version_checked", newVersionChecked);
    }

    /**
     * Creates the home fragment only once and reuses it. The button visibility is set even when
     * showFragment returns early because home is already visible.
     */
    private void showHomeTab() {
        if (homeFragment == null) {
            homeFragment = HomeFragment2.postFirstLoad();
        }
        showFragment("home", homeFragment);
        // 显示签到按钮
        signinPendantButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as showHomeTab for the fine_quality tag; the sign-in button stays visible here
     * too.
     */
    private void showFineQualityTab() {
        if (fineQualityFragment == null) {
            fineQualityFragment = HomeFragment.postFirstLoad();
        }
        showFragment("fine_quality", fineQualityFragment);
        // 显示签到按钮
        signinPendantButton.setVisibility(View.VISIBLE);
    }

    /**
     * The rebate tab shows a CustomServiceFragment under the tag "rebate", and that tag is what
     * the restore block and tab lookups use.
     */
    private void showRebateTab() {
        if (customServiceFragment == null) {
            customServiceFragment = CustomServiceFragment.postFirstLoad();
        }
        showFragment("rebate", customServiceFragment);
        // 隐藏签到按钮
        signinPendantButton.setVisibility(View.GONE);
    }

    /**
     * Same pattern for the transaction tab. This is reached by tab taps and by
     * GotoTransactionUIEvent selecting position 3.
     */
    private void showTransactionTab() {
        if (transactionFragment == null) {
            transactionFragment = TransactionFragment.postFirstLoad();
        }
        showFragment("transaction", transactionFragment);
        // 隐藏签到按钮
        signinPendantButton.setVisibility(View.GONE);
    }

    /**
     * The mine fragment is built with newInstance rather than postFirstLoad. The listener only
     * calls this when UserManager reports the user as logged in.
     */
    private void showMineTab() {
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
        }
        showFragment("mine", mineFragment);
        // 隐藏签到按钮
        signinPendantButton.setVisibility(View.GONE);
    }

    /**
     * navigationIndex doubles as the fragment tag. A fragment added here can be found later with
     * fragmentManager.findFragmentByTag(index), both for the next switch and after recreation in onCreate.
     */
    private void showFragment(String index, Fragment fragment) {
        // Returning when the tab is already current prevents a second add of the same fragment,
        // which matters when the restore block or a repeated event re-selects the current tab.
        if (index.equals(navigationIndex)) return;
        Fragment oldFragment = null;
        if (navigationIndex != null) {
            // The old fragment must be looked up by the previous tag before navigationIndex is
            // overwritten below; reversing these steps would look up the new tag instead.
            oldFragment = fragmentManager.findFragmentByTag(navigationIndex);
        }
        navigationIndex = index;
        // There are three cases. An already added fragment is shown while the old one is hidden. A
        // new fragment is added under its tag while the old one is hidden. On the very first call
        // nothing is hidden. commitNow runs each transaction synchronously, so a later
        // findFragmentByTag sees the change at once.
        if (fragment.isAdded()) {
            fragmentManager
                    .beginTransaction()
                    .hide(oldFragment)
                    .show(fragment)
                    .commitNow();
        } else if (oldFragment != null) {
            fragmentManager
                    .beginTransaction()
                    .hide(oldFragment)
                    .add(R.id.content_container, fragment, navigationIndex)
                    .commitNow();
        } else {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.content_container, fragment, navigationIndex)
                    .commitNow();
        }
    }

    @Override
    protected void onFirstResume() {
        // The home tab is shown only when onCreate restored no navigationIndex. The version check
        // is posted to messageHandler as what 1 with a 3000 ms delay, and onDestroy removes it if
        // it is still pending.
        super.onFirstResume();
        // 首页
        if (navigationIndex == null) showHomeTab();

        // 如果已经安装过，刷新用户数据
        if (AppContext.isFirstInstall()) {
            // 首装，则弹框引导秒注册
            showFirstRapidRegisterPrompt();
        } else {
            // On a first install no token refresh happens here; the user is offered quick
            // registration instead.
            refreshUserInfo();
        }

        // 延迟检查新版本
        messageHandler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * 显示首次引导注册弹框。
     */
    private void showFirstRapidRegisterPrompt() {
        // The dialog is made non-cancelable so the user must answer. The tag must match the lookup
        // in onCreate so a restored prompt gets its listeners back.
        ConfirmDialog.newInstance(
                null,
                getString(R.string.first_rapid_register_prompt_message_format, AppContext.getAppLabel()),
                getString(R.string.no),
                getString(R.string.yes))
                .setDialogCancelable(false)
                .setOkListener(createPromptConfirmListener())
                .setCancelListener(createPromptCancelListener())
                .show(getSupportFragmentManager(), "first_rapid_register_prompt_dialog");
    }

    /**
     * Marks the app as installed before starting registration, so the mark is set even if the
     * request later fails.
     */
    private ConfirmDialog.ConfirmListener createPromptConfirmListener() {
        return new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // 标记已安装
                AppContext.markInstalled();
                // 注册新账号
                registerRapidAccount();
            }
        };
    }

    /**
     * Declining also marks the app as installed; only the registration request is skipped.
     */
    private ConfirmDialog.CancelListener createPromptCancelListener() {
        return new ConfirmDialog.CancelListener() {

            @Override
            public void onCancel() {
                // 标记已安装
                AppContext.markInstalled();
            }
        };
    }

    /**
     * 秒注册。
     */
    private void registerRapidAccount() {
        // The waiting dialog is dismissed in both onNext and onError. onComplete does nothing
        // because onNext has already dismissed it.
        showWaiting();

        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
        // callback touches the activity after that point.
        UserApi.rapidRegister()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<RapidRegister>>() {

                    @Override
                    public void onNext(BaseResult<RapidRegister> result) {
                        // 隐藏加载框
                        dismissWaiting();
                        // 处理结果
                        handleRapidRegisterResult(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();

                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理秒注册结果。
     *
     * @param result 请求结果
     */
    private void handleRapidRegisterResult(BaseResult<RapidRegister> result) {
        // ResultDispatcher splits the result into success or error. An error shows the server
        // message as a toast, and a null payload is ignored without feedback.
        ResultDispatcher.dispatch(result, new ResultCallback<RapidRegister>() {

            @Override
            public void onSuccess(RapidRegister rapidRegister) {
                if (rapidRegister == null) return;

                // 显示登陆框
                showRapidRegisterDialog(rapidRegister);
            }

            @Override
            public void onError(int code, String msg) {
                showShortToast(msg);
            }
        });
    }

    /**
     * 显示秒注册的登录框。
     *
     * @param rapidRegister 注册的用户信息
     */
    private void showRapidRegisterDialog(RapidRegister rapidRegister) {
        // Shown under the tag "rapid_register_dialog", which onCreate uses to find the dialog
        // again after recreation.
        RapidRegisterDialog.newInstance(rapidRegister)
                .setOnLoginListener(createRapidRegisterListener())
                .show(getSupportFragmentManager(), "rapid_register_dialog");
    }

    /**
     * The same listener serves new and restored dialogs. loginAfter decides whether saveScreenshot
     * goes on to log in or only saves the picture.
     */
    private RapidRegisterDialog.OnLoginListener createRapidRegisterListener() {
        return new RapidRegisterDialog.OnLoginListener() {

            @Override
            public void onLogin(
                    DialogFragment dialogFragment,
                    final RapidRegister rapidRegister,
                    final boolean loginAfter) {
                // 保存截图，并登录
                saveScreenshot(dialogFragment, rapidRegister, loginAfter);
            }
        };
    }

    /**
     * 保存屏幕截图。
     *
     * @param dialogFragment 弹框Fragment
     * @param rapidRegister  用户信息
     * @param loginAfter     是否登录
     */
    @SuppressLint("CheckResult")
    private void saveScreenshot(final DialogFragment dialogFragment, final RapidRegister rapidRegister, final boolean loginAfter) {
        // Without a window or decor view there is nothing to capture. The user gets the failure
        // toast and dialogFragment.dismissAllowingStateLoss() runs, as in the other failure branches.
        Window window = dialogFragment.getDialog().getWindow();
        if (window == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialogFragment.dismissAllowingStateLoss();
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialogFragment.dismissAllowingStateLoss();
            return;
        }

        // The waiting dialog appears only after both window checks pass, so the early returns
        // never leave it showing.
        showWaiting();

        // The capture reads the dialog's view, so it happens here on the main thread. Only the
        // file writing moves to the io scheduler below, and the drawing cache is turned off again
        // right after the bitmap is taken.
        decorView.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(decorView.getDrawingCache(), 0, 0, decorView.getWidth(), decorView.getHeight());
        decorView.setDrawingCacheEnabled(false);

        // 保存截屏
        Flowable.just(screenshot)
                // 异步
                .subscribeOn(Schedulers.io())
                // 开始保存，转化为新的流
                .flatMap(new Function<Bitmap, Publisher<Object[]>>() {

                    @Override
                    public Publisher<Object[]> apply(Bitmap bitmap) throws Exception {
                        // 将bitmap转化为 数组 {bitmap, targetFile}
                        File targetDir = getPictureDir();
                        // With no external app directory the stream fails at once, and onError
                        // shows the failure toast and dismisses both the waiting dialog and the
                        // account dialog.
                        if (targetDir == null) {
                            return Flowable.error(new NullPointerException());
                        }

                        // The file is named after the registered user name, and FileOutputStream
                        // replaces any existing file with that name. For example, the user name
                        // u123 gives the file picture/u123.jpg.
                        File targetFile = new File(targetDir, rapidRegister.getUserName() + ".jpg");

                        // The Object[] carries {Bitmap, File} into the write step. The success
                        // value swaps the order to {File, Boolean}, which onNext unpacks.
                        return Flowable.just(new Object[]{bitmap, targetFile})
                                // 异步
                                .subscribeOn(Schedulers.io())
                                // 开始保存
                                .map(new Function<Object[], Object[]>() {

                                    @Override
                                    public Object[] apply(Object[] objects) throws Exception {
                                        Bitmap bitmap = (Bitmap) objects[0];
                                        File targetFile = (File) objects[1];

                                        FileOutputStream out = null;
                                        try {
                                            out = new FileOutputStream(targetFile);
                                            // JPEG at quality 100. A false return from compress is
                                            // turned into an IOException so it takes the same
                                            // close-and-fail path as a write error.
                                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                                throw new IOException("compress failed");
                                            }
                                            out.flush();
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException ignored) {
                                                }
                                            }

                                            return null;
                                        }

                                        // 保存成功，返回{File, loadFromFile}，其中loadFromFile=false表示刚刚生成的文件
                                        return new Object[]{targetFile, false};
                                    }
                                });
                    }
                })
                // 回到主线程刷新界面
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<Object[]>() {

                    @Override
                    public void onNext(Object[] objects) {
                        if (objects == null) {
                            // 产生截图文件失败
                            // 提示
                            showShortToast(R.string.save_account_screenshot_fail);
                            // 隐藏等待框
                            dismissWaiting();
                            // 关闭弹框
                            dialogFragment.dismissAllowingStateLoss();
                        } else {
                            File targetFile = (File) objects[0];
                            // On success a freshly written file, flagged with loadFromFile false,
                            // is registered with the media store and the media scanner so the
                            // image appears in the gallery. With loginAfter, the waiting dialog is
                            // dismissed when the login result arrives, and handleLoginResult
                            // closes the account dialog only on success. Without it, the dialogs
                            // close here with a success toast.
                            boolean loadFromFile = (boolean) objects[1];

                            if (!loadFromFile) {
                                // 如果是新创建的文件
                                // 生成媒体db
                                ContentValues values = new ContentValues();
                                // The media store row gets the file's absolute path and the
                                // image/jpeg type, matching the compress format used above.
                                values.put(MediaStore.Images.Media.DATA, targetFile.getAbsolutePath());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                // 向图库发送广播
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.parse("file://" + targetFile.getAbsolutePath()));
                                sendBroadcast(intent);
                            }

                            // 保存成功
                            if (loginAfter) {
                                // 登录
                                loginAfterRegister(dialogFragment, rapidRegister);
                            } else {
                                // 提示成功
                                showLongToast(R.string.save_screenshot_success);
                                // 隐藏等待框
                                dismissWaiting();
                                // 关闭弹框
                                dialogFragment.dismissAllowingStateLoss();
                            }
                        }
                    }

                    // The error path gives the same feedback as a null result: a toast, the
                    // waiting dialog dismissed, and dialogFragment.dismissAllowingStateLoss() called.
                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the chain ends here, including the missing directory, a
                        // thrown write error or an exception in the media store calls.
                        e.printStackTrace();

                        // 提示
                        showShortToast(R.string.save_account_screenshot_fail);

                        // 隐藏等待框
                        dismissWaiting();

                        // 关闭弹框
                        dialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the "picture" folder under the external app directory and creates it on first use.
     * It returns null only when AppContext.getExternalAppDir returns null.
     */
    private File getPictureDir() {
        File dir = AppContext.getExternalAppDir();
        if (dir == null) return null;

        dir = new File(dir, "picture");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * 登录，成功后隐藏登录框。
     *
     * @param dialogFragment 弹框Fragment
     * @param rapidRegister  秒注册的对象
     */
    private void loginAfterRegister(final DialogFragment dialogFragment, final RapidRegister rapidRegister) {
        // 使用账号或密码登录
        UserApi.loginByPassword(rapidRegister.getUserName(), rapidRegister.getPassword())
                // 回到主线程
                .observeOn(AndroidSchedulers.mainThread())
                // 用token再登录一次
                .flatMap(new Function<BaseResult<UserInfo>, Flowable<BaseResult<UserInfo>>>() {

                    // Holds the Flowable chosen by the dispatch callbacks below. apply returns
                    // whatever value the callbacks have assigned by the time dispatch returns.
                    Flowable<BaseResult<UserInfo>> loginObservable = null;

                    // Turns the password-login result into a second login with the token it
                    // returned. On error it shows a toast and returns an error Flowable, so the
                    // chain ends in onError, which only dismisses the waiting dialog and leaves
                    // the account dialog open.
                    @Override
                    public Flowable<BaseResult<UserInfo>> apply(BaseResult<UserInfo> t) throws Exception {
                        ResultDispatcher.dispatch(t, new ResultCallback<UserInfo>() {

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                // 拿到现有的token
                                loginObservable = UserApi.loginByToken(userInfo.getToken());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                showShortToast(msg);

                                loginObservable = Flowable.error(new Exception(msg));
                            }
                        });

                        return loginObservable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {

                    // The waiting dialog shown in saveScreenshot is dismissed here because
                    // loginAfter skipped dismissing it there.
                    @Override
                    public void onNext(BaseResult<UserInfo> result) {
                        // 隐藏等待对话框
                        dismissWaiting();
                        // 处理登录结果
                        handleLoginResult(dialogFragment, result, rapidRegister);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // 隐藏等待对话框
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理登录结果。
     *
     * @param dialogFragment 弹框Fragment
     * @param result         结果
     * @param rapidRegister  秒注册的对象
     */
    private void handleLoginResult(
            final DialogFragment dialogFragment,
            BaseResult<UserInfo> result,
            final RapidRegister rapidRegister) {
        // On success the user is stored, the user name is added to the account history, the push
        // alias is set and UserInfoChangeEvent is posted. The toast and dismissal follow, and
        // IdEvent is posted last. IdEvent reaches both on(IdEvent), which logs into instant
        // messaging with its id, and onLoginSuccessEvent, which opens any pending push message.
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo user) {
                if (user == null) return;

                // 保存到本地
                UserManager.setCurrentUser(user);

                // 记录历史用户
                UserManager.addAccountHistory(rapidRegister.getUserName());

                // 设置推送别名
                PushManager.setAlias(user);

                // 通知用户信息已更新
                EventBus.getDefault().post(new UserInfoChangeEvent());

                // 提示成功
                showLongToast(R.string.save_screenshot_success);

                // 关闭Dialog
                dialogFragment.dismissAllowingStateLoss();

                // 发送通知，登录即时通讯
                EventBus.getDefault().post(new IdEvent(rapidRegister.getPassword()));
            }

            @Override
            public void onError(int code, String msg) {
                // A failed token login keeps the account dialog open and shows the server message.
                showShortToast(msg);
            }
        });
    }

    /**
     * 刷新用户数据。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfoEvent(RefreshUserInfoEvent event) {
        // Lets other screens trigger the same token refresh that onFirstResume runs for a
        // returning install.
        refreshUserInfo();
    }

    /**
     * 刷新用户数据。
     */
    private void refreshUserInfo() {
        // 是否登录
        if (!UserManager.isLoggedIn()) return;

        // 如果已经登录，则用token刷新用户信息
        UserApi.loginByToken(UserManager.getToken2())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {

                    @Override
                    public void onNext(BaseResult<UserInfo> result) {
                        // The result goes to handleUserInfoResult. Errors are only logged, so a
                        // failed refresh leaves the stored user unchanged.
                        handleUserInfoResult(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 检查新版本。
     */
    private void checkNewVersion() {
        // The flag is set before the request, so a failed or ignored response is not retried in
        // this activity or in a recreated one.
        if (newVersionChecked) return;
        newVersionChecked = true;

        VersionApi.getNewVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<NewVersion>>() {

                    @Override
                    public void onNext(BaseResult<NewVersion> result) {
                        handleVersionResult(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理结果。
     *
     * @param result BaseResult
     */
    private void handleVersionResult(BaseResult<NewVersion> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<NewVersion>() {

            @Override
            public void onSuccess(NewVersion newVersion) {
                // Launch ads are saved before the version comparison, so they update even when no
                // newer version exists.
                if (newVersion == null) return;

                // 保存启动广告
                AdCache.saveAds(newVersion.getAdImageStatus(), newVersion.getAdImages());

                // 检查新版本
                if (newVersion.getNewVersion() > AppContext.getVersionCode()) {
                    // Only a strictly greater code shows the dialog. For example, server 12
                    // against installed 11 shows it, while 11 against 11 does not.
                    showUpdateDialog(newVersion);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void showUpdateDialog(NewVersion newVersion) {
        // Shown under the tag "update_app_dialog" through the dialog's own showDialog method.
        UpdateAppDialog
                .newInstance(newVersion, false)
                .showDialog(getSupportFragmentManager(), "update_app_dialog");
    }

    /**
     * 处理用户数据结果。
     */
    private void handleUserInfoResult(BaseResult<UserInfo> result) {
        // Stores the refreshed user and posts UserInfoChangeEvent so other screens can update. A
        // null user or an error leaves everything as it was.
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo user) {
                if (user == null) {
                    return;
                }

                // 保存到本地
                UserManager.setCurrentUser(user);

                // 通知用户信息已更新
                EventBus.getDefault().post(new UserInfoChangeEvent());
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 打开游戏。
     *
     * @param event 携带包名的事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchGameEvent(NameEvent event) {
        // The event's name is used as an Android package name.
        launchGame(event.getName());
    }

    /**
     * 打开游戏。
     *
     * @param packageName 要打开的包名
     */
    private void launchGame(String packageName) {
        PackageManager manager = getPackageManager();
        // An empty package name returns without any feedback. A package with no launch intent, for
        // example one that is not installed, shows the not-found toast instead.
        if (manager == null || TextUtils.isEmpty(packageName)) return;
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            showShortToast(R.string.no_application_can_be_found);
        }
    }

    /**
     * Opens the login screen only. The current tab is left as it is, and the caller decides what
     * to show next.
     */
    private void gotoLogin() {
        // 打开登录页
        openActivity(LoginActivity.class);
    }

    /**
     * Opens the sign-in web page with the rotateUrl address and its menu hidden; openSigninH5
     * opens the same page for push messages.
     */
    private void openSigninPage() {
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(getString(R.string.signin), ApiUrls.rotateUrl))
                .setShowMenu(false)
                .build()
                .launch();
    }

    /**
     * 登录即时通讯。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(IdEvent event) {
        // The id comes from the IdEvent posted by handleLoginResult, which carries the
        // quick-registration password.
        UserManager.loginIm(event.getId());
    }

    /**
     * 转到交易界面。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoTransactionUIEvent(GotoTransactionUIEvent event) {
        // Selecting position 3 fires tabSelectedListener, which shows the transaction fragment.
        // When it is already current nothing is selected.
        if (!TextUtils.equals(navigationIndex, "transaction")) {
            tabLayout.getTabAt(3).select();
        }
    }

    /**
     * 登出。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(FlagEvent event) {
        // 登录过期
        if (event.isEnabled()) showShortToast(R.string.login_info_expire_need_relogin);

        // 如果停留在我的页
        if (TextUtils.equals(navigationIndex, "mine")) {
            // 切换到首页
            tabLayout.getTabAt(0).select();
        }

        // 取消用户别名
        PushManager.clearAlias();

        // 重新打开界面
        openActivity(MainActivity.class);
    }

    /**
     * 登陆成功打开推送的界面。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(IdEvent event) {
        // The message is taken and cleared before it is dispatched, so each pending message opens
        // at most once. Types 1 to 8 follow the same routing as in onNotificationOpenEvent, and
        // any other type, including 9, is dropped.
        if (pendingMessage == null) return;
        com.briredor.db.entity.Message message = pendingMessage;
        pendingMessage = null;
        switch (message.getType()) {
            case 1:
                // 系统消息
                openMessageCenter();
                break;
            case 2:
                // 邀请好友
                openInvite();
                break;
            case 3:
                // 放小号
                if (!TextUtils.isEmpty(message.getTradeId())) {
                    // A type 3 message with no trade id falls back to the message center; type 4
                    // below does the same.
                    openTrumpetDetail(message.getTradeId());
                } else {
                    openMessageCenter();
                }
                break;
            case 4:
                // 放大号
                if (!TextUtils.isEmpty(message.getTradeId())) {
                    openBargainDetail(message.getTradeId());
                } else {
                    openMessageCenter();
                }
                break;
            case 5:
                // 交易账单
                openBill();
                break;
            case 6:
                // 任务中心
                openTaskCenter();
                break;
            case 7:
                // 签到
                openSigninH5();
                break;
            case 8:
                // 首页
                openMainActivity();
                break;
        }
    }

    /**
     * 打开推送消息对应的界面。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNotificationOpenEvent(MessageReceivedEvent event) {
        // This is a sticky subscription, so a message posted before this activity registered is
        // still delivered when it registers. Removing the event afterwards keeps a recreated
        // activity from handling the same message again. While logged out the message is kept in
        // pendingMessage so onLoginSuccessEvent can open it once login finishes.
        pendingMessage = event.getMessage();
        // 移除粘性事件
        EventBus.getDefault().removeStickyEvent(event);

        // Types 1 to 8 need a login: when logged out they open login and the message stays
        // pending. Type 9 opens the game detail whether or not the user is logged in, and only
        // when a game id is present. Other types do nothing.
        switch (pendingMessage.getType()) {
            case 1:
                // 系统消息
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openMessageCenter();
                }
                break;
            case 2:
                // 邀请好友
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openInvite();
                }
                break;
            case 3:
                // 放小号
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    if (!TextUtils.isEmpty(pendingMessage.getTradeId())) {
                        openTrumpetDetail(pendingMessage.getTradeId());
                    } else {
                        openMessageCenter();
                    }
                }
                break;
            case 4:
                // 放大号
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    if (!TextUtils.isEmpty(pendingMessage.getTradeId())) {
                        openBargainDetail(pendingMessage.getTradeId());
                    } else {
                        openMessageCenter();
                    }
                }
                break;
            case 5:
                // 交易账单
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openBill();
                }
                break;
            case 6:
                // 任务中心
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openTaskCenter();
                }
                break;
            case 7:
                // 签到
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openSigninH5();
                }
                break;
            case 8:
                // 首页
                if (!UserManager.isLoggedIn()) {
                    gotoLogin();
                } else {
                    openMainActivity();
                }
                break;
            case 9:
                // 游戏详情
                if (!TextUtils.isEmpty(pendingMessage.getGameId())) {
                    openGameDetail(pendingMessage.getGameId());
                }
                break;
        }
        // The message is cleared only when logged in, which means it was already opened. Otherwise
        // it waits for onLoginSuccessEvent, which also drops a pending type 9 message.
        if (UserManager.isLoggedIn()) pendingMessage = null;
    }

    /**
     * Opens the detail for the given trade id through its launcher builder; openTrumpetDetail
     * works the same way with a different launcher.
     */
    private void openBargainDetail(String bargainId) {
        new BargainDetailLauncher.Builder(this)
                .setTradeId(bargainId)
                .build()
                .start();
    }

    private void openInvite() {
        openActivity(InviteActivity.class);
    }

    private void openMessageCenter() {
        openActivity(MyMessageActivity.class);
    }

    private void openSigninH5() {
        // 打开签到
        new WebLauncher.Builder(this)
                .setWebInfo(new WebInfo(getString(R.string.signin), ApiUrls.rotateUrl))
                .setShowMenu(false)
                .build()
                .launch();
    }

    /**
     * Push type 8 and logout both reopen this activity through openActivity.
     */
    private void openMainActivity() {
        // 打开首页
        openActivity(MainActivity.class);
    }

    private void openTaskCenter() {
        // 打开任务中心
        openActivity(TaskCenterActivity.class);
    }

    private void openTrumpetDetail(String trumpetId) {
        new TrumpetDetailLauncher.Builder(this)
                .setTradeId(trumpetId)
                .build()
                .start();
    }

    private void openBill() {
        openActivity(BillActivity.class);
    }

    /**
     * The game id comes only from a type 9 push message that has a non-empty id.
     */
    private void openGameDetail(String gameId) {
        new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build()
                .launch();
    }

    @Override
    public void onBackPressed() {
        // A press more than 1500 ms after the last toast shows the toast again and resets the
        // timer; a press within 1500 ms exits. For example, presses at 10000 and 11200 exit, while
        // presses at 10000 and 11600 show the toast twice.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressedTime) > 1500) {
            lastBackPressedTime = currentTime;
            showShortToast(R.string.press_exit_app_again);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created during field initialization with the no-argument constructor, so it uses the looper
     * of the thread building the activity and checkNewVersion runs there. Only what 1 is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 检查新版本
                checkNewVersion();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 取消注册EventBus
        EventBus.getDefault().unregister(this);

        // Removes the pending version check so it cannot run after the activity is destroyed.
        // EventBus is unregistered first, and super.onDestroy runs last.
        messageHandler.removeMessages(1);

        super.onDestroy();
    }
}
