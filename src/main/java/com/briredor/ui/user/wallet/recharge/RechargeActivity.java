/*
 * Shows the logged-in user's avatar, name and balance and lets them pick a recharge amount, either
 * from six preset cards or by typing a custom amount, then creates a pay order and hands it to
 * PayLauncher for the chosen channel. selectedDenomination is the one piece of shared state: grid
 * clicks, focus on the custom input and each edit overwrite it, and startRecharge reads it. A
 * bind-mobile flow (a confirm prompt, then a dialog that requests an SMS code and binds the
 * number) opens on first resume or when withdrawal is chosen. Network calls are observed on the
 * main thread and dropped on destroy. The header is redrawn whenever a UserInfoChangeEvent arrives
 * over EventBus.
 */
package com.briredor.ui.user.wallet.recharge;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.bean.CreatePay;
import com.briredor.bean.Denomination;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.user.wallet.bill.BillActivity;
import com.briredor.ui.user.wallet.pay.PayLauncher;
import com.briredor.ui.user.wallet.withdraw.WithdrawActivity;
import com.briredor.util.DensityUtils;
import com.briredor.util.OrientationUtils;
import com.briredor.widget.MemberAvatarView;
import com.briredor.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.support.v4.app.DialogFragment;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class RechargeActivity extends BaseActivity {
    private Toolbar toolbar;
    private MemberAvatarView avatarView;
    private TextView nicknameView;
    private TextView balanceView;
    private RecyclerView denominationList;
    private EditText customDenominationInput;
    private Button wechatPayButton;
    private Button alipayPayButton;

    /**
     * Circle-cropped with a default avatar placeholder; reused for every avatar load in
     * refreshUserInfo.
     */
    private RequestOptions avatarRequestOptions = RequestOptions.circleCropTransform()
            .placeholder(R.drawable.ic_default_avatar);

    private RequestManager glideManager;
    private DenominationAdapter denominationAdapter;
    /**
     * The amount that will be ordered. It is null until onFirstResume or a click sets it, and the
     * preset cards and the custom input share it, so whichever was touched last wins.
     */
    private Denomination selectedDenomination;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no views, listeners or EventBus registration exist;
        // later code calls getCurrentUser and assumes someone is logged in.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_rechange);
        toolbar = findViewById(R.id.toolbar);
        avatarView = findViewById(R.id.member_level_view);
        nicknameView = findViewById(R.id.nickname);
        balanceView = findViewById(R.id.balance);
        denominationList = findViewById(R.id.rechange_denomination_list);
        customDenominationInput = findViewById(R.id.custom_denomination);
        wechatPayButton = findViewById(R.id.wechat_pay);
        alipayPayButton = findViewById(R.id.alipay_pay);

        toolbar.inflateMenu(R.menu.menu_rechange);
        // Calls onResumeAgain, which posts a RefreshUserInfoEvent, and then closes the screen.
        RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override public void onNext(Object o) {
                        onResumeAgain();
                        RechargeActivity.this.finish();
                    }
                });
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap does not
        // open a page twice.
        RxToolbar.itemClicks(toolbar)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver() {
                    @Override public void onNext(Object o) {
                        handleMenuItem((MenuItem) o);
                    }

                    public void handleMenuItem(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.detailed: {
                                openBillPage();
                                break;
                            }
                            case R.id.withdrawal: {
                                // Withdrawal opens only when the bind state equals 1; for any
                                // other value the bind prompt is shown, with a cancel-labelled
                                // negative button.
                                if (UserManager.getCurrentUser().getBindMobileState() == 1) {
                                    openWithdrawPage();
                                } else {
                                    showBindMobilePrompt(getString(R.string.cancel));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        // Must be assigned before refreshUserInfo, which loads the avatar through it.
        glideManager = Glide.with(this);
        refreshUserInfo();

        // Three columns in portrait and four otherwise.
        int spanCount = OrientationUtils.isPortrait(getResources()) ? 3 : 4;
        denominationList.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Gaps are given in dp and converted to pixels so the spacing looks the same across screen
        // densities.
        denominationList.addItemDecoration(new SpacingItemDecoration(
                DensityUtils.dipToPx(6.0F),
                0,
                DensityUtils.dipToPx(6.0F),
                DensityUtils.dipToPx(10.0F)));
        // Six presets, each built with the same value for both constructor arguments.
        // onFirstResume preselects index 2, the 50 entry.
        final List<Denomination> denominations = new ArrayList<>();
        denominations.add(new Denomination(10, 10));
        denominations.add(new Denomination(30, 30));
        denominations.add(new Denomination(50, 50));
        denominations.add(new Denomination(100, 100));
        denominations.add(new Denomination(500, 500));
        denominations.add(new Denomination(1000, 1000));
        denominationAdapter = new DenominationAdapter(denominations);
        BaseQuickAdapterObservables.itemClicks(denominationAdapter).subscribe(new NoOpObserver() {
            @Override public void onNext(Object o) {
                handleItemClick((ItemClickEvent) o);
            }

            public void handleItemClick(ItemClickEvent event) {
                // Guards against a position with no item, leaving the selection unchanged.
                Denomination item = (Denomination) denominationAdapter.getItem(event.position);
                if (item == null)
                    return;
                // The custom input text is left as it is, so a later focus or edit there replaces
                // this choice again.
                RechargeActivity.this.selectedDenomination = item;
                denominationAdapter.setSelectedDenomination(selectedDenomination);
            }
        });
        denominationList.setAdapter(denominationAdapter);

        customDenominationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
                // Acts only on gaining focus: the current text, or 0 when it is empty, becomes the
                // selection, and passing null clears every card highlight. For example, focusing a
                // box holding "20" selects Denomination(20, 20).
                if (b) {
                    String s = customDenominationInput.getText().toString();
                    int denomination = Integer.valueOf(TextUtils.isEmpty(s) ? "0" : s);
                    selectedDenomination = new Denomination(denomination, denomination);
                    denominationAdapter.setSelectedDenomination(null);
                }
            }
        });
        customDenominationInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Each edit rebuilds the selection from the full text, so clearing the box gives a
            // price of 0 rather than null, and startRecharge then rejects it.
            @Override public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                int denomination = Integer.valueOf(TextUtils.isEmpty(s) ? "0" : s);
                selectedDenomination = new Denomination(denomination, denomination);
            }
        });
        // pay type 2: WeChat Pay, 1: Alipay
        RxView.clicks(wechatPayButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override public void onNext(Object o) {
                        startRecharge(2);
                    }
                });
        // Uses the same 500 ms throttle so a quick double tap creates only one order.
        RxView.clicks(alipayPayButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override public void onNext(Object o) {
                        startRecharge(1);
                    }
                });
        // Fragments re-created by the framework lose listeners that were set through setters.
        // Looking them up by the same tags used in show re-attaches fresh listeners, so confirming
        // or binding still works after a rotation.
        if (savedInstanceState != null) {
            ConfirmDialog promptDialog = (ConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("bind_mobile_prompt_dialog");
            if (promptDialog != null) {
                promptDialog.setOkListener(createBindMobilePromptListener());
            }

            BindMobileDialog dialog = (BindMobileDialog) getSupportFragmentManager()
                    .findFragmentByTag("bind_mobile_dialog");
            if (dialog != null) {
                dialog.setListener(createBindMobileDialogCallback());
            }
        }
        // Registered last, once all views exist, because onUserInfoChangeEvent calls
        // refreshUserInfo; the registration is removed in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void refreshUserInfo() {
        // Repeats the login check because an event can trigger this after the user has logged out.
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }
        UserInfo userInfo = UserManager.getCurrentUser();

        glideManager.asDrawable()
                .apply(avatarRequestOptions)
                .load(userInfo.getAvatarUrl())
                .into(new DrawableBackgroundTarget(avatarView.getAvatarView(), R.drawable.bg_avatar));

        avatarView.setMemberLevel(userInfo.getMemberLevel());
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the user name.
        nicknameView.setText(TextUtils.isEmpty(userInfo.getNickName())
                ? userInfo.getUserName()
                : userInfo.getNickName());
        // The formatted balance string is parsed as HTML, so markup in the resource is rendered
        // rather than shown as text.
        String balance = getString(R.string._recharge_balance_format, userInfo.getWalletBalance());
        balanceView.setText(Html.fromHtml(balance));
    }

    @Override protected void onFirstResume() {
        super.onFirstResume();
        // Runs after onCreate has built the adapter; index 2 is the third preset, the 50 entry,
        // which is both stored and highlighted.
        selectedDenomination = (Denomination) denominationAdapter.getItem(2);
        denominationAdapter.setSelectedDenomination(selectedDenomination);
        // Prompts only when the bind state equals 0; here the negative button reads "skip", not
        // "cancel" as it does from the menu.
        if (UserManager.getCurrentUser().getBindMobileState() == 0) {
            showBindMobilePrompt(getString(R.string.skip));
        }
        // Only requests fresh data; this screen redraws when a UserInfoChangeEvent arrives, not on
        // this event.
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    /**
     * Every later resume, such as returning from the pay flow or the bill page, requests a refresh
     * again.
     */
    @Override protected void onResumeAgain() {
        super.onResumeAgain();
        EventBus.getDefault().post(new RefreshUserInfoEvent());
    }

    private void openBillPage() {
        openActivity(BillActivity.class);
    }

    private void openWithdrawPage() {
        openActivity(WithdrawActivity.class);
    }

    /**
     * cancel is the label of the negative button. The tag must match the one looked up in onCreate
     * to restore the listener.
     */
    private void showBindMobilePrompt(String cancel) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                null,
                getString(R.string.bind_mobile_high_message),
                cancel,
                getString(R.string.goto_bind));
        dialog.setOkListener(createBindMobilePromptListener())
                .show(getSupportFragmentManager(), "bind_mobile_prompt_dialog");
    }

    /**
     * A factory, so new and restored prompt dialogs each get their own listener.
     */
    private ConfirmDialog.ConfirmListener createBindMobilePromptListener() {
        return new ConfirmDialog.ConfirmListener() {
            @Override public void onConfirm() {
                showBindMobileDialog();
            }
        };
    }

    private void showBindMobileDialog() {
        BindMobileDialog.newInstance()
                .setListener(createBindMobileDialogCallback())
                .show(getSupportFragmentManager(), "bind_mobile_dialog");
    }

    private BindMobileDialog.Listener createBindMobileDialogCallback() {
        return new BindMobileDialog.Listener() {
            @Override public void onGetCode(BindMobileDialog dialog, final String mobile) {
                // Disabled before the request so the code cannot be requested twice. It is
                // re-enabled on a network error or a failed result; on success the dialog's
                // countdown runs instead.
                dialog.setGetCodeEnabled(false);
                sendVerifyCode(dialog, mobile);
            }

            @Override public void onBind(final DialogFragment dialog,
                                         String mobile,
                                         String code) {
                bindMobile(dialog, mobile, code);
            }
        };
    }

    private void sendVerifyCode(final BindMobileDialog bindDialog, String mobile) {
        // bindUntilEvent(DESTROY) drops the response once the activity is destroyed, so the dialog
        // is not touched afterwards.
        UserApi.sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult baseResult) {
                        handleSendCodeResult(bindDialog, baseResult);
                    }

                    @Override public void onComplete() {

                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                        bindDialog.setGetCodeEnabled(true);
                    }
                });
    }

    private void handleSendCodeResult(final BindMobileDialog bindDialog, BaseResult baseResult) {
        // The result is routed to onSuccess or onError, and only the error path gives the button
        // back.
        ResultDispatcher.dispatch(baseResult, new ResultCallback<Object>() {
            @Override public void onSuccess(Object data) {
                bindDialog.startCountDown();
                showShortToast(R.string.identifying_code_sent);
            }

            @Override public void onError(int code, String message) {
                showShortToast(message);
                bindDialog.setGetCodeEnabled(true);
            }
        });
    }

    private void bindMobile(final DialogFragment dialog,
                            String mobile,
                            String verifyCode) {
        // Paired with dismissWaiting in both onNext and onError; onComplete has nothing to
        // release.
        showWaiting();
        UserApi.updateMobile(mobile, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult baseResult) {
                        dismissWaiting();
                        handleBindResult(dialog, baseResult);
                    }

                    @Override public void onComplete() {

                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }
                });
    }

    /**
     * On failure the dialog stays open so the user can correct the code and retry.
     */
    private void handleBindResult(final DialogFragment dialog, BaseResult baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback<Object>() {
            @Override public void onSuccess(Object data) {
                // Requests a user refresh so the new bind state reaches getCurrentUser, which the
                // withdrawal menu check reads.
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.bind_mobile_success);
                // dismissAllowingStateLoss avoids an exception if the activity state was already
                // saved when the response arrived.
                dialog.dismissAllowingStateLoss();
            }

            @Override public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    private void startRecharge(final int payType) {
        // Null only before onFirstResume runs.
        if (selectedDenomination == null) {
            showShortToast(R.string.please_choose_denomination);
            return;
        }
        // Prices below 6 are rejected. For example, a custom "5" is refused, an empty box gives 0
        // and is refused, and the 10 preset passes.
        if (selectedDenomination.getPrice() < 6) {
            showShortToast(R.string.min_recharge_is_six_yuan);
            return;
        }
        createOrder(payType);
    }

    private void createOrder(final int payType) {
        showWaiting();
        // Reads selectedDenomination when the call is made. payType is carried through the closure
        // to handleOrderResult.
        PayApi.createPayOrder(selectedDenomination)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult<CreatePay> baseResult) {
                        dismissWaiting();
                        handleOrderResult(payType, baseResult);
                    }

                    @Override public void onComplete() {

                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                    }
                });
    }

    private void handleOrderResult(final int payType, BaseResult<CreatePay> baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback<CreatePay>() {
            @Override public void onSuccess(CreatePay data) {
                // A success result without order data is ignored with no message.
                if (data == null)
                    return;
                openPayDialog(payType, data);
            }

            @Override public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    private void openPayDialog(int payType, CreatePay data) {
        // The pay type and the created order go to PayLauncher, which runs the payment flow for
        // that channel.
        new PayLauncher.Builder(this)
                .setNormalPay(payType, data)
                .build()
                .start();
    }

    /**
     * Delivered on the main thread because refreshUserInfo updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        refreshUserInfo();
    }

    @Override protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
