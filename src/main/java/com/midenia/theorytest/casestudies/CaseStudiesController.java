package com.midenia.theorytest.casestudies;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a CaseStudiesTest: tells which case study each question position belongs to.
 */
public class CaseStudiesController {
    private final CaseStudiesTest test;
    private final List<CaseStudy> caseStudyByPosition = new ArrayList<>();

    private CaseStudiesController(CaseStudiesTest test) {
        this.test = test;
    }

    public static CaseStudiesController create(Context context, CaseStudiesTest test) {
        return new CaseStudiesController(test);
    }

    /**
     * Maps each question position to its case study; call once the questions are loaded.
     */
    public void init(Activity activity) {
        caseStudyByPosition.clear();
        for (CaseStudy caseStudy : test.getCaseStudies()) {
            for (int i = 0; i < caseStudy.getQuestions().size(); i++) {
                caseStudyByPosition.add(caseStudy);
            }
        }
    }

    public CaseStudiesTest getTest() {
        return test;
    }

    public CaseStudy getCaseStudy(int position) {
        return caseStudyByPosition.get(position);
    }
}
