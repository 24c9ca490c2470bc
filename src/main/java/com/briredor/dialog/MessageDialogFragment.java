/*
 * Hosts a LoadingDialog in a support DialogFragment so the fragment manager recreates it when the
 * host is rebuilt. The main message is passed in the arguments. The sub-message lives in a field,
 * is written to saved state, and is pushed to the live dialog when it changes. An optional
 * listener takes over the back key.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * 消息对话框
 */
public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(CharSequence message) {
        Bundle args = new Bundle();
        // The key "massage" must match the one read in onCreateDialog.
        args.putCharSequence("massage", message);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingDialog loadingDialog;
    private CharSequence subMessage;
    private OnBackKeyListener backListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence message = getArguments().getCharSequence("massage");
        LoadingDialog.Builder builder = new LoadingDialog.Builder(getContext());
        builder.setMessage(message);
        // The field takes priority over saved state, so a sub-message set on the fragment before
        // the dialog is created is not replaced by the saved value.
        if (savedInstanceState != null && subMessage == null) {
            subMessage = savedInstanceState.getCharSequence("sub_massage");
        }
        if (subMessage != null) {
            builder.setSubMessage(subMessage);
        }
        loadingDialog = builder.build();
        // The key listener is attached only if a listener was set before the dialog was created.
        // Setting one later does not affect the current dialog.
        if (backListener != null) {
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        backListener.onBackPressed(dialog);
                        // Returning true consumes the back key, so the dialog's own back handling
                        // does not run.
                        return true;
                    }
                    return false;
                }
            });
        }
        return loadingDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no sub-message was set, and restoring null leaves the field empty.
        outState.putCharSequence("sub_massage", subMessage);
    }

    public MessageDialogFragment setSubMessage(CharSequence message) {
        subMessage = message;
        // Before onCreateDialog, only the field is updated; onCreateDialog applies it when it
        // builds the dialog.
        if (loadingDialog != null) {
            loadingDialog.setSubMessage(subMessage);
        }
        return this;
    }

    public MessageDialogFragment setOnBackKeyListener(OnBackKeyListener listener) {
        backListener = listener;
        return this;
    }

    public interface OnBackKeyListener {
        void onBackPressed(DialogInterface dialog);
    }
}
