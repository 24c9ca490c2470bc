/*
 * Shows the signed-in user's avatar, nickname, mobile-binding state and real-name state, and lets
 * the user change each of them or log out. Clicking a row opens an image picker, a dialog or
 * another activity. Dialogs report back through listener objects created here. Each network call
 * goes through UserApi, switches to the main thread, is bound to the DESTROY lifecycle event, and
 * passes its BaseResult to ResultDispatcher. Avatar and nickname edits update UserManager and post
 * UserInfoChangeEvent, which this activity also receives and answers by redrawing the rows. The
 * two-step mobile change keeps the first step's code in firstIdentifyingCode, which is saved in
 * the instance-state bundle.
 */
package com.briredor.ui.user.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.briredor.R;
import com.briredor.api.ResultCallback;
import com.briredor.api.ResultDispatcher;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.UserApi;
import com.briredor.app.PushManager;
import com.briredor.app.UserManager;
import com.briredor.bean.ChangeNickName;
import com.briredor.bean.UplaodImage;
import com.briredor.common.glide.DrawableBackgroundTarget;
import com.briredor.rx.NoOpObserver;
import com.briredor.db.entity.UserInfo;
import com.briredor.dialog.BindMobileDialog;
import com.briredor.dialog.ChangeBindMobileDialog;
import com.briredor.dialog.ConfirmDialog;
import com.briredor.dialog.NicknameDialog;
import com.briredor.engine.GlideImageLoader;
import com.briredor.event.FlagEvent;
import com.briredor.event.RefreshUserInfoEvent;
import com.briredor.event.PasswordChangeEvent;
import com.briredor.event.UserInfoChangeEvent;
import com.briredor.ui.BaseActivity;
import com.briredor.ui.user.info.auth.RealNameAuthActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.ui.user.password.ChangePasswordActivity;
import com.briredor.util.DensityUtils;
import com.briredor.widget.InfoButton;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Edit account credentials, change password and switch to other account
 */

public class UserInfoActivity extends BaseActivity {
    /**
     * View references are looked up once in onCreate. Every click handler and loadUserInfo assume
     * onCreate has already set them.
     */
    private Toolbar toolbar;
    private FrameLayout avatarButton;
    private ImageView avatarImage;
    private InfoButton nicknameButton;
    private InfoButton bindMobileButton;
    private InfoButton realNameAuthButton;
    private InfoButton changePasswordButton;
    private InfoButton switchAccountButton;

    /**
     * Holds the verification code entered in the first step of changing the bound mobile.
     * onNextStep stores it when that step ends, and changeBoundMobile sends it together with the
     * second step's code. It is saved under first_identifying_code and read back in onCreate, so a
     * recreated activity can still finish step two.
     */
    private String firstIdentifyingCode;

    /**
     * Built once in onCreate with a circle crop and the default-avatar placeholder. loadUserInfo
     * reuses it on every reload, so it must be assigned before loadUserInfo first runs.
     */
    private RequestBuilder<Drawable> avatarRequest;

