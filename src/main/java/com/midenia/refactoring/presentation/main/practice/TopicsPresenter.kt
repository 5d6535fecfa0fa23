/*
 * Drives the practice topic-selection screen. It loads topics through the interactor, caches them,
 * hands them to the view and then replays the current intro step. A topic click either toggles
 * that topic's selection and reloads, or sends a locked topic to an upgrade or purchase screen
 * chosen by app type. Subscriptions collect in one CompositeDisposable that onResume fills and
 * onPause clears, so results arriving after pause are dropped.
 */
package com.midenia.refactoring.presentation.main.practice

import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.intro.GeneralIntroItem
import com.midenia.refactoring.data.intro.IntroItem
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.data.intro.NoItem
import com.midenia.refactoring.interactor.intro.IntroInteractor
import com.midenia.refactoring.interactor.practice.topics.PracticeTopicsInteractor
import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class TopicsPresenter(
    val view: TopicsContract.View,
    navigator: Navigator,
    val config: Config,
    private val practiceTopicsInteractor: PracticeTopicsInteractor,
    private val introInteractor: IntroInteractor,
    private val messageHelper: MessageHelper
) : HeaderPresenter(navigator), TopicsContract.Presenter {

    /**
     * Cleared rather than disposed in onPause, so the same container keeps accepting subscriptions
     * after the next onResume.
     */
    private val disposable = CompositeDisposable()
    /**
     * Holds the last list emitted by getTopics; intro steps that need a topic index search this
     * cached list.
     */
    private var topics = emptyList<TopicInfo>()

    override fun onResume() {
        super.onResume()
        showTopics()
        // Passes true only when no intro item is pending.
        messageHelper.onResume(introInteractor.currentIntroItem == NoItem)
    }

    override fun onPause() {
        super.onPause()
        disposable.clear()
    }

    override fun onTopicClicked(topic: TopicInfo) {
        if (topic.isLocked) {
            onLockTopicClicked()
        } else {
            // Requests the opposite of the topic's current selection, then reloads so the view
            // shows the change.
            practiceTopicsInteractor.onTopicSelectionChanged(!topic.isSelected, topic)
            showTopics()
        }
    }

    override fun onMarketingVideoClicked() = navigator.showUpgradeFragment()

    override fun onNextClicked() {
        // Forwards only the ids of selected topics, in list order; for ids 3, 5 and 7 with 5 and 7
        // selected, this passes [5, 7].
        disposable += getTopics()
            .map { topics ->
                topics
                        .filter { topic -> topic.isSelected }
                        .map { topic -> topic.id }
            }
            .subscribe(navigator::showPracticeSettings)
    }

    override fun onDeselectAllClicked() {
        practiceTopicsInteractor.deselectAllTopics()
        showTopics()
    }

    override fun oldRateMessageWasShowed() {
        messageHelper.oldRateMessageWasShowed()
    }

    override fun onIntroClosed() {
        val introItem = introInteractor.onIntroClosed()
        handleIntroItem(introItem)
    }

    private fun showTopics() {
        disposable += getTopics()
            .subscribe { topics ->
                view.showTopics(topics)
                // Runs after every reload, so each topic click or deselect-all replays the current
                // intro step.
                showIntro()
            }
    }

    private fun showIntro() {
        val currentIntro = introInteractor.currentIntroItem
        handleIntroItem(currentIntro)
    }

    /**
     * Other item types, such as NoItem, are ignored.
     */
    private fun handleIntroItem(introItem: IntroItem) {
        if (introItem is GeneralIntroItem) {
            handleGeneralIntroId(introItem.introId)
        } else if (introItem is MenuIntroItem) {
            navigator.handleMenuIntroItem(introItem)
        }
    }

    private fun handleGeneralIntroId(introId: String) {
        when (introId) {
            "topicsStart" -> view.showIntroStart()
            "topicsOverview" -> view.showIntroPracticeOverView()
            "topicsHelp" -> view.showIntroPracticeHelp()
            "topicsSelection" -> showIntroTopicSelection()
            "topicsNext" -> view.showIntroNext()
            "topicAfterTestFlagged" -> view.showIntroAfterTestFlagged()
            "topicAfterTestTopic" -> view.showIntroAfterTestTopic(findFirstNonFlaggedTopic().index)
            "menu" -> view.showMenuIntro()
        }
    }

    private fun showIntroTopicSelection() {
        // The index is the topic's position in the cached list, the first whose id is not -1.
        val (index, topic) = findFirstNonFlaggedTopic()
        // A selected topic is cleared through the normal click path, which also reloads the
        // topics; a locked one goes to the upgrade or purchase route instead.
        if (topic.isSelected) {
            onTopicClicked(topic)
        }
        view.showIntroTopicSelection(index)
    }

    private fun findFirstNonFlaggedTopic() = topics
        .withIndex()
        .first { (_, topic) -> topic.id != -1 }

    private fun onLockTopicClicked() {
        when (config.appType) {
            // These four app types go to the upgrade screen; every other type goes to in-app
            // purchase.
            AppType.Car, AppType.Lgv, AppType.Pcv, AppType.Moto -> navigator.showUpgradeFragment()
            else -> navigator.showInAppPurchase()
        }
    }

    /**
     * doOnSuccess runs before the switch to the main thread, so the cache is updated before any
     * subscriber receives the list.
     */
    private fun getTopics(): Single<List<TopicInfo>> = practiceTopicsInteractor.getTopics()
        .doOnSuccess { this.topics = it }
        .observeOn(AndroidSchedulers.mainThread())
}
