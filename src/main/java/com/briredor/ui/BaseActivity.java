package com.briredor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.text.TextUtils;

import com.briredor.dialog.MessageDialogFragment;
import com.briredor.dialog.PromptDialog;
import com.briredor.util.ToastUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: lifecycle binding (bindUntilEvent), first and later resume hooks, toasts,
 * the modal waiting dialog and a few shortcuts.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    private static final String WAITING_DIALOG_TAG = "base_waiting_dialog";

    private boolean resumedBefore;
    private DialogFragment waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A waiting dialog restored after recreation has no request behind it any more, and it
        // cannot be cancelled, so it is dropped.
        if (savedInstanceState != null) {
            dismissRestoredWaiting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedBefore) {
            resumedBefore = true;
            onFirstResume();
        } else {
            onResumeAgain();
        }
    }

    /**
     * Called on the first onResume of this instance; most screens start loading here.
     */
    protected void onFirstResume() {
    }

    /**
     * Called on every later onResume, e.g. when coming back from another screen.
     */
    protected void onResumeAgain() {
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void showShortToast(@StringRes int resId) {
        showShortToast(getText(resId));
    }

    public void showShortToast(CharSequence text) {
        ToastUtils.showToast(this, text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(@StringRes int resId) {
        ToastUtils.showToast(this, getText(resId), Toast.LENGTH_LONG);
    }

    public void showToast(CharSequence text) {
        showShortToast(text);
    }

    /**
     * Shows a failed request's error: its message, or the error itself when it has none.
     */
    public void showErrorToast(Throwable error) {
        showShortToast(TextUtils.isEmpty(error.getMessage()) ? error.toString() : error.getMessage());
    }

    /**
     * Shows a message with an OK button under the given fragment tag.
     */
    public void showAlertDialog(String message, String tag) {
        PromptDialog.newInstance(null, message).show(getSupportFragmentManager(), tag);
    }

    /**
     * Shows the modal waiting dialog (a spinner without text). A second call while it shows does
     * nothing; dismissWaiting closes it.
     */
    public void showWaiting() {
        showWaitingDialog(null);
    }

    public void showWaiting(@StringRes int messageRes) {
        showWaitingDialog(getText(messageRes));
    }

    private void showWaitingDialog(CharSequence message) {
        if (waitingDialog != null) {
            return;
        }
        waitingDialog = MessageDialogFragment.newInstance(message);
        // Requests may finish after onSaveInstanceState, so neither showing nor dismissing may
        // throw for a lost state.
        getSupportFragmentManager().beginTransaction()
                .add(waitingDialog, WAITING_DIALOG_TAG)
                .commitAllowingStateLoss();
    }

    public void dismissWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
    }

    private void dismissRestoredWaiting() {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(WAITING_DIALOG_TAG);
        if (restored instanceof DialogFragment) {
            ((DialogFragment) restored).dismissAllowingStateLoss();
        }
    }

    /**
     * Hides the soft keyboard of this window, whichever view has the focus.
     */
    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
