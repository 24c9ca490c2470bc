/*
 * Shows an optional title, a message and one OK button whose label can be replaced. The strings
 * come in through the arguments, are read in onCreate and are applied in onCreateDialog. Listeners
 * and the cancelable flag are set through chained setters before the dialog is shown. The positive
 * listener fires on OK, and the dismiss listener fires from onDismiss on every dismissal, so one
 * tap on OK can trigger both.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

/**
 * 提示对话框
 */
public class PromptDialog extends DialogFragment {

    private String title;
    private String message;
    private String positiveText;

    private TextView titleText;
    private TextView messageText;
    private TextView okText;

    private OnPositiveListener positiveListener;
    private OnDismissListener dismissListener;

    /**
     * Used in two places: setDialogCancelable applies it to the fragment, and the builder uses it
     * as the dialog's touch-outside flag.
     */
    private boolean cancelable = true;

    /**
     * Passes a null positive text, which keeps the layout's default OK label.
     */
    public static PromptDialog newInstance(String title, String message) {
        return newInstance(title, message, null);
    }

    public static PromptDialog newInstance(String title, String message, String positiveText) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("positive_text", positiveText);
        PromptDialog fragment = new PromptDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // There is no null check on the arguments, so instances must come from newInstance.
        title = arguments.getString("title");
        message = arguments.getString("message");
        positiveText = arguments.getString("positive_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt, null);

        titleText = customView.findViewById(R.id.title);
        messageText = customView.findViewById(R.id.message);
        okText = customView.findViewById(R.id.ok);

        // When the title is null or empty, the title view is removed and the message view takes
        // the bg_dialog_header_white background in its place.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
            messageText.setBackgroundResource(R.drawable.bg_dialog_header_white);
        } else {
            titleText.setText(title);
        }
        messageText.setText(message);
        if (!TextUtils.isEmpty(positiveText)) {
            okText.setText(positiveText);
        }
        // On the first click the observer disposes itself, then dismisses the dialog, then calls
        // the positive listener.
        RxView.clicks(okText).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                dispose();
                PromptDialog.this.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });

        return new MaterialDialog.Builder(getContext())
                .customView(customView, false)
                .canceledOnTouchOutside(cancelable)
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
     * Runs on every dismissal, including the one that follows a tap on OK.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * The touch-outside flag is read only while the dialog is built, so call this before the
     * dialog is shown.
     */
    public PromptDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // setCancelable also decides whether the back key can cancel the dialog.
        setCancelable(cancelable);
        return this;
    }

    public PromptDialog setOnPositiveListener(OnPositiveListener listener) {
        positiveListener = listener;
        return this;
    }

    public PromptDialog setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public interface OnPositiveListener {
        void onPositiveClick();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

}
