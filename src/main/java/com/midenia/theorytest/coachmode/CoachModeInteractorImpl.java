/*
 * Extends the shared test flow for coach mode: moving past the last question promotes the stored
 * coach level and reports the promotion as an error instead of moving on.
 */
package com.midenia.theorytest.coachmode;

import com.midenia.refactoring.data.preferences.legacy.Preferences;
import com.midenia.theorytest.repository.CoachRepository;
import com.midenia.theorytest.statistics.StatisticsService;
import com.midenia.theorytest.test.TestInteractorImpl;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Single;

public class CoachModeInteractorImpl extends TestInteractorImpl implements CoachModeInteractor {

    private Preferences preferences;

    public CoachModeInteractorImpl(CoachRepository testRepository,
                                   StatisticsService statisticsService,
                                   Preferences preferences) {
        super(testRepository, statisticsService);
        this.preferences = preferences;
    }

    @Override
    public Single<TestModel> moveToNextQuestion() {
        // The last position is the repository's question count minus one.
        boolean lastQuestion = testRepository.getCurrentPosition() ==
                testRepository.getNumberOfQuestions() - 1;
        // FIRST becomes SECOND and SECOND becomes THIRD; THIRD stays THIRD, so it signals the
        // twice exception again.
        if (lastQuestion) {
            Level level = preferences.getCoachLevel();
            if (level == Level.FIRST) {
                level = Level.SECOND;
            } else if (level == Level.SECOND) {
                level = Level.THIRD;
            }
            preferences.saveCoachLevel(level);
            // The new level chooses which error the subscriber receives; any other level falls
            // through to the normal move.
            if (level == Level.SECOND) {
                return Single.error(new AllQuestionsAnsweredCorrectlyException());
            } else if (level == Level.THIRD) {
                return Single.error(new AllQuestionsAnsweredCorrectlyTwiceException());
            }
        }
        return super.moveToNextQuestion();
    }
}
