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
import com.briredor.event.UserInfoUpdateEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private ImageButton signinPendantButton;

    private TabLayout tabLayout;

    // 记录当前显示的tab
    private String navigationIndex;

    private FragmentManager fragmentManager;

    private HomeFragment2 homeFragment;              // 首页
    private HomeFragment fineQualityFragment;        // 开台
    private CustomServiceFragment customServiceFragment;    // 客服
    private TransactionFragment transactionFragment;       // 交易
    private MineFragment mineFragment;

    private boolean newVersionChecked;

    private long lastBackPressedTime;

    private com.briredor.db.entity.Message pendingMessage;

    private TabLayout.c_2 tabSelectedListener = new TabLayout.c_2() {

        @Override
        public void a(TabLayout.Tab tab) {
            // A null tag means the tab was not built by createTab or createRebateTab; such tabs
            // are ignored.
            String index = (String) tab.a();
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
                // While logged out, mine never becomes the current tab. Login opens instead, and
                // the tab matching navigationIndex is selected again so the bar keeps showing the
                // page that is actually visible.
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
                                tabLayout.a(0).f();
                                break;
                            case "fine_quality":
                                tabLayout.a(1).f();
                                break;
                            case "rebate":
                                tabLayout.a(2).f();
                                break;
                            case "transaction":
                                tabLayout.a(3).f();
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void b(TabLayout.Tab tab) {

        }

        @Override
        public void c(TabLayout.Tab tab) {

        }
    };

    /**
     * 创建主界面。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        signinPendantButton = findViewById(R.id.signin_pendant);
        tabLayout = findViewById(R.id.bottom_tab_layout);

        // 绑定事件
        com.a.a.c.a_2.a(signinPendantButton)
                .a(500L, TimeUnit.MILLISECONDS)
                .c(new NoOpObserver<Object>() {

                    @Override
                    public void a_(Object o) {
                        // 打开签到
                        openSigninPage();
                    }
                });

        // 初始化底部tab
        tabLayout.a(createTab(R.string.home, R.drawable.ic_home_selector, "home"));
        // The order of these calls fixes the tab positions: home 0, fine_quality 1, rebate 2,
        // transaction 3, mine 4. Every tabLayout.a(n) lookup in this class (restore, mine
        // fallback, transaction event, logout) depends on this order.
        tabLayout.a(createTab(R.string.open_table, R.drawable.ic_open_table_selector, "fine_quality"));
        tabLayout.a(createRebateTab(R.drawable.ic_rebate, "rebate"));
        tabLayout.a(createTab(R.string.transaction, R.drawable.ic_transaction_selector, "transaction"));
        tabLayout.a(createTab(R.string.mine, R.drawable.ic_mine_selector, "mine"));

        // 绑定tab选中事件
        tabLayout.a(tabSelectedListener);

        fragmentManager = getSupportFragmentManager();

        // 从bundle中恢复fragment的引用
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. Keeping
            // newVersionChecked across recreation stops a second version check.
            navigationIndex = savedInstanceState.getString("navigation_index");
            newVersionChecked = savedInstanceState.getBoolean("new_version_checked");
            if (navigationIndex == null) return;

            // 获取开启时显示的fragment
            Fragment visibleFragment = fragmentManager.a(navigationIndex);
            // 隐藏其他fragment
            FragmentTransaction transaction = fragmentManager.a();
            // 获取存在的fragment
            List<Fragment> fragments = fragmentManager.d();
            // This picks the restored fragments back up by type so the show*Tab methods reuse them
            // instead of creating duplicates under the same tag.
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
                // Every restored fragment except the one for the saved tab is hidden, so only one
                // page shows after recreation.
                if (f != visibleFragment) transaction.b(f);
            }
            transaction.c(visibleFragment).e();

            // 选中tab
            TabLayout.Tab tab = null;
            switch (navigationIndex) {
                case "home":
                    tab = tabLayout.a(0);
                    break;
                case "fine_quality":
                    tab = tabLayout.a(1);
                    break;
                case "rebate":
                    tab = tabLayout.a(2);
                    break;
                case "transaction":
                    tab = tabLayout.a(3);
                    break;
                case "mine":
                    tab = tabLayout.a(4);
                    break;
            }
            if (tab != null) tab.f();

            // 获取秒注册弹框
            RapidRegisterDialog rapidRegisterDialog = (RapidRegisterDialog) fragmentManager.a("rapid_register_dialog");
            // A restored dialog has no login listener until one is set here. Without it, its login
            // action would do nothing. The tag must match the one used in showRapidRegisterDialog.
            if (rapidRegisterDialog != null) rapidRegisterDialog.setOnLoginListener(createRapidRegisterListener());

            // 获取弹框，是否秒注册
            ConfirmDialog confirmDialog = (ConfirmDialog) fragmentManager.a("first_rapid_register_prompt_dialog");
            // This re-attaches both prompt listeners for the same reason. Either answer must still
            // mark the app as installed after recreation.
            if (confirmDialog != null) {
                confirmDialog.setOkListener(createPromptConfirmListener()).setCancelListener(createPromptCancelListener());
            }
        }

        // 注册EventBus
        EventBus.a().a(this);
    }

    private TabLayout.Tab createTab(@StringRes int text, @DrawableRes int id, String index) {
        View view = getLayoutInflater().inflate(R.layout.layout_main_bottom_tab, null);
        TextView tab = view.findViewById(R.id.tab);
        tab.setText(text);
        tab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, id, 0, 0);
        // The tag object is the same string that names the fragment tag and navigationIndex. The
        // selection listener casts it back to String, so it must stay a String.
        return tabLayout.a().a(view).a((Object) index);
    }

    private TabLayout.Tab createRebateTab(@DrawableRes int id, String index) {
        View view = getLayoutInflater().inflate(R.layout.layout_main_bottom_tab_rebate, null);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(id);
        return tabLayout.a().a(view).a((Object) index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab tag and the version-check flag survive recreation. Fragment references are
        // rebuilt from the fragment manager in onCreate.
        super.onSaveInstanceState(outState);
        // 保存当前tab和版本检查状态
        outState.putString("navigation_index", navigationIndex);
        outState.putBoolean("new_version_checked", newVersionChecked);
    }

    /**
     * The sign-in pendant shows only on the home and fine_quality tabs; the other three tabs hide
     * it.
     */
    private void showHomeTab() {
        if (homeFragment == null) {
            homeFragment = HomeFragment2.newInstance();
        }
        showFragment("home", homeFragment);
        // 显示签到按钮
        signinPendantButton.setVisibility(View.VISIBLE);
    }

    private void showFineQualityTab() {
        if (fineQualityFragment == null) {
            fineQualityFragment = HomeFragment.newInstance();
        }
        showFragment("fine_quality", fineQualityFragment);
        // 显示签到按钮
        signinPendantButton.setVisibility(View.VISIBLE);
    }

    private void showRebateTab() {
        if (customServiceFragment == null) {
            customServiceFragment = CustomServiceFragment.newInstance();
        }
        // The rebate tag shows customServiceFragment. The tag string and the fragment must stay
        // paired, because onCreate restores by tag and by type.
        showFragment("rebate", customServiceFragment);
        // 隐藏签到按钮
        signinPendantButton.setVisibility(View.GONE);
    }

    private void showTransactionTab() {
        if (transactionFragment == null) {
            transactionFragment = TransactionFragment.newInstance();
        }
        showFragment("transaction", transactionFragment);
        // 隐藏签到按钮
        signinPendantButton.setVisibility(View.GONE);
    }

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
     * fragmentManager.a(index), both for the next switch and after recreation in onCreate.
     */
    private void showFragment(String index, Fragment fragment) {
        // Reselecting the current tab does nothing. This early return also keeps oldFragment from
        // being the fragment that is about to be shown.
        if (index.equals(navigationIndex)) return;
        Fragment oldFragment = null;
        if (navigationIndex != null) {
            oldFragment = fragmentManager.a(navigationIndex);
        }
        // This is set before the transactions below because the add calls use it as the new
        // fragment's tag.
        navigationIndex = index;
        // A fragment restored in onCreate, or shown before, is already added and only needs hiding
        // and showing. A new one is added under its tag. On the very first switch there is no old
        // fragment to hide.
        if (fragment.isAdded()) {
            fragmentManager
                    .a()
                    .b(oldFragment)
                    .c(fragment)
                    .f();
        } else if (oldFragment != null) {
            fragmentManager
                    .a()
                    .b(oldFragment)
                    .a(R.id.content_container, fragment, navigationIndex)
                    .f();
        } else {
            fragmentManager
                    .a()
                    .a(R.id.content_container, fragment, navigationIndex)
                    .f();
        }
    }

    /**
     * The home tab is shown only when nothing was restored. A restored tab must not be replaced by
     * home.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // 首页
        if (navigationIndex == null) showHomeTab();

        // 如果已经安装过，刷新用户数据
        if (AppContext.isFirstInstall()) {
            // 首装，则弹框引导秒注册
            showFirstRapidRegisterPrompt();
        } else {
            // The version check runs 3000 ms later through message 1 on messageHandler, which
            // onDestroy removes.
            refreshUserInfo();
        }

        // 延迟检查新版本
        messageHandler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * 显示首次引导注册弹框。
     */
    private void showFirstRapidRegisterPrompt() {
        // The prompt is not cancelable, so it can only close through one of its two buttons, and
        // each button records the install.
        ConfirmDialog.newInstance(
                null,
                getString(R.string.first_rapid_register_prompt_message_format, AppContext.getAppLabel()),
                getString(R.string.no),
                getString(R.string.yes))
                .setCancelable(false)
                .setOkListener(createPromptConfirmListener())
                .setCancelListener(createPromptCancelListener())
                .show(getSupportFragmentManager(), "first_rapid_register_prompt_dialog");
    }

    /**
     * Both the confirm and cancel listeners mark the app installed. Whichever answer is chosen,
     * the first-install prompt is not shown again and later starts refresh user info instead.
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
        // The waiting dialog is dismissed on both the success and error paths of the request.
        showWaiting();

        UserApi.rapidRegister()
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                .a(new a.a.k.a_2<BaseResult<RapidRegister>>() {

                    @Override
                    public void b_(BaseResult<RapidRegister> result) {
                        // 隐藏加载框
                        dismissWaiting();
                        // 处理结果
                        handleRapidRegisterResult(result);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        throwable.printStackTrace();

                        dismissWaiting();
                    }

                    @Override
                    public void h_() {

                    }
                });
    }

    /**
     * 处理秒注册结果。
     *
     * @param result 请求结果
     */
    private void handleRapidRegisterResult(BaseResult<RapidRegister> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<RapidRegister>() {

            @Override
            public void onSuccess(RapidRegister rapidRegister) {
                // A successful response without a body shows nothing.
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
        // The tag must match the lookup in onCreate so a recreated dialog gets its listener back.
        RapidRegisterDialog.newInstance(rapidRegister)
                .setOnLoginListener(createRapidRegisterListener())
                .show(getSupportFragmentManager(), "rapid_register_dialog");
    }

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
        // toast and dialogFragment.b() runs, as in the other failure branches.
        Window window = dialogFragment.c().getWindow();
        if (window == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialogFragment.b();
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialogFragment.b();
            return;
        }

        // From here on, every path must call dismissWaiting: the failure branches and the
        // non-login branch do it in the observer, and the login branch does it in
        // loginAfterRegister.
        showWaiting();

        // The drawing cache is enabled only for the moment of capture. The bitmap is cut to the
        // decor view's full width and height.
        decorView.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(decorView.getDrawingCache(), 0, 0, decorView.getWidth(), decorView.getHeight());
        decorView.setDrawingCacheEnabled(false);

        // 保存截屏
        a.a.d_2.b(screenshot)
                // 异步
                .b(a.a.i.a_2.b())
                // 开始保存，转化为新的流
                .a(new a.a.d.e_2<Bitmap, org.a.b_2<Object[]>>() {

                    @Override
                    public org.a.b_2<Object[]> a(Bitmap bitmap) throws Exception {
                        // 将bitmap转化为 数组 {bitmap, targetFile}
                        File targetDir = getPictureDir();
                        // Without an app directory, the stream fails with NullPointerException,
                        // which reaches the observer's error branch.
                        if (targetDir == null) {
                            return a.a.d_2.b(new NullPointerException());
                        }

                        // The file is named after the registered user name, so a second save for
                        // the same account overwrites the earlier file.
                        File targetFile = new File(targetDir, rapidRegister.getUserName() + ".png");

                        return a.a.d_2.b(new Object[]{bitmap, targetFile})
                                // 异步
                                .b(a.a.i.a_2.b())
                                // 开始保存
                                .b(new a.a.d.e_2<Object[], Object[]>() {

                                    @Override
                                    public Object[] a(Object[] objects) throws Exception {
                                        Bitmap bitmap = (Bitmap) objects[0];
                                        File targetFile = (File) objects[1];

                                        // On an IOException the step returns null, and the
                                        // observer treats null as the failure case.
                                        try {
                                            FileOutputStream out = new FileOutputStream(targetFile);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.flush();
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            return null;
                                        }

                                        // 保存成功，返回{File, loadFromFile}，其中loadFromFile=false表示刚刚生成的文件
                                        return new Object[]{targetFile, false};
                                    }
                                });
                    }
                })
                // 回到主线程刷新界面
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                .a(new a.a.k.a_2<Object[]>() {

                    @Override
                    public void b_(Object[] objects) {
                        // The array layout is {File, Boolean loadFromFile}. The Boolean is false
                        // when the file was just written, which is the only value produced above.
                        if (objects == null) {
                            // 产生截图文件失败
                            // 提示
                            showShortToast(R.string.save_account_screenshot_fail);
                            // 隐藏等待框
                            dismissWaiting();
                            // 关闭弹框
                            dialogFragment.b();
                        } else {
                            File targetFile = (File) objects[0];
                            boolean loadFromFile = (boolean) objects[1];

                            // Only a newly written file is inserted into the media store and
                            // announced to the scanner so it appears in the gallery.
                            if (!loadFromFile) {
                                // 如果是新创建的文件
                                // 生成媒体db
                                ContentValues values = new ContentValues();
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
                                dialogFragment.b();
                            }
                        }
                    }

                    // The error path gives the same feedback as a null result: a toast, the
                    // waiting dialog dismissed, and dialogFragment.b() called.
                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();

                        // 提示
                        showShortToast(R.string.save_account_screenshot_fail);

                        // 隐藏等待框
                        dismissWaiting();

                        // 关闭弹框
                        dialogFragment.b();
                    }

                    @Override
                    public void h_() {

                    }
                });
    }

    /**
     * Returns null when AppContext has no external app directory. Otherwise it returns the picture
     * subdirectory, creating it if needed.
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
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                // 用token再登录一次
                .a(new a.a.d.e_2<BaseResult<UserInfo>, a.a.d_2<BaseResult<UserInfo>>>() {

                    // This is filled synchronously by the dispatch callbacks below. On success it
                    // holds the token login; on error it holds an error stream carrying the server
                    // message. It relies on ResultDispatcher.dispatch calling one of the callbacks
                    // before it returns; otherwise null is returned.
                    a.a.d_2<BaseResult<UserInfo>> loginObservable = null;

                    @Override
                    public a.a.d_2<BaseResult<UserInfo>> a(BaseResult<UserInfo> t) throws Exception {
                        ResultDispatcher.dispatch(t, new ResultCallback<UserInfo>() {

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                // 拿到现有的token
                                loginObservable = UserApi.loginByToken(userInfo.getToken());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                showShortToast(msg);

                                loginObservable = a.a.d_2.b(new Exception(msg));
                            }
                        });

                        return loginObservable;
                    }
                })
                .a(a.a.a.b.a_2.a())
                .a(new a.a.k.a_2<BaseResult<UserInfo>>() {

                    @Override
                    public void b_(BaseResult<UserInfo> result) {
                        // 隐藏等待对话框
                        dismissWaiting();
                        // 处理登录结果
                        handleLoginResult(dialogFragment, result, rapidRegister);
                    }

                    // A failed login only dismisses the waiting dialog. The register dialog stays
                    // open so login can be tried again.
                    @Override
                    public void a(Throwable throwable) {
                        throwable.printStackTrace();
                        // 隐藏等待对话框
                        dismissWaiting();
                    }

                    @Override
                    public void h_() {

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
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo user) {
                // The IdEvent posted at the end carries the generated password and does two jobs.
                // on(IdEvent) uses it for the instant-messaging login, and onLoginSuccessEvent
                // uses it to open any pending push message. The dialog is only closed on this
                // success path; on error it stays open.
                if (user == null) return;

                // 保存到本地
                UserManager.setCurrentUser(user);

                // 记录历史用户
                UserManager.addAccountHistory(rapidRegister.getUserName());

                // 设置推送别名
                PushManager.setAlias(user);

                // 通知用户信息已更新
                EventBus.a().c(new UserInfoUpdateEvent());

                // 提示成功
                showLongToast(R.string.save_screenshot_success);

                // 关闭Dialog
                dialogFragment.b();

                // 发送通知，登录即时通讯
                EventBus.a().c(new IdEvent(rapidRegister.getPassword()));
            }

            @Override
            public void onError(int code, String msg) {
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
        refreshUserInfo();
    }

    /**
     * 刷新用户数据。
     */
    private void refreshUserInfo() {
        // 是否登录
        if (!UserManager.isLoggedIn()) return;

        // 如果已经登录，则用token刷新用户信息
        UserApi.loginByToken(UserManager.getToken())
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                .a(new a.a.k.a_2<BaseResult<UserInfo>>() {

                    @Override
                    public void b_(BaseResult<UserInfo> result) {
                        handleUserInfoResult(result);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void h_() {

                    }
                });
    }

    /**
     * 检查新版本。
     */
    private void checkNewVersion() {
        // Once the flag is true, the request is skipped, including after recreation.
        if (newVersionChecked) return;

        VersionApi.getNewVersion()
                .a(a.a.a.b.a_2.a())
                .a(bindUntilEvent(com.c.a.a.a_2.DESTROY))
                .a(new a.a.k.a_2<BaseResult<NewVersion>>() {

                    @Override
                    public void b_(BaseResult<NewVersion> result) {
                        handleVersionResult(result);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void h_() {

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
                // Launch ads are saved on every successful response. The update dialog appears
                // only when the server version number is strictly greater than the installed
                // version code.
                if (newVersion == null) return;

                // 保存启动广告
                AdCache.saveAds(newVersion.getAdImageStatus(), newVersion.getAdImages());

                // 检查新版本
                if (newVersion.getNewVersion() > AppContext.getVersionCode()) {
                    showUpdateDialog(newVersion);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void showUpdateDialog(NewVersion newVersion) {
        UpdateAppDialog
                .newInstance(newVersion, false)
                .showDialog(getSupportFragmentManager(), "update_app_dialog");
    }

    /**
     * 处理用户数据结果。
     */
    private void handleUserInfoResult(BaseResult<UserInfo> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo user) {
                // A successful response with no user leaves the stored user unchanged and posts no
                // update event.
                if (user == null) {
                    return;
                }

                // 保存到本地
                UserManager.setCurrentUser(user);

                // 通知用户信息已更新
                EventBus.a().c(new UserInfoUpdateEvent());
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
        launchGame(event.getName());
    }

    /**
     * 打开游戏。
     *
     * @param packageName 要打开的包名
     */
    private void launchGame(String packageName) {
        PackageManager manager = getPackageManager();
        // An empty package name does nothing. A package with no launch intent, for example one
        // that is not installed, shows a toast instead.
        if (manager == null || TextUtils.isEmpty(packageName)) return;
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            showShortToast(R.string.no_application_can_be_found);
        }
    }

    private void gotoLogin() {
        // 打开登录页
        openActivity(LoginActivity.class);
    }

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
        UserManager.loginIm(event.getId());
    }

    /**
     * 转到交易界面。
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoTransactionUIEvent(GotoTransactionUIEvent event) {
        // Index 3 is the transaction tab. Nothing is selected when that tab is already current.
        if (!TextUtils.equals(navigationIndex, "transaction")) {
            tabLayout.a(3).f();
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
            tabLayout.a(0).f();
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
        // pendingMessage is cleared before it is acted on, so each stored message is opened at
        // most once even if several IdEvent posts arrive. This method shares IdEvent with
        // on(IdEvent), and handleLoginResult posts that event after a rapid-register login. A push
        // that was opened while logged out therefore resumes here. Type 9 has no case because game
        // detail opens without login.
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
        // activity from handling the same message again. The message is kept in pendingMessage so
        // onLoginSuccessEvent can open it once login finishes.
        pendingMessage = event.getMessage();
        // 移除粘性事件
        EventBus.a().e(event);

        // Types 1 to 8 need login. When logged out, login opens and the message stays pending for
        // onLoginSuccessEvent. Unknown types do nothing apart from being stored.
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
            // Game detail opens without a login check, and only when a game id is present.
            case 9:
                // 游戏详情
                if (!TextUtils.isEmpty(pendingMessage.getGameId())) {
                    openGameDetail(pendingMessage.getGameId());
                }
                break;
        }
    }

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

    private void openGameDetail(String gameId) {
        new GameDetailLauncher.Builder(this)
                .withGameId(gameId)
                .build()
                .launch();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 1500 ms exits. For example, a press at 10000 shows the toast, and
        // a press at 11200 (gap 1200) exits. A press at 11600 (gap 1600) would show the toast
        // again and restart the window. The first press always shows the toast, since
        // lastBackPressedTime starts at 0.
        if ((currentTime - lastBackPressedTime) > 1500) {
            lastBackPressedTime = currentTime;
            showShortToast(R.string.press_exit_app_again);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what == 1 is the delayed version check queued in onFirstResume and removed in
            // onDestroy.
            if (msg.what == 1) {
                // 检查新版本
                checkNewVersion();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 取消注册EventBus
        EventBus.a().b(this);

        // This drops a version check that is still queued when the activity ends before the 3000
        // ms delay has passed.
        messageHandler.removeMessages(1);

        super.onDestroy();
    }
}
