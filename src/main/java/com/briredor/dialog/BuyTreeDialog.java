/*
 * Asks the user to confirm buying a tree after ticking a rules checkbox, and carries a bargain
 * flag from newInstance through the arguments to the listener. The flag is read in onCreate, and
 * the checkbox decides whether the confirm button is enabled. A confirm click closes the dialog
 * and then calls onConfirm with the flag.
 */
package com.briredor.dialog;

import android.app.Dialog;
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
 * 买树提示对话框
 */
public class BuyTreeDialog extends DialogFragment {

    private boolean bargain;

    private CheckBox readRulesCheckBox;
    private Button rememberButton;

    private Listener listener;

    public static BuyTreeDialog newInstance(boolean bargain) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bargain", bargain);

        BuyTreeDialog dialog = new BuyTreeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the dialog to come from newInstance, since getArguments would otherwise return
        // null here.
        bargain = getArguments().getBoolean("bargain");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buy_tree, null);
        readRulesCheckBox = view.findViewById(R.id.read_rules);
        rememberButton = view.findViewById(R.id.remember);

        // 勾选规则后才可点击确认按钮
        RxCompoundButton.checkedChanges(readRulesCheckBox).subscribe(new NoOpObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // checkedChanges emits the current checked state on subscribe, so the button's
                // enabled state matches the checkbox from the start.
                setRememberEnabled(aBoolean);
            }

            public void setRememberEnabled(Boolean aBoolean) {
                rememberButton.setEnabled(aBoolean);
            }
        });

        RxView.clicks(rememberButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is disposed, the dialog dismissed and only then the
                        // listener notified, so onConfirm runs after the dismiss request.
                        dispose();
                        BuyTreeDialog.this.dismiss();

                        if (listener != null) {
                            listener.onConfirm(bargain);
                        }
                    }
                });

        builder.customView(view, false);
        // Touches outside the dialog do not close it.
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

    public BuyTreeDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {

        /**
         * bargain echoes the value given to newInstance, so one listener can tell the two purchase
         * kinds apart.
         */
        void onConfirm(boolean bargain);
    }
}
