/*
 * Resets a forgotten password in two steps: an SMS code is requested for a mobile number, then the
 * number, code and new password are submitted together. The send-code button is disabled while its
 * request runs and through a 60 second countdown after a successful send. It is enabled again on a
 * failed request or when the countdown ends. A successful reset opens login with the mobile number
 * filled in. A separate text link opens the customer service screen, and onDestroy cancels the
 * timer.
 */
package com.briredor.ui.user.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.UserApi;
import com.briredor.api.result.BaseResult;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.customservice.CustomServiceCenterActivity;
import com.briredor.ui.user.login.LoginNavigator;

import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class ForgetPasswordActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextInputLayout mobileLayout;
    private TextInputLayout identifyingCodeLayout;
    private TextInputLayout newPasswordLayout;

    private Button sendCodeButton;
    private Button submitButton;

    private TextView unavailableText;

    /**
     * Created on the first successful send and reused afterwards; null until then, which onDestroy
     * checks.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        toolbar = findViewById(R.id.toolbar);

        mobileLayout = findViewById(R.id.mobile);
        identifyingCodeLayout = findViewById(R.id.identifying_code);
        newPasswordLayout = findViewById(R.id.new_password);

        sendCodeButton = findViewById(R.id.get_identifying_code);
        submitButton = findViewById(R.id.submit);

        unavailableText = findViewById(R.id.mobile_or_username_unavailable);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();

                finish();
            }
        });

        RxView.clicks(sendCodeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        sendIdentifyingCode();
                    }
                });

        RxView.clicks(submitButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        submitReset();
                    }
                });

        RxView.clicks(unavailableText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        openCustomService();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so onTick and onFinish do not touch the button after the
        // activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    private void sendIdentifyingCode() {
        String mobile = mobileLayout.getEditText().getText().toString();
        // Only the length is checked: a number shorter than 11 characters returns silently, with
        // no request and the button still enabled.
        if (mobile.length() < 11) return;

        // The button is disabled before the request so repeated taps cannot send a second SMS
        // while the first is pending.
        sendCodeButton.setEnabled(false);

        requestCode(mobile);
    }

    private void requestCode(String mobile) {
        showWaiting();

        UserApi.sendForgetPwdSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult OResult) {
                        dismissWaiting();

                        handleCodeResult(OResult);
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // A transport failure enables the button at once, with no toast, so the
                        // user can try again.
                        sendCodeButton.setEnabled(true);

                        dismissWaiting();
                    }
                });
    }

    private void handleCodeResult(BaseResult OResult) {
        ResultDispatcher.dispatch(OResult, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.identifying_code_sent);
                // The countdown starts only after the server confirms the send, so the button
                // stays disabled across both the request and the countdown.
                startCountDown();
            }

            @Override
            public void onError(int code, String message) {
                sendCodeButton.setEnabled(true);
                showShortToast(message);
            }
        });
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            // 60000 ms in total, ticking every 1000 ms.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (sendCodeButton == null) return;
                    // Integer division gives whole seconds; for example, 42,700 ms remaining shows
                    // 42.
                    sendCodeButton.setText(
                        getString(R.string.count_down_timer_format, millisUntilFinished / 1000)
                    );
                }

                @Override
                public void onFinish() {
                    if (sendCodeButton == null) return;
                    // When the countdown ends, the button is enabled again and its label goes back
                    // from the seconds text to the send-code label.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.identifying_code);
                }
            };
        }

        // Calling start on the reused timer begins a fresh 60 second countdown.
        countDownTimer.start();
    }

    private void submitReset() {
        // final so the success callback can pass the same number to the login screen.
        final String mobile = mobileLayout.getEditText().getText().toString();
        if (mobile.length() < 11) return;

        String code = identifyingCodeLayout.getEditText().getText().toString();
        // The code and the password must each be at least six characters; shorter input returns
        // silently. Submitting does not depend on a code having been sent during this visit.
        if (code.length() < 6) return;

        String newPwd = newPasswordLayout.getEditText().getText().toString();
        if (newPwd.length() < 6) return;

        requestReset(mobile, code, newPwd);
    }

    private void requestReset(final String mobile, String code, String newPwd) {
        showWaiting();

        UserApi.resetPwdBySms(mobile, code, newPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult OResult) {
                        dismissWaiting();

                        handleResetResult(OResult, mobile);
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // A transport failure only closes the dialog; no message is shown and the
                        // form keeps its values.
                        dismissWaiting();
                    }
                });
    }

    private void handleResetResult(BaseResult OResult, final String mobile) {
        ResultDispatcher.dispatch(OResult, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.change_password_success);
                // The reset number is passed on as the account for login. This screen does not
                // call finish here.
                launchLogin(mobile);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    private void launchLogin(String account) {
        LoginNavigator.Builder builder = new LoginNavigator.Builder(this)
                .setAccount(account);
        builder.build().start();
    }

    private void openCustomService() {
        openActivity(CustomServiceCenterActivity.class);
    }
}
