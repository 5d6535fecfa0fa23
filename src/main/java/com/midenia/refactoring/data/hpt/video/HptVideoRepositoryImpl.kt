/*
 * Builds the sectioned clip list the screen shows and tracks which clips the user has selected.
 * Section titles come from a string array chosen by theory type and are matched to the provider's
 * sections by index. Each clip becomes either an advertisement marker or a video item carrying its
 * lock and selection state. Selection flags sit in an in-memory map in front of preferences: each
 * change is written to both, and a stored flag is read only on first lookup.
 */
package com.midenia.refactoring.data.hpt.video

import android.content.Context
import com.midenia.carlite.R
import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.data.hpt.video.model.AdvertisementItem
import com.midenia.refactoring.data.hpt.video.model.ClipItem
import com.midenia.refactoring.data.hpt.video.model.SectionItem
import com.midenia.refactoring.data.hpt.video.model.VideoInfo
import com.midenia.refactoring.data.hpt.video.model.VideoItem
import com.midenia.refactoring.data.preferences.Preferences
import io.reactivex.Single

class HptVideoRepositoryImpl(
    private val context: Context,
    private val accessService: AccessService,
    private val config: Config,
    private val videoProvider: VideoProvider,
    private val preferences: Preferences
) : HptVideoRepository {

    private val videosPrefs = "videosPrefs"

    /**
     * Selection flags keyed by clip name, filled lazily by isVideoSelected and overwritten by
     * onVideoSelectionChanged, so preferences are read at most once per clip.
     */
    private val videosSelection = mutableMapOf<String, Boolean>()

    private val sectionNames by lazy {
        context.resources.getStringArray(
            when (config.theoryType) {
                TheoryType.Platinum -> R.array.sections_platinum_app
                TheoryType.Gold -> R.array.sections_gold_app
                TheoryType.Trial, TheoryType.None -> R.array.sections_lite_app
            }
        )
    }

    private val buildIn: Boolean = context.resources.getBoolean(R.bool.isHptVideoBuildIn)


    override fun getSelected(): List<String> = videoProvider.clips.filter(::isVideoSelected)

    override fun getSections(): List<SectionItem> {
        return videoProvider.sections.mapIndexed { index, (clips, isSectionLocked) ->
            val title = sectionNames[index]
            val items: List<ClipItem> = clips.map { name ->
                if (name == Clips.advertisementClip) {
                    AdvertisementItem
                } else {
                    val lockStatus = isLocked(isSectionLocked, name)

                    VideoItem(
                        name,
                        lockStatus,
                        !lockStatus && isVideoSelected(name)
                    )
                }
            }
            SectionItem(title, items)
        }
    }

    // A clip of a locked section stays locked unless it was unlocked by sharing
    private fun isLocked(isSectionLocked: Boolean, name: String): Boolean = when (isSectionLocked) {
        false -> false
        true -> !accessService.isVideoUnlockedBySharing(name)
    }

    override fun getVideoInfo(name: String): Single<VideoInfo> {
        return videoProvider.videos.map { it[name] }
    }

    override fun getDurations(names: List<String>): Single<List<Float>> {
        val singles = names.map { videoName ->
            getVideoInfo(videoName)
        }
        // Zip keeps input order, so duration i belongs to names[i]. The combiner receives an
        // untyped array, hence the cast.
        return Single.zip(singles) { videos -> videos.map { (it as VideoInfo).duration } }
    }

    override fun onVideoSelectionChanged(name: String, isSelected: Boolean) {
        videosSelection[name] = isSelected
        // Writing through keeps the choice across restarts. The clip "intro", for example, is
        // stored under the key "isVideoSelected_intro".
        preferences.changeValue(videosPrefs, name.videoSelectionKey(), isSelected)
    }

    override fun isVideoBuildIn(): Boolean = buildIn

    private fun String.videoSelectionKey() = "isVideoSelected_$this"
    private fun isVideoSelected(clip: String): Boolean {
        // getOrPut stores the preference value in the map, so later calls skip preferences.
        return videosSelection.getOrPut(clip) {
            preferences.booleanValue(videosPrefs, clip.videoSelectionKey())
        }
    }

}
