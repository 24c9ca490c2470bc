package com.briredor.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import android.text.TextUtils;

import com.briredor.dialog.MessageDialogFragment;
import com.briredor.dialog.PromptDialog;
import com.briredor.util.ToastUtils;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the app's fragments: lifecycle binding (bindUntilEvent), show hooks, toasts, the modal
 * waiting dialog and resource shortcuts.
 * <p>
 * onDelayedShow runs once per view, posted after the first onResume in which the fragment is not
 * hidden (or after it is first shown), so the page is laid out before its first load starts.
 * onShowAgain runs on every later onResume while not hidden, and whenever the fragment is shown
 * again after being hidden.
 */
public abstract class BaseFragment extends RxFragment {

    private static final String WAITING_DIALOG_TAG = "base_waiting_dialog";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                onDelayedShow();
            }
        }
    };
    private boolean shownBefore;
    private DialogFragment waitingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored waiting dialog has no request behind it any more and cannot be cancelled.
        if (savedInstanceState != null) {
            Fragment restored = getChildFragmentManager().findFragmentByTag(WAITING_DIALOG_TAG);
            if (restored instanceof DialogFragment) {
                ((DialogFragment) restored).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }
        onShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || !isResumed()) {
            return;
        }
        onShown();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(delayedShow);
        // A new view gets its own first show.
        shownBefore = false;
        super.onDestroyView();
    }

    private void onShown() {
        if (shownBefore) {
            onShowAgain();
            return;
        }
        shownBefore = true;
        handler.post(delayedShow);
    }

    /**
     * The first time the fragment shows (see the class comment).
     */
    protected void onDelayedShow() {
    }

    /**
     * Every later show (see the class comment).
     */
    protected void onShowAgain() {
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(getContext(), activityClass));
    }

    public void showShortToast(@StringRes int resId) {
        showShortToast(getText(resId));
    }

    public void showShortToast(CharSequence text) {
        ToastUtils.showToast(getContext(), text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(@StringRes int resId) {
        ToastUtils.showToast(getContext(), getText(resId), Toast.LENGTH_LONG);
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
     * Shows a titled message with an OK button under the given fragment tag.
     */
    public void showDialogWithTag(String title, String message, String tag) {
        PromptDialog.newInstance(title, message).show(getChildFragmentManager(), tag);
    }

    /**
     * Shows the modal waiting dialog (a spinner without text). A second call while it shows does
     * nothing; dismissWaiting closes it.
     */
    public void showWaiting() {
        if (waitingDialog != null) {
            return;
        }
        waitingDialog = MessageDialogFragment.newInstance(null);
        getChildFragmentManager().beginTransaction()
                .add(waitingDialog, WAITING_DIALOG_TAG)
                .commitAllowingStateLoss();
    }

    public void dismissWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
    }

    public Drawable getDrawableRes(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public int getCompatColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}
