/*
 * Turns a menu item's action into navigation. Most actions swap the main content through the
 * Listener with a new fragment instance. A few go through Navigator, for the tutorial, help intro,
 * Facebook invite, in-app purchase and theme switching. The insurance action also logs an
 * analytics event and picks its screen by login state. An action with no branch here does nothing.
 */
package com.midenia.refactoring.presentation.main.activity

import androidx.fragment.app.Fragment
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.InsuranceMenuSelected
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.data.menu.model.MenuItem
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.camrider.schools.SchoolsFragment
import com.midenia.refactoring.presentation.hpt.videos.VideosFragment
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.insurance.myquotes.MyQuotesFragment
import com.midenia.refactoring.presentation.main.casestudies.CaseStudiesFragment
import com.midenia.refactoring.presentation.main.coach.CoachFragment
import com.midenia.refactoring.presentation.main.highway.list.HighwayFragment
import com.midenia.refactoring.presentation.main.mock.MockFragment
import com.midenia.refactoring.presentation.main.otherapps.OtherAppsFragment
import com.midenia.refactoring.presentation.main.practice.TopicsFragment
import com.midenia.refactoring.presentation.main.search.SearchFragment
import com.midenia.refactoring.presentation.main.settings.SettingsFragment
import com.midenia.refactoring.presentation.main.share.ShareFragment
import com.midenia.refactoring.presentation.main.upgrade.UpgradeFragment

class MenuRouter(val listener: Listener,
                 val navigator: Navigator,
                 val userInteractor: UserInteractor,
                 val analytics: Analytics,
                 val config: Config) {

    /**
     * Branches compare the action by equality in order, and the first match wins. Each call
     * creates a new fragment through newInstance, so returning to a section does not reuse the
     * previous instance.
     */
    fun handleClick(menuItem: MenuItem) {
        when {
            menuItem.action == Action.ShowPractice -> listener.replaceFragment(TopicsFragment.newInstance())

            menuItem.action == Action.ShowCoachMode -> listener.replaceFragment(CoachFragment.newInstance())

            menuItem.action == Action.ShowCaseStudies -> listener.replaceFragment(CaseStudiesFragment.newInstance())

            menuItem.action == Action.ShowMock -> listener.replaceFragment(MockFragment.newInstance())

            menuItem.action == Action.ShowHptVideos -> listener.replaceFragment(VideosFragment.newInstance())

            menuItem.action == Action.ShowHighwayCode -> listener.replaceFragment(HighwayFragment.newInstance())

            menuItem.action == Action.ShowSchools -> listener.replaceFragment(SchoolsFragment.newInstance())

            // The event is logged on every insurance selection, whether or not the user is logged
            // in.
            menuItem.action == Action.ShowInsurance -> {
                analytics.logEvent(InsuranceMenuSelected)

                // Logged-in users go straight to their quotes; everyone else sees the
                // authentication screen first.
                if (userInteractor.isLoggedIn()) {
                    listener.replaceFragment(MyQuotesFragment.newInstance())
                } else {
                    listener.replaceFragment(AuthFragment.newInstance())
                }
            }

            menuItem.action == Action.ShowTheoryTestApps ->
                listener.replaceFragment(OtherAppsFragment.newInstance())

            // Both unlock actions open the same ShareFragment, and no argument tells them apart.
            menuItem.action == Action.ShowUnlockTopicsForFree -> listener.replaceFragment(ShareFragment.newInstance())

            menuItem.action == Action.ShowUnlockVideosForFree -> listener.replaceFragment(ShareFragment.newInstance())

            menuItem.action == Action.ShowSearch -> listener.replaceFragment(SearchFragment.newInstance())

            // These actions go through Navigator rather than replacing the fragment in the
            // container.
            menuItem.action == Action.ShowIntro -> navigator.showTutorial()

            menuItem.action == Action.ShowIntroHelp -> navigator.showHelpIntro()

            menuItem.action == Action.ShowRecommendToFriend -> navigator.inviteFriendByFacebook()

            menuItem.action == Action.ShowUpgradeTheory -> listener.replaceFragment(UpgradeFragment.newInstance())

            menuItem.action == Action.ShowUpgrade -> navigator.showInAppPurchase()

            menuItem.action == Action.ShowSettings -> listener.replaceFragment(SettingsFragment.newInstance())
        }
    }

    fun handleSwitchChange(menuItem: MenuItem, isChecked: Boolean) {
        // Only SwitchDayNightMode reacts, passing the switch state to the theme change; other
        // switch actions do nothing.
        when (menuItem.action) {
            Action.SwitchDayNightMode -> navigator.switchTheme(isChecked)
        }
    }

    /**
     * Implemented by the host that owns the fragment container. In this class, every fragment
     * change goes through replaceFragment and never through addFragment.
     */
    interface Listener {
        fun replaceFragment(fragment: Fragment)
        fun addFragment(fragment: Fragment)
    }
}