    /**
     * Finds the views, wires the click streams, builds the avatar request and fills the rows.
     * After recreation it gives any restored dialogs new listeners. A restored fragment is a new
     * instance, so listener objects set on the old one are not carried over. Each dialog is found
     * again by the tag it was shown with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        toolbar = findViewById(R.id.toolbar);
        avatarButton = findViewById(R.id.avatar_button);
        avatarImage = findViewById(R.id.avatar);
        nicknameButton = findViewById(R.id.nickname);
        bindMobileButton = findViewById(R.id.bind_mobile);
        realNameAuthButton = findViewById(R.id.real_name_auth);
        changePasswordButton = findViewById(R.id.change_password);
        switchAccountButton = findViewById(R.id.switch_account);

        // The toolbar's back arrow runs onResumeAgain first and then finishes the activity.
        RxToolbar.navigationClicks(toolbar).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                onResumeAgain();
                finish();
            }
        });
        // Each row's clicks pass through throttleFirst(500 ms). The first click goes through, and
        // further clicks in the next 500 ms are dropped. For example, taps at 0 ms and 300 ms open
        // only one picker.
        RxView.clicks(avatarButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                openImagePicker();
            }
        });
        RxView.clicks(nicknameButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                showChangeNicknameDialog();
            }
        });
        // A bind state of 1 means a mobile is already bound, so the click starts the change flow
        // at its first step. Any other value opens the plain bind dialog.
        RxView.clicks(bindMobileButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                if(UserManager.getCurrentUser().getBindMobileState() == 1){
                    showMobileDialog(true);
                }else{
                    showBindMobileDialog();
                }

            }
        });
        RxView.clicks(realNameAuthButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                // An already certified user (state 1) gets no action. The row only opens the auth
                // screen while the user is not certified.
                if(UserManager.getCurrentUser().getRealNameAuthState() == 1){
                    return;
                }
                startRealNameAuth();
            }
        });
        RxView.clicks(changePasswordButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                startChangePassword();
            }
        });
        RxView.clicks(switchAccountButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                showSwitchAccountPrompt();
            }
        });

        avatarRequest = Glide.with(this)
                .asDrawable()
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_default_avatar));

        // loadUserInfo may call finish when nobody is logged in. onCreate still goes on and
        // registers with EventBus, and onDestroy undoes that registration.
        loadUserInfo();

        // The tags searched here must match the ones passed to show() in showChangeNicknameDialog,
        // showMobileDialog, showSwitchAccountPrompt and showBindMobileDialog. If a tag is renamed
        // in only one place, a restored dialog is left without a listener.
        if (savedInstanceState != null) {
            // Restores the first-step code, so a ChangeBindMobileDialog that was in its second
            // step can still submit both codes.
            firstIdentifyingCode = savedInstanceState.getString("first_identifying_code");
            FragmentManager fm = getSupportFragmentManager();

            NicknameDialog nicknameDialog = (NicknameDialog) fm.findFragmentByTag("change_nickname_dialog");
            if (nicknameDialog != null) {
                nicknameDialog.setOnConfirmListener(createNicknameCallback());
            }

            ChangeBindMobileDialog changeBindMobileDialog = (ChangeBindMobileDialog) fm.findFragmentByTag("change_bind_mobile_dialog");
            if (changeBindMobileDialog != null) {
                changeBindMobileDialog.setListener(getBindMobileCallback());
            }

            ConfirmDialog confirmDialog = (ConfirmDialog) fm.findFragmentByTag("switch_account_prompt_dialog");
            if (confirmDialog != null) {
                confirmDialog.setOkListener(createSwitchAccountCallback());
            }

            BindMobileDialog bindMobileDialog = (BindMobileDialog) fm.findFragmentByTag("bind_mobile_dialog");
            if (bindMobileDialog != null) {
                bindMobileDialog.setListener(createMobileCodeCallback());
            }

        }
        // Pairs with unregister in onDestroy. From this point the two @Subscribe methods receive
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("first_identifying_code", firstIdentifyingCode);
    }

    /**
     * Redraws the rows from UserManager's current user. When nobody is logged in, it finishes and
     * returns before calling getCurrentUser. Only the value 1 counts as bound or certified. For
     * example, a bind state of 0 shows the bind label with the go-to-bind hint.
     */
    private void loadUserInfo() {
        if (!UserManager.isLoggedIn()) {
            finish();
            return;
        }
        UserInfo userInfo = UserManager.getCurrentUser();

        avatarRequest.load(userInfo.getAvatarUrl())
                .into(new DrawableBackgroundTarget(avatarImage, R.drawable.bg_avatar));
        nicknameButton.setInfo(userInfo.getNickName());
        if (userInfo.getBindMobileState() == 1) {
            bindMobileButton.setLabel(getString(R.string.change_bind_mobile));
            bindMobileButton.setInfo(getString(R.string.mobile_bound));
        } else {
            bindMobileButton.setLabel(getString(R.string.bind_mobile));
            bindMobileButton.setInfo(getString(R.string.goto_bind));
        }
        realNameAuthButton.setInfo(getString(userInfo.getRealNameAuthState() == 1 ?
                R.string.real_name_auth_certified : R.string.goto_auth));
    }

