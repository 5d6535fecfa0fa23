/*
 * Shows the practice-test settings screen, where the user picks one of four question sets (all,
 * wrong, new, new wrong), toggles auto-move and starts a test. The fragment only renders and
 * forwards input: each tap goes to the presenter, and the presenter calls back into the view
 * methods to set the available counts, mark the chosen type, toggle the progress view, step
 * through the intro and launch the test. The topic IDs reach the presenter through the fragment
 * arguments written by newInstance. After startTest launches the test activity, a saved flag makes
 * the fragment call the presenter's back handler once the user returns, either in onResume or
 * after the fragment is recreated.
 */
package com.midenia.refactoring.presentation.main.practice.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import com.midenia.carlite.R
import com.midenia.refactoring.interactor.practice.settings.model.Type
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.presentation.main.view.intro.IntroView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.Options
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.ui.practicetest.PracticeTestActivity
import com.midenia.theorytest.ui.views.CustomButton
import com.midenia.theorytest.ui.views.CustomTextView
import com.midenia.theorytest.utils.Utils

import java.util.Locale

@Suppress("PrivatePropertyName")
class PracticeSettingsFragment
    : HeaderFragment<PracticeSettingsContract.Presenter>(),
        PracticeSettingsContract.View {

    // Set to true only in startTest. It is nullable, so every read guards it with "== true" or "?:
    // false".
    private var finishOnResume: Boolean? = false
    private val finishOnResumeKey = "finishOnResume"

    // The !! throws if the fragment was built without arguments, so create it through newInstance.
    // If the bundle has no topic list, the presenter gets an empty list.
    override fun createPresenter(navigator: Navigator): PracticeSettingsContract.Presenter =
            PracticeSettingsPresenter(
                    this,
                    navigator,
                    Injection.providePracticeSettingsInteractor(context),
                    appModule.introInteractor,
                    arguments!!.getIntegerArrayList(selectedTopicsKey) ?: arrayListOf())

    // If the saved state says a test was already launched, the presenter's back handler runs
    // before the layout is inflated. The restored flag is not copied back into finishOnResume, so
    // that field starts as false again after recreation.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(finishOnResumeKey)) {
                presenter.onBackButtonClicked()
            }
        }
        return inflater.inflate(R.layout.fragment_practice_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<HeaderView>(R.id.header).showBackButton()
        requireView().findViewById<HeaderView>(R.id.header).setTitle(getString(R.string.Settings))
        requireView().findViewById<HeaderView>(R.id.header).hideActionButton()

        // Tapping start only notifies the presenter; the presenter decides whether to call
        // startTest.
        requireView().findViewById<CustomButton>(R.id.start_button).setOnClickListener({
            presenter.onStartButtonClicked()
        })

        // All questions
        requireView().findViewById<LinearLayout>(R.id.all_container).setOnClickListener({
            presenter.onAllClick()
        })

        requireView().findViewById<LinearLayout>(R.id.all_icon_container).setOnClickListener({
            presenter.onAllClick()
        })

        // Wrong questions
        requireView().findViewById<LinearLayout>(R.id.wrong_container).setOnClickListener({
            presenter.onWrongClick()
        })

        requireView().findViewById<LinearLayout>(R.id.wrong_icon_container).setOnClickListener({
            presenter.onWrongClick()
        })

        // New questions
        requireView().findViewById<LinearLayout>(R.id.new_container).setOnClickListener({
            presenter.onNewClick()
        })

        requireView().findViewById<LinearLayout>(R.id.new_icon_container).setOnClickListener({
            presenter.onNewClick()
        })

        // New wrong questions
        requireView().findViewById<LinearLayout>(R.id.wrong_new_container).setOnClickListener({
            presenter.onNewWrongClick()
        })

        requireView().findViewById<LinearLayout>(R.id.wrong_new_icon_container).setOnClickListener({
            presenter.onNewWrongClick()
        })

        // This listener is registered before the initial isChecked assignment below. If the stored
        // value differs from the switch's current state, that assignment fires the listener, which
        // writes the same value back to Options.
        requireView().findViewById<SwitchCompat>(R.id.auto_move_switch).setOnCheckedChangeListener { _, isChecked ->
            val option = Options.instance(context)
            option.autoMoveOption = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.auto_move_switch).isChecked = Options.instance(context).autoMoveOption
    }

    // Runs when the user comes back from the test activity; the flag makes this screen hand
    // control to the presenter's back handler instead of staying open.
    override fun onResume() {
        super.onResume()
        if (finishOnResume == true) {
            presenter.onBackButtonClicked()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persists the flag so a recreated fragment can react to it in onCreateView.
        outState.putBoolean(finishOnResumeKey, finishOnResume ?: false)
        super.onSaveInstanceState(outState)
    }

    override fun showIntroStart() {
        // Each intro step reports its closing to the presenter, which picks the next step to show.
        IntroView.showIntroView(this, requireView().findViewById(R.id.header), R.string.Intro_Practice_Settings) {
            presenter.onIntroClosed()
        }
    }

    override fun showIntroQuestionsTypeSelection() {
        // Simulates a tap on the All icon, which goes through its listener to
        // presenter.onAllClick, so the type list has a selection while the intro points at it.
        requireView().findViewById<LinearLayout>(R.id.all_icon_container).performClick()
        IntroView.showIntroView(this, requireView().findViewById(R.id.typeOfQuestionsContainer), R.string.Intro_Practice_Settings_Type_of_questions) {
            presenter.onIntroClosed()
        }

    }

    override fun showIntroAutoMove() {
        // Unchecking the switch also triggers the listener above, so the stored auto-move option
        // becomes false.
        requireView().findViewById<SwitchCompat>(R.id.auto_move_switch).isChecked = false
        IntroView.showIntroView(this, requireView().findViewById<LinearLayout>(R.id.autoMoveContainer), R.string.Intro_Practice_Settings_Auto_move) {
            presenter.onIntroClosed()
        }
    }

    override fun showIntroTestStart() {
        IntroView.showIntroView(
                this,
                requireView().findViewById<LinearLayout>(R.id.startButtonContainer),
                R.string.Intro_Practice_Settings_Start, true) {
            presenter.onIntroClosed()
            // Closing the last intro step also clicks start, so the tutorial ends by starting a
            // test through the normal presenter path.
            requireView().findViewById<CustomButton>(R.id.start_button).performClick()
        }
    }

    override fun closeIntro() {
        IntroView.closeIntroView(this)
    }

    // A type with zero questions gets rows that cannot be clicked and dimmed visuals. For example,
    // wrong = 0 makes both wrong areas not clickable, shows " (0)", and sets the icon, count and
    // title alpha to 153 (60% of the full 255).
    override fun setNumberOfAvailableQuestions(all: Int, wrong: Int, new: Int, wrongNew: Int) {
        // All questions
        requireView().findViewById<LinearLayout>(R.id.all_container).isClickable = all > 0
        requireView().findViewById<LinearLayout>(R.id.all_icon_container).isClickable = all > 0
        // Wrong questions
        requireView().findViewById<LinearLayout>(R.id.wrong_container).isClickable = wrong > 0
        requireView().findViewById<LinearLayout>(R.id.wrong_icon_container).isClickable = wrong > 0
        // New questions
        requireView().findViewById<LinearLayout>(R.id.new_container).isClickable = new > 0
        requireView().findViewById<LinearLayout>(R.id.new_icon_container).isClickable = new > 0
        // New wrong questions
        requireView().findViewById<LinearLayout>(R.id.wrong_new_container).isClickable = wrongNew > 0
        requireView().findViewById<LinearLayout>(R.id.wrong_new_icon_container).isClickable = wrongNew > 0

        // Values
        requireView().findViewById<CustomTextView>(R.id.all_number).text = String.format(Locale.getDefault(), " (%d)", all)
        // The counts use the default locale, so digits follow the device's number formatting.
        requireView().findViewById<CustomTextView>(R.id.wrong_number).text = String.format(Locale.getDefault(), " (%d)", wrong)
        requireView().findViewById<CustomTextView>(R.id.new_number).text = String.format(Locale.getDefault(), " (%d)", new)
        requireView().findViewById<CustomTextView>(R.id.new_wrong_number).text = String.format(Locale.getDefault(), " (%d)", wrongNew)

        // Title and image
        requireView().findViewById<ImageView>(R.id.all_check_icon).setAlpha(if (all > 0) 255 else 153)
        // Alpha is on the 0–255 scale: 255 means fully opaque and 153 means dimmed.
        Utils.setTextViewAlpha(requireView().findViewById(R.id.all_number), if (all > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.all_title), if (all > 0) 255 else 153)
        requireView().findViewById<ImageView>(R.id.wrong_check_icon).setAlpha(if (wrong > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.wrong_number), if (wrong > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.wrong_title), if (wrong > 0) 255 else 153)
        requireView().findViewById<ImageView>(R.id.new_check_icon).setAlpha(if (new > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.new_number), if (new > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.new_title), if (new > 0) 255 else 153)
        requireView().findViewById<ImageView>(R.id.wrong_new_check_icon).setAlpha(if (wrongNew > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.new_wrong_number), if (wrongNew > 0) 255 else 153)
        Utils.setTextViewAlpha(requireView().findViewById(R.id.wrong_new_title), if (wrongNew > 0) 255 else 153)
    }

    override fun setType(type: Type) {
        // The icons come from theme attributes, so they follow the active theme. The icon of the
        // given type shows as selected and the other three as unselected.
        Utils.setImageResourceFromAttr(requireView().findViewById<ImageView>(R.id.all_check_icon), activity, if (type == Type.All) R.attr.themedRadioButtonSelected else R.attr.themedRadioButtonUnselected)
        Utils.setImageResourceFromAttr(requireView().findViewById<ImageView>(R.id.wrong_check_icon), activity, if (type == Type.Wrong) R.attr.themedRadioButtonSelected else R.attr.themedRadioButtonUnselected)
        Utils.setImageResourceFromAttr(requireView().findViewById<ImageView>(R.id.new_check_icon), activity, if (type == Type.New) R.attr.themedRadioButtonSelected else R.attr.themedRadioButtonUnselected)
        Utils.setImageResourceFromAttr(requireView().findViewById<ImageView>(R.id.wrong_new_check_icon), activity, if (type == Type.NewWrong) R.attr.themedRadioButtonSelected else R.attr.themedRadioButtonUnselected)
    }

    override fun startTest(questions: List<String>) {
        // The flag is set before the activity starts so the return trip through onResume, or a
        // recreation from saved state, closes this screen.
        finishOnResume = true
        // The chosen question list is wrapped in a practice Test and passed to the activity under
        // the "test" extra.
        val test = Test.createTest(activity, TestType.Practice, questions)
        val intent = Intent(activity, PracticeTestActivity::class.java)
        intent.putExtra("test", test)
        startActivity(intent)
    }

    override fun setProgressView(isVisible: Boolean) {
        // The progress view and the content are shown one at a time, never both.
        requireView().findViewById<RelativeLayout>(R.id.progress_view).visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.content).visibility = if (!isVisible) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * The same key is used to write the topic list in newInstance and to read it in
         * createPresenter.
         */
        private var selectedTopicsKey = "selectedTopicsKey"

        /**
         * Builds the fragment with the selected topic IDs in its arguments bundle, which
         * createPresenter requires.
         */
        fun newInstance(selectedTopics: ArrayList<Int>): PracticeSettingsFragment {

            val fragment = PracticeSettingsFragment()

            val bundle = Bundle()
            bundle.putIntegerArrayList(selectedTopicsKey, selectedTopics)
            fragment.arguments = bundle

            return fragment
        }
    }
}
