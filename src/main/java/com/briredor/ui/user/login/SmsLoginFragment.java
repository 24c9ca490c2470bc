/*
 * Runs the phone-number login screen: it requests an SMS code, logs in with that code, and offers
 * a one-tap registration whose generated credentials are shown in a dialog. Each network call
 * follows the same path: a UserApi Flowable is moved to the main thread, bound to the fragment
 * lifecycle, and passed to ResultDispatcher, whose success and error callbacks drive the UI. Both
 * login paths trade their first response for a token and then call loginByToken. A successful
 * login stores the user, records the account, sets the push alias and posts EventBus events. The
 * rapid-register dialog's listener first saves a screenshot of the dialog, and only then logs in,
 * if the user asked for that.
 */
package com.briredor.ui.user.login;


import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.AppContext;
import com.briredor.app.PushManager;
import com.briredor.app.UserManager;
import com.briredor.bean.RapidRegister;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.RapidRegisterDialog;
import com.briredor.event.IdEvent;
import com.briredor.event.AccountLoginEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.rx.NoOpObserver;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.user.password.ForgetPasswordActivity;
import com.briredor.ui.user.register.RegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import android.support.v4.app.DialogFragment;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

/**
 * Keeps no login state in fields except the views and the single reusable countdown timer; every
 * request carries its inputs as arguments and final captures.
 */
public class SmsLoginFragment extends BaseFragment {
    private TextInputLayout mobileLayout;
    private TextInputLayout identifyingCodeLayout;
    private Button getCodeButton;
    private TextView registerNowView;
    private TextView forgetPasswordView;
    private Button loginButton;
    private TextView useAccountLoginView;
    private TextView rapidRegisterView;

