/*
 * Shows the practice topic list, lets the user select topics and passes every click to a presenter
 * that the fragment builds itself in createPresenter. Data comes back from the presenter through
 * showTopics, which diffs the new list (plus a footer item) against the adapter, then updates the
 * header count and slides a bottom bar in or out. isBottomBarVisible and isFirstUpdatingBottomBar
 * are shared by showTopics, the bar animations and the topic-selection intro, and are reset on
 * each onViewCreated. Each intro highlights one view through IntroView and reports dismissal with
 * presenter.onIntroClosed, while the rating and feedback prompts all reuse one top message view.
 */
package com.midenia.refactoring.presentation.main.practice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.midenia.carlite.R
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo
import com.midenia.refactoring.presentation.AlertFragment
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.view.intro.IntroView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.utils.Utils

import kotlinx.android.synthetic.main.practice_topics_menu_fragment.view.*

class TopicsFragment : HeaderFragment<TopicsContract.Presenter>(), TopicsContract.View {
    // Assigned in onViewCreated, so showTopics and showIntroTopicSelection must not run before the
    // view exists.
    private lateinit var topicsAdapter: TopicsAdapter
    // Tracks whether the bar has slid in, so updateBottomBar animates only when the selection
    // crosses between zero and non-zero.
    private var isBottomBarVisible: Boolean = false
    // While true, the next bar update uses a 0 ms duration, so the bar jumps into place instead of
    // sliding.
    private var isFirstUpdatingBottomBar: Boolean = true

