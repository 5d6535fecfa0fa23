/*
 * Hosts the statistics screen: applies the user's theme, inflates a single-container layout and
 * puts a StatisticsFragment in it.
 */
package com.midenia.hpt.statistics;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.midenia.carlite.R;
import com.midenia.theorytest.utils.Utils;

public class StatisticsActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so inflated views pick it
        // up.
        setTheme(Utils.getTheme(this).getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = StatisticsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
