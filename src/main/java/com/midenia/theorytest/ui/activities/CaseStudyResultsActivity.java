/*
 * Shows the results of a finished case-studies test: a score header, then questions grouped under
 * one header per selected case study with a count for each, filterable by all, correct or wrong. A
 * loading layout stays up until QuestionsLoader calls onLoaded. Then the case-studies test is
 * converted into a Test, and a TestController is built around it; the controller owns the list
 * mode and question results. Tapping a question opens ResultQuestionActivity for a result, and the
 * test it returns replaces the controller and refreshes the list. The case-studies test survives
 * recreation through the saved state.
 */
package com.midenia.theorytest.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.casestudies.CaseStudiesTest;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionsListMode;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestResult;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.ui.adapters.ResultListAdapter;
import com.midenia.theorytest.ui.views.TestResultView;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

public class CaseStudyResultsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, QuestionsLoader.Listener {
    private CaseStudiesTest caseStudiesTest;
    private TestController testController;
    private TestResult testResult;
    private ResultListAdapter questionsAdapter;

    private Test test;

    private Button btnAll;
    private Button btnCorrect;
    private Button btnWrong;
    private Button btnFlagged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        if (savedInstanceState != null) {
            caseStudiesTest = savedInstanceState.getParcelable("test");
        } else {
            caseStudiesTest = getIntent().getExtras().getParcelable("test");
        }

        // The score shown in the header comes from the case-studies test itself and is computed
        // before the questions are loaded.
        testResult = new TestResult(caseStudiesTest, 0);

