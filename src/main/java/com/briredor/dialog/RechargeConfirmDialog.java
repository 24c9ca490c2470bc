/*
 * Asks the user to confirm a recharge for one order number, using two buttons. The order number
 * comes from the arguments and is passed to the listener on confirm. Cancel closes the dialog and
 * then reports onCancel. Touch-outside cancelling is turned off when the dialog is built, and
 * back-key cancelling is turned off in onActivityCreated.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

/**
 * 充值确认对话框
 */
public class RechargeConfirmDialog extends DialogFragment {

    private TextView positiveText;
    private TextView negativeText;

    /**
     * Stays null if the fragment had no arguments, and is passed to onConfirm as it is.
     */
    private String orderNumber;

    private OnRechargeListener rechargeListener;

    public static RechargeConfirmDialog newInstance(String orderNumber) {
        Bundle arguments = new Bundle();
        arguments.putString("order_number", orderNumber);
        RechargeConfirmDialog fragment = new RechargeConfirmDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderNumber = getArguments().getString("order_number");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rechange_confirm, null);
        positiveText = customView.findViewById(R.id.positive);
        negativeText = customView.findViewById(R.id.negative);

        // Confirm neither disposes nor dismisses: the listener gets the dialog and decides when to
        // close it, and later taps still reach it.
        RxView.clicks(positiveText).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                if (rechargeListener != null) {
                    rechargeListener.onConfirm(RechargeConfirmDialog.this, orderNumber);
                }
            }
        });
        RxView.clicks(negativeText).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                // Cancel disposes its observer and dismisses the dialog before it calls onCancel.
                dispose();
                RechargeConfirmDialog.this.dismiss();
                if (rechargeListener != null) {
                    rechargeListener.onCancel();
                }
            }
        });

        return new MaterialDialog.Builder(getContext())
                .customView(customView, false)
                .canceledOnTouchOutside(false)
                .build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // super.onActivityCreated runs after the dialog has been created, so setCancelable applies
        // to that dialog directly and the back key no longer cancels it.
        setCancelable(false);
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
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public RechargeConfirmDialog setOnRechargeListener(OnRechargeListener listener) {
        rechargeListener = listener;
        return this;
    }

    /**
     * onConfirm receives the dialog so the caller can dismiss it. onCancel runs after the dialog
     * has already been dismissed.
     */
    public interface OnRechargeListener {
        void onConfirm(DialogFragment dialog, String orderNumber);
        void onCancel();
    }

}
