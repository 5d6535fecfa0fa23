/*
 * Supplies clip lists and video metadata for the configured theory type. Sections are fixed lists
 * picked per type, and clips flattens them in order. Metadata is parsed from a bundled JSON asset
 * into a map keyed by clip name.
 */
package com.midenia.refactoring.data.hpt.video

import android.content.Context
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.data.hpt.video.model.VideoInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader

class JsonVideoProvider(
    val context: Context, val config: Config
) : VideoProvider {


    override val videos: Single<Map<String, VideoInfo>> by lazy {
        val fileName = "videos.json"
        // Parsing runs on an IO thread and results arrive on the main thread. cache() reads the
        // asset once and replays the map, or the error, to later subscribers.
        Single.fromCallable {
            InputStreamReader(context.assets.open(fileName)).use {
                Gson().fromJson<Map<String, VideoInfo>>(
                    it,
                    object : TypeToken<Map<String, VideoInfo>>() {}.type
                )
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).cache()
    }


    override val clips: List<String> by lazy {
        // Order follows sections, and a clip listed in two sections appears twice.
        sections.flatMap { it.first }
    }

    override val sections: List<Pair<List<String>, Boolean>> by lazy {
        when (config.theoryType) {
            TheoryType.Platinum -> Clips.clipsPlatinum
            TheoryType.Gold -> Clips.clipsGold
            TheoryType.Trial -> Clips.clipsTrial
            // With no theory type there are no sections, so clips is empty too.
            TheoryType.None -> emptyList()
        }
    }

}
