/*
 * Shows the logged-in user's coin count and wallet balance above a grid of wallet services, and
 * sends each service tap to a screen, a dialog or an EventBus event. The balance is read from
 * UserManager in onCreate and again whenever a UserInfoChangeEvent arrives, and every resume posts
 * a RefreshUserInfoEvent to ask for fresh user data. Withdrawal needs a bound mobile number;
 * without one, a confirm prompt leads to a bind dialog whose code request and bind request go
 * through UserApi and ResultDispatcher. Both dialogs are shown under fixed tags so onCreate can
 * give them new listeners after the activity is recreated.
 */
package com.briredor.ui.user.wallet;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.event.GotoTransactionUIEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.user.wallet.recharge.RechargeActivity;
import com.briredor.ui.user.wallet.withdraw.WithdrawActivity;
import com.briredor.util.DensityUtils;
import com.briredor.util.OrientationUtils;
import com.briredor.widget.SpacingItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钱包页面
 */
public class WalletActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextView coinText;

    private TextView balanceText;

    private RecyclerView serviceList;

    /**
     * Kept in a field so the item click handler can look up the tapped ServiceItem by its adapter
     * position.
     */
    private ServiceAdapter serviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in user there is no balance to show, so the page closes before any view
        // is set up, and the rest of onCreate, including EventBus registration, is skipped.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wallet);

        toolbar = findViewById(R.id.toolbar);
        coinText = findViewById(R.id.coin);
        balanceText = findViewById(R.id.balance);
        serviceList = findViewById(R.id.my_service_list);

        // 菜单
        toolbar.inflateMenu(R.menu.menu_wallet);

        // toolbar返回事件
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Apart from whatever BaseActivity does, this posts a RefreshUserInfoEvent
                        // before the page closes, which is the same request every later resume
                        // makes.
                        onResumeAgain();
                        // 返回上一页
                        finish();
                    }
                });

        // toolbar菜单点击事件
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // throttleFirst lets the first click through and drops any other click
                        // within 500 ms, so a quick double tap opens the bill list only once.
                        onMenuItem((MenuItem) o);
                    }

                    public void onMenuItem(MenuItem item) {
                        // Only the bill menu item is handled, and any other menu id is ignored.
                        if (item.getItemId() == R.id.my_bill) {
                            openBill();
                        }
                    }
                });

        // 更新余额信息
        updateBalance();

        // 服务列表
        final int spanCount = OrientationUtils.isPortrait(getResources()) ? 3 : 4;
        // With five services, portrait gives a 3-column grid of two rows (3 then 2), and landscape
        // gives 4 then 1.
        serviceList.setLayoutManager(new GridLayoutManager(this, spanCount));
        // 间距
        serviceList.addItemDecoration(new SpacingItemDecoration(0, 0,
                DensityUtils.dipToPx(1.0F), DensityUtils.dipToPx(1.0F)));
        List<ServiceItem> itemList = new ArrayList<>();
        // The first argument is the id that the click switch below matches on, so ids 1 to 5 must
        // stay in step with its cases; the two resource ids only set what the adapter shows.
        itemList.add(new ServiceItem(1,
                R.drawable.ic_wallet_coin_mall, R.string.wallet_coin_mall)); // 金币商城
        itemList.add(new ServiceItem(2,
                R.drawable.ic_wallet_rechange, R.string.wallet_rechange)); // 充值
        itemList.add(new ServiceItem(3,
                R.drawable.ic_wallet_buy_account, R.string.wallet_buy_account)); // 买号
        itemList.add(new ServiceItem(4,
                R.drawable.ic_wallet_sell_account, R.string.wallet_sell_account)); // 卖号
        itemList.add(new ServiceItem(5,
                R.drawable.ic_wallet_withdrawal, R.string.wallet_withdraw)); // 提现
        serviceAdapter = new ServiceAdapter(itemList);
        BaseQuickAdapterObservables.itemClicks(serviceAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override
                    public void onNext(Object o) {
                        onItemClick((ItemClickEvent) o);
                    }

                    public void onItemClick(ItemClickEvent event) {
                        // The null check stops a position that has no item from reaching the
                        // switch.
                        ServiceItem item = serviceAdapter.getItem(event.position);
                        if (item == null) {
                            return;
                        }
                        switch (item.getId()) {
                            case 1:
                                // 金币商城（敬请期待）
                                showAlertDialog(getString(R.string.coin_mall_coming_soon), "coin_mall_dialog");
                                break;
                            case 2:
                                // 打开充值页面
                                openRecharge();
                                break;
                            // Buying and selling take the same path: GotoTransactionUIEvent carries
                            // no direction, and this page closes after posting it.
                            case 3:
                                // 买号
                                notifyAccountTradeAndFinish();
                                break;
                            case 4:
                                // 卖号
                                notifyAccountTradeAndFinish();
                                break;
                            case 5:
                                // 提现，需已绑定手机号
                                if (UserManager.getCurrentUser().getBindMobileState() == 1) {
                                    startWithdraw();
                                } else {
                                    showBindMobilePrompt();
                                }
                                break;
                        }
                    }
                });
        serviceList.setAdapter(serviceAdapter);

        // 页面重建后重新设置对话框监听器
        if (savedInstanceState != null) {
            // These tags must match the ones passed to show in showBindMobilePrompt and
            // showBindMobileDialog, so that any dialog still present after recreation gets
            // listeners created by this activity instance.
            ConfirmDialog bindDialog = (ConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("bind_mobile_prompt_dialog");
            if (bindDialog != null) {
                bindDialog.setOkListener(createBindPromptListener());
            }

            BindMobileDialog mobileDialog = (BindMobileDialog) getSupportFragmentManager()
                    .findFragmentByTag("bind_mobile_dialog");
            if (mobileDialog != null) {
                mobileDialog.setListener(createBindMobileListener());
            }
        }

        // Registration comes last, after the views are found, because onUserInfoChangeEvent writes
        // to coinText and balanceText.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // The first resume and every later resume both post RefreshUserInfoEvent, so coming back
        // from the recharge, withdraw or bill pages asks for up-to-date user info, and any
        // UserInfoChangeEvent that follows redraws the balance.
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    @Override
    protected void onResumeAgain() {
        super.onResumeAgain();
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    /**
     * 发送通知，并关闭页面
     */
    private void notifyAccountTradeAndFinish() {
        EventBus.getDefault().post(new GotoTransactionUIEvent());
        finish();
    }

    /**
     * 开始提现
     */
    private void startWithdraw() {
        openActivity(WithdrawActivity.class);
    }

    /**
     * 显示绑定手机号提示
     */
    private void showBindMobilePrompt() {
        // The prompt has a null title with cancel and go-to-bind buttons; only the OK listener is
        // set, and it opens BindMobileDialog.
        ConfirmDialog.newInstance(
                null,
                getString(R.string.bind_mobile_high_message),
                getString(R.string.cancel),
                getString(R.string.goto_bind)
        ).setOkListener(createBindPromptListener())
                .show(getSupportFragmentManager(), "bind_mobile_prompt_dialog");
    }

    /**
     * 创建绑定手机号提示框监听器
     *
     * @return 手机号提示框监听器
     */
    private ConfirmDialog.ConfirmListener createBindPromptListener() {
        // A new listener object is returned on each call, so the same code serves both the first
        // show and the reattachment in onCreate.
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showBindMobileDialog();
            }
        };
    }

    /**
     * Shown under the tag that onCreate looks up to reattach createBindMobileListener after
     * recreation.
     */
    private void showBindMobileDialog() {
        BindMobileDialog.newInstance()
                .setListener(createBindMobileListener())
                .show(getSupportFragmentManager(), "bind_mobile_dialog");
    }

    private BindMobileDialog.Listener createBindMobileListener() {
        return new BindMobileDialog.Listener() {
            @Override
            public void onGetCode(BindMobileDialog dialog, String mobile) {
                // The get-code button is disabled before the request so repeated taps cannot send
                // several SMS requests, and it is re-enabled if the request fails.
                dialog.setGetCodeEnabled(false);
                sendIdentifyingCode(dialog, mobile);
            }

            @Override
            public void onBind(DialogFragment fragment, String mobile, String code) {
                bindMobile(fragment, mobile, code);
            }
        };
    }

    /**
     * 发送验证码
     *
     * @param mobile 手机号
     */
    private void sendIdentifyingCode(BindMobileDialog dialog, String mobile) {
        // Results are delivered on the main thread because they update the dialog, and
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
        // callback runs after that.
        UserApi.sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    protected void handleResult(BaseResult result) {
                        handleCodeResult(dialog, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Any stream error re-enables the button so the user can retry; only a
                        // stack trace is printed here, with no toast.
                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * 处理验证码获取结果
     *
     * @param result 验证码获取结果
     */
    private void handleCodeResult(BindMobileDialog dialog, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // On success the dialog's own countdown takes over, and the button is not
                // re-enabled here.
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
     * 绑定手机号
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    private void bindMobile(DialogFragment fragment, String mobile, String code) {
        // The waiting indicator is dismissed on both the result path and the error path.
        showWaiting();
        UserApi.updateMobile(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    protected void handleResult(BaseResult result) {
                        dismissWaiting();
                        handleBindResult(fragment, result);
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
     * 处理绑定结果
     *
     * @param result 绑定结果
     */
    private void handleBindResult(DialogFragment fragment, BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Asks for fresh user info, which the withdrawal check reads through UserManager;
                // the dialog is dismissed only on success.
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.bind_mobile_success);
                // 关闭对话框
                fragment.dismiss();
            }

            @Override
            public void onError(int code, String message) {
                // On error only a toast is shown, and the dialog stays open with its entries for
                // another attempt.
                showShortToast(message);
            }
        });
    }

    private void updateBalance() {
        // This guard also covers later calls from onUserInfoChangeEvent, so getCurrentUser is read
        // only while a user is logged in.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }

        UserInfo user = UserManager.getCurrentUser();
        // The balance is placed into a format string and the result is parsed as HTML, so any
        // markup in the formatted text is rendered rather than shown as plain text.
        String balance = getString(R.string.wallet_balance_format, user.getWalletBalance());
        coinText.setText(String.valueOf(user.getTotalCoin()));
        balanceText.setText(Html.fromHtml(balance));
    }

    private void openBill() {
        openActivity(BillActivity.class);
    }

    /**
     * 打开充值页面
     */
    private void openRecharge() {
        openActivity(RechargeActivity.class);
    }

    /**
     * Delivered on the main thread because updateBalance writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        updateBalance();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity once it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
