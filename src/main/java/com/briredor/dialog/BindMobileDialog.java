/*
 * Shows a form for binding a mobile number with a verification code and hands user actions to a
 * Listener instead of acting on them itself. The get-code button passes the number to onGetCode,
 * which receives this dialog so the caller can use setGetCodeEnabled and startCountDown. The bind
 * button passes the number and code to onBind. A countdown timer relabels the button while the
 * view exists; onDestroyView clears the button so late ticks do nothing, and onDestroy cancels the
 * timer.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 绑定手机对话框
 */
public class BindMobileDialog extends DialogFragment {

    /**
     * Created by the first startCountDown call and reused by later calls.
     */
    private CountDownTimer countDownTimer;

    private EditText mobileInput;
    private Button getCodeButton;
    private EditText codeInput;
    private TextView cancelButton;
    private TextView bindButton;

    private Listener listener;

    public static BindMobileDialog newInstance() {
        Bundle bundle = new Bundle();

        BindMobileDialog dialog = new BindMobileDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_mobile, null);
        mobileInput = view.findViewById(R.id.mobile);
        getCodeButton = view.findViewById(R.id.get_identifying_code);
        codeInput = view.findViewById(R.id.identifying_code);
        cancelButton = view.findViewById(R.id.cancel);
        bindButton = view.findViewById(R.id.bind);

        // throttleFirst passes only the first click in each 500 ms window, so two taps 200 ms
        // apart send one request.
        RxView.clicks(getCodeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        String mobile = mobileInput.getText().toString();
                        // Entries shorter than 11 characters are dropped silently, with no message
                        // to the user.
                        if (mobile.length() < 11) {
                            return;
                        }
                        if (listener != null) {
                            listener.onGetCode(BindMobileDialog.this, mobile);
                        }
                    }
                });
        RxView.clicks(cancelButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        BindMobileDialog.this.dismissAllowingStateLoss();
                    }
                });
        RxView.clicks(bindButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        String mobile = mobileInput.getText().toString();
                        if (mobile.length() < 11) {
                            return;
                        }
                        String code = codeInput.getText().toString();
                        // The code must have at least 6 characters; a 5-character code leaves the
                        // dialog open and fires no callback.
                        if (code.length() < 6) {
                            return;
                        }
                        if (listener != null) {
                            listener.onBind(BindMobileDialog.this, mobile, code);
                        }
                    }
                });

        builder.customView(view, false);
        // A touch outside does not close the dialog; the cancel button and the back key, left
        // cancelable by default, still do.
        return builder.canceledOnTouchOutside(false).build();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null) {
            // A fully transparent window background leaves only the inflated layout's own
            // background visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    public void startCountDown() {
        if (countDownTimer == null) {
            // Runs 60 seconds with a tick each second; onTick gets the milliseconds left, so
            // 45,300 ms shows 45 through integer division.
            countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long l) {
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
                    // When the countdown ends the button becomes clickable again with its original
                    // label; disabling it while counting is left to setGetCodeEnabled.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.identifying_code);
                }
            };
        }
        countDownTimer.start();
    }

    public BindMobileDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Valid only while the view exists: getCodeButton is null before onCreateDialog builds it and after
     * onDestroyView.
     */
    public void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away so timer callbacks arriving afterwards hit the null
        // checks and return.
        getCodeButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling here stops further ticks once the fragment is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public interface Listener {
        void onGetCode(BindMobileDialog dialog, String mobile);

        /**
         * onBind receives the plain DialogFragment, enough to dismiss it, while onGetCode gets the
         * concrete type for countdown control.
         */
        void onBind(DialogFragment dialog, String mobile, String code);
    }
}
