/*
 * Collects a bank choice, subbranch, card number, cardholder, mobile number and SMS code, then
 * submits them through PayApi to bind a bank card. The bank is picked in a SingleChoiceDialog
 * built from BankProvider's list and kept in selectedBank, which is saved and restored when the
 * activity is recreated. Requesting a code disables the get-code button until the request fails or
 * a 60 second countdown ends. Submitting checks the fields in order and stops at the first empty
 * one; on success it posts BindBankCardEvent and closes the page.
 */
package com.briredor.ui.user.wallet.bank.bind;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.bean.Bank;
import com.briredor.rx.NoOpObserver;
import com.briredor.data.BankProvider;
import com.briredor.dialog.SingleChoiceDialog;
import com.briredor.dialog.SingleChoiceItem;
import com.briredor.event.BindBankCardEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.widget.InfoButton;
import com.briredor.widget.InfoInputView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity {

    private Toolbar toolbar;

    private InfoButton bankButton;

    private InfoInputView subbranchInput;

    private InfoInputView cardNumberInput;

    private InfoInputView cardholderInput;

    private InfoInputView mobileInput;

    private InfoInputView identifyingCodeInput;

    private Button getCodeButton;

    private Button confirmButton;

    /**
     * Null until a bank is chosen; its value holds the bank id as text and is what bindBankCard
     * sends.
     */
    private SingleChoiceItem selectedBank;

    /**
     * Created on the first successful code request and reused after that; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_bank_card);

        toolbar = findViewById(R.id.toolbar);
        bankButton = findViewById(R.id.bank);
        subbranchInput = findViewById(R.id.subbranch);
        cardNumberInput = findViewById(R.id.bank_card_number);
        cardholderInput = findViewById(R.id.cardholder);
        mobileInput = findViewById(R.id.mobile);
        identifyingCodeInput = findViewById(R.id.identifying_code);
        getCodeButton = findViewById(R.id.get_identifying_code);
        confirmButton = findViewById(R.id.confirm_bind);

        // toolbar事件
        RxToolbarNavigation:
        {
        }
        com.jakewharton.rxbinding2.support.v7.widget.RxToolbar.navigationClicks(toolbar)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResumeAgain();
                        finish();
                    }
                });

        // 银行选择事件
        RxView.clicks(bankButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // throttleFirst passes the first click and drops any other within 500 ms,
                        // so a double tap opens only one chooser.
                        showBankChooser();
                    }
                });

        // 获取验证码事件
        RxView.clicks(getCodeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        requestIdentifyingCode();
                    }
                });

        // 确认绑定事件
        RxView.clicks(confirmButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        submitBind();
                    }
                });

        // Restores the chosen bank saved under the same key in onSaveInstanceState, and its label;
        // null if none was chosen.
        if (savedInstanceState != null) {
            selectedBank = savedInstanceState.getParcelable("selected_bank");
            if (selectedBank != null) {
                bankButton.setInfo(selectedBank.getLabel());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedBank may be null here, and onCreate handles that when it reads the value back.
        outState.putParcelable("selected_bank", selectedBank);
    }

    /**
     * 显示支持的银行选择框
     */
    private void showBankChooser() {
        List<SingleChoiceItem> items = new ArrayList<>();
        // 转换为dialog的item
        for (Bank bank : BankProvider.getBanks()) {
            // The label is the bank name and the value is the bank id turned into a string, which
            // bindBankCard later passes to PayApi.
            items.add(new SingleChoiceItem(bank.getName(), String.valueOf(bank.getId())));
        }
        SingleChoiceDialog.newInstance(items, selectedBank)
                .setOnItemSelectedListener(createBankChooseListener())
                .show(getSupportFragmentManager(), "bank_choose_dialog");
    }

    /**
     * 银行选择监听器
     */
    private SingleChoiceDialog.OnItemSelectedListener createBankChooseListener() {
        return new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SingleChoiceItem item) {
                // Replaces any earlier choice and sets the button's info text to the new label.
                selectedBank = item;
                bankButton.setInfo(selectedBank.getLabel());
            }
        };
    }

    /**
     * 发送验证码
     */
    private void requestIdentifyingCode() {
        String mobile = mobileInput.getText();
        // Fewer than 11 characters returns silently with no toast, while 11 or more passes, so
        // this checks length only and not whether the characters are digits.
        if (mobile.length() < 11) {
            return;
        }
        // Disabled before the request so further taps do nothing; it is re-enabled on a stream
        // error, on a dispatched error, or when the countdown finishes.
        getCodeButton.setEnabled(false);
        sendIdentifyingCode(mobile);
    }

    /**
     * 发送验证码
     *
     * @param mobile 手机号
     */
    private void sendIdentifyingCode(String mobile) {
        showWaiting();
        PayApi.sendCashSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    protected void handleResult(BaseResult result) {
                        dismissWaiting();
                        // dismissWaiting runs before dispatch so the indicator closes whether the
                        // result is a success or an error.
                        handleCodeResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getCodeButton.setEnabled(true);
                        dismissWaiting();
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
    private void handleCodeResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.identifying_code_sent);
                startCountDown();
            }

            @Override
            public void onError(int code, String message) {
                getCodeButton.setEnabled(true);
                showShortToast(message);
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            // Counts 60 seconds in 1 second steps; for example, 42,500 ms left shows 42 because
            // the integer division drops the remainder.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (getCodeButton == null) {
                        return;
                    }
                    getCodeButton.setText(getString(R.string.count_down_timer_format, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    if (getCodeButton == null) {
                        return;
                    }
                    // The button comes back only when the countdown ends, which is when a new code
                    // may be requested.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.identifying_code);
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * 提交绑定银行卡
     */
    private void submitBind() {
        // 银行
        if (selectedBank == null) {
            // Only the subbranch check shows a message; a missing bank or any other empty field
            // returns without feedback.
            return;
        }
        // 支行
        String subbranch = subbranchInput.getText();
        // A subbranch made only of whitespace counts as empty, but it is the untrimmed text that
        // gets sent.
        if (TextUtils.isEmpty(subbranch.trim())) {
            showShortToast(R.string.please_input_subbranch);
            return;
        }
        // 卡号
        String cardNumber = cardNumberInput.getText();
        if (TextUtils.isEmpty(cardNumber)) {
            return;
        }
        // 持卡人
        String cardholder = cardholderInput.getText();
        if (TextUtils.isEmpty(cardholder)) {
            return;
        }
        // 手机号
        String mobile = mobileInput.getText();
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        // 验证码
        String identifyingCode = identifyingCodeInput.getText();
        if (TextUtils.isEmpty(identifyingCode)) {
            return;
        }

        bindBankCard(subbranch, cardNumber, cardholder, mobile, identifyingCode);
    }

    /**
     * 绑定银行卡
     *
     * @param subbranch        开户行
     * @param cardNumber       卡号
     * @param cardholder       持卡人
     * @param mobile           手机号
     * @param identifyingCode  验证码
     */
    private void bindBankCard(String subbranch, String cardNumber, String cardholder, String mobile, String identifyingCode) {
        showWaiting();
        // selectedBank is non-null here because submitBind returns early when no bank is chosen.
        PayApi.bindBankCard(selectedBank.getValue(), subbranch, cardNumber, cardholder, mobile, identifyingCode)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    protected void handleResult(BaseResult result) {
                        dismissWaiting();
                        handleBindResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On a stream error only the indicator is dismissed, and the form keeps
                        // its input.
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
    private void handleBindResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.bind_bank_card_success);
                // BindBankCardEvent is posted only on success, just before the page closes.
                EventBus.getDefault().post(new BindBankCardEvent());
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // On a dispatched error the page stays open with the entered fields so they can be
                // corrected.
                showShortToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to the button after destroy; the timer is
        // still null if no code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
