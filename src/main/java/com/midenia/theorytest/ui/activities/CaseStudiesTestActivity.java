/*
 * Hosts a case-studies test in one fragment, handing it the test taken from the launching intent
 * as fragment arguments. The toolbar stays hidden behind a loading view until the fragment calls
 * onLoaded. The fragment also sets the header text and ends the test through finishTest, which
 * opens the results screen and closes this one. The toolbar's finish button passes the request to
 * the fragment. The help button shows a dialog built from two string arrays.
 */
package com.midenia.theorytest.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.casestudies.CaseStudiesTest;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.fragments.CaseStudiesTestFragment;

public class CaseStudiesTestActivity extends BaseActivity implements CaseStudiesTestFragment.EventsListener {
    private CaseStudiesTest test;
    private Toolbar toolbar;
    private TextView headerText;
    private View loading;
    private static final String FRAGMENT_TAG = "caseStudiesFragmentTag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_studies_test_activity);

        // The test is read from the intent only on first creation. A recreated fragment keeps its
        // own copy in its retained arguments, and the results are built from that copy.
        if (savedInstanceState == null) {
            test = getIntent().getExtras().getParcelable("caseStudyTest");
        } else {
            // This relies on the fragment manager having restored the fragment under FRAGMENT_TAG
            // before this line runs.
            test = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG).getArguments().getParcelable("caseStudyTest");
        }

        toolbar = findViewById(R.id.toolbar);
        var finishButton = (Button) toolbar.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(view -> {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            // commit() is asynchronous, so a click that arrives before the add transaction has run
            // finds no fragment and is ignored.
            if (fragment != null) {
                ((CaseStudiesTestFragment) fragment).finishTest();
            }
        });
        toolbar.setVisibility(View.GONE);
        headerText = toolbar.findViewById(com.midenia.carlite.R.id.header_text);
        loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second test fragment in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            var arguments = new Bundle();
            arguments.putParcelable("caseStudyTest", test);
            var fragment = new CaseStudiesTestFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, FRAGMENT_TAG).commit();
        }
        findViewById(R.id.help_button).setOnClickListener(view -> onHelpClick());
    }

    @Override
    public void setHeader(String headerText) {
        this.headerText.setText(headerText);
    }

    @Override
    public void onLoaded() {
        toolbar.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void finishTest() {
        // CaseStudyResultsActivity reads this test under the "test" key. finish() removes the test
        // screen, so pressing back on the results does not return to it.
        var intent = new Intent(this, CaseStudyResultsActivity.class);
        intent.putExtra("test", test);
        startActivity(intent);
        finish();
    }

    private void onHelpClick() {
        // Any earlier dialog tagged "dialog" is removed in the same transaction, so only one help
        // dialog is shown. The back stack entry lets back dismiss the new dialog by popping this
        // transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        var prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        var dialogFragment = HelpDialogFragment.newInstance(
                getResources().getStringArray(R.array.CaseStudyHelp),
                getResources().getStringArray(R.array.CaseStudyHelpTitles));
        dialogFragment.show(fragmentTransaction, "dialog");
    }
}
