/*
 * Wires the app's services by hand. Each property is built once, in declaration order, when the
 * module is constructed. Earlier instances are passed into later constructors, so one Preferences,
 * AccessService and Config instance is shared by all of them. The in-app products and the intro
 * interactor are the exceptions: they are created anew on each call or access.
 */
package com.midenia.refactoring.di

import android.content.Context
import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.access.AccessServiceImpl
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.AnalyticsImpl
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.ConfigImpl
import com.midenia.refactoring.data.config.Full
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.refactoring.data.device.DeviceService
import com.midenia.refactoring.data.device.DeviceServiceImpl
import com.midenia.refactoring.data.hpt.video.HptVideoRepository
import com.midenia.refactoring.data.hpt.video.HptVideoRepositoryImpl
import com.midenia.refactoring.data.hpt.video.JsonVideoProvider
import com.midenia.refactoring.data.hpt.video.VideoProvider
import com.midenia.refactoring.data.intro.IntroRepo
import com.midenia.refactoring.data.intro.IntroRepoImpl
import com.midenia.refactoring.data.menu.MenuRepository
import com.midenia.refactoring.data.menu.MenuRepositoryImpl
import com.midenia.refactoring.data.preferences.Preferences
import com.midenia.refactoring.data.preferences.PreferencesImpl
import com.midenia.refactoring.data.purchase.FakeInAppProducts
import com.midenia.refactoring.data.purchase.InAppProducts
import com.midenia.refactoring.data.purchase.InAppProductsImpl
import com.midenia.refactoring.data.referral.ReferralService
import com.midenia.refactoring.data.referral.ReferralServiceImpl
import com.midenia.refactoring.data.test.TestRepository
import com.midenia.refactoring.data.test.TestRepositoryImpl
import com.midenia.refactoring.interactor.intro.IntroInteractor
import com.midenia.refactoring.interactor.intro.IntroInteractorImpl
import com.midenia.theorytest.app.AccessManager
import com.google.firebase.analytics.FirebaseAnalytics

class AppModule(context: Context) {

    val config: Config = ConfigImpl
    /**
     * Initializers run top to bottom, so preferences must stay above every property that takes it
     * as a constructor argument.
     */
    val preferences: Preferences = PreferencesImpl(context)
    val analytics: Analytics = AnalyticsImpl(FirebaseAnalytics.getInstance(context), preferences)
    val videoProvider: VideoProvider = JsonVideoProvider(context, config)
    val accessService: AccessService = AccessServiceImpl(config, preferences)
    /**
     * accessManager is built once here and reused by every inAppProducts call.
     */
    val accessManager: AccessManager = AccessManager(context, accessService)
    val hptVideoRepo: HptVideoRepository = HptVideoRepositoryImpl(
        context, accessService, config, videoProvider, preferences
    )
    val menuRepository: MenuRepository = MenuRepositoryImpl(
        context, accessService, preferences
    )
    val testRepository: TestRepository = TestRepositoryImpl()
    val introRepo: IntroRepo = IntroRepoImpl(context, preferences, menuRepository)
    val deviceService: DeviceService = DeviceServiceImpl(preferences)
    val referralService: ReferralService = ReferralServiceImpl(
        context, deviceService, preferences, accessService, analytics
    )

    /**
     * Builds a new product source on each call from the configured topics type: Full gets
     * FakeInAppProducts, while an InAppPurchase type is handed to InAppProductsImpl with the
     * caller's context. The when has no else branch, so any new topicsType subtype must be handled
     * here.
     */
    fun inAppProducts(context: Context): InAppProducts = when (val topicsType = config.topicsType) {
        Full -> FakeInAppProducts()
        is InAppPurchase -> InAppProductsImpl(
            context, accessManager, analytics, topicsType
        )
    }

    /**
     * A custom getter, so each read returns a new IntroInteractorImpl over the shared introRepo.
     */
    val introInteractor: IntroInteractor get() = IntroInteractorImpl(introRepo)

}
