/*
 * Shows a title-less dialog on a transparent, undimmed window, holding a translucent rounded panel
 * with a spinning icon and optional main and secondary text stacked below it. All views are built
 * in code in onCreate. setMessage and setSubMessage may run before onCreate, in which case
 * onCreate attaches the text views, or after it, in which case they are inserted into the existing
 * panel. The rotation runs while the dialog is visible and is cleared on dismiss and onStop. The
 * nested Builder wraps one instance and forwards text calls to it.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredor.R;
import com.briredor.util.DensityUtils;

public class LoadingDialog extends Dialog {

    private ImageView loadingIcon;
    private TextView messageView;
    private TextView subMessageView;
    /**
     * Stays null until onCreate runs; the ensure methods test it to decide whether to attach a new
     * text view now or leave that to onCreate.
     */
    private LinearLayout container;
    private Animation rotateAnimation;

    /**
     * Protected, so code outside this package and subclasses obtain instances through Builder.
     */
    protected LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before content is set, so this must precede
        // setContentView at the end of the method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // With a transparent window background only the rounded panel shows, and with the dim
            // flag cleared the screen behind is not shaded.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        Context context = getContext();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // An alpha of 100 out of 255 gives black at roughly 39% opacity.
        drawable.setColor(Color.argb(100, 0, 0, 0));
        drawable.setCornerRadius(DensityUtils.dipToPx(5.0F));
        ViewCompat.setBackground(container, drawable);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int paddingTopBottom = DensityUtils.dipToPx(16.0F);
        int paddingLeftRight = DensityUtils.dipToPx(24.0F);
        container.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        loadingIcon = new ImageView(context);
        int iconSize = DensityUtils.dipToPx(24.0F);
        loadingIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        loadingIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_loading_dialog_loading));
        container.addView(loadingIcon);
        // Text views created before onCreate could not be attached because container was null.
        // Adding them here puts the message and then the sub-message after the icon.
        if (messageView != null) {
            container.addView(messageView);
        }
        if (subMessageView != null) {
            container.addView(subMessageView);
        }
        // Both pivots are 0.5 relative to the icon, so it spins around its own centre: one full
        // turn per 1000 ms at constant speed, repeating without end.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        // The animation is only attached here, so it begins when the icon is first drawn. show
        // starts it again only after dismiss or onStop has cleared it.
        loadingIcon.setAnimation(rotateAnimation);
        setContentView(container);
        // Back presses and outside touches do not close the dialog, so the owner must call
        // dismiss.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // The first super.show() triggers onCreate, so loadingIcon is set by now. The null check
        // keeps a repeated show from restarting a rotation that is already running.
        if (loadingIcon.getAnimation() == null) {
            loadingIcon.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void dismiss() {
        // dismiss can be called on a dialog that was never shown, when onCreate has not run and
        // loadingIcon is still null.
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the animation here leaves getAnimation null, so the next show calls
        // startAnimation.
        loadingIcon.clearAnimation();
    }

    /**
     * 设置消息
     */
    public LoadingDialog setMessage(CharSequence message) {
        // The view is created on the first call; later calls only replace its text.
        ensureMessageView();
        messageView.setText(message);
        return this;
    }

    private void ensureMessageView() {
        if (messageView == null) {
            Context context = getContext();
            messageView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An 8dp gap separates the message from the icon. The sub-message gets no margin, so
            // it sits directly under the message.
            params.topMargin = DensityUtils.dipToPx(8.0F);
            messageView.setLayoutParams(params);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(13);
            if (container != null) {
                // Index 1 places the message right after the icon (index 0), above any sub-message
                // that was appended earlier.
                container.addView(messageView, 1);
            }
        }
    }

    /**
     * 设置副消息
     */
    public LoadingDialog setSubMessage(CharSequence message) {
        ensureSubMessageView();
        subMessageView.setText(message);
        return this;
    }

    private void ensureSubMessageView() {
        if (subMessageView == null) {
            Context context = getContext();
            subMessageView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subMessageView.setLayoutParams(params);
            subMessageView.setTextColor(Color.WHITE);
            subMessageView.setTextSize(11);
            if (container != null) {
                // Appended at the end, so it follows the icon and any message view.
                container.addView(subMessageView);
            }
        }
    }

    /**
     * Creates a single dialog in its constructor and returns that same instance from build.
     * Repeated build calls therefore yield one object, and setters called after build still change
     * it.
     */
    public static class Builder {
        private LoadingDialog dialog;

        public Builder(Context context) {
            dialog = new LoadingDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setSubMessage(CharSequence message) {
            dialog.setSubMessage(message);
            return this;
        }

        public LoadingDialog build() {
            return dialog;
        }
    }
}
