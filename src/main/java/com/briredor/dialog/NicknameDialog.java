/*
 * Asks for a new nickname in a custom-view MaterialDialog and hands the trimmed text to a
 * listener. Cancel closes the dialog. OK checks the input and calls the listener but does not
 * close the dialog; the listener receives the dialog instead. A touch outside does not close it.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 修改昵称对话框
 */
public class NicknameDialog extends DialogFragment {

    private EditText nicknameInput;
    private TextView cancelText;
    private TextView okText;

    /**
     * A plain field, not stored in the arguments, so it has to be set again if the system
     * recreates the fragment.
     */
    private OnConfirmListener confirmListener;

    /**
     * Takes no values, but still attaches an empty arguments Bundle.
     */
    public static NicknameDialog newInstance() {
        Bundle arguments = new Bundle();
        NicknameDialog fragment = new NicknameDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_nickname,
                null);
        nicknameInput = customView.findViewById(R.id.nickname);
        cancelText = customView.findViewById(R.id.cancel);
        okText = customView.findViewById(R.id.ok);

        // Both buttons drop repeat clicks that come within 500 ms of an accepted click.
        RxView.clicks(cancelText).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        NicknameDialog.this.dismissAllowingStateLoss();
                    }
                });
        RxView.clicks(okText).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        // Trimming turns input such as "  Ann " into "Ann", and input made only of
                        // spaces counts as empty.
                        String nickname = nicknameInput.getText().toString().trim();
                        // Empty input is ignored without any message, and the dialog stays open.
                        if (nickname.isEmpty()) {
                            return;
                        }
                        if (confirmListener != null) {
                            // The dialog is not dismissed here; the listener gets it and decides
                            // when to close it.
                            confirmListener.onConfirm(NicknameDialog.this, nickname);
                        }
                    }
                });

        return new MaterialDialog.Builder(getContext())
                .customView(customView, false)
                .canceledOnTouchOutside(false)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public NicknameDialog setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(DialogFragment dialog, String nickname);
    }

}