    // The MessageHelper gets this same view and navigator, so it can act on the fragment alongside
    // the presenter.
    override fun createPresenter(
        navigator: Navigator
    ): TopicsContract.Presenter {
        val view = this
        val config = appModule.config
        val topicsInteractor = Injection.practiceTopicsInteractor(context)
        val introInteractor = appModule.introInteractor
        // From here on, context is a non-null local copy; the !! throws if the fragment has no
        // context.
        val context = context!!
        val messageHelper = MessageHelper(
            view = view,
            context = context,
            preferences = appModule.preferences,
            statisticsRepository = Injection.provideStatisticsRepository(context),
            questionsRepository = Injection.provideQuestionsRepository(context),
            accessService = appModule.accessService,
            navigator = navigator,
            config = appModule.config
        )
        return TopicsPresenter(
            view = view,
            navigator = navigator,
            config = config,
            practiceTopicsInteractor = topicsInteractor,
            introInteractor = introInteractor,
            messageHelper = messageHelper,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.practice_topics_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().header.setTitle(getString(R.string.Practice))

        // Reset for each new view, so the first showTopics after a view is recreated places the
        // bar without animating.
        isBottomBarVisible = false
        isFirstUpdatingBottomBar = true
        topicsAdapter = TopicsAdapter {
            presenter.onTopicClicked(it)
        }

        // Only the Trial theory type shows the collapsing area and wires the marketing video
        // click.
        if (appModule.config.theoryType == TheoryType.Trial) {
            requireView().main_collapsing.isVisible = true

            requireView().marketing_video.setOnClickListener {
                presenter.onMarketingVideoClicked()
            }
        }

        requireView().topics_list.layoutManager = LinearLayoutManager(context)
        requireView().topics_list.adapter = topicsAdapter
        requireView().btn_deselect_all.setOnClickListener {
            presenter.onDeselectAllClicked()
        }
        requireView().btn_next.setOnClickListener {
            presenter.onNextClicked()
        }
    }

    // Passes three string arrays to the help dialog: the lite text, the full text and the titles.
    override fun onActionButtonClicked() {
        HelpDialogFragment.show(
            context!!,
            childFragmentManager,
            resources.getStringArray(R.array.PracticeHelpLite),
            resources.getStringArray(R.array.PracticeHelp),
            resources.getStringArray(R.array.PracticeHelpTitles)
        )
    }

    override fun showIntroStart() {
        requireView().header.let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_start_text,
            ) {
                presenter.onIntroClosed()
            }
        }
    }

    override fun showIntroPracticeOverView() {
        requireView().header.let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_Practice_Overview,
            ) {
                presenter.onIntroClosed()
            }
        }
    }

    override fun showIntroPracticeHelp() {
        requireView().action_button.let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_Practice_Help,
            ) {
                presenter.onIntroClosed()
            }
        }
    }

    override fun showIntroTopicSelection(topicIndex: Int) {
        // Posting defers the lookup until after layout, when the list has child views; getChildAt
        // counts rows that are currently laid out, not adapter positions. On close, the flag is
        // set back to true so the bar appears without animating, and the item at topicIndex is
        // cast to Topic, so that index must not fall on the footer.
        view?.post {
            requireView().topics_list.getChildAt(topicIndex).let {
                IntroView.showIntroView(
                    fragment = this@TopicsFragment,
                    targetView = it,
                    message = R.string.Intro_Practice_Topic_Select,
                    isCircleTarget = true,
                    onClosed = {
                        // Select the highlighted topic once the intro is dismissed
                        isFirstUpdatingBottomBar = true
                        presenter.onTopicClicked((topicsAdapter.items[topicIndex] as Topic).data)
                        presenter.onIntroClosed()
                    }
                )
            }
        }
    }

    // Once the intro is dismissed, performClick runs the Next button's own listener, just as a
    // real tap would.
    override fun showIntroNext() {
        requireView().btn_next.let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_Practice_Next,
                isCircleTarget = true,
                onClosed = {
                    presenter.onIntroClosed()

                    requireView().btn_next.performClick()
                }
            )
        }
    }

    override fun showIntroAfterTestTopic(topicIndex: Int) {
        view?.post {
            // Highlights only the score area inside the row, not the whole row.
            requireView().topics_list.getChildAt(topicIndex).findViewById<View>(R.id.score_container).let {
                IntroView.showIntroView(
                    fragment = this@TopicsFragment,
                    targetView = it,
                    message = R.string.Intro_Practice_After_Test_Topics,
                    isCircleTarget = false,
                ) {
                    presenter.onIntroClosed()
                }
            }
        }
    }

    override fun showIntroAfterTestFlagged() {
        // Highlights the first laid-out row of the list.
        requireView().topics_list.getChildAt(0).let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_Practice_After_Test_Flagged,
                isCircleTarget = false,
            ) {
                presenter.onIntroClosed()
            }
        }
    }

    override fun showMenuIntro() {
        requireView().home_button_container.let {
            IntroView.showIntroView(
                fragment = this@TopicsFragment,
                targetView = it,
                message = R.string.Intro_Menu,
                isCircleTarget = true,
            ) {
                presenter.onIntroClosed()
            }
        }
    }

    // The footer is added only to the adapter list, so topics.size excludes it. For example, 3
    // topics with 1 selected give 4 adapter items, a title with (1/3) and a visible bar.
    override fun showTopics(topics: List<TopicInfo>) {
        val topicDataForCallback = topics.map { Topic(it) } + EmptyFooter
        val topicUiModel = topicsAdapter.items
        // The diff runs before setData, so the callback compares the items still shown with the
        // new list.
        DiffUtil.calculateDiff(
            TopicDiffUtilCallback(
                oldList = topicUiModel,
                newList = topicDataForCallback
            )
        ).also { result ->
            topicsAdapter.setData(topicDataForCallback)
            // Dispatched after setData, so the adapter already holds the contents that the
            // reported changes describe.
            result.dispatchUpdatesTo(topicsAdapter)
        }

        val selectedTopicsCount = topics.count { it.isSelected }
        updateTitle(
            selectedTopicsCount,
            topics.size
        )
        updateBottomBar(selectedTopicsCount)
    }

    override fun hideTopMessage() {
        requireView().view_top_message.isVisible = false
    }

    override fun showOldRateMessage() {
        val context = context!!
        // The dialog cannot be cancelled. Only No Thanks and Rate Now report to the presenter,
        // while Remind Me Later just closes the dialog, so the presenter is not told.
        AlertDialog.Builder(context).apply {
            setMessage(R.string.RateMessage)
            setTitle(R.string.please_rate_our_app)
            setCancelable(false)
            setNegativeButton(R.string.NoThanks) { _, _ -> presenter.oldRateMessageWasShowed() }
            setNeutralButton(R.string.RateNow) { _, _ ->
                presenter.oldRateMessageWasShowed()
                Utils.launchMarket(this@TopicsFragment.context, this@TopicsFragment.context?.packageName)
            }
            setPositiveButton(R.string.RemindMelater, null)
            create().show()
        }
    }

    // Yes leads to the rating prompt and Not Really leads to the feedback prompt, each replacing
    // the message and buttons in the same view.
    override fun askAboutEnjoyingApp() {
        requireView().view_top_message.setMessage(R.string.Enjoying_the_App)
        requireView().view_top_message.setPositiveButton(R.string.Yes) { askAboutRating() }
        requireView().view_top_message.setNegativeButton(R.string.Not_really) { showFeedbackMessage() }
        requireView().view_top_message.show()
    }

    override fun askAboutRating() {
        requireView().view_top_message.setMessage(R.string.Rating_message)
        requireView().view_top_message.setPositiveButton(R.string.OK) {
            requireView().view_top_message.hide()
            Utils.launchMarket(context, context?.packageName)
        }
        requireView().view_top_message.setNegativeButton(R.string.NoThanks) { requireView().view_top_message.hide() }
        requireView().view_top_message.show()
    }

    override fun showFeedbackMessage() {
        requireView().view_top_message.setMessage(R.string.Feedback_message)
        requireView().view_top_message.setPositiveButton(R.string.OK) {
            // Builds a send intent carrying a recipient and a subject for feedback.
            val intent = Intent(Intent.ACTION_SEND).apply {
                data = Uri.parse("mailto:")
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, "My feedback")
            }
            // The activity is started only if some app resolves the intent, and a missing context
            // throws before the check.
            if (intent.resolveActivity(context?.packageManager ?: throw NullPointerException()) != null) {
                context?.startActivity(intent)
            }
            requireView().view_top_message.hide()
        }
        requireView().view_top_message.setNegativeButton(R.string.NoThanks) { requireView().view_top_message.hide() }
        requireView().view_top_message.show()
    }

    // Yes hides the message and calls Utils.launchMarket with this app's package name, while No
    // only hides it.
    override fun showProgressionPopup(message: String) {
        requireView().view_top_message.setMessage(message)

        requireView().view_top_message.setPositiveButton(R.string.Yes) {
            requireView().view_top_message.hide()
            Utils.launchMarket(context, context?.packageName)
        }

        requireView().view_top_message.setNegativeButton(R.string.No) {
            requireView().view_top_message.hide()
        }
        requireView().view_top_message.show()
    }

    override fun showAlertMessage(message: String) {
        // If the fragment has no fragment manager, the alert is silently not shown.
        fragmentManager?.let {
            AlertFragment.Builder()
                .message(message)
                .show(it)
        }
    }

    private fun updateTitle(
        selectedTopicsCount: Int,
        numOfTopics: Int
    ) {

        // A count of zero leaves the plain title. Otherwise, with 2 of 5 selected, the title is
        // the Practice text followed by "(2/5)".
        val title = if (selectedTopicsCount == 0) {
            getString(R.string.Practice)
        } else {
            String.format(
                "%s (%d/%d)",
                getString(R.string.Practice),
                selectedTopicsCount,
                numOfTopics
            )
        }
        requireView().header.setTitle(title)
    }

    private fun updateBottomBar(
        selectedTopicsCount: Int
    ) {
        // The first update after a reset lasts 0 ms and later ones last 300 ms, and the flag is
        // cleared right away.
        val animTime = if (isFirstUpdatingBottomBar) 0 else 300
        isFirstUpdatingBottomBar = false

        // Both checks act only on a change of state, so a repeated non-zero count with the bar
        // already shown does nothing.
        if (selectedTopicsCount > 0 && !isBottomBarVisible) {
            showBottomBar(animTime)
        }

        if (selectedTopicsCount == 0 && isBottomBarVisible) {
            hideBottomBar(animTime)
        }
    }

    private fun hideBottomBar(animTime: Int) {
        // Slides down by the bar height. fillAfter keeps the bar in its moved-away position,
        // because its visibility is never set to hidden here.
        val anim = TranslateAnimation(
            0f,
            0f,
            0f,
            resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height)
                .toFloat()
        )
        anim.duration = animTime.toLong()
        anim.fillAfter = true
        requireView().bottom_bar.startAnimation(anim)
        isBottomBarVisible = false
        // Makes the bar buttons unclickable while the bar is out of view.
        requireView().btn_next.isClickable = false
        requireView().btn_deselect_all.isClickable = false
    }

    private fun showBottomBar(animTime: Int) {
        // The bar is made visible first, then slides up from its own height offset to its resting
        // place.
        requireView().bottom_bar.isVisible = true
        val anim = TranslateAnimation(
            0f, 0f,
            resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height).toFloat(),
            0f
        )
        anim.duration = animTime.toLong()
        anim.fillAfter = true
        requireView().bottom_bar.startAnimation(anim)
        isBottomBarVisible = true
        requireView().btn_next.isClickable = true
        requireView().btn_deselect_all.isClickable = true
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no state from its caller.
         */
        fun newInstance(): TopicsFragment {
            return TopicsFragment()
        }
    }
}
