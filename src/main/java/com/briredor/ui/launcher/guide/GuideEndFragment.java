/*
 * Shows the final guide page: an image whose drawable id is passed through the fragment arguments,
 * and a button. A tap first calls AppContext.saveVersionCode, then posts a GuideFinishEvent to the
 * default EventBus for GuideActivity to act on. The id is read in onCreate and applied in
 * onViewCreated, once the views exist.
 */
package com.briredor.ui.launcher.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.briredor.R;
import com.briredor.app.AppContext;
import com.briredor.rx.NoOpObserver;
import com.briredor.event.GuideFinishEvent;
import com.briredor.ui.LazyFragment;

import org.greenrobot.eventbus.EventBus;

public class GuideEndFragment extends LazyFragment {
    private ImageView imageView;
    private Button experienceButton;

    private int imageResId;

    /**
     * The id goes into the arguments Bundle rather than a field or constructor. When the framework
     * recreates the fragment through its no-arg constructor, it restores the arguments, so the
     * image survives.
     */
    public static GuideEndFragment newInstance(int imageResId) {
        Bundle args = new Bundle();
        args.putInt("image", imageResId);

        GuideEndFragment fragment = new GuideEndFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, imageResId keeps its default of 0.
        if (getArguments() != null) {
            imageResId = getArguments().getInt("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.image);
        experienceButton = view.findViewById(R.id.experience);

        imageView.setImageResource(imageResId);

        // Every click emits once. saveVersionCode runs before the event is posted, so it has
        // completed before GuideActivity's handler finishes the activity.
        RxView.clicks(experienceButton)
                .subscribe(new NoOpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        AppContext.saveVersionCode();
                        EventBus.getDefault().post(new GuideFinishEvent());
                    }
                });
    }
}
