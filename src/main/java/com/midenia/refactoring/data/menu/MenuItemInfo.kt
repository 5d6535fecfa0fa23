/*
 * Lists every possible menu entry with its action, label and icon resources, plus optional
 * balloon, new-badge and switch settings. MenuRepositoryImpl matches these entries by constant
 * name against strings in a resource array. A renamed constant therefore no longer matches and
 * disappears from the menu. A value of zero in balloonText or newBalloonText means that slot has
 * no text.
 */
package com.midenia.refactoring.data.menu

import com.midenia.carlite.R
import com.midenia.refactoring.data.menu.model.Action

enum class MenuItemInfo(
    val action: Action,
    val text: Int,
    val icon: Int,
    val balloonText: Int = 0,
    val isNew: Boolean = false,
    val newBalloonText: Int = 0,
    val isSwitch: Boolean = false
) {
    Practice(Action.ShowPractice, R.string.Practice, R.drawable.practice_mode_icon),

    CoachMode(Action.ShowCoachMode, R.string.CoachMode, R.drawable.coach_mode_icon),

    CaseStudies(Action.ShowCaseStudies, R.string.Case_Studies, R.drawable.case_study_icon),

    Mock(Action.ShowMock, R.string.MockTest, R.drawable.mock_test_icon),

    Hpt(Action.ShowHptVideos, R.string.Hazard_Perception, R.drawable.hazard_perception_icon),

    /**
     * Shares ShowHptVideos with Hpt. The selection flag is keyed by action, so selecting either
     * entry hides this entry's New balloon.
     */
    HptNew(Action.ShowHptVideos, R.string.Hazard_Perception, R.drawable.hazard_perception_icon, isNew = true, newBalloonText = R.string.New),

    HighwayCode(Action.ShowHighwayCode, R.string.Highway_Code, R.drawable.highway_code_icon),

    Schools(Action.ShowSchools, R.string.Schools, R.drawable.schools_icon),

    Insurance(Action.ShowInsurance, R.string.Insurance, R.drawable.insurance_icon),

     Search(Action.ShowSearch, R.string.Search, R.drawable.search_icon),

    Intro(Action.ShowIntro, R.string.Intro, R.drawable.intro_icon),

    /**
     * Uses the same text and icon as Intro but a different action.
     */
    IntroHelp(Action.ShowIntroHelp, R.string.Intro, R.drawable.intro_icon),

    Settings(Action.ShowSettings, R.string.Settings, R.drawable.settings_icon),

    UpgradeTheoryTest(
        Action.ShowUpgradeTheory,
        R.string.Upgrade_to_full_version,
        R.drawable.upgrade_icon
    ),

    Upgrade(Action.ShowUpgrade, R.string.Upgrade_to_full_version, R.drawable.upgrade_icon),

    RecommendToFriend(
        Action.ShowRecommendToFriend,
        R.string.Recommend_to_a_friend,
        R.drawable.facebook_day
    ),

    /**
     * The fourth positional argument is balloonText, so the Free label shows whether or not the
     * entry was selected. This entry is also gated by accessService in MenuRepositoryImpl.
     */
    Unlock(Action.ShowUnlockTopicsForFree, R.string.Free_premium_content, R.drawable.unlock_topics_icon, R.string.Free),

    UnlockVideos(Action.ShowUnlockVideosForFree, R.string.Unlock_2_videos, R.drawable.unlock_topics_icon, R.string.Free),

    /**
     * isSwitch marks this entry as a toggle; MenuRepositoryImpl derives its checked state from the
     * current theme.
     */
    NightMode(Action.SwitchDayNightMode, R.string.Night_mode, R.drawable.night_mode_icon, isSwitch = true),

    TheoryTestApps(Action.ShowTheoryTestApps, R.string.Theory_test, R.drawable.practice_mode_icon)

}
