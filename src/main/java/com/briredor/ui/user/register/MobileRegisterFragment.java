/*
 * Drives the phone-number sign-up screen: the user enters a number, requests an SMS code, then
 * submits the number, the code and the password twice. Taps on the four views are throttled and
 * routed to private handlers. Each network call shows a waiting indicator, delivers on the main
 * thread and is cut off when the view is destroyed. The code button stays disabled from the
 * request until a failure or the end of a 60-second countdown held in the countDownTimer field. A
 * successful registration passes the number to the login flow, and the username link asks the
 * hosting activity, through EventBus, to swap in the username form.
 */
package com.briredor.ui.user.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.event.UserNameRegisterEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.user.login.LoginNavigator;
import com.briredor.ui.web.WebInfo;
import com.briredor.ui.web.WebLauncher;
import com.briredor.rx.NoOpObserver;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class MobileRegisterFragment extends BaseFragment {

    private TextInputLayout mobileLayout;
    private TextInputLayout identifyingCodeLayout;
    private Button getCodeButton;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Button registerButton;
    private TextView usernameRegisterLink;
    private TextView userAgreementLink;

    /**
     * Created lazily on the first successful code send and reused for later sends; cancelled in
     * onDestroy so ticks stop once the fragment goes away.
     */
    private CountDownTimer countDownTimer;

    /**
     * Factory used by the hosting activity; the arguments bundle carries no entries, so the
     * fragment takes all its input from the form fields.
     */
    public static MobileRegisterFragment postFirstLoad() {
        Bundle args = new Bundle();

        MobileRegisterFragment fragment = new MobileRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mobileLayout = view.findViewById(R.id.mobile);
        identifyingCodeLayout = view.findViewById(R.id.identifying_code);
        getCodeButton = view.findViewById(R.id.get_identifying_code);
        passwordLayout = view.findViewById(R.id.password);
        confirmPasswordLayout = view.findViewById(R.id.cofirm_password);
        registerButton = view.findViewById(R.id.register);
        usernameRegisterLink = view.findViewById(R.id.username_register);
        userAgreementLink = view.findViewById(R.id.user_agreement);

        // The agreement text comes from an HTML string resource so it can carry markup; taps on it
        // open the agreement through the click subscription below.
        userAgreementLink.setText(Html.fromHtml(getString(R.string.user_agreement_html)));

        // Clicks are throttled to ignore repeated taps within 500 ms
        RxView.clicks(getCodeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                checkMobileAndRequestCode();
            }
        });
        RxView.clicks(registerButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                onRegisterClicked();
            }
        });
        RxView.clicks(usernameRegisterLink).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                postSwitchToUsernameRegister();
            }
        });
        RxView.clicks(userAgreementLink).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                openUserAgreement();
            }
        });
    }

    /**
     * Numbers shorter than 11 characters are ignored without any message; for example, a
     * 10-character entry returns here and the button stays enabled. Disabling the button before
     * the request keeps a second tap from sending another SMS while the first is pending.
     */
    private void checkMobileAndRequestCode() {
        String mobile = mobileLayout.getEditText().getText().toString();
        if (mobile.length() < 11)
            return;

        getCodeButton.setEnabled(false);
        sendIdentifyingCode(mobile);
    }

    private void sendIdentifyingCode(final String mobile) {
        // The waiting indicator is dismissed in both onNext and onError. Delivery moves to the
        // main thread because the callbacks touch views, and binding until DESTROY_VIEW stops them
        // from running once the view hierarchy is gone.
        showWaiting();
        UserApi.sendRegisterSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult value) {
                        dismissWaiting();
                        handleSendCodeResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A transport failure re-enables the button at once so the user can retry;
                        // no countdown starts.
                        getCodeButton.setEnabled(true);
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Only a result that the dispatcher reports as success starts the countdown; on a server-side
     * error the button is re-enabled and the server's message is shown.
     */
    private void handleSendCodeResult(BaseResult result) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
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
     * The timer runs for 60 s with 1 s ticks, and calling start() on the existing timer restarts
     * it from the full 60 s. The button stays disabled the whole time and is re-enabled only in
     * onFinish.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (getCodeButton == null)
                        return;

                    // Seconds are truncated by integer division; for example, 45,300 ms left shows
                    // 45.
                    getCodeButton.setText(getString(R.string.count_down_timer_format, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    if (getCodeButton == null)
                        return;

                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.identifying_code);
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Checks run in order, and the first short field stops the submit silently: a number under 11
     * characters, or a code or either password under 6. Only a mismatch between the two passwords
     * produces a toast; for example, "abcdef" and "abcdeg" both pass the length checks but stop at
     * the comparison.
     */
    private void onRegisterClicked() {
        String mobile = mobileLayout.getEditText().getText().toString();
        if (mobile.length() < 11)
            return;

        String identifyingCode = identifyingCodeLayout.getEditText().getText().toString();
        if (identifyingCode.length() < 6)
            return;

        String password = passwordLayout.getEditText().getText().toString();
        if (password.length() < 6)
            return;

        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();
        if (confirmPassword.length() < 6)
            return;

        if (!TextUtils.equals(confirmPassword, password)) {
            showShortToast(R.string.password_mismatch);
            return;
        }

        registerByMobile(mobile, identifyingCode, password);
    }

    /**
     * Follows the same steps as sendIdentifyingCode: waiting indicator, main-thread delivery and
     * lifecycle binding. Only mobile is final because the subscriber's onNext passes it on to
     * handleRegisterResult, which hands it to loginWith.
     */
    private void registerByMobile(final String mobile, String identifyingCode, String password) {
        showWaiting();
        UserApi.registerByMobile(mobile, identifyingCode, password)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult value) {
                        dismissWaiting();
                        handleRegisterResult(value, mobile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaiting();
                        // Transport failures go through showErrorToast, while server-reported
                        // failures arrive in onNext and are handled by handleRegisterResult.
                        showErrorToast(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleRegisterResult(BaseResult result, final String mobile) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                showShortToast(R.string.register_success);
                loginWith(mobile);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Starts the login flow with the registered number set as the account.
     */
    private void loginWith(String mobile) {
        new LoginNavigator.Builder(this).setAccount(mobile).build().start();
    }

    /**
     * The fragment does not swap itself; the hosting activity's subscriber for this event replaces
     * it with the username form.
     */
    private void postSwitchToUsernameRegister() {
        EventBus.getDefault().post(new UserNameRegisterEvent());
    }

    private void openUserAgreement() {
        // Opens the bundled HTML agreement from the app's assets, with the title taken from
        // resources and the menu hidden.
        new WebLauncher.Builder(this).setWebInfo(new WebInfo(getString(R.string.user_agreement), "file:///android_asset/html/user_agreement.html")).setShowMenu(false).build().launch();
    }

    @Override
    public void onDestroy() {
        // The timer exists only after a successful code send, so it can still be null here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
