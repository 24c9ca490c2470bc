/*
 * Offers password login, account history picking, links to registration, password reset and SMS
 * login, and one-tap rapid registration. Password login and the auto-login after rapid
 * registration both make two calls: loginByPassword, then loginByToken with the token from the
 * first reply. A successful result is stored in UserManager and announced through
 * UserInfoChangeEvent and then IdEvent, which the hosting LoginActivity uses to finish. Rapid
 * registration fetches generated credentials and shows them in RapidRegisterDialog. When that
 * dialog's listener fires, a screenshot of the dialog is saved to the gallery before any login.
 * The history popup and its adapter are built once and reused.
 */
package com.briredor.ui.user.login;


import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.briredor.rx.NoOpObserver;
import com.briredor.common.rx.event.BaseQuickAdapterObservables;
import com.briredor.common.rx.event.ItemClickEvent;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.RapidRegisterDialog;
import com.briredor.event.IdEvent;
import com.briredor.event.SmsLoginEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseFragment;
import com.briredor.ui.user.password.ForgetPasswordActivity;
import com.briredor.ui.user.register.RegisterActivity;
import com.briredor.widget.ListDividerDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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
 * The view fragment which user can login by account.
 */
public class AccountLoginFragment extends BaseFragment {

    /**
     * The account is stored under the "account" key, which onCreate reads back. Fragment arguments
     * survive recreation.
     */
    public static AccountLoginFragment newInstance(String account) {
        Bundle args = new Bundle();
        args.putString("account", account);

        AccountLoginFragment fragment = new AccountLoginFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private TextInputLayout accountInput;
    private ImageButton accountHistoryButton;
    private TextInputLayout passwordInput;

    private TextView registerNowView;
    private TextView forgetPasswordView;
    private Button loginButton;
    private TextView smsLoginView;
    private TextView rapidRegisterView;

    /**
     * The prefill value from the arguments, applied to the account field once the view exists.
     */
    private String accountName;
    /**
     * Built on the first history tap and reused afterwards; it stays null, along with the adapter,
     * until then.
     */
    private PopupWindow accountHistoryPopup;
    private AccountHistoryAdapter accountHistoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountName = getArguments().getString("account");
        }

        // After recreation the child fragment manager brings back the rapid-register dialog, but
        // its listener was set in code, so it is attached again here. The tag must match the one
        // used in showRapidRegisterDialog.
        if (savedInstanceState != null) {
            RapidRegisterDialog dialog =
                (RapidRegisterDialog) getChildFragmentManager().findFragmentByTag("rapid_register_dialog");
            if (dialog != null) {
                dialog.setOnLoginListener(createRapidRegisterListener());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountInput = view.findViewById(R.id.account);
        accountHistoryButton = view.findViewById(R.id.open_account_history);
        passwordInput = view.findViewById(R.id.password);
        registerNowView = view.findViewById(R.id.register_now);
        forgetPasswordView = view.findViewById(R.id.forget_password);
        loginButton = view.findViewById(R.id.login);

        smsLoginView = view.findViewById(R.id.use_mms_login);
        rapidRegisterView = view.findViewById(R.id.rapid_register);

        accountInput.getEditText().setText(accountName);
        // Puts the cursor after a prefilled account; for example, "user01" places it at index 6.
        if (!TextUtils.isEmpty(accountName)) {
            accountInput.getEditText().setSelection(accountName.length());
        }

        // Html.fromHtml turns the markup in the string resource into styled text.
        rapidRegisterView.setText(Html.fromHtml(getString(R.string.rapid_register_html)));

        // Every clickable view here uses the same 500 ms throttleFirst, so taps within that window
        // after the first one are dropped.
        RxView.clicks(accountHistoryButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    postFirstLoad();
                }
            });