        // Until onLoaded runs, testController, questionsAdapter and the buttons are null, which is
        // why onResume and onActivityResult check questionsAdapter first.
        QuestionsLoader.registerListener(getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This is the bundle entry onCreate reads back on recreation instead of the intent extra.
        savedInstanceState.putParcelable("test", caseStudiesTest);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (questionsAdapter != null) {
            setMode(testController.getQuestionsListMode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller is rebuilt from the test handed back under "test", so the list and mode
        // reflect the test as the question screen left it.
        testController = new TestController(this, data.getParcelableExtra("test"));
        if (questionsAdapter != null) {
            questionsAdapter.setQuestionResults(testController.getQuestionResults());
            updateListData();
            setMode(testController.getQuestionsListMode());
        }
    }

    @Override
    public void onLoaded() {
        // This swaps out the loading layout; the toolbar, buttons and list below exist only after
        // this call.
        this.setContentView(R.layout.result_page_phone);
        test = CaseStudiesTest.convertToTest(this,
                caseStudiesTest,
                QuestionsSource.instance(this));
        testController = new TestController(this, test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Button exitButton = toolbar.findViewById(R.id.exit_button);
        exitButton.setOnClickListener(view -> onBtnExit());
        setSupportActionBar(toolbar);

        btnAll = findViewById(com.midenia.carlite.R.id.btn_all);
        btnCorrect = findViewById(com.midenia.carlite.R.id.btn_correct);
        btnWrong = findViewById(com.midenia.carlite.R.id.btn_wrong);
        btnFlagged = findViewById(com.midenia.carlite.R.id.btn_flagged);

        btnAll.setOnClickListener(view -> onBtnAll());
        btnCorrect.setOnClickListener(view -> onBtnCorrect());
        btnWrong.setOnClickListener(view -> onBtnWrong());
        // The flagged button is hidden, but setBtnMode still sets its colour and enabled state.
        btnFlagged.setVisibility(View.GONE);

        setQuestionsList();
        setBtnMode();
    }

    private void setQuestionsList() {
        questionsAdapter = new ResultListAdapter(this, testController.getQuestionResults());

        ListView lvQuestions = findViewById(R.id.ResultListView);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null parent is used because the view becomes a ListView header, which gets its layout
        // params from the list. It is added before setAdapter, which older ListView versions
        // require. It also shifts every row position by one, which onItemClick undoes.
        View resultsView = inflater.inflate(R.layout.results_view, null);
        TestResultView resultDiagram = resultsView.findViewById(R.id.result_diagram);
        TextView result = resultsView.findViewById(com.midenia.carlite.R.id.result);
        TextView percent = resultsView.findViewById(R.id.result_percent);
        TextView number = resultsView.findViewById(R.id.result_number);
        resultDiagram.setResult(testResult.getPercentOfCorrectAnswers(), 0, false);
        percent.setText(getString(R.string.N_correct, testResult.getPercentOfCorrectAnswers()));
        number.setText(getString(R.string.questions_answered_N, testResult.getTotalNumberOfQuestions()));
        lvQuestions.addHeaderView(resultsView);

        updateListData();

        // This is line to allow last question to be scrolled above the close button
        View emptyFooterView = inflater.inflate(R.layout.empty_footer, lvQuestions, false);
        ViewGroup.LayoutParams layoutParams = emptyFooterView.getLayoutParams();
        // Making the footer as tall as the bottom bar lets the last row scroll clear of it.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.test_bottom_bar_height);
        emptyFooterView.setLayoutParams(layoutParams);
        lvQuestions.addFooterView(emptyFooterView);

        lvQuestions.setAdapter(questionsAdapter);
        lvQuestions.setOnItemClickListener(CaseStudyResultsActivity.this);
    }

    /**
     * This counts, for each selected case study, the questions whose global id matches the id of
     * an entry in the controller's question results, then passes one header and one count per case
     * study to the adapter. For example, with selected case studies [2, 5], one matching question
     * in case study 5 and none in 2, the counts are [0, 1]. The headers are built from 3 and 6.
     */
    private void updateListData() {
        // There is one zero slot per selected case study, in the same order as
        // getSelectedCaseStudies, so the indexOf result below addresses the right slot.
        List<Integer> correctQuestions = new ArrayList(caseStudiesTest.getSelectedCaseStudies().size());
        for (int i = 0; i < caseStudiesTest.getSelectedCaseStudies().size(); ++i) {
            correctQuestions.add(0);
        }

        var source = QuestionsSource.instance(this);
        // Bits are indexed by result id, so the ids must be non-negative. A lookup is then one bit
        // test per question.
        var correctAnswers = new BitSet();
        for (QuestionResult result : testController.getQuestionResults()) {
            correctAnswers.set(result.getId());
        }

        for (int i = 0; i < caseStudiesTest.getQuestions().size(); ++i) {
            if (correctAnswers.get(source.getQuestion(caseStudiesTest.getQuestions().get(i).getQuestionId()).getGlobalId())) {
                // Each question's case study must be among the selected ones; otherwise indexOf
                // gives -1 and the set call throws.
                var index = caseStudiesTest.getSelectedCaseStudies().indexOf(caseStudiesTest.getQuestions().get(i).getCaseStudyId());
                correctQuestions.set(index, correctQuestions.get(index) + 1);
            }
        }

        var headers = new ArrayList<String>();
        for (int i = 0; i < caseStudiesTest.getSelectedCaseStudies().size(); ++i) {
            // Case study ids are zero-based here, so the shown number is id + 1, for example id 2
            // gives 3.
            headers.add(getString(R.string.Case_study_d, caseStudiesTest.getSelectedCaseStudies().get(i) + 1) + ":");
        }

        questionsAdapter.setHeaders(headers, correctQuestions);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Row 0 is the score header, so subtracting one turns the list position into an adapter
        // index, and -1 means the header was tapped.
        position--;

        if (position == -1) {
            // No need to handle header click
            return;
        }

        var item = questionsAdapter.getItem(position);
        // Only question rows open the viewer; any other adapter item is ignored.
        if ((item instanceof QuestionResult)) {
            var questionResult = (QuestionResult) item;

            // The current question is set before getTest() is put in the intent, so the test
            // handed over carries the tapped question.
            testController.setCurrentQuestion(questionResult);
            Intent nextQuestionIntent = new Intent(this, ResultQuestionActivity.class);
            nextQuestionIntent.putExtra("test", testController.getTest());
            nextQuestionIntent.putExtra("caseStudyTest", caseStudiesTest);
            startActivityForResult(nextQuestionIntent, ResultQuestionActivity.REQUEST_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onBtnExit() {
        finish();
    }

    public void onBtnAll() {
        setMode(QuestionsListMode.All);
    }

    public void onBtnCorrect() {
        setMode(QuestionsListMode.Correct);
    }

    public void onBtnWrong() {
        setMode(QuestionsListMode.Wrong);
    }

    public void onBtnFlagged() {
        setMode(QuestionsListMode.Flagged);
    }

    private void setMode(QuestionsListMode mode) {
        // The controller returns false when it does not take the mode. Nothing is redrawn then;
        // otherwise the headers are rebuilt, the list refreshed and the button colours updated.
        if (testController.setQuestionsListMode(mode)) {
            updateListData();
            questionsAdapter.notifyDataSetChanged();
            setBtnMode();
        }
    }

    private void setBtnMode() {
        QuestionsListMode mode = testController.getTest().getQuestionsListMode();

        // Only the button matching the current mode gets the selected text colour; the others get
        // the normal colour.
        btnAll.setTextColor(Utils.getColor(this,
                (mode == QuestionsListMode.All) ? R.attr.results_mode_button_selected_text_color
                        : R.attr.results_mode_button_text_color));

        btnCorrect.setTextColor(Utils.getColor(this,
                (mode == QuestionsListMode.Correct) ? R.attr.results_mode_button_selected_text_color
                        : R.attr.results_mode_button_text_color));

        btnWrong.setTextColor(Utils.getColor(this,
                (mode == QuestionsListMode.Wrong) ? R.attr.results_mode_button_selected_text_color
                        : R.attr.results_mode_button_text_color));

        btnFlagged.setTextColor(Utils.getColor(this,
                (mode != QuestionsListMode.Flagged) ? R.attr.results_mode_button_text_color
                        : R.attr.results_mode_button_selected_text_color));


        // Only modes present as keys count as available. A button whose mode is missing is
        // disabled, and the correct, wrong and flagged buttons are also dimmed to alpha 0x64
        // instead of fully opaque 0xFF. The all button is only disabled, never dimmed.
        HashMap<QuestionsListMode, Integer> availableModes = testController.getAvailableModes();
        btnAll.setEnabled(availableModes.containsKey(QuestionsListMode.All));
        btnCorrect.setEnabled(availableModes.containsKey(QuestionsListMode.Correct));
        Utils.setButtonAlpha(btnCorrect, availableModes.containsKey(QuestionsListMode.Correct) ? 0xFF : 0x64);

        btnWrong.setEnabled(availableModes.containsKey(QuestionsListMode.Wrong));
        Utils.setButtonAlpha(btnWrong, availableModes.containsKey(QuestionsListMode.Wrong) ? 0xFF : 0x64);

        btnFlagged.setEnabled(availableModes.containsKey(QuestionsListMode.Flagged));
        Utils.setButtonAlpha(btnFlagged, !availableModes.containsKey(QuestionsListMode.Flagged) ? 0x64 : 0xFF);
    }
}
