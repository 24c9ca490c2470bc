/*
 * Offers a new app version: it shows the version's description and one button that downloads the
 * APK and then starts its installation. newInstance packs the version and the outside-touch flag
 * into arguments, and onCreate reads them back. onCreateDialog inflates the layout into a
 * MaterialDialog, and onActivityCreated fills in the text and chooses the button label according
 * to whether the file is already downloaded. A click either stops a running download or starts
 * one, whose listener drives the button's text, progress and state. The dialog can be dismissed
 * only when the installed version code is greater than the version's minimum.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briredor.R;
import com.briredor.app.AppContext;
import com.briredor.bean.NewVersion;
import com.briredor.download.DownloadManager;
import com.briredor.download.TaskListener;
import com.briredor.rx.NoOpObserver;
import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.util.ApkUtils;
import com.briredor.widget.DownloadProgressButton;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.concurrent.TimeUnit;

/**
 * 弹出更新应用dialog
 */
public class UpdateAppDialog extends DialogFragment {

    private NewVersion newVersion;
    private TextView descView;
    private DownloadProgressButton updateButton;
    private boolean cancelableOnTouchOutside;

    public static UpdateAppDialog newInstance(NewVersion newVersion, boolean cancelableOnTouchOutside) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("new_version", newVersion);
        bundle.putBoolean("canceled_on_touch_outside", cancelableOnTouchOutside);
        UpdateAppDialog dialog = new UpdateAppDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept by the fragment framework, so reading them here restores the same
        // values when the fragment is recreated.
        if (getArguments() != null) {
            newVersion = getArguments().getParcelable("new_version");
            cancelableOnTouchOutside = getArguments().getBoolean("canceled_on_touch_outside");
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_app, null);
        descView = view.findViewById(R.id.desc);
        updateButton = view.findViewById(R.id.update_now);
        // throttleFirst drops clicks within 500 ms of an accepted one. For example, taps at 0 ms
        // and 300 ms run onUpdateClick once, so a double tap cannot start a download and cancel it
        // right away.
        RxView.clicks(updateButton)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe(new NoOpObserver<Object>() {
                @Override public void onNext(Object o) {
                    onUpdateClick();
                }
            });
        // Passing false for customView tells MaterialDialogs not to wrap the layout in a scroll
        // view.
        return new MaterialDialog.Builder(getContext())
            .customView(view, false)
            .canceledOnTouchOutside(cancelableOnTouchOutside)
            .build();

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateDialog, so descView and updateButton are already bound.
        descView.setText(newVersion.getDesc());
        if (DownloadManager.isDownloadComplete(newVersion.getDownloadUrl())) {
            updateButton.setCurrentText(getString(R.string.install_now));
        } else {
            updateButton.setCurrentText(getString(R.string.update_now));
        }
        // The comparison is strict. With an installed code of 12, a minimum of 12 gives a
        // non-cancelable dialog and a minimum of 11 gives a cancelable one.
        setCancelable(AppContext.getVersionCode() > newVersion.getMinVersion());
    }

    @Override public void onResume() {
        super.onResume();
        // 使窗口背景透明
        Window window = getDialog().getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the inflated layout's own background shows.
            // The window exists once the dialog has been shown, which is why this runs in
            // onResume.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void onUpdateClick() {
        // The click is ignored when no dialog is attached or when the URL is null or empty.
        if (getDialog() == null || TextUtils.isEmpty(newVersion.getDownloadUrl())) {
            return;
        }
        // Once a download is attempted the dialog stays non-cancelable; none of the callbacks
        // below turn this back.
        setCancelable(false);
        startDownload(newVersion.getDownloadUrl());
    }

    private void startDownload(final String url) {
        // When cancelDownload reports true, the click stops there without starting a new download.
        // The canceled callback is where the button returns to its download label.
        if (DownloadManager.cancelDownload(url)) {
            return;
        }

        DownloadManager.startDownload(url, new TaskListener() {

            @Override
            public void progress(DownloadTask task, long offset, long total) {
                // Converts bytes to a percentage. For example, an offset of 512 with a total of
                // 2048 gives 25.0. A total of 0 yields NaN or infinity from float division rather
                // than an exception.
                float progress = 100f * ((float) offset / (float) total);
                updateButton.setProgress(progress);
                updateButton.setProgressText("", progress);
            }

            @Override protected void error(DownloadTask task, Exception e) {
                // getString needs the fragment to be attached to its host, so callbacks that
                // arrive after removal leave the button alone.
                if (!isAdded()) {
                    return;
                }
                updateButton.setCurrentText(getString(R.string.failed));
                // State 0 returns the button to its idle look after the progress state 1 set in
                // started.
                updateButton.setState(0);
            }

            @Override protected void started(DownloadTask task) {
                updateButton.setCurrentText(getString(R.string.wait));
                updateButton.setState(1);
            }

            @Override protected void completed(DownloadTask task) {
                if (!isAdded() || isDetached() || isRemoving()) {
                    return;
                }
                updateButton.setState(0);
                updateButton.setCurrentText(getString(R.string.install_now));
                // Hands the downloaded file's absolute path and the content-provider authority to
                // ApkUtils to start the installation.
                ApkUtils.installApk(getContext(), task.getFile().getAbsolutePath(), "com.briredor.fileprovider");
            }

            @Override protected void canceled(DownloadTask task) {
                if (!isAdded()) {
                    return;
                }
                updateButton.setCurrentText(getString(R.string.download));
                updateButton.setState(0);
            }

            @Override protected void warn(DownloadTask task) {
                if (!isAdded()) {
                    return;
                }
                updateButton.setCurrentText(getString(R.string.retry));
                updateButton.setState(0);
            }

            @Override public void connected(DownloadTask task, int blockIndex, long currentOffset, long total) {

            }

            @Override public void retry(DownloadTask task, ResumeFailedCause cause) {

            }
        });

    }

    public void showDialog(FragmentManager fm, String tag) {
        // A transaction committed after the host has saved its state throws IllegalStateException,
        // so this must be called while the host is active.
        fm.beginTransaction().add(this, tag).commit();
    }
}
