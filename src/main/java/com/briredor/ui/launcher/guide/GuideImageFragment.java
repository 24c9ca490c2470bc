/*
 * Shows one plain guide page: a single drawable whose id newInstance stores in the arguments.
 * onCreate reads that id back, and onViewCreated sets it on the image view once the layout is
 * inflated.
 */
package com.briredor.ui.launcher.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briredor.R;
import com.briredor.ui.LazyFragment;

public class GuideImageFragment extends LazyFragment {
    private ImageView imageView;

    private int imageResId;

    /**
     * Keeping the id in the arguments lets it survive the framework recreating the fragment.
     */
    public static GuideImageFragment newInstance(int imageResId) {
        Bundle args = new Bundle();
        args.putInt("image", imageResId);

        GuideImageFragment fragment = new GuideImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, imageResId stays 0.
        if (getArguments() != null) {
            imageResId = getArguments().getInt("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.image);

        imageView.setImageResource(imageResId);
    }
}
