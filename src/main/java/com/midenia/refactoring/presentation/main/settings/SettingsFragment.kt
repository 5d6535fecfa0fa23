/*
 * Builds the settings screen: it inflates the layout, hides the rows that do not apply to the
 * configured app type, and attaches a handler to each row. The reset and unflag rows open a
 * confirmation dialog. Statistics change only when the positive button is pressed, and the reset
 * dialogs then confirm with a snackbar anchored on the root view. The social rows open URIs from
 * string resources, the rate row hands off to Utils, and the privacy-policy row is routed through
 * the presenter. The analytics switch is seeded from the current analytics state before its change
 * listener is attached, so that seeding does not feed back into analytics.
 */
package com.midenia.refactoring.presentation.main.settings

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import com.android.vending.expansion.zipfile.logger.Logger
import com.midenia.carlite.R
import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.ui.views.CustomTextView
import com.midenia.theorytest.utils.Utils
import com.google.android.material.snackbar.Snackbar

class SettingsFragment : HeaderFragment<SettingsContract.Presenter>(), SettingsContract.View {

    companion object {

        /**
         * Creates a fragment without any arguments bundle.
         */
        fun newInstance() = SettingsFragment()
    }

    /**
     * Each call builds a new SettingsPresenter around the navigator it receives.
     */
    override fun createPresenter(navigator: Navigator): SettingsContract.Presenter = SettingsPresenter(navigator)

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.settings_menu_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<HeaderView>(R.id.header).setTitle(getString(R.string.Settings))
        // This screen has no header action, so the action button is hidden.
        requireView().findViewById<HeaderView>(R.id.header).hideActionButton()

