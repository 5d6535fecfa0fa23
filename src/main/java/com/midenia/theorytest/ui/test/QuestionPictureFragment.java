/*
 * Shows one drawable full screen in a Fresco image view, and a tap anywhere on the page hands
 * control back to the hosting activity. newInstance puts the drawable id in the fragment
 * arguments, and onViewCreated reads it back to build a res: URI for the image. The host activity
 * must implement QuestionPageFragment.QuestionFragmentDataSet, because close casts the activity to
 * that type.
 */
package com.midenia.theorytest.ui.test;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midenia.theorytest.R;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class QuestionPictureFragment extends Fragment {

    private static final String IMAGE_RESOURCE_ID = "imageResourceId";

    /**
     * The id goes into the arguments, not a field, so it survives when the system recreates the
     * fragment.
     */
    public static QuestionPictureFragment newInstance(@DrawableRes int imageResourceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RESOURCE_ID, imageResourceId);
        QuestionPictureFragment f = new QuestionPictureFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_full_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listener sits on the root view, so a tap anywhere on the page closes it.
        view.setOnClickListener(v -> close());
        SimpleDraweeView picture = view.findViewById(R.id.question_picture);
        // Relies on the fragment having been created through newInstance, which is the only place
        // shown that sets these arguments.
        int imageResourceId = getArguments().getInt(IMAGE_RESOURCE_ID);
        // Fresco's local resource scheme
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(imageResourceId))
                .build();
        // A controller is built here, instead of only setting the URI, so that animated images
        // start playing by themselves.
        picture.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build());
    }

    private void close() {
        // The cast throws if the host activity does not implement the interface.
        QuestionPageFragment.QuestionFragmentDataSet activity = (QuestionPageFragment.QuestionFragmentDataSet) getActivity();
        activity.closeQuestionImageFragment();
    }
}