    /**
     * Opens Matisse for a single JPEG or PNG image, with a camera option whose captured file is
     * shared through the app's file provider authority. The grid size is 120 dp converted to
     * pixels. Request code 1 is the value onActivityResult treats as a picker result, so the two
     * must stay equal.
     */
    private void openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .capture(true)
                .maxSelectable(1)
                .captureStrategy(new CaptureStrategy(true, "com.briredor.fileprovider"))
                .gridExpectedSize(DensityUtils.dipToPx(120))
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .theme(R.style.AppTheme_ChooseImage)
                .imageEngine(new GlideImageLoader())
                .forResult(1);
    }

    /**
     * The tag change_nickname_dialog is also looked up in onCreate after recreation.
     */
    private void showChangeNicknameDialog() {
        NicknameDialog.newInstance()
                .setOnConfirmListener(createNicknameCallback())
                .show(getSupportFragmentManager(), "change_nickname_dialog");
    }

    /**
     * Returns a new listener on every call. The listener only forwards to changeNickname, so a
     * listener made after recreation behaves the same as the first one.
     */
    private NicknameDialog.OnConfirmListener createNicknameCallback() {
        return new NicknameDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogFragment dialog, String nickname) {
                changeNickname(dialog, nickname);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored here, for every request code; a failed crop is told.
        if (resultCode != RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
                showShortToast(R.string.crop_failure);
            }
            return;
        }
        // Code 1 is the picker result. Its image is cropped into cacheDir/avatar.jpg, replacing
        // any earlier crop. The crop is square (1:1), saved as JPEG at quality 50, and scaled to
        // at most 320 by 320 pixels. UCrop returns here with UCrop.REQUEST_CROP.
        switch (requestCode) {
            case 1:
                // maxSelectable(1) means the list holds a single entry after a successful pick, so
                // index 0 is the chosen image.
                List<Uri> uriList = Matisse.obtainResult(data);
                String localPath = getCacheDir().getAbsolutePath() + File.separator + "avatar.jpg";
                Uri localUri = Uri.fromFile(new File(localPath));
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setHideBottomControls(true);
                // Window.getStatusBarColor exists only from API 21 (Lollipop), so older devices
                // keep UCrop's default status bar color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    options.setStatusBarColor(getWindow().getStatusBarColor());
                }

                // Reuses the toolbar's color in the crop screen. The cast requires the toolbar's
                // background to be a plain ColorDrawable.
                options.setToolbarColor(((ColorDrawable) toolbar.getBackground()).getColor());
                options.setToolbarWidgetColor(Color.BLACK);
                options.setFreeStyleCropEnabled(true);
                options.setCompressionQuality(50);
                options.setShowCropGrid(false);
                options.setToolbarWidgetColor(Color.WHITE);
                UCrop.of(uriList.get(0), localUri)
                        .withAspectRatio(1.f, 1.f)
                        .withMaxResultSize(320, 320)
                        .withOptions(options)
                        .start(this);
                break;
            // The cropped file's path is uploaded. A null output is reported the same way as a
            // crop failure.
            case UCrop.REQUEST_CROP:
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    uploadAvatar(resultUri.getPath());
                } else {
                    showShortToast(R.string.crop_failure);
                }
                break;
        }

    }

    /**
     * Shows the waiting indicator, uploads the cropped file, and on the main thread hides the
     * indicator before handling the result. bindUntilEvent(DESTROY) ends the stream when the
     * activity is destroyed, so its callbacks stop after that. A transport error is only logged
     * and the indicator hidden; no toast is shown.
     */
    private void uploadAvatar(String localPath) {
        showWaiting();
        UserApi.uploadMemberHeader(new File(localPath))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<UplaodImage>>() {

                    @Override
                    public void onNext(BaseResult<UplaodImage> uplaodImageBaseResult) {
                        dismissWaiting();
                        handleAvatarUpload(uplaodImageBaseResult);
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
     * On success with a body, the returned URL goes into UserManager and UserInfoChangeEvent is
     * posted. This activity's own subscriber then reloads the rows, which redraws the avatar. A
     * null body is ignored, and a server error shows its errMsg.
     */
    private void handleAvatarUpload(BaseResult<UplaodImage> uplaodImageBaseResult) {
        ResultDispatcher.dispatch(uplaodImageBaseResult, new ResultCallback<UplaodImage>() {
            @Override
            public void onSuccess(UplaodImage result) {
                if (result == null) return;
                UserManager.setAvatarUrl(result.getUrl());
                EventBus.getDefault().post(new UserInfoChangeEvent());
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
            }
        });
    }

    /**
     * showMobileDialog(true) starts the change flow from the row click. showMobileDialog(false)
     * opens the second step once onNextStep has accepted the first step. Both dialogs use the
     * change_bind_mobile_dialog tag that onCreate reattaches to.
     */
    private void showMobileDialog(boolean gotoNext) {
        ChangeBindMobileDialog changeBindMobileDialog = ChangeBindMobileDialog.newInstance(gotoNext);
        changeBindMobileDialog.setListener(getBindMobileCallback())
                .show(getSupportFragmentManager(), "change_bind_mobile_dialog");
    }

    /**
     * Created lazily and then reused, so both steps and any restored dialog share one listener.
     * That listener reads and writes firstIdentifyingCode.
     */
    private ChangeBindMobileDialog.Listener bindMobileCallback;
    private ChangeBindMobileDialog.Listener getBindMobileCallback() {
        if (bindMobileCallback == null) {
            bindMobileCallback = new ChangeBindMobileDialog.Listener() {
                @Override
                public void onGetCode(boolean forFirst, final ChangeBindMobileDialog dialog, String inputMobile) {
                    // The get-code button is disabled before the request. Only a failure enables
                    // it again; a success starts the dialog's countdown instead.
                    dialog.setGetCodeEnabled(false);
                    requestMobileCode(forFirst, inputMobile, dialog);
                }

                @Override
                public void onNextStep(boolean up, final DialogFragment dialog, String inputMobile, String inputCode) {
                    // When up is true, step one ends: the code is kept, the dialog closes and a
                    // second-step dialog opens. Otherwise this is step two, and the new number is
                    // sent with the stored first code plus the code just typed.
                    // dismissAllowingStateLoss avoids an IllegalStateException if the activity's
                    // state has already been saved.
                    if (up) {
                        firstIdentifyingCode = inputCode;
                        dialog.dismissAllowingStateLoss();
                        showMobileDialog(false);
                    } else {
                        changeBoundMobile(dialog, inputMobile, firstIdentifyingCode, inputCode);
                    }
                }
            };
        }
        return bindMobileCallback;
    }

    /**
     * forFirst chooses which SMS to request. requestUnbindMobileSms takes no number;
     * sendBindNewMobileSms is sent to the number typed in the dialog. A transport error re-enables
     * the get-code button so the user can retry.
     */
    private void requestMobileCode(boolean forFirst, String inputMobile, final ChangeBindMobileDialog dialog) {
        (forFirst ? UserApi.requestUnbindMobileSms() : UserApi.sendBindNewMobileSms(inputMobile))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleMobileCodeResult(baseResult, dialog);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Success starts the dialog's countdown and shows a toast. A server error shows errMsg and
     * re-enables the get-code button.
     */
    private void handleMobileCodeResult(BaseResult baseResult, final ChangeBindMobileDialog dialog) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dialog.startCountDown();
                showShortToast(R.string.identifying_code_sent);
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
                dialog.setGetCodeEnabled(true);
            }
        });
    }

    /**
     * Sends the new number with both codes. The dialog is passed along so that only a successful
     * result closes it, and a failed one leaves it open for another try.
     */
    private void changeBoundMobile(final DialogFragment dialog, String mobile,
                                   String firstCode, String secondCode) {
        UserApi.changeMobile(mobile, firstCode, secondCode)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {

                    @Override
                    public void onNext(BaseResult baseResult) {
                        dismissWaiting();
                        handleMobileChangeResult(baseResult, dialog);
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
     * Success posts RefreshUserInfoEvent, shows a toast and closes the dialog. A server error only
     * shows errMsg and keeps the dialog's input.
     */
    private void handleMobileChangeResult(BaseResult baseResult, final DialogFragment dialog) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.change_bind_mobile_success);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
            }
        });
    }

    /**
     * Used when no mobile is bound (bind state other than 1). It is a single step: request a code,
     * then bind.
     */
    private void showBindMobileDialog() {
        BindMobileDialog dialog = BindMobileDialog.newInstance();
        dialog.setListener(createMobileCodeCallback())
                .show(getSupportFragmentManager(), "bind_mobile_dialog");
    }

    /**
     * Returns a new listener on every call, so onCreate can attach a fresh one to a restored bind
     * dialog.
     */
    private BindMobileDialog.Listener createMobileCodeCallback() {
        return new BindMobileDialog.Listener() {
            @Override
            public void onGetCode(BindMobileDialog dialog, String mobile) {
                dialog.setGetCodeEnabled(false);
                requestNewMobileCode(dialog, mobile);
            }

            @Override
            public void onBind(DialogFragment dialog, String mobile, String code) {
                bindNewMobile(dialog, mobile, code);
            }
        };
    }

    /**
     * Sends the bind SMS to the typed number. This mirrors requestMobileCode: a transport error
     * re-enables the get-code button, and the result is handled by handleNewMobileCodeResult.
     */
    private void requestNewMobileCode(final BindMobileDialog dialog, String mobile) {
        UserApi.sendBindMobileSms(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleNewMobileCodeResult(dialog, baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dialog.setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Success starts the countdown. A server error shows errMsg and re-enables the get-code button
     * so the user can retry.
     */
    private void handleNewMobileCodeResult(final BindMobileDialog dialog, BaseResult baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dialog.startCountDown();
                showShortToast(R.string.identifying_code_sent);
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
                dialog.setGetCodeEnabled(true);
            }
        });
    }

    /**
     * Shows the waiting indicator, then submits the number and code. Both the result and the error
     * path hide the indicator before anything else happens.
     */
    private void bindNewMobile(final DialogFragment dialog, String mobile, String code) {
        showWaiting();
        UserApi.updateMobile(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult>() {

                    @Override
                    public void onNext(BaseResult baseResult) {
                        dismissWaiting();
                        handleBindMobileResult(dialog, baseResult);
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
     * Success posts RefreshUserInfoEvent and closes the dialog; on error the dialog stays open.
     */
    private void handleBindMobileResult(final DialogFragment dialog, BaseResult baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                showShortToast(R.string.bind_mobile_success);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
            }
        });
    }

    /**
     * Submits the nickname from the dialog. The dialog stays open until handleNicknameResult
     * reports success.
     */
    private void changeNickname(final DialogFragment dialog, String nickname) {
        UserApi.updateNickName(nickname)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DisposableSubscriber<BaseResult<ChangeNickName>>() {

                    @Override
                    public void onNext(BaseResult<ChangeNickName> baseResult) {
                        dismissWaiting();
                        handleNicknameResult(dialog, baseResult);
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
     * On success with a body, the server's nickname is stored in UserManager rather than the typed
     * one. UserInfoChangeEvent then makes this activity redraw the rows, and the dialog closes. A
     * null body leaves the dialog open with no message.
     */
    private void handleNicknameResult(final DialogFragment dialog, BaseResult<ChangeNickName> baseResult) {
        ResultDispatcher.dispatch(baseResult, new ResultCallback<ChangeNickName>() {
            @Override
            public void onSuccess(ChangeNickName result) {
                if (result == null) return;
                UserManager.setNickName(result.getNickName());
                EventBus.getDefault().post(new UserInfoChangeEvent());
                showShortToast(R.string.change_nick_name_success);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onError(int errno, String errMsg) {
                showShortToast(errMsg);
            }
        });
    }

    /**
     * The real-name row reaches here only while the user is not yet certified.
     */
    private void startRealNameAuth() {
        openActivity(RealNameAuthActivity.class);
    }

    private void startChangePassword() {
        openActivity(ChangePasswordActivity.class);
    }

    /**
     * Asks for confirmation with a fixed title and message. The tag switch_account_prompt_dialog
     * is the one onCreate uses to reattach the listener.
     */
    private void showSwitchAccountPrompt() {
        ConfirmDialog.newInstance("温馨提示", "退出账号会默认清空本地消息记录哦，您确定要退出吗？")
                .setOkListener(createSwitchAccountCallback())
                .show(getSupportFragmentManager(), "switch_account_prompt_dialog");
    }

    /**
     * On confirm, the session is cleared, then local push messages are cleared and
     * FlagEvent(false) is posted. Finally it opens LoginActivity and finishes, so Back does not
     * return to this screen.
     */
    private ConfirmDialog.ConfirmListener createSwitchAccountCallback() {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                UserManager.logout();
                PushManager.clearMessages();
                EventBus.getDefault().post(new FlagEvent(false));
                openActivity(LoginActivity.class);
                finish();
            }
        };
    }

    /**
     * Reloads the rows after any UserInfoChangeEvent, including the ones this class posts after
     * avatar and nickname changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        loadUserInfo();
    }

    /**
     * After a password change, it posts the same FlagEvent(false) that logout posts and closes
     * this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordChangeEvent(PasswordChangeEvent event) {
        EventBus.getDefault().post(new FlagEvent(false));
        finish();
    }

    /**
     * Pairs with register in onCreate. Without it, EventBus would keep a reference to the
     * destroyed activity and keep delivering events to it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
