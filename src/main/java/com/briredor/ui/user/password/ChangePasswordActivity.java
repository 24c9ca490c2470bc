/*
 * Lets a signed-in user change their password by entering the old password, a new one and a
 * confirmation. A throttled submit button checks only that each of the three is at least six
 * characters, then sends all three to UserApi.changePassword while a waiting dialog is shown. On
 * success the user is logged out locally, a PasswordChangeEvent is posted, and the login screen
 * replaces this one. Server errors show the returned message and leave the form open for another
 * try.
 */
package com.briredor.ui.user.password;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.service.UserApi;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.event.PasswordChangeEvent;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.user.login.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class ChangePasswordActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        toolbar = findViewById(R.id.toolbar);

        oldPasswordLayout = findViewById(R.id.old_password);
        newPasswordLayout = findViewById(R.id.new_password);
        confirmPasswordLayout = findViewById(R.id.confirm_password);

        submitButton = findViewById(R.id.submit);

        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();

                finish();
            }
        });

        // throttleFirst passes only the first click in each 500 ms window; for example, taps at 0,
        // 200 and 600 ms give two submits, at 0 and 600 ms.
        RxView.clicks(submitButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        submit();
                    }
                });
    }

    private void submit() {
        String oldPwd = oldPasswordLayout.getEditText().getText().toString();
        // Any field shorter than six characters ends submit with no message, so nothing is sent.
        // The confirmation is passed on to the server as entered.
        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) return;

        String newPwd = newPasswordLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) return;

        String resultPwd = confirmPasswordLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(resultPwd) || resultPwd.length() < 6) return;

        requestChange(oldPwd, newPwd, resultPwd);
    }

    private void requestChange(String oldPwd, String newPwd, String resultPwd) {
        // The waiting dialog is dismissed in both onNext and onError, so either way it closes once
        // the request ends.
        showWaiting();

        UserApi.changePassword(oldPwd, newPwd, resultPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult OResult) {
                        dismissWaiting();

                        handleChangeResult(OResult);
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        dismissWaiting();

                        // Transport failures use showErrorToast with the exception, while
                        // server-reported errors use the message text in handleChangeResult.
                        showErrorToast(e);
                    }
                });
    }
    
    private void handleChangeResult(BaseResult OResult) {
        ResultDispatcher.dispatch(OResult, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.change_password_success_with_relogin);

                // Local logout runs before the PasswordChangeEvent is posted and before login opens. The
                // old session is therefore logged out before other screens hear of it.
                UserManager.logout();
                EventBus.getDefault().post(new PasswordChangeEvent());

                // The login screen is opened before this activity finishes, so the user lands on
                // login rather than the screen below.
                returnToLogin();
            }

            @Override
            public void onError(int code, String message) {
                // On a server error the screen stays open with the entered values, so the user can
                // correct them and submit again.
                showShortToast(message);
            }
        });
    }

    private void returnToLogin() {
        openActivity(LoginActivity.class);
        finish();
    }
}
