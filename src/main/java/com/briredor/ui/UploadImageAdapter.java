/*
 * Keeps the picked image paths as UploadItems, with one null-path item appended as the add cell.
 * addUris resolves picker Uris to file paths and passes them to addPaths. A path comes from the
 * file scheme, from the media DATA column, or from a copy made in the cache dir. addPaths rebuilds
 * the tail of the list and refreshes the grid, while getPaths and countPictures read back only the
 * real images. The constructor seeds the list with the add cell and binds the adapter to its
 * RecyclerView, so the grid shows the add cell before any image is picked.
 */
package com.briredor.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.briredor.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked images followed by an "add" cell, which is there while fewer than maxCount
 * images are picked. A picked image's adapter position is its index in getPaths().
 */
public class UploadImageAdapter extends BaseQuickAdapter<UploadImageAdapter.UploadItem, BaseViewHolder> {

    private final RequestManager requestManager;
    private final int addImageRes;
    private final int maxCount;
    private final File cacheDir;
    /**
     * Shared by every picked-image load; it crops each picture to fill its cell.
     */
    private final RequestOptions imageOptions = new RequestOptions().centerCrop();

    public UploadImageAdapter(RecyclerView recyclerView, RequestManager requestManager,
                              @DrawableRes int addImageRes, int maxCount) {
        super(R.layout.uibase_item_upload_image, new ArrayList<UploadItem>());
        this.requestManager = requestManager;
        this.addImageRes = addImageRes;
        this.maxCount = maxCount;
        // Content Uris that name no file are copied into this app-private cache directory.
        this.cacheDir = recyclerView.getContext().getCacheDir();
        getData().add(new UploadItem(null));
        bindToRecyclerView(recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadItem item) {
        ImageView imageView = helper.getView(R.id.uibase_image);
        if (item.isImagePicked()) {
            requestManager.load(new File(item.getPath())).apply(imageOptions).into(imageView);
        } else {
            // Clearing the pending Glide load stops a recycled cell from later showing an old
            // picture over the add icon.
            requestManager.clear(imageView);
            imageView.setImageResource(addImageRes);
        }
    }

    /**
     * Adds picked images after the ones there, as many as still fit.
     */
    public void addPaths(List<String> paths) {
        List<UploadItem> items = getData();
        // The add cell, when present, is always the last item.
        if (!items.isEmpty() && !items.get(items.size() - 1).isImagePicked()) {
            // The add cell is removed first so that new images land before it; it is put back at
            // the end only if room remains.
            items.remove(items.size() - 1);
        }
        for (String path : paths) {
            // Example: with maxCount 3, one image and five new paths, two paths are kept, the list
            // ends at three items and no add cell is shown.
            if (items.size() >= maxCount) {
                break;
            }
            // Null paths are skipped without taking a slot.
            if (path != null) {
                items.add(new UploadItem(path));
            }
        }
        if (items.size() < maxCount) {
            items.add(new UploadItem(null));
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the images the picker returned, as file paths.
     */
    public void addUris(ContentResolver contentResolver, List<Uri> uris) {
        List<String> paths = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                String path = getPath(contentResolver, uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        addPaths(paths);
    }

    private String getPath(ContentResolver contentResolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For a non-file Uri, the provider is asked for the DATA column, which may hold a file
        // path.
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column, an empty cursor or a null path all fall through to the copy
                // below.
                if (column != -1 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        // A picker (the system's, a FileProvider) that names no file: the image is copied to the cache.
        File copy = new File(cacheDir, "picked_" + System.nanoTime()
                + ("image/png".equals(contentResolver.getType(uri)) ? ".png" : ".jpg"));
        // If openInputStream returns null, the loop never runs and the copy stays empty, which
        // yields null below.
        try (InputStream in = contentResolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // An empty copy counts as failure, so addUris drops this Uri.
            return copy.length() > 0 ? copy.getPath() : null;
        } catch (IOException | SecurityException e) {
            // A failed copy or a refused read drops only this image, not the whole pick.
            return null;
        }
    }

    /**
     * The paths of the picked images, in order (an ArrayList).
     */
    public List<String> getPaths() {
        // A new list is built on each call, so changing it does not touch the adapter's items.
        ArrayList<String> paths = new ArrayList<>();
        for (UploadItem item : getData()) {
            if (item.isImagePicked()) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    public int countPictures() {
        // Counts by building the full path list, so each call makes a complete pass over the
        // items.
        return getPaths().size();
    }

    public static class UploadItem {
        private final String path;

        UploadItem(String path) {
            this.path = path;
        }

        /**
         * False for the "add" cell.
         */
        public boolean isImagePicked() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }
}
