/*
 * Shows a generic two-button confirmation whose title, message, message gravity and button labels
 * travel through the fragment arguments set by newInstance. onCreate copies the arguments into
 * fields, and onCreateDialog applies them to the inflated views and wires up the buttons. Each
 * button dismisses the dialog before calling its optional listener. Listeners and the cancelable
 * setting are attached with chained setters after construction.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

/**
 * 通用确认对话框
 */
public class ConfirmDialog extends DialogFragment {

    private String title;
    private String message;
    private int gravity;
    private String negativeText;
    private String positiveText;
    /**
     * Not stored in the arguments, so a recreated dialog can be cancelled by a touch outside again.
     * It is read when onCreateDialog builds the dialog, so setDialogCancelable must be called
     * before that.
     */
    private boolean cancelable = true;

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    private ConfirmDialog.ConfirmListener okListener;
    private ConfirmDialog.CancelListener cancelListener;

    public static ConfirmDialog newInstance(String title, String message) {
        // Passes null button labels, which leaves the layout's default button texts in place.
        return newInstance(title, message, null, null);
    }

    public static ConfirmDialog newInstance(String title, String message,
                                            String negativeText, String positiveText) {
        // Defaults the message gravity to centered.
        return newInstance(title, message, Gravity.CENTER, negativeText, positiveText);
    }

    public static ConfirmDialog newInstance(String title, String message, int gravity,
                                            String negativeText, String positiveText) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("gravity", gravity);
        bundle.putString("negative_text", negativeText);
        bundle.putString("positive_text", positiveText);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes creation through newInstance; a dialog built with the bare constructor has no
        // arguments, and getArguments returns null here.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        message = bundle.getString("message");
        gravity = bundle.getInt("gravity");
        negativeText = bundle.getString("negative_text");
        positiveText = bundle.getString("positive_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        cancelView = view.findViewById(R.id.cancel);
        okView = view.findViewById(R.id.ok);

        // With no title, the title view is hidden and the message view takes the header background
        // instead.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            messageView.setBackgroundResource(R.drawable.bg_dialog_header_white);
        } else {
            titleView.setText(title);
        }
        messageView.setGravity(gravity);
        messageView.setText(message);
        // Empty or null labels keep whatever text the layout defines for each button.
        if (!TextUtils.isEmpty(negativeText)) {
            cancelView.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            okView.setText(positiveText);
        }

        // Each handler calls dispose, dismisses the dialog and then calls its listener if one is
        // set, so listener code runs after the dismiss request.
        RxView.clicks(cancelView).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                dispose();
                ConfirmDialog.this.dismiss();

                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // The OK path mirrors cancel but notifies okListener.
        RxView.clicks(okView).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object o) {
                dispose();
                ConfirmDialog.this.dismiss();

                if (okListener != null) {
                    okListener.onConfirm();
                }
            }
        });

        builder.customView(view, false);
        // Calling setDialogCancelable later does not change the touch-outside flag of a dialog that
        // has already been built here.
        return builder.canceledOnTouchOutside(cancelable).build();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    public ConfirmDialog setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public ConfirmDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Sets both flags: the field decides touch-outside closing when the dialog is built, and
     * setCancelable decides whether the back key can cancel it.
     */
    public ConfirmDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setCancelable(cancelable);
        return this;
    }

    /**
     * Called after the dialog has been asked to dismiss.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
