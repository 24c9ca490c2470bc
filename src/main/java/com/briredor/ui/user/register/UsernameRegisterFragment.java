/*
 * Drives the username sign-up screen: the user enters a username and the password twice, and a
 * successful registration opens the login flow with that username. Taps are throttled and routed
 * to private handlers. The request shows a waiting indicator, delivers on the main thread and is
 * dropped once the view is destroyed. Server-side failures arrive as a result and their message is
 * shown, while transport failures go to showErrorToast. The phone link asks the hosting activity,
 * through EventBus, to swap back to the phone form.
 */
package com.briredor.ui.user.register;

import android.os.Bundle;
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
import com.briredor.event.MobileRegisterEvent;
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

public class UsernameRegisterFragment extends BaseFragment {

    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Button registerButton;
    private TextView mobileRegisterLink;
    private TextView userAgreementLink;

    /**
     * Factory used by the hosting activity; the arguments bundle carries no entries, so all input
     * comes from the form fields.
     */
    public static UsernameRegisterFragment postFirstLoad() {
        Bundle args = new Bundle();

        UsernameRegisterFragment fragment = new UsernameRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_username_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usernameLayout = view.findViewById(R.id.username);
        passwordLayout = view.findViewById(R.id.password);
        confirmPasswordLayout = view.findViewById(R.id.cofirm_password);
        registerButton = view.findViewById(R.id.register);
        mobileRegisterLink = view.findViewById(R.id.mobile_register);
        userAgreementLink = view.findViewById(R.id.user_agreement);

        userAgreementLink.setText(Html.fromHtml(getString(R.string.user_agreement_html)));

        // Clicks are throttled to ignore repeated taps within 500 ms
        RxView.clicks(registerButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                onRegisterClicked();
            }
        });
        RxView.clicks(mobileRegisterLink).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                postSwitchToMobileRegister();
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
     * Each field must have at least 6 characters, or the submit stops with no message; for
     * example, a 5-character username returns at the first check. Only a mismatch between the two
     * passwords is reported, with a toast.
     */
    private void onRegisterClicked() {
        final String username = usernameLayout.getEditText().getText().toString();
        if (username.length() < 6)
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

        registerByUsername(username, password);
    }

    /**
     * username is final because the subscriber's onNext passes it on to handleRegisterResult.
     * Binding until DESTROY_VIEW keeps the callbacks from touching views after the view is
     * destroyed.
     */
    private void registerByUsername(final String username, String password) {
        showWaiting();
        UserApi.registerByUsername(username, password)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult value) {
                        dismissWaiting();
                        handleRegisterResult(value, username);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures end here; server-reported failures arrive in onNext
                        // instead.
                        e.printStackTrace();
                        dismissWaiting();
                        showErrorToast(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * ResultDispatcher decides success or failure from the result. On failure, nothing clears the
     * form, so the user can correct a field and submit again.
     */
    private void handleRegisterResult(BaseResult result, final String username) {
        ResultDispatcher.dispatch(result, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                showShortToast(R.string.register_success);
                loginWith(username);
            }

            @Override
            public void onError(int code, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * The username just registered becomes the account passed to the login flow.
     */
    private void loginWith(String username) {
        new LoginNavigator.Builder(this).setAccount(username).build().start();
    }

    /**
     * The hosting activity's subscriber for this event replaces this fragment with the phone form.
     */
    private void postSwitchToMobileRegister() {
        EventBus.getDefault().post(new MobileRegisterEvent());
    }

    private void openUserAgreement() {
        // Opens the same bundled asset page as the phone form, with the menu hidden.
        new WebLauncher.Builder(this).setWebInfo(new WebInfo(getString(R.string.user_agreement), "file:///android_asset/html/user_agreement.html")).setShowMenu(false).build().launch();
    }
}
