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
import com.briredor.download.DownloadTask;
import com.briredor.R;
import com.briredor.app.AppContext;
import com.briredor.bean.NewVersion;
import com.briredor.download.DownloadManager;
import com.briredor.download.TaskListener;
import com.briredor.rx.NoOpObserver;
import com.briredor.util.ApkUtils;
import com.briredor.widget.DownloadProgressButton;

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
        if (getArguments() != null) {
            newVersion = getArguments().getParcelable("new_version");
            cancelableOnTouchOutside = getArguments().getBoolean("canceled_on_touch_outside");
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_app, null);
        descView = (TextView) view.findViewById(R.id.desc);
        updateButton = (DownloadProgressButton) view.findViewById(R.id.update_now);
        com.a.a.c.a_2.a(updateButton)
            .a(500L, TimeUnit.MILLISECONDS)
            .c(new NoOpObserver<Object>() {
                @Override public void a_(Object o) {
                    onUpdateClick();
                }
            });
        return new MaterialDialog.Builder(getContext())
            .customView(view, false)
            .b(cancelableOnTouchOutside)
            .b();

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        descView.setText(newVersion.getDesc());
        if (DownloadManager.isDownloadComplete(newVersion.getDownloadUrl())) {
            updateButton.setCurrentText(getString(R.string.install_now));
        } else {
            updateButton.setCurrentText(getString(R.string.update_now));
        }
        b(AppContext.getVersionCode() > newVersion.getMinVersion());
    }

    @Override public void onResume() {
        super.onResume();
        // 使窗口背景透明
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void onUpdateClick() {
        if (getDialog() == null || TextUtils.isEmpty(newVersion.getDownloadUrl())) {
            return;
        }
        b(false);
        startDownload(newVersion.getDownloadUrl());
    }

    private void startDownload(final String url) {
        if (DownloadManager.cancelDownload(url)) {
            return;
        }

        DownloadManager.startDownload(url, new TaskListener() {

            @Override
            public void a(DownloadTask task, long offset, long total) {
                float progress = 100f * ((float) offset / (float) total);
                updateButton.setProgress(progress);
                updateButton.a("", progress);
            }

            @Override protected void a(DownloadTask task, Exception e) {
                updateButton.setCurrentText(getString(R.string.failed));
                updateButton.setState(0);
            }

            @Override protected void b(DownloadTask task) {
                updateButton.setCurrentText(getString(R.string.wait));
                updateButton.setState(1);
            }

            @Override protected void c(DownloadTask task) {
                if (!isAdded() || isDetached() || isRemoving()) {
                    return;
                }
                updateButton.setState(0);
                updateButton.setCurrentText(getString(R.string.install_now));
                ApkUtils.installApk(getContext(), task.m().getAbsolutePath(), "com.briredor.fileprovider");
            }

            @Override protected void d(DownloadTask task) {
                updateButton.setCurrentText(getString(R.string.download));
                updateButton.setState(0);
            }

            @Override protected void e(DownloadTask task) {
                updateButton.setCurrentText(getString(R.string.retry));
                updateButton.setState(0);
            }

            @Override public void a(DownloadTask task, int blockIndex, long currentOffset, long total) {

            }

            @Override public void a(DownloadTask task, com.liulishuo.okdownload.core.a.b_2 cause) {

            }
        });

    }

    public void showDialog(FragmentManager fm, String tag) {
        fm.beginTransaction().add(this, tag).d();
    }
}