        RxView.clicks(registerNowView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    openRegister();
                }
            });

        RxView.clicks(forgetPasswordView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    openForgetPassword();
                }
            });

        RxView.clicks(loginButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    submitLogin();
                }
            });

        RxView.clicks(smsLoginView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    openSmsLogin();
                }
            });

        RxView.clicks(rapidRegisterView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    rapidRegister();
                }
            });
    }


    /**
     * An empty history gets one "" placeholder so the popup still shows a row. The adapter hides
     * that row's delete button, and a tap on it is ignored. Selecting the button here pairs with
     * the popup's dismiss listener, which clears the selection.
     */
    private void postFirstLoad() {
        List<String> accounts = UserManager.getAccountHistories();
        if (accounts.isEmpty()) {
            accounts.add("");
        }

        accountHistoryButton.setSelected(true);
        showAccountHistoryPopup(accounts);
    }

    private void showAccountHistoryPopup(List<String> accounts) {
        // The width is read from the account field only at the first show, so the popup keeps that
        // width afterwards.
        if (accountHistoryPopup == null) {
            accountHistoryPopup = new PopupWindow(getContext());
            accountHistoryPopup.setWidth(accountInput.getWidth());
            accountHistoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            RecyclerView popupView = new RecyclerView(getContext());
            popupView.setLayoutManager(new LinearLayoutManager(getContext()));

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_space_1dp_eee);
            ListDividerDecoration split = new ListDividerDecoration(drawable);
            popupView.addItemDecoration(split);
            accountHistoryAdapter = new AccountHistoryAdapter();

            BaseQuickAdapterObservables.itemClicks(accountHistoryAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        // The popup closes before the empty check, so tapping the placeholder only
                        // closes it.
                        accountHistoryPopup.dismiss();
                        String account = accountHistoryAdapter.getItem(event.position);
                        if (TextUtils.isEmpty(account)) return;

                        EditText editText = accountInput.getEditText();
                        editText.setText(account);
                        editText.setSelection(account.length());
                    }
                });

            BaseQuickAdapterObservables.itemChildClicks(accountHistoryAdapter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<ItemClickEvent>() {
                    @Override
                    public void onNext(ItemClickEvent event) {
                        // Only delete taps arrive here. An empty account, meaning the placeholder,
                        // is skipped.
                        String account = accountHistoryAdapter.getItem(event.position);
                        if (TextUtils.isEmpty(account)) return;

                        // The account is removed from the stored history first and then from the
                        // list. If the list becomes empty, the placeholder is added back so the
                        // popup keeps one row.
                        UserManager.removeAccountHistory(account);
                        accountHistoryAdapter.remove(event.position);
                        if (accountHistoryAdapter.getData().isEmpty()) {
                            accountHistoryAdapter.addData("");
                        }
                    }
                });

            popupView.setAdapter(accountHistoryAdapter);

            // setOutsideTouchable together with a background drawable lets a touch outside the
            // popup close it.
            accountHistoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accountHistoryPopup.setContentView(popupView);
            accountHistoryPopup.setOutsideTouchable(true);
            accountHistoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    accountHistoryButton.setSelected(false);
                }
            });
        }

        // Each show replaces the adapter's data with the history just read, so deletions from
        // earlier shows are reflected.
        accountHistoryAdapter.setNewData(accounts);
        accountHistoryPopup.showAsDropDown(accountInput);
    }


    private void openRegister() {
        openActivity(RegisterActivity.class);
    }

    private void openForgetPassword() {
        openActivity(ForgetPasswordActivity.class);
    }

    private void submitLogin() {
        String account = accountInput.getEditText().getText().toString();
        // Both the account and the password need at least 6 characters. Shorter input returns with
        // no message, so a 5-character password sends nothing.
        if (TextUtils.isEmpty(account) || account.length() < 6) {
            return;
        }

        String password = passwordInput.getEditText().getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return;
        }

        performLogin(account, password);
    }

    private void performLogin(final String account, final String password) {
        showWaiting();

        // observeOn places the flatMap on the main thread because its error branch shows a toast.
        // ResultDispatcher's callback chooses the next Flowable: loginByToken with the returned
        // token after a successful password login, or an error carrying the server message after a
        // failed one.
        UserApi.loginByPassword(account, password)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function<BaseResult<UserInfo>, Flowable<BaseResult<UserInfo>>>() {
                // Assigned inside the dispatch callback and read right after it, within the same
                // apply call.
                Flowable<BaseResult<UserInfo>> observable = null;

                // Continue with the token request only when the password login succeeded.
                @Override
                public Flowable<BaseResult<UserInfo>> apply(BaseResult<UserInfo> result) throws Exception {
                    ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo data) {
                            // loginByToken's reply, not the password reply, is what reaches onNext
                            // and onLoginResult.
                            observable = UserApi.loginByToken(data.getToken());
                        }

                        @Override
                        public void onError(int stateCode, String message) {
                            showShortToast(message);
                            // The message has already been shown as a toast, so the subscriber's
                            // onError only dismisses the waiting state.
                            observable = Flowable.error(new Exception(message));
                        }
                    });

                    return observable;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {
                @Override
                public void onNext(BaseResult<UserInfo> result) {
                    dismissWaiting();
                    onLoginResult(result, account, password);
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
     * On success, the user is stored first. The typed account is then added to the history, the
     * push alias is set, and UserInfoChangeEvent is posted. IdEvent, carrying the password, is
     * posted last, and LoginActivity finishes when it receives it.
     */
    private void onLoginResult(final BaseResult<UserInfo> result, final String account, final String password) {
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                if (data == null) return;

                UserManager.setCurrentUser(data);
                UserManager.addAccountHistory(account);
                PushManager.setAlias(data);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                EventBus.getDefault().post(new IdEvent(password));
            }

            @Override
            public void onError(int stateCode, String message) {
                showShortToast(message);
            }
        });
    }

    private void openSmsLogin() {
        // LoginActivity listens for this event and swaps in the SMS login fragment.
        EventBus.getDefault().post(new SmsLoginEvent());
    }

    //region 快速注册
    private void rapidRegister() {
        showWaiting();

        // Asks the server for a generated account. A success reply with data opens
        // RapidRegisterDialog, and errors only dismiss the waiting state.
        UserApi.rapidRegister()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(new DisposableSubscriber<BaseResult<RapidRegister>>() {
                @Override
                public void onNext(BaseResult<RapidRegister> result) {
                    dismissWaiting();
                    onRapidRegisterResult(result);
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    dismissWaiting();
                }

                @Override
                public void onComplete() {

                }
            });

    }

    private void onRapidRegisterResult(BaseResult<RapidRegister> result) {
        ResultDispatcher.dispatch(result, new ResultCallback<RapidRegister>() {
            @Override
            public void onSuccess(RapidRegister data) {
                // A success reply without data shows nothing.
                if (data == null) return;

                showRapidRegisterDialog(data);
            }

            @Override
            public void onError(int stateCode, String message) {
                showShortToast(message);
            }
        });
    }

    private void showRapidRegisterDialog(RapidRegister data) {
        // showNow adds the dialog at once under "rapid_register_dialog", the tag that onCreate
        // uses to find it again after recreation.
        RapidRegisterDialog.newInstance(data)
            .setOnLoginListener(createRapidRegisterListener())
            .showNow(getChildFragmentManager(), "rapid_register_dialog");
    }

    /**
     * The boolean passed to onLogin decides whether saveAccountScreenshot logs in after saving or
     * only saves. A new listener is made here and in onCreate.
     */
    private RapidRegisterDialog.OnLoginListener createRapidRegisterListener() {
        return new RapidRegisterDialog.OnLoginListener() {
            @Override
            public void onLogin(DialogFragment dialog, RapidRegister data, boolean formDialog) {
                saveAccountScreenshot(dialog, data, formDialog);
            }
        };
    }

    /**
     * Without the dialog's window or decor view nothing can be captured, so it shows a failure
     * toast and closes the dialog without logging in.
     */
    private void saveAccountScreenshot(final DialogFragment dialog, final RapidRegister data, final boolean fromDialog) {
        Window window = dialog.getDialog().getWindow();
        if (window == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialog.dismissAllowingStateLoss();
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            showShortToast(R.string.save_account_screenshot_fail);
            dialog.dismissAllowingStateLoss();
            return;
        }

        showWaiting();

        // Capture the dialog's window, write it to the picture folder and register it with the gallery.
        decorView.setDrawingCacheEnabled(true);
        // The capture happens on the main thread while the drawing cache is enabled, taking the
        // region from 0,0 at the view's full width and height. Only the file work moves to the io
        // scheduler.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, 0,
            decorView.getWidth(),
            decorView.getHeight());
        decorView.setDrawingCacheEnabled(false);


        Flowable.just(bitmap)
            .subscribeOn(Schedulers.io())
            .flatMap(new Function<Bitmap, Publisher<Object[]>>() {
                @Override
                public Publisher<Object[]> apply(Bitmap bitmap) throws Exception {
                    // A missing storage directory becomes a NullPointerException error, which
                    // reaches onError and shows the failure toast.
                    File screenshotDir = getScreenshotDir();
                    if (screenshotDir == null) {
                        return Flowable.error(new NullPointerException());
                    }

                    // The file is named after the generated user name; for example, user "u123" is
                    // saved as picture/u123.jpg under the external app directory. Saving again for
                    // the same account writes the same file.
                    return Flowable.just(new Object[]{
                            bitmap,
                            new File(screenshotDir, data.getUserName() + ".jpg")
                        })
                        .subscribeOn(Schedulers.io())
                        .map(new Function<Object[], Object[]>() {
                            @Override
                            public Object[] apply(Object[] args) throws Exception {
                                Bitmap bitmap = (Bitmap) args[0];
                                File file = (File) args[1];
                                // Existence is checked before writing, and that answer later
                                // decides whether the file is registered with the gallery.
                                boolean exists = file.exists();
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(file);
                                    // JPEG at quality 100. A failed compress takes the early
                                    // return.
                                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                        return null;
                                    }
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                                // Emits the file and the existence flag from before the write as a
                                // two-slot array, [File, Boolean], which onNext unpacks by
                                // position.
                                return new Object[]{file, exists};
                            }
                        });
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new DisposableSubscriber<Object[]>() {
                @Override
                public void onNext(Object[] result) {
                    if (result == null) {
                        showShortToast(R.string.save_account_screenshot_fail);
                        dismissWaiting();
                        dialog.dismissAllowingStateLoss();
                        return;
                    }

                    File file = (File) result[0];
                    boolean exists = (boolean) result[1];
                    // Only a newly created file is inserted into MediaStore and announced with a
                    // media scan broadcast. Overwriting an existing file skips both.
                    if (!exists) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        getContext().getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        it.setData(Uri.parse("file://" + file.getAbsolutePath()));
                        getContext().sendBroadcast(it);
                    }

                    // When the dialog asked for login, auto-login runs and the waiting state and
                    // dialog stay until its reply. Otherwise, saving alone ends the flow.
                    if (fromDialog) {
                        autoLoginAfterRegister(dialog, data);
                    } else {
                        showLongToast(R.string.save_screenshot_success);
                        dismissWaiting();
                        dialog.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    showShortToast(R.string.save_account_screenshot_fail);
                    dismissWaiting();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    private void autoLoginAfterRegister(final DialogFragment dialog, final RapidRegister data) {
        // Uses the same two-step login as performLogin, with the generated user name and password.
        UserApi.loginByPassword(data.getUserName(), data.getPassword())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function<BaseResult<UserInfo>, Flowable<BaseResult<UserInfo>>>() {
                Flowable<BaseResult<UserInfo>> observable = null;

                // Continue with the token request only when the password login succeeded.
                @Override
                public Flowable<BaseResult<UserInfo>> apply(BaseResult<UserInfo> result) throws Exception {
                    ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo data) {
                            observable = UserApi.loginByToken(data.getToken());
                        }

                        @Override
                        public void onError(int stateCode, String message) {
                            showShortToast(message);
                            observable = Flowable.error(new Exception(message));
                        }
                    });

                    return observable;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(new DisposableSubscriber<BaseResult<UserInfo>>() {
                @Override
                public void onNext(BaseResult<UserInfo> result) {
                    // The waiting state is dismissed in onNext and onError. If the login fails,
                    // the dialog stays open.
                    dismissWaiting();
                    onAutoLoginResult(dialog, result, data);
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
     * On success, this follows onLoginResult with the generated credentials. It also shows the
     * success toast and closes the dialog before IdEvent makes LoginActivity finish. A server
     * error only shows the message and leaves the dialog open.
     */
    private void onAutoLoginResult(final DialogFragment dialog, final BaseResult<UserInfo> result, final RapidRegister data) {
        ResultDispatcher.dispatch(result, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo == null) return;

                UserManager.setCurrentUser(userInfo);
                UserManager.addAccountHistory(data.getUserName());
                PushManager.setAlias(userInfo);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                showLongToast(R.string.save_screenshot_success);
                dialog.dismissAllowingStateLoss();
                EventBus.getDefault().post(new IdEvent(data.getPassword()));
            }

            @Override
            public void onError(int stateCode, String message) {
                showShortToast(message);
            }
        });
    }

    /**
     * Returns the "picture" folder under the external app directory, creating it if absent, or
     * null when there is no external app directory.
     */
    private File getScreenshotDir() {
        File appDir = AppContext.getExternalAppDir();
        if (appDir == null) return null;

        File picture = new File(appDir, "picture");
        if (!picture.exists()) {
            picture.mkdirs();
        }

        return picture;
    }
    //endregion

}
