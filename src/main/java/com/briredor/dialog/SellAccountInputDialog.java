/*
 * Edits one text value for an account sale, with a title, a hint, optional starting text and
 * optional length limits, all taken from the arguments. The save button checks the trimmed text
 * and then does one of three things: closes silently, warns that the text is too short, or hides
 * the keyboard, closes and passes the text to the listener. A KeyboardHelper created in
 * onActivityCreated hides the soft keyboard on save and again when the view is destroyed.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.util.KeyboardHelper;
import com.briredor.util.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * 出售账号输入对话框
 */
public class SellAccountInputDialog extends DialogFragment {

    private String title;
    private String hint;
    private String content;
    /**
     * Both limits are -1 until onCreate reads the arguments. Any value of 0 or below turns off the
     * matching check.
     */
    private int minLength = -1;
    private int maxLength = -1;

    private TextView titleText;
    private EditText contentInput;
    private TextView saveText;

    private KeyboardHelper keyboardHelper;
    private OnSaveListener saveListener;

    /**
     * Passes 0 for both limits, which turns off the minimum-length check and the length filter.
     */
    public static SellAccountInputDialog newInstance(String title, String hint, String content) {
        return newInstance(title, hint, content, 0, 0);
    }

    public static SellAccountInputDialog newInstance(String title, String hint, String content,
                                                     int minLength, int maxLength) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("hint", hint);
        arguments.putString("content", content);
        arguments.putInt("min_length", minLength);
        arguments.putInt("max_length", maxLength);
        SellAccountInputDialog fragment = new SellAccountInputDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            hint = arguments.getString("hint");
            content = arguments.getString("content");
            minLength = arguments.getInt("min_length");
            maxLength = arguments.getInt("max_length");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_sell_account_input, null);
        titleText = customView.findViewById(R.id.title);
        contentInput = customView.findViewById(R.id.content);
        saveText = customView.findViewById(R.id.save);

        titleText.setText(title);
        contentInput.setHint(hint);
        // Places the caret after the prefilled text; "abc" gives selection index 3.
        if (!TextUtils.isEmpty(content)) {
            contentInput.setText(content);
            contentInput.setSelection(content.length());
        }
        // The filter caps the raw typed length, spaces included, while the minimum check below
        // counts the trimmed text. With maxLength 10, at most 10 characters can be entered.
        if (maxLength > 0) {
            contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        RxView.clicks(saveText).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object value) {
                        String content = contentInput.getText().toString();
                        String trimContent = content.trim();
                        // Blank input closes the dialog without calling the listener.
                        if (TextUtils.isEmpty(trimContent)) {
                            SellAccountInputDialog.this.dismiss();
                            return;
                        }
                        // Example: with minLength 6, "  abc  " trims to length 3, so a toast shows
                        // the minimum count and the dialog stays open.
                        if (minLength > 0 && trimContent.length() < minLength) {
                            String message = getString(R.string.word_count_prompt_format, minLength);
                            ToastUtils.showToast(getContext(), message, 0);
                            return;
                        }
                        // With no listener set, a valid entry does nothing and the dialog stays
                        // open.
                        if (saveListener != null) {
                            hideKeyboard();
                            SellAccountInputDialog.this.dismiss();
                            // Passes the untrimmed text, so any surrounding spaces reach the
                            // listener.
                            saveListener.onSave(content);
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
        // getContext() is available at this point. Until this runs the helper is null, and
        // hideKeyboard skips its call.
        keyboardHelper = new KeyboardHelper(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view goes away, which also covers closes that do not go
        // through the save button.
        hideKeyboard();
        super.onDestroyView();
    }

    public SellAccountInputDialog setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
        return this;
    }

    /**
     * Hides the soft keyboard for the input field, and does nothing if onActivityCreated has not
     * yet created the helper.
     */
    private void hideKeyboard() {
        if (keyboardHelper != null) {
            keyboardHelper.setSoftInputVisible(contentInput, false);
        }
    }

    public interface OnSaveListener {
        void onSave(String content);
    }

}
