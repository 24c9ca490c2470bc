/*
 * Tells the user that a sell account record has been sent for review and waits for them to
 * acknowledge it. The record travels in the arguments, is read in onCreate and is handed back
 * unchanged to the listener when the understood button is tapped. The back key and touches outside
 * do not close the dialog, so the user closes it with that button.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.event.SellAccountRecord;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;

/**
 * 提交审核
 */
public class SubmitAuditDialog extends DialogFragment {

    /**
     * The Bundle key must match the one read in onCreate exactly.
     */
    public static SubmitAuditDialog newInstance(SellAccountRecord record) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("sell_account_recoed", record);
        SubmitAuditDialog fragment = new SubmitAuditDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if the fragment has no arguments, and is then passed to the listener as
            // null.
            sellAccountRecord = getArguments().getParcelable("sell_account_recoed");
        }
    }

    private TextView messageText;
    private TextView understoodButton;

    private SellAccountRecord sellAccountRecord;

    private OnUnderstoodListener understoodListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_submit_audit, null);
        messageText = customView.findViewById(R.id.message);
        understoodButton = customView.findViewById(R.id.understood);

        // The message string resource holds HTML, which is rendered as styled text.
        messageText.setText(Html.fromHtml(getString(R.string.submit_audit_message_html)));
        RxView.clicks(understoodButton).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                // On the first tap this disposes the observer, dismisses the dialog, and then
                // passes the record from the arguments to the listener.
                dispose();
                SubmitAuditDialog.this.dismiss();
                if (understoodListener != null) {
                    understoodListener.onUnderstood(sellAccountRecord);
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
        // The dialog exists by this point, so setCancelable applies to it directly and the back
        // key no longer cancels it.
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

    public SubmitAuditDialog setOnUnderstoodListener(OnUnderstoodListener listener) {
        understoodListener = listener;
        return this;
    }

    /**
     * Receives the same record that was passed to newInstance.
     */
    public interface OnUnderstoodListener {
        void onUnderstood(SellAccountRecord sellAccountRecord);
    }

}