    /**
     * Created lazily on the first successful code send and then reused, so each later send
     * restarts the same 60-second timer instead of creating a new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Factory that attaches an empty arguments bundle; nothing in this fragment reads arguments
     * back.
     */
    public static SmsLoginFragment postFirstLoad() {
        Bundle args = new Bundle();
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the child fragment manager restores the dialog saved under
        // "rapid_register_dialog", but its listener was a plain object from the old fragment.
        // Setting a fresh listener here lets a later login or save action from that dialog reach
        // this instance. The tag must match the one used in showRapidRegisterDialog.
        if (savedInstanceState != null) {
            RapidRegisterDialog dialog = (RapidRegisterDialog) getChildFragmentManager()
                    .findFragmentByTag("rapid_register_dialog");
            if (dialog != null) {
                dialog.setOnLoginListener(createRapidRegisterListener());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileLayout = view.findViewById(R.id.mobile);
        identifyingCodeLayout = view.findViewById(R.id.identifying_code);
        getCodeButton = view.findViewById(R.id.get_identifying_code);
        registerNowView = view.findViewById(R.id.register_now);
        forgetPasswordView = view.findViewById(R.id.forget_password);
        loginButton = view.findViewById(R.id.login);
        useAccountLoginView = view.findViewById(R.id.use_account_login);
        rapidRegisterView = view.findViewById(R.id.rapid_register);

        // The string resource holds HTML markup, so it is parsed into styled text before it is
        // shown.
        rapidRegisterView.setText(Html.fromHtml(getString(R.string.rapid_register_html)));

        // Every clickable view is wired the same way: throttleFirst passes the first click and
        // drops any further clicks in the next 500 ms, which stops a double tap from sending two
        // requests or opening two screens.
        RxView.clicks(getCodeButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onGetCodeClick();
                    }
                });
        RxView.clicks(registerNowView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onRegisterNowClick();
                    }
                });
        RxView.clicks(forgetPasswordView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onForgetPasswordClick();
                    }
                });
        RxView.clicks(loginButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onLoginClick();
                    }
                });
        RxView.clicks(useAccountLoginView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onUseAccountLoginClick();
                    }
                });
        RxView.clicks(rapidRegisterView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onRapidRegisterClick();
                    }
                });
    }

    /**
     * Requires at least 11 characters; shorter input is silently ignored, with no error shown.
     */
    private void onGetCodeClick() {
        String mobile = mobileLayout.getEditText().getText().toString();
        if (mobile.length() < 11) {
            return;
        }
        // The button is disabled before the request starts. It is enabled again only on a network
        // error, a server error, or when the countdown finishes. While a code is pending or the
        // countdown runs, it cannot be pressed again.
        getCodeButton.setEnabled(false);
        requestIdentifyingCode(mobile);
    }

    private void requestIdentifyingCode(String mobile) {
        showWaiting();
        UserApi.sendFastLoginSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        dismissWaiting();
                        handleSendCodeResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A transport failure re-enables the button at once, so the user can retry
                        // without waiting for a countdown.
                        getCodeButton.setEnabled(true);
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Success starts the countdown and leaves the button disabled. A server-side error shows the
     * server's message and re-enables the button.
     */
    private void handleSendCodeResult(BaseResult<Object> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showShortToast(R.string.identifying_code_sent);
                startCountDown();
            }

            @Override
            public void onError(int errorCode, String message) {
                getCodeButton.setEnabled(true);
                showShortToast(message);
            }
        });
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            // Counts down 60000 ms in 1000 ms ticks. The tick value is in milliseconds and integer
            // division gives whole seconds: 59400 / 1000 = 59 is the number formatted onto the
            // button.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    // Guards against a tick or finish that arrives when the button field is not
                    // set.
                    if (getCodeButton == null) {
                        return;
                    }
                    getCodeButton.setText(getString(R.string.count_down_timer_format, l / 1000));
                }

                @Override
                public void onFinish() {
                    if (getCodeButton == null) {
                        return;
                    }
                    // Finishing is the normal way the button comes back: it is enabled and shows
                    // the original label again.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.identifying_code);
                }
            };
        }
        countDownTimer.start();
    }

    private void onRegisterNowClick() {
        openActivity(RegisterActivity.class);
    }

    private void onForgetPasswordClick() {
        openActivity(ForgetPasswordActivity.class);
    }

    /**
     * Both fields must hold at least 6 characters. The mobile check here is looser than the
     * 11-character check used before sending a code. Failing either check returns without
     * feedback.
     */
    private void onLoginClick() {
        String mobile = mobileLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(mobile) || mobile.length() < 6) {
            return;
        }
        String identifyingCode = identifyingCodeLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(identifyingCode) || identifyingCode.length() < 6) {
            return;
        }
        login(mobile, identifyingCode);
    }

    /**
     * The SMS code travels as the password argument. It is later posted in IdEvent after a
     * successful login.
     */
    private void login(final String mobile, final String password) {
        showWaiting();
        UserApi.fastLoginBySms(mobile, password)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<BaseResult<UserInfo>, Flowable<BaseResult<UserInfo>>>() {
                    // Held on the Function instance and overwritten on every apply call, so its
                    // value belongs only to the response being handled.
                    private Flowable<BaseResult<UserInfo>> nextObservable;

                    @Override
                    public Flowable<BaseResult<UserInfo>> apply(BaseResult<UserInfo> result) throws Exception {
                        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo data) {
                                if (data == null) {
                                    nextObservable = Flowable.error(new NullPointerException());
                                    return;
                                }
                                nextObservable = UserApi.loginByToken(data.getToken());
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // This toast is shown from inside the flatMap, which the preceding
                                // observeOn keeps on the main thread.
                                showShortToast(message);
                                nextObservable = Flowable.error(new Exception(message));
                            }
                        });
                        return nextObservable;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {
                    @Override
                    public void onNext(BaseResult<UserInfo> result) {
                        dismissWaiting();
                        handleLoginResult(result, mobile, password);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from either request, including the ones built in flatMap, only
                        // dismiss the waiting indicator. A server error was already shown as a
                        // toast inside flatMap.
                        e.printStackTrace();
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleLoginResult(BaseResult<UserInfo> result, final String mobile, final String password) {
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                // A successful result with no user data is dropped without any message.
                if (data == null) {
                    return;
                }
                // The current user is stored before the events are posted, so subscribers reacting
                // to UserInfoChangeEvent already find the new user.
                UserManager.setCurrentUser(data);
                // The history entry is the typed mobile number, not a name taken from the returned
                // user.
                UserManager.addAccountHistory(mobile);
                PushManager.setAlias(data);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                EventBus.getDefault().post(new IdEvent(password));
            }

            @Override
            public void onError(int errorCode, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Does not change screens itself; it only posts AccountLoginEvent and leaves any switch to
     * whoever subscribes to it.
     */
    private void onUseAccountLoginClick() {
        EventBus.getDefault().post(new AccountLoginEvent());
    }

    /**
     * The waiting indicator shown here is dismissed in both onNext and onError, so it never stays
     * on screen after the request ends.
     */
    private void onRapidRegisterClick() {
        showWaiting();
        UserApi.rapidRegister()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<RapidRegister>>() {
                    @Override
                    public void onNext(BaseResult<RapidRegister> result) {
                        dismissWaiting();
                        handleRapidRegisterResult(result);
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

    private void handleRapidRegisterResult(BaseResult<RapidRegister> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<RapidRegister>() {
            @Override
            public void onSuccess(RapidRegister data) {
                // A null payload shows no dialog and no message.
                if (data == null) {
                    return;
                }
                showRapidRegisterDialog(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                showShortToast(message);
            }
        });
    }

    private void showRapidRegisterDialog(RapidRegister data) {
        // showNow adds the dialog at once under the tag that onCreate looks up after recreation.
        // Both places attach the listener from createRapidRegisterListener.
        RapidRegisterDialog.newInstance(data).setOnLoginListener(createRapidRegisterListener())
                .showNow(getChildFragmentManager(), "rapid_register_dialog");
    }

    /**
     * Every dialog action goes through saveScreenshot; the autoLogin flag only decides what
     * happens after the image is saved.
     */
    private RapidRegisterDialog.OnLoginListener createRapidRegisterListener() {
        return new RapidRegisterDialog.OnLoginListener() {
            @Override
            public void onLogin(final DialogFragment dialog, final RapidRegister rapidRegister,
                                final boolean autoLogin) {
                saveScreenshot(dialog, rapidRegister, autoLogin);
            }
        };
    }

    private void saveScreenshot(final DialogFragment dialog,
                                final RapidRegister rapidRegister,
                                final boolean loginAfter) {
        // Fails early when the dialog has no window or decor view. In that case it shows the
        // failure toast and dismisses the dialog, and no login is tried, even if one was
        // requested.
        final Window window = dialog.getDialog().getWindow();
        if (window == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialog.dismissAllowingStateLoss();
            return;
        }
        final View dialogView = window.getDecorView();
        if (dialogView == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialog.dismissAllowingStateLoss();
            return;
        }
        // From here on, every branch that ends the flow calls dismissWaiting, except the login
        // branch. That branch keeps the indicator up until loginWithRapidRegister's own subscriber
        // dismisses it.
        showWaiting();
        // The bitmap is copied from the drawing cache while the cache is enabled. Capture happens
        // on the main thread, before any thread switch, while the dialog is still on screen.
        dialogView.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(dialogView.getDrawingCache(), 0, 0, dialogView.getWidth(), dialogView.getHeight());
        dialogView.setDrawingCacheEnabled(false);
        Flowable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Bitmap, Publisher<Object[]>>() {
                    @Override
                    public Publisher<Object[]> apply(Bitmap bitmap) throws Exception {
                        // The directory is resolved on the io scheduler because getPictureDir may
                        // create folders. A null directory turns into an error that ends in
                        // onError.
                        File sdDir = getPictureDir();
                        if (sdDir == null) {
                            return Flowable.error(new NullPointerException());
                        }
                        return Flowable.just(new Object[]{
                                bitmap, new File(sdDir, rapidRegister.getUserName() + ".jpg")
                        }).subscribeOn(Schedulers.io()).map(new Function<Object[], Object[]>() {
                            @Override
                            public Object[] apply(Object[] data) throws Exception {
                                Bitmap bitmap = (Bitmap) data[0];
                                File file = (File) data[1];
                                try {
                                    FileOutputStream stream = new FileOutputStream(file);
                                    try {
                                        // Quality 100 is the highest JPEG setting. A false from
                                        // compress returns null, and so does an IOException; only
                                        // a written file yields a result.
                                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                                            return null;
                                        }
                                        stream.flush();
                                    } finally {
                                        stream.close();
                                    }
                                    // Recycled only after a successful write; once the file exists
                                    // the pixels are not needed.
                                    bitmap.recycle();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                // The result is an array pair of file and existence flag. The flag
                                // is always false here, so the gallery registration below runs
                                // after every successful save.
                                return new Object[]{file, false};
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new DisposableSubscriber<Object[]>() {
                    @Override
                    public void onNext(Object[] data) {
                        if (data == null) {
                            showShortToast(R.string.save_account_screenshot_fail);
                            dismissWaiting();
                            dialog.dismissAllowingStateLoss();
                            return;
                        }
                        File file = (File) data[0];
                        boolean exist = (boolean) data[1];
                        if (!exist) {
                            // Register the saved screenshot with the gallery
                            ContentValues values = new ContentValues();
                            // Registers the file by absolute path and JPEG MIME type in external
                            // MediaStore images. The scan broadcast with a file URI then asks the
                            // media scanner to index it.
                            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                            ContentResolver resolver = getContext().getContentResolver();
                            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.parse("file://" + file.getAbsolutePath());
                            mediaScanIntent.setData(contentUri);
                            getContext().sendBroadcast(mediaScanIntent);
                        }
                        // With autoLogin the dialog stays open and the waiting indicator stays up;
                        // both are handled by the login chain. Without it, the flow ends here with
                        // a success toast.
                        if (loginAfter) {
                            loginWithRapidRegister(dialog, rapidRegister);
                        } else {
                            showLongToast(R.string.save_screenshot_success);
                            dismissWaiting();
                            dialog.dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showShortToast(R.string.save_account_screenshot_fail);
                        dismissWaiting();
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Uses the same two-step shape as login: a password login with the generated credentials, then
     * loginByToken with the returned token. Unlike login, the success callback does not check for
     * null data before reading the token.
     */
    private void loginWithRapidRegister(final DialogFragment dialog, final RapidRegister rapidRegister) {
        UserApi.loginByPassword(rapidRegister.getUserName(), rapidRegister.getPassword())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<BaseResult<UserInfo>, Flowable<BaseResult<UserInfo>>>() {
                    private Flowable<BaseResult<UserInfo>> nextObservable;

                    @Override
                    public Flowable<BaseResult<UserInfo>> apply(BaseResult<UserInfo> result) throws Exception {
                        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo data) {
                                nextObservable = UserApi.loginByToken(data.getToken());
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                showShortToast(message);
                                nextObservable = Flowable.error(new Exception(message));
                            }
                        });
                        return nextObservable;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {
                    @Override
                    public void onNext(BaseResult<UserInfo> result) {
                        dismissWaiting();
                        handleRapidLoginResult(dialog, result, rapidRegister);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure the waiting indicator is cleared but the dialog is left open,
                        // so the user can still see the credentials.
                        dismissWaiting();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleRapidLoginResult(final DialogFragment dialog,
                                        BaseResult<UserInfo> result,
                                        final RapidRegister rapidRegister) {
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                if (data == null) {
                    return;
                }
                // Same order as handleLoginResult: the user is stored before UserInfoChangeEvent
                // is posted. Here the history records the generated user name instead of a phone
                // number.
                UserManager.setCurrentUser(data);
                UserManager.addAccountHistory(rapidRegister.getUserName());
                PushManager.setAlias(data);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                // The toast confirms the screenshot only after login has also succeeded. The
                // dialog is dismissed before IdEvent goes out with the generated password.
                showLongToast(R.string.save_screenshot_success);
                dialog.dismissAllowingStateLoss();
                EventBus.getDefault().post(new IdEvent(rapidRegister.getPassword()));
            }

            @Override
            public void onError(int errorCode, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Returns the picture folder under the app's external directory, creating it when it is
     * absent, or null when there is no external directory.
     */
    private File getPictureDir() {
        File externalAppDir = AppContext.getExternalAppDir();
        if (externalAppDir == null) {
            return null;
        }
        File imageDir = new File(externalAppDir, "picture");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled in onDestroy, not onDestroyView. Its callbacks therefore check
        // the button field before using it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
