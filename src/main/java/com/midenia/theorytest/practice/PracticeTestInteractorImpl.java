/*
 * Provides the practice-test interactor entirely through TestInteractorImpl, running it over a
 * PracticeRepository and a StatisticsService; it adds no behaviour of its own.
 */
package com.midenia.theorytest.practice;

import com.midenia.theorytest.repository.PracticeRepository;
import com.midenia.theorytest.statistics.StatisticsService;
import com.midenia.theorytest.test.TestInteractorImpl;

public class PracticeTestInteractorImpl extends TestInteractorImpl implements PracticeTestInteractor {

    public PracticeTestInteractorImpl(PracticeRepository testRepository, StatisticsService statisticsService) {
        super(testRepository, statisticsService);
    }
}
