/*
 * Names each command a menu entry can trigger. MenuItem stores one per row, and the constants hold
 * no data or behaviour of their own.
 */
package com.midenia.refactoring.data.menu.model

enum class Action {
    ShowPractice,
    ShowCoachMode,
    ShowCaseStudies,
    ShowMock,
    ShowHptVideos,
    ShowHighwayCode,
    ShowSchools,
    ShowInsurance,
    ShowSearch,
    ShowIntro,
    ShowIntroHelp,
    ShowSettings,
    ShowUpgradeTheory,
    ShowUpgrade,
    ShowUnlockTopicsForFree,
    ShowRecommendToFriend,
    ShowUnlockVideosForFree,
    SwitchDayNightMode,
    ShowTheoryTestApps
}
