/*
 * Runs a two-step mobile change with one dialog class. The same layout asks first for the current
 * number and then for the new one, depending on a firstStep flag read from the arguments. Get-code
 * and next clicks are checked for length and passed to the Listener together with firstStep, so
 * one listener can tell the steps apart. A 60-second timer relabels the get-code button; nulling
 * the button in onDestroyView stops late updates, and onDestroy cancels the timer.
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
 * 更改绑定手机对话框
 */
public class ChangeBindMobileDialog extends DialogFragment {

    /**
     * Stays false when the dialog has no arguments, so the dialog then behaves as the second step.
     */
    private boolean firstStep; // true代表第一步

    private CountDownTimer countDownTimer;

    private EditText mobileInput;
    private Button getCodeButton;
    private EditText codeInput;
    private TextView cancelButton;
    private TextView nextButton;

    private ChangeBindMobileDialog.Listener listener;

    public static ChangeBindMobileDialog newInstance(boolean firstStep) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_step", firstStep);

        ChangeBindMobileDialog dialog = new ChangeBindMobileDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstStep = getArguments().getBoolean("first_step");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_bind_mobile, null);
        mobileInput = view.findViewById(R.id.mobile);
        getCodeButton = view.findViewById(R.id.get_identifying_code);
        codeInput = view.findViewById(R.id.identifying_code);
        cancelButton = view.findViewById(R.id.cancel);
        nextButton = view.findViewById(R.id.next);

        // Step one shows the plain mobile hint and a next-step label; otherwise the new-mobile
        // hint and a confirm-bind label appear.
        if (firstStep) {
            mobileInput.setHint(R.string.mobile);
            nextButton.setText(R.string.next_step);
        } else {
            mobileInput.setHint(R.string.new_mobile);
            nextButton.setText(R.string.confirm_bind);
        }

        // Only the first click in each 500 ms window gets through the throttle.
        RxView.clicks(getCodeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        String mobile = mobileInput.getText().toString();
                        // Numbers shorter than 11 characters are dropped without feedback; a
                        // 10-character entry, for example, sends nothing.
                        if (mobile.length() < 11) {
                            return;
                        }
                        if (listener != null) {
                            listener.onGetCode(firstStep, ChangeBindMobileDialog.this, mobile);
                        }
                    }
                });
        RxView.clicks(cancelButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        ChangeBindMobileDialog.this.dismissAllowingStateLoss();
                    }
                });
        RxView.clicks(nextButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        String mobile = mobileInput.getText().toString();
                        if (mobile.length() < 11) {
                            return;
                        }
                        String code = codeInput.getText().toString();
                        // Both checks must pass, a number of at least 11 characters and a code of
                        // at least 6, before onNextStep fires; failing either returns quietly.
                        if (code.length() < 6) {
                            return;
                        }
                        if (listener != null) {
                            listener.onNextStep(firstStep, ChangeBindMobileDialog.this, mobile, code);
                        }
                    }
                });

        builder.customView(view, false);
        // Touches outside do not close the dialog, so the cancel button is the visible way out.
        return builder.canceledOnTouchOutside(false).build();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    public void startCountDown() {
        // The timer is built once and reused; each later call starts it again from the full 60
        // seconds.
        if (countDownTimer == null) {
            // Counts 60,000 ms in 1,000 ms ticks; l / 1000 drops the remainder, so 12,800 ms left
            // displays 12.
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
                    // At the end the button becomes clickable again and shows its original label.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.identifying_code);
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Nulling the button makes onTick and onFinish return early once the view is gone.
        getCodeButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Stops the timer so no ticks arrive after destruction.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public ChangeBindMobileDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Call only while the view exists: getCodeButton is assigned in onCreateDialog and cleared in
     * onDestroyView, and it is null outside that span.
     */
    public void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
    }

    public interface Listener {

        /**
         * onGetCode passes the concrete dialog so the listener can call startCountDown and
         * setGetCodeEnabled on it.
         */
        void onGetCode(boolean firstStep, ChangeBindMobileDialog dialog, String mobile);

        void onNextStep(boolean firstStep, DialogFragment dialog, String mobile, String code);
    }
}
