/*
 * Shows a gift card number, taken from a parcelled GiftNumber, in a custom-view MaterialDialog
 * with three actions: open the gift list screen, copy the number, or close. onCreate reads the
 * GiftNumber from the arguments, and onCreateDialog inflates the layout, fills it and subscribes
 * to the clicks. onResume then clears the window background. Instances must come from newInstance,
 * because onCreateDialog reads the card number without a null check.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.bean.GiftNumber;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.ui.gift.MyGiftsActivity;
import com.briredor.util.ClipboardUtils;
import com.briredor.util.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * 礼号对话框
 */
public class GiftNumberDialog extends DialogFragment {

    private TextView promptText;
    private TextView myGiftsText;
    private TextView giftNumberText;
    private TextView copyText;
    private TextView okText;

    private GiftNumber giftNumber;

    /**
     * Read once, when the dialog is built, as the touch-outside cancel flag.
     */
    private boolean cancelable = true;

    /**
     * Stores the GiftNumber in the arguments Bundle under "gift_number", so the framework can hand
     * it back when it recreates the fragment.
     */
    public static GiftNumberDialog newInstance(GiftNumber giftNumber) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("gift_number", giftNumber);
        GiftNumberDialog fragment = new GiftNumberDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            giftNumber = arguments.getParcelable("gift_number");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gift_number, null);
        promptText = customView.findViewById(R.id.prompt);
        myGiftsText = customView.findViewById(R.id.my_gifts);
        giftNumberText = customView.findViewById(R.id.gift_number);
        copyText = customView.findViewById(R.id.copy);
        okText = customView.findViewById(R.id.ok);

        // The prompt string resource holds HTML, which Html.fromHtml turns into styled text.
        promptText.setText(Html.fromHtml(getString(R.string.gift_number_dialog_title_html)));
        giftNumberText.setText(giftNumber.getCardNumber());
        // This button is not throttled: the first click disposes this observer, opens the gift
        // list and then closes the dialog.
        RxView.clicks(myGiftsText).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                dispose();
                openMyGifts();
                // The state-loss variant still dismisses if the host has already saved its
                // instance state.
                GiftNumberDialog.this.dismissAllowingStateLoss();
            }
        });
        // throttleFirst passes the first click and drops any others in the next 500 ms, so taps at
        // 0, 200 and 700 ms copy twice, at 0 and 700. The observer is not disposed, so the number
        // can be copied again later.
        RxView.clicks(copyText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        copyCardNumber();
                    }
                });
        RxView.clicks(okText).subscribe(new NoOpObserver<Object>() {
            @Override
            public void onNext(Object value) {
                dispose();
                GiftNumberDialog.this.dismiss();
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
        // getDialog is set by now because onCreateDialog has run. A transparent window background
        // leaves only the inflated layout's own background visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Adds the fragment in its own transaction. commit() throws if the host's state has already
     * been saved, so call this only while the host is active.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        fragmentManager.beginTransaction()
                .add(this, tag)
                .commit();
    }

    private void openMyGifts() {
        startActivity(new Intent(getContext(), MyGiftsActivity.class));
    }

    /**
     * Copies the same card number the dialog shows and confirms the copy with a toast.
     */
    private void copyCardNumber() {
        ClipboardUtils.copyText(getContext(), giftNumber.getCardNumber());
        ToastUtils.showToast(getContext(), getString(R.string.copied_to_clipboard), 0);
    }

}
