/* Stand-in for Matisse 0.5.x (not served): the members this app calls, written from its callers. */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the image picker. The pick is handed to the system's picker (see
 * {@link SelectionCreator#forResult(int)}); the caller's onActivityResult reads the picked images
 * with {@link #obtainResult(Intent)}.
 */
public final class Matisse {

    /** Set by forResult, read by obtainResult: the camera photo's Uri and the most images wanted. */
    static Uri captureUri;
    static int maxSelectable = 1;

    private final Activity activity;
    private final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity;
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picked images: every Uri of a multiple pick, or the one picked image, or, when the photo
     * came from the camera, the file it was saved to. At most the number asked for.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data != null ? data.getClipData() : null;
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null
                && !clipData.getItemAt(0).getUri().equals(captureUri)) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxSelectable; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (captureUri != null) {
            uris.add(captureUri);
        }
        return uris;
    }
}
