/*
 * Shows one driving school's logo, provider and office, taken from the School parcelled into the
 * launching intent, and titles the screen with the provider.
 */
package com.midenia.theorytest.camrider.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.camrider.School;

/**
 * One driving school's page, for the School passed in the "school" extra.
 */
public class SchoolsInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schools_info_activity);
        // The extra must be present: without a "school" extra this is null and the first getter
        // call below throws.
        School school = getIntent().getParcelableExtra("school");
        ((ImageView) findViewById(R.id.school_logo)).setImageResource(school.getLogo());
        ((TextView) findViewById(R.id.school_provider)).setText(school.getProvider());
        ((TextView) findViewById(R.id.school_office)).setText(school.getOffice());
        setTitle(school.getProvider());
    }
}