        val config = getAppModule().config
        // For Hpt, the practice, mock and unflag rows are hidden and only the hpt reset row
        // remains. For every other type, the hpt reset row is hidden instead.
        if (config.appType == AppType.Hpt) {
            requireView().findViewById<LinearLayout>(R.id.reset_practice_statistics_button).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.reset_mock_statistics_button).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.unflag_all_button).visibility = View.GONE
        } else
            requireView().findViewById<LinearLayout>(R.id.reset_hpt_statistics_button).visibility = View.GONE

        // HighwayCode already took the else branch above, which hid the hpt row. This block also
        // hides the other three rows, so no reset or unflag row is shown at all.
        if (config.appType == AppType.HighwayCode) {
            requireView().findViewById<LinearLayout>(R.id.reset_practice_statistics_button).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.reset_mock_statistics_button).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.unflag_all_button).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.reset_hpt_statistics_button).visibility = View.GONE
        }

        // Listeners are attached to hidden rows as well. A GONE view receives no clicks, so those
        // listeners never fire.
        requireView().findViewById<LinearLayout>(R.id.reset_practice_statistics_button).setOnClickListener { onPracticeStatReset() }
        requireView().findViewById<LinearLayout>(R.id.reset_mock_statistics_button).setOnClickListener { onMockStatReset() }
        requireView().findViewById<LinearLayout>(R.id.reset_hpt_statistics_button).setOnClickListener { onResetVideoTestProgress() }
        requireView().findViewById<LinearLayout>(R.id.unflag_all_button).setOnClickListener { onUnstarAll() }
        requireView().findViewById<LinearLayout>(R.id.rate_this_app_button).setOnClickListener { onRateAppClick() }
        requireView().findViewById<LinearLayout>(R.id.twitter_button).setOnClickListener { followOnTwitter() }
        requireView().findViewById<LinearLayout>(R.id.google_button).setOnClickListener { joinGoogle() }
        requireView().findViewById<LinearLayout>(R.id.facebook_button).setOnClickListener { joinFacebook() }
        // Tapping anywhere on the row toggles the switch. The switch's change listener then pushes
        // the new state to analytics.
        requireView().findViewById<RelativeLayout>(R.id.ga_button).setOnClickListener { requireView().findViewById<SwitchCompat>(R.id.ga_switch).toggle() }
        requireView().findViewById<RelativeLayout>(R.id.privacy_policy_button).setOnClickListener { getPresenter().onPrivacyPolicyClick() }

        // Assigned before the listener exists, so this initial value does not call
        // onGaSettingClick.
        requireView().findViewById<SwitchCompat>(R.id.ga_switch).isChecked = getAppModule().analytics.isEnabled
        requireView().findViewById<SwitchCompat>(R.id.ga_switch).setOnCheckedChangeListener { _, _ -> onGaSettingClick() }

        // The send-logs row appears only when the includeLogs boolean resource is true, so a build
        // can enable it through resources alone.
        requireView().findViewById<LinearLayout>(R.id.send_logs_button).visibility = if (resources.getBoolean(R.bool.includeLogs)) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.send_logs_button).setOnClickListener {
            Logger(context).sendLogs()
        }

        // Shows an empty label when the package lookup fails.
        requireView().findViewById<CustomTextView>(R.id.version_text).text = getAppVersionName()
    }

    /**
     * Fills Version_N with the versionName and versionCode of this app's own package. The package
     * info is fetched separately for each argument.
     */
    private fun getAppVersionName(): String {
        return try {
            getString(R.string.Version_N,
                    requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName,
                    requireContext().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            // Catching NameNotFoundException turns a failed lookup into an empty string instead of
            // aborting view setup.
            e.printStackTrace()
            ""
        }
    }

    private fun onPracticeStatReset() {
        // The dialog is cancelable and its negative button does nothing, so practice statistics
        // are cleared only on the positive button.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(getString(R.string.ResetStatisticsTxt))
                .setTitle(getString(R.string.ResetPracticeStatistics))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Reset)) { _, _ ->
                    com.midenia.theorytest.statistics.Statistics.instance(activity).resetPracticeStatistics()
                    // A practice reset also sets CoachModeLevel in preferences back to 0.
                    Utils.setIntToPrefs(activity, "CoachModeLevel", 0)
                    // The snackbar anchor is looked up again when the button is pressed, so it
                    // relies on the fragment's view still existing at that point.
                    Snackbar.make(requireView().findViewById(R.id.root), R.string.PracticeStatisticsWasReset, Snackbar.LENGTH_LONG).
                            show()
                }
                .setNegativeButton(getString(R.string.Cancel)) { _, _ -> }
                .create()
        dialog.show()
    }

    private fun onMockStatReset() {
        // Follows the same confirm-then-reset flow as the practice reset, but clears the mock-test
        // statistics and leaves CoachModeLevel unchanged.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(getString(R.string.ResetStatisticsTxt))
                .setTitle(getString(R.string.ResetMockTestStatistics))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Reset)) { _, _ ->
                    com.midenia.theorytest.statistics.Statistics.instance(activity).resetMockStatistics()
                    Snackbar.make(requireView().findViewById(R.id.root), R.string.MockTestStatisticsWasReset, Snackbar.LENGTH_LONG)
                            .show()
                }
                .setNegativeButton(getString(R.string.Cancel)) { _, _ -> }
                .create()
        dialog.show()
    }

    private fun onUnstarAll() {
        // Unlike the reset dialogs, confirming here shows no snackbar. The statistics instance is
        // obtained with the fragment's context, not its activity.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(getString(R.string.UnstarAllConfirm))
                .setTitle(getString(R.string.UnstarAll))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Unflag)) { _, _ ->
                    com.midenia.theorytest.statistics.Statistics.instance(context).unflaggAllQuestions()
                }
                .setNegativeButton(getString(R.string.Cancel)) { _, _ -> }
                .create()
        dialog.show()
    }

    private fun followOnTwitter() {
        // Each social row builds an ACTION_VIEW intent from a URI string resource, and the system
        // chooses which app handles it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UriTwitter)))
        startActivity(intent)
    }

    private fun joinGoogle() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UriGoogle)))
        startActivity(intent)
    }

    private fun joinFacebook() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UriFacebook)))
        startActivity(intent)
    }

    /**
     * This reads the switch's current state rather than toggling it. Clicking the row toggles the
     * switch, whose change listener then calls this.
     */
    private fun onGaSettingClick() {
        getAppModule().analytics.enabled(requireView().findViewById<SwitchCompat>(R.id.ga_switch).isChecked)
    }

    private fun onResetVideoTestProgress() {
        // Clears results in the hpt Statistics, a different store from the one used by the
        // practice and mock resets. Its cancel label comes from the platform's string, not the
        // app's Cancel resource.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(getString(R.string.ResetStatisticsTxt))
                .setTitle(getString(R.string.ResetProgress))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Reset)) { _, _ ->
                    com.midenia.hpt.Statistics.getInstance(activity).clearResults()
                    Snackbar.make(requireView().findViewById(R.id.root), R.string.CurrentProgressWasReset, Snackbar.LENGTH_LONG).show()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .create()
        dialog.show()
    }

    private fun onRateAppClick() {
        // Passes this app's own package name to Utils.launchMarket.
        Utils.launchMarket(activity, requireActivity().packageName)
    }
}
