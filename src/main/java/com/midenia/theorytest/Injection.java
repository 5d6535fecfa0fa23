/*
 * Builds the app's repositories and interactors from a Context, as a hand-written service locator.
 * The questions, statistics, user and highway repositories and the statistics service are kept in
 * static fields and built once, on first request. Interactors, practice and coach repositories,
 * legacy preferences and expansion objects are built anew on every call. App-wide objects such as
 * the access service, analytics, preferences and config come from the AppModule held by the
 * application object, so the Context's application context must be a DeepRiverApplication.
 */
package com.midenia.theorytest;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.midenia.insurance.data.FinancialsApi;
import com.midenia.insurance.data.UserRepository;
import com.midenia.insurance.data.UserRepositoryImpl;
import com.midenia.insurance.interactor.UserInteractor;
import com.midenia.insurance.interactor.UserInteractorImpl;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.access.AccessService;
import com.midenia.refactoring.data.expansion.ExpansionRepository;
import com.midenia.refactoring.data.expansion.ExpansionRepositoryImpl;
import com.midenia.refactoring.data.highway.HighwayRepo;
import com.midenia.refactoring.data.highway.HighwayRepoImpl;
import com.midenia.refactoring.data.preferences.legacy.Preferences;
import com.midenia.refactoring.data.preferences.legacy.PreferencesImpl;
import com.midenia.refactoring.data.questions.QuestionsRepository;
import com.midenia.refactoring.data.questions.QuestionsRepositoryImpl;
import com.midenia.refactoring.data.questions.provider.QuestionsProvider;
import com.midenia.refactoring.data.questions.provider.legacy.LegacyJsonQuestionsProvider;
import com.midenia.refactoring.data.statistics.StatisticsRepository;
import com.midenia.refactoring.data.statistics.StatisticsRepositoryImpl;
import com.midenia.refactoring.di.AppModule;
import com.midenia.refactoring.interactor.coach.CoachInteractor;
import com.midenia.refactoring.interactor.coach.CoachInteractorImpl;
import com.midenia.refactoring.interactor.expansion.ExpansionInteractor;
import com.midenia.refactoring.interactor.expansion.ExpansionInteractorImpl;
import com.midenia.refactoring.interactor.practice.settings.PracticeSettingsInteractor;
import com.midenia.refactoring.interactor.practice.settings.PracticeSettingsInteractorImpl;
import com.midenia.refactoring.interactor.practice.topics.PracticeTopicsInteractor;
import com.midenia.refactoring.interactor.practice.topics.PracticeTopicsInteractorsImpl;
import com.midenia.theorytest.coachmode.CoachModeInteractor;
import com.midenia.theorytest.coachmode.CoachModeInteractorImpl;
import com.midenia.theorytest.coachmode.CoachModeModel;
import com.midenia.theorytest.highwaycode.HighwayInteractor;
import com.midenia.theorytest.highwaycode.HighwayInteractorImpl;
import com.midenia.theorytest.practice.PracticeTestInteractor;
import com.midenia.theorytest.practice.PracticeTestInteractorImpl;
import com.midenia.theorytest.practice.PracticeTestModel;
import com.midenia.theorytest.repository.CoachRepository;
import com.midenia.theorytest.repository.PracticeRepository;
import com.midenia.theorytest.statistics.StatisticsService;
import com.midenia.theorytest.statistics.StatisticsServiceImpl;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Injection {

    /**
     * Each of these, once set, lasts for the life of the process and keeps whatever Context was
     * passed on the call that built it.
     */
    private static QuestionsRepository questionsRepository;
    private static StatisticsService statisticsService;
    private static StatisticsRepository statisticsRepository;
    private static UserRepository userRepository;
    private static HighwayRepo instance;

    /**
     * The outer null test skips locking once the repository exists; the inner test, under the
     * class lock, stops two threads that both saw null from each building one.
     */
    public static QuestionsRepository provideQuestionsRepository(Context context) {
        if (questionsRepository == null) {
            synchronized (Injection.class) {
                if (questionsRepository == null) {
                    // Building this also creates the statistics service and repository and reads
                    // the access service. The nested provideStatisticsRepository call takes the
                    // same Injection.class lock again, which works because Java monitors are
                    // reentrant.
                    questionsRepository = new QuestionsRepositoryImpl(
                            context,
                            questionsProvider(context),
                            provideStatisticsRepository(context),
                            provideAccessService(context));
                }
            }
        }

        return questionsRepository;
    }

    /**
     * Not cached, but it is called only from the guarded block above, so one provider is made per
     * questions repository.
     */
    private static QuestionsProvider questionsProvider(Context context) {
        return new LegacyJsonQuestionsProvider(context);
    }

    public static StatisticsService provideStatisticsService(Context context) {
        if (statisticsService == null) {
            synchronized (Injection.class) {
                if (statisticsService == null) {
                    statisticsService = new StatisticsServiceImpl(context);
                }
            }
        }

        return statisticsService;
    }

    public static StatisticsRepository provideStatisticsRepository(Context context) {
        if (statisticsRepository == null) {
            synchronized (Injection.class) {
                if (statisticsRepository == null) {
                    // Wraps the cached statistics service, so the repository and every direct user
                    // of provideStatisticsService share one StatisticsServiceImpl.
                    statisticsRepository = new StatisticsRepositoryImpl(provideStatisticsService(context));
                }
            }
        }

        return statisticsRepository;
    }

    public static HighwayRepo provideHighwayRepo(Context context) {
        // Built on the first call and reused afterwards.
        if (instance == null) {
            instance = new HighwayRepoImpl(context);
        }
        return instance;
    }

    /**
     * Returns a new legacy PreferencesImpl on each call. It is a different type from the AppModule
     * preferences returned by providePreferences.
     */
    public static Preferences provideLegacyPreferences(final Context context) {
        return new PreferencesImpl(context);
    }

    public static PracticeTestInteractor providePracticeTestInteractor(
            Context context,
            PracticeTestModel model) {

        // The caller supplies the model, so each interactor gets its own PracticeRepository over
        // the shared questions repository.
        return new PracticeTestInteractorImpl(
                providePracticeRepository(
                        provideQuestionsRepository(context),
                        model),
                provideStatisticsService(context));
    }

    public static CoachModeInteractor provideCoachModeInteractor(
            Context context,
            CoachModeModel model) {

        // provideStatisticsService is called twice, but both calls return the same cached
        // instance, so the coach repository and the interactor share one statistics service.
        return new CoachModeInteractorImpl(
                provideCoachRepository(
                        provideQuestionsRepository(context),
                        provideStatisticsService(context),
                        model),
                provideStatisticsService(context),
                provideLegacyPreferences(context));
    }

    /**
     * Not cached: a new repository is made for each model.
     */
    public static PracticeRepository providePracticeRepository(
            QuestionsRepository questionsRepository,
            PracticeTestModel model) {

        return new PracticeRepository(
                questionsRepository,
                model);
    }

    public static CoachRepository provideCoachRepository(
            QuestionsRepository questionsRepository,
            StatisticsService statisticsService,
            CoachModeModel model) {

        return new CoachRepository(
                questionsRepository,
                statisticsService,
                model);
    }

    /**
     * Makes a new interactor on each call, over the cached user repository, with access service
     * and analytics taken from the AppModule.
     */
    public static UserInteractor provideUserInteractor(Context context) {
        return new UserInteractorImpl(
                provideUserRepository(context),
                provideAccessService(context),
                appModule(context).getAnalytics());
    }

    /**
     * Built once. The Retrofit client behind FinancialsApi is therefore created only on this first
     * call.
     */
    private static UserRepository provideUserRepository(Context context) {
        if (userRepository == null) {
            userRepository = new UserRepositoryImpl(
                    context,
                    provideFinancialsApi(),
                    appModule(context).getAnalytics());
        }

        return userRepository;
    }

    private static FinancialsApi provideFinancialsApi() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The base URL comes from the JVM system property insurer.baseUrl, with the built-in
        // address as fallback. Retrofit rejects a base URL that does not end in a slash. The
        // RxJava2 adapter lets API methods return RxJava 2 types, and Gson converts the JSON
        // bodies.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("insurer.baseUrl", "https://www.insurer.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        // Retrofit generates an implementation of FinancialsApi's declared endpoints.
        return retrofit.create(FinancialsApi.class);
    }

    public static HighwayInteractor provideHighwayInteractor(Context context) {
        return new HighwayInteractorImpl(provideHighwayRepo(context));
    }

    public static PracticeSettingsInteractor providePracticeSettingsInteractor(Context context) {
        return new PracticeSettingsInteractorImpl(
                provideQuestionsRepository(context),
                provideStatisticsRepository(context));
    }

    public static CoachInteractor provideCoachInteractor(Context context) {
        return new CoachInteractorImpl(
                provideQuestionsRepository(context),
                provideStatisticsRepository(context));
    }

    /**
     * The access service is owned by the AppModule, not cached here.
     */
    public static AccessService provideAccessService(Context context) {
        return appModule(context).getAccessService();
    }

    private static AppModule appModule(Context context) {
        // The cast throws ClassCastException if the application object is not a
        // DeepRiverApplication, for example a plain Application in a test.
        return ((DeepRiverApplication) context.getApplicationContext()).getAppModule();
    }

    public static com.midenia.refactoring.data.preferences.Preferences providePreferences(Context context) {
        return appModule(context).getPreferences();
    }

    /**
     * A new interactor on each call. It pairs the cached repositories with the AppModule
     * preferences, not the legacy ones.
     */
    public static PracticeTopicsInteractor practiceTopicsInteractor(Context context) {
        return new PracticeTopicsInteractorsImpl(
                provideQuestionsRepository(context),
                provideStatisticsRepository(context),
                providePreferences(context));
    }

    /**
     * Takes the caller's Lifecycle, so each caller gets a fresh repository tied to its own
     * lifecycle; nothing here is cached.
     */
    private static ExpansionRepository expansionRepository(Context context, Lifecycle lifecycle) {
        return new ExpansionRepositoryImpl(context, appModule(context).getConfig(), lifecycle);
    }

    public static ExpansionInteractor expansionInteractor(Context context, Lifecycle lifecycle) {
        return new ExpansionInteractorImpl(expansionRepository(context, lifecycle));
    }
}
