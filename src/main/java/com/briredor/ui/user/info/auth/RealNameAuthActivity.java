/*
 * Collects a real name and an ID number, checks their lengths on the device, and sends them
 * through UserApi.realNameAuth. A submit click passes through submitIfValid, then
 * requestRealNameAuth, then handleRealNameAuthResult. The showWaiting call before the request is
 * undone by dismissWaiting in both the onNext and onError paths. The values saved on success come
 * from the server's RealNameAuth reply, not from the text fields.
 */
package com.briredor.ui.user.info.auth;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.UserManager;
import com.briredor.bean.RealNameAuth;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;

import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import org.greenrobot.eventbus.EventBus;


/**
 * Screen for submitting a real name and ID number. On success it stores both on the current user,
 * posts UserInfoChangeEvent and closes.
 */
public class RealNameAuthActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextInputLayout realNameInput;
    private TextInputLayout idNumberInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);

        toolbar = findViewById(R.id.toolbar);
        realNameInput = findViewById(R.id.real_name);
        idNumberInput = findViewById(R.id.id_number);
        submitButton = findViewById(R.id.submit_auth);

        // The toolbar's navigation button calls onResumeAgain before finishing, the same exit that
        // LoginActivity uses.
        RxToolbar.navigationClicks(toolbar)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    onResumeAgain();
                    finish();
                }
            });

        // throttleFirst passes the first click and drops any more in the next 500 ms, so a quick
        // double tap sends one request.
        RxView.clicks(submitButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    submitIfValid();
                }
            });
    }

    /**
     * Rejects input without showing any error. The name is measured after trimming, so " A "
     * becomes "A", with length 1, and is refused. The ID number is not trimmed and needs at least
     * 16 characters, so a 15-character entry is refused.
     */
    private void submitIfValid() {
        String realName = realNameInput.getEditText().getText().toString();
        if (realName.trim().length() < 2) {
            return;
        }

        String idNumber = idNumberInput.getEditText().getText().toString();
        if (idNumber.length() < 16) {
            return;
        }

        requestRealNameAuth(realName, idNumber);
    }

    private void requestRealNameAuth(String realName, String idNumber) {
        showWaiting();
        // observeOn brings the reply to the main thread because both callbacks touch views and
        // toasts. bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed.
        UserApi.realNameAuth(realName, idNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new DisposableSubscriber<BaseResult<RealNameAuth>>() {
                @Override
                public void onNext(BaseResult<RealNameAuth> result) {
                    dismissWaiting();
                    handleRealNameAuthResult(result);
                }

                @Override
                public void onError(Throwable th) {
                    th.printStackTrace();
                    dismissWaiting();
                    showErrorToast(th);
                }

                @Override
                public void onComplete() {

                }
            });
    }

    private void handleRealNameAuthResult(BaseResult<RealNameAuth> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<RealNameAuth>() {
            @Override
            public void onSuccess(RealNameAuth data) {
                // A success reply without data saves nothing and leaves the screen open.
                if (data == null) return;

                // UserInfoChangeEvent is posted only after the values are stored, so its listeners
                // can read them. The screen closes after that.
                UserManager.setRealName(data.getRealName(), data.getIdNumber());
                EventBus.getDefault().post(new UserInfoChangeEvent());
                finish();
            }

            @Override
            public void onError(int stateCode, String message) {
                // A rejection from the server keeps the screen open and shows the server's
                // message.
                showShortToast(message);
            }
        });
    }
}
