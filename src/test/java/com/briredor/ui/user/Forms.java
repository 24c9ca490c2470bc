package com.briredor.ui.user;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.briredor.AppTest;

/** What the account tests type into the screens' input fields and read from the app's toasts. */
final class Forms {

    private Forms() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    static String input(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText().getText().toString();
    }

}
