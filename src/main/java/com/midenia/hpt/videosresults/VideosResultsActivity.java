/*
 * Shows a test's finished clip results, taken from the Test parcel in the launching intent, in a
 * grid. Tapping a cell puts the test into review mode on that clip and opens VideoResultActivity
 * with it.
 */
package com.midenia.hpt.videosresults;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.midenia.carlite.R;
import com.midenia.hpt.Test;
import com.midenia.hpt.adapters.ClipResultGridAdapter;
import com.midenia.hpt.model.ClipResult;
import com.midenia.hpt.ui.VideoResultActivity;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished clips of a test in a grid; a clip opens its replay.
 */
public class VideosResultsActivity extends AppCompatActivity {
    private Test test;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        setTheme(Utils.getTheme(this).getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_results);

        // The intent must carry a Test under "Test". A missing extra gives null, and the loop
        // below then throws.
        test = getIntent().getParcelableExtra("Test");
        // Clips are finished in order, so the results shown keep their indexes in the test.
        List<ClipResult> results = new ArrayList<>();
        // Clips not yet finished have null slots and are left out of the grid.
        for (ClipResult result : test.getResults()) {
            if (result != null) {
                results.add(result);
            }
        }

        GridView grid = findViewById(R.id.results_grid);
        grid.setAdapter(new ClipResultGridAdapter(this, results));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped clip becomes the test's current result, and the Test with that state is
            // what goes into the intent.
            test.startViewResults(position);
            Intent intent = new Intent(this, VideoResultActivity.class);
            intent.putExtra("Test", test);
            startActivity(intent);
        });
    }
}
