/*
 * Shows the rules for selling an account, with a checkbox that must be ticked before the agree
 * button can be used. Each checkbox change sets whether the button is enabled. Agreeing closes the
 * dialog and then calls the listener. A touch outside does not close it.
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
import android.widget.Button;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 出售账号须知
 */
public class SellTreeDialog extends DialogFragment {

    private CheckBox readRulesCheck;
    private Button agreeButton;

    private OnAgreeListener agreeListener;

    public static SellTreeDialog newInstance() {
        Bundle arguments = new Bundle();
        SellTreeDialog fragment = new SellTreeDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sell_tree, null);

        readRulesCheck = customView.findViewById(R.id.read_rules);
        agreeButton = customView.findViewById(R.id.agree);

        // RxBinding's checkedChanges emits the checkbox's current state as soon as it is
        // subscribed. The button therefore starts enabled only if the box starts ticked, and then
        // follows each change.
        RxCompoundButton.checkedChanges(readRulesCheck).subscribe(new NoOpObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                setAgreeEnabled(value);
            }
            // A helper inside the anonymous observer; only onNext calls it.
            public void setAgreeEnabled(Boolean enable) {
                agreeButton.setEnabled(enable);
            }
        });
        // The first accepted tap disposes the observer, so the agree action runs once, and taps
        // within 500 ms are dropped as well.
        RxView.clicks(agreeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                dispose();
                SellTreeDialog.this.dismiss();
                if (agreeListener != null) {
                    agreeListener.onAgree();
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
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public SellTreeDialog setOnAgreeListener(OnAgreeListener listener) {
        agreeListener = listener;
        return this;
    }

    public interface OnAgreeListener {
        void onAgree();
    }

}
