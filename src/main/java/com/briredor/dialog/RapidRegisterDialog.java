/*
 * Shows the user name and password of an account created by quick registration and offers to log
 * in with it. The RapidRegister arrives in the arguments, is read in onCreate and is formatted
 * into two text views. The login button hands it to a listener with isRegister set to true. The
 * dialog is built not cancelable and does not close itself, so closing it is left to the listener,
 * which receives the dialog.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.bean.RapidRegister;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 快速注册对话框
 */
public class RapidRegisterDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate. onCreateDialog reads its fields without a null check,
     * so it has to be supplied through newInstance.
     */
    private RapidRegister rapidRegister;

    private TextView usernameText;
    private TextView passwordText;
    private Button loginButton;

    private OnLoginListener loginListener;

    public static RapidRegisterDialog newInstance(RapidRegister rapidRegister) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("rapid_register", rapidRegister);
        RapidRegisterDialog fragment = new RapidRegisterDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rapidRegister = getArguments().getParcelable("rapid_register");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_rapid_register, null);
        usernameText = customView.findViewById(R.id.username);
        passwordText = customView.findViewById(R.id.password);
        loginButton = customView.findViewById(R.id.login_now_use_this_account);

        // Each format string takes one value: the first the user name, the second the password.
        usernameText.setText(getString(R.string.rapid_register_dailog_username_format,
                rapidRegister.getUserName()));
        passwordText.setText(getString(R.string.rapid_register_dailog_password_format,
                rapidRegister.getPassword()));
        // Taps within 500 ms of an accepted tap are dropped, so a quick double tap calls the
        // listener once.
        RxView.clicks(loginButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        if (loginListener != null) {
                            // Passes true for isRegister. The dialog stays open; the listener gets
                            // it and can dismiss it.
                            loginListener.onLogin(RapidRegisterDialog.this, rapidRegister,
                                    true);
                        }
                    }
                });

        // Turns off both back-key cancelling and touch-outside cancelling on the dialog at build
        // time.
        return new MaterialDialog.Builder(getContext())
                .cancelable(false)
                .customView(customView, false)
                .canceledOnTouchOutside(false)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Adds the fragment in its own transaction. commit() throws if the host's state has already
     * been saved.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        fragmentManager.beginTransaction()
                .add(this, tag)
                .commit();
    }

    public RapidRegisterDialog setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
        return this;
    }

    public interface OnLoginListener {
        void onLogin(DialogFragment dialog, RapidRegister rapidRegister, boolean isRegister);
    }

}
