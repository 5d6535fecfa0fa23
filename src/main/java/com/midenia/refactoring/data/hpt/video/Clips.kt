/*
 * Defines fixed clip names in four groups, plus trial variants, and assembles them into per-tier
 * lists of (names, flag) pairs. The public tier lists are built lazily on first read from the
 * private groups, which are ready by then because the object initialises them first. The same
 * group objects are shared between tiers rather than copied. What each Boolean flag means is
 * decided by the code that reads these lists.
 */
package com.midenia.refactoring.data.hpt.video

object Clips {

    private val Platinum_CGI_videos =
        listOf(
            "CGI_21",
            "CGI_22",
            "CGI_23",
            "CGI_24",
            "CGI_25",
            "CGI_26",
            "CGI_27",
            "CGI_28",
            "CGI_29",
            "CGI_30",
            "CGI_31",
            "CGI_32",
            "CGI_33",
            "CGI_34",
            "CGI_35",
            "CGI_36",
            "CGI_37",
            "CGI_38",
            "CGI_39",
            "CGI_40",
            "CGI_41",
            "CGI_42",
            "CGI_43",
            "CGI_44",
            "CGI_45",
            "CGI_46"
        )

    /**
     * The order is as listed, not numeric: CGI_18, CGI_20 and CGI_12 sit among the others, so any
     * code that indexes this list sees that order.
     */
    private val Official_CGI_videos =
        listOf(
            "CGI_1",
            "CGI_2",
            "CGI_3",
            "CGI_4",
            "CGI_5",
            "CGI_6",
            "CGI_7",
            "CGI_8",
            "CGI_9",
            "CGI_10",
            "CGI_11",
            "CGI_18",
            "CGI_13",
            "CGI_14",
            "CGI_20",
            "CGI_16",
            "CGI_17",
            "CGI_12",
            "CGI_19",
            "CGI_15"
        )

    private val Official_videos =
        listOf(
            "clip1",
            "clip2",
            "clip3",
            "clip5",
            "clip6",
            "clip8",
            "clip9",
            "clip10",
            "clip11",
            "clip15"
        )

    private val Custom_videos =
        listOf(
            "clip17",
            "clip18",
            "clip19",
            "clip21",
            "clip22",
            "clip20",
            "clip23-1",
            "clip23-2",
            "clip24",
            "clip25",
            "clip37",
            "clip29",
            "clip30",
            "clip31",
            "clip32",
            "clip35-1",
            "clip34",
            "clip40",
            "clip41",
            "clip42",
            "clip49",
            "clip39"
        )

    /**
     * Refers to the same list object as the full group, so the trial tier includes every platinum
     * clip.
     */
    private val Platinum_CGI_videos_trial = Platinum_CGI_videos

    /**
     * Same as the full official CGI group minus CGI_1, which instead opens the first group in
     * clipsTrial.
     */
    private val Official_CGI_videos_trial =
        listOf(
            "CGI_2",
            "CGI_3",
            "CGI_4",
            "CGI_5",
            "CGI_6",
            "CGI_7",
            "CGI_8",
            "CGI_9",
            "CGI_10",
            "CGI_11",
            "CGI_18",
            "CGI_13",
            "CGI_14",
            "CGI_20",
            "CGI_16",
            "CGI_17",
            "CGI_12",
            "CGI_19",
            "CGI_15"
        )

    private val Official_videos_trial = Official_videos

    /**
     * Same as the full custom group minus clip29, which also moves to the first group in
     * clipsTrial.
     */
    private val Custom_videos_trial =
        listOf(
            "clip17",
            "clip18",
            "clip19",
            "clip21",
            "clip22",
            "clip20",
            "clip23-1",
            "clip23-2",
            "clip24",
            "clip25",
            "clip37",
            "clip30",
            "clip31",
            "clip32",
            "clip35-1",
            "clip34",
            "clip40",
            "clip41",
            "clip42",
            "clip49",
            "clip39"
        )

    /**
     * A compile-time constant placed among clip names in clipsTrial; it matches no name in the
     * groups above.
     */
    const val advertisementClip = "advertisement"

    /**
     * Every group is paired with false; lazy builds the list once, on first read, and returns that
     * same instance afterwards.
     */
    val clipsPlatinum by lazy {
        listOf(
            Platinum_CGI_videos to false,
            Official_CGI_videos to false,
            Official_videos to false,
            Custom_videos to false
        )
    }

    /**
     * Moves the platinum CGI group to the end and makes it the only entry here flagged true.
     */
    val clipsGold by lazy {
        listOf(
            Official_CGI_videos to false,
            Official_videos to false,
            Custom_videos to false,
            Platinum_CGI_videos to true
        )
    }

    /**
     * Matches the first five entries of Platinum_CGI_videos but is a separate list of strings, so
     * editing that group does not change this one.
     */
    val clipsToUnlockForFree =
        listOf(
            "CGI_21",
            "CGI_22",
            "CGI_23",
            "CGI_24",
            "CGI_25"
        )

    /**
     * Only the first, hand-built group of CGI_1, clip29 and the advertisement marker is flagged
     * false; every trial group after it is true, and with those two names removed from their
     * groups, no clip appears twice in this tier.
     */
    val clipsTrial by lazy {
        listOf(
            listOf(
                "CGI_1",
                "clip29",
                advertisementClip
            ) to false,
            Platinum_CGI_videos_trial to true,
            Official_CGI_videos_trial to true,
            Official_videos_trial to true,
            Custom_videos_trial to true
        )
    }
}
