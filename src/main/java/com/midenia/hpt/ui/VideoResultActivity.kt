/*
 * Replays the clip behind the test's current result and, whenever playback stops, shows an overlay
 * with that result's rating, click count, cheating message and explanation. The Test comes from
 * saved state or the intent, and creating the surface starts playClip. playClip looks up the
 * clip's VideoInfo, hands it to the circle, blink and seek bar views, loads the file into the
 * single shared MediaPlayer and starts it once prepared. Clip completion, onPause and the info
 * button all go through pauseTest, which stores the position in the Test and fills the overlay;
 * resumeTest hides the overlay and continues playback. The activity also serves as the circle
 * view's VideoViewWrapper, reporting the player position and the container size.
 */
package com.midenia.hpt.ui

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.android.vending.expansion.zipfile.APKExpansionSupport
import com.midenia.carlite.R
import com.midenia.hpt.Test
import com.midenia.refactoring.data.hpt.video.HptVideoRepository
import com.midenia.refactoring.data.hpt.video.model.VideoInfo
import com.midenia.refactoring.utils.appModule
import com.midenia.refactoring.utils.keepScreenAwake
import com.midenia.theorytest.ui.views.CustomTextView
import com.midenia.theorytest.utils.Utils
import io.reactivex.functions.Consumer

class VideoResultActivity : AppCompatActivity(), MediaPlayer.OnCompletionListener,
    VideoViewWrapper {
    /**
     * Set in onCreate and dereferenced with !! in playClip and pauseTest, so neither may run
     * before onCreate.
     */
    private var videoRepository: HptVideoRepository? = null
    /**
     * Stays null until the first lookup in playClip delivers; seeking by touch and the
     * paused-screen checks depend on it being set.
     */
    private var currentVideo: VideoInfo? = null

    /**
     * Filled in onCreate in star_ic_1..5 order; the list index decides which stars light up for a
     * mark.
     */
    private val starIcons: MutableList<ImageView> = ArrayList()

    /**
     * One player shared with the seek bar and blink view; it is created in onCreate and released
     * and nulled in onDestroy, which is why calls use ?.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var mFadeInAnimation: Animation? = null

    /**
     * Assigned in onCreate before the surface callback can fire, since that callback reads it.
     */
    private lateinit var test: Test

    /**
     * The theme is applied before super.onCreate and setContentView so the inflated layout picks
     * it up.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        val theme = Utils.getTheme(this)
        setTheme(theme.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_result_activity)

        videoRepository = appModule(this).hptVideoRepo
        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.animation)

        // The launching intent must carry extras, and "Test" must be among them when there is no
        // saved state; otherwise the !! throws.
        val extras = intent.extras!!

        // Both the key's presence and a true value are required; a missing key keeps the pause
        // button.
        if (extras.containsKey(hidePauseButton) && extras.getBoolean(hidePauseButton)) {
            (findViewById<View>(R.id.btnPauseContainer) as LinearLayout).visibility = View.GONE
        }

        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).background.alpha = 216

        // Saved state wins over the intent, so a recreated activity keeps the test and the clip it
        // showed.
        if (savedInstanceState != null) {
            test = savedInstanceState.getParcelable("Test")!!
        } else {
            test = extras.getParcelable("Test")!!
        }

        // The player exists before the surface callback and the views that receive it are set up.
        mediaPlayer = MediaPlayer()
        (findViewById<View>(R.id.surfaceView) as SurfaceView).holder.addCallback(object :
            SurfaceHolder.Callback {
            // The display can only be attached once the surface exists. A test paused on this
            // screen keeps its overlay instead of restarting the clip; a recreated screen's new
            // player holds no clip yet, so it plays the clip again.
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mediaPlayer?.setDisplay(surfaceHolder)
                if (test.isPaused && currentVideo != null)
                    return
                playClip()
            }

            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {}
        })
        (findViewById<View>(R.id.circleView) as ResultCircleView).setVideoViewWrapper(this)
        (findViewById<View>(R.id.seekbarView) as SeekBarView).setMediaPlayer(mediaPlayer)
        (findViewById<View>(R.id.blinkView) as BlinkView).setMediaPlayer(mediaPlayer)
        // Reaching the end of a clip is treated like a pause and brings up the result overlay.
        mediaPlayer?.setOnCompletionListener(this)
        // prepareAsync in playClip finishes here, and playback starts only then.
        mediaPlayer?.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
        (findViewById<View>(R.id.seekbarView) as SeekBarView).setOnTouchListener(object :
            View.OnTouchListener {
            // Every touch on the seek bar, including moves, maps x across the view width to a clip
            // time and seeks there. For example, width 1000, x 250 and duration 40000 give
            // position 10000. Both the seek bar and circle view are moved so they match the
            // player.
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (currentVideo != null) {
                    val x = motionEvent.x
                    val timePosition = (x / view.width * currentVideo!!.duration).toInt()
                    (findViewById<View>(R.id.seekbarView) as SeekBarView).setTimePosition(
                        timePosition
                    )
                    (findViewById<View>(R.id.circleView) as ResultCircleView).setTimePosition(
                        timePosition
                    )
                    mediaPlayer?.seekTo(timePosition)
                }
                // Returning true consumes the event even before a clip is loaded, so no other
                // handler sees it.
                return true
            }
        })
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            // Tapping the overlay resumes playback from where it stopped.
            override fun onClick(view: View) {
                resumeTest()
            }
        })

        (findViewById<View>(R.id.explanationTexts) as LinearLayout).setOnClickListener(object :
            View.OnClickListener {
            // Tapping the explanation texts also resumes.
            override fun onClick(view: View) {
                resumeTest()
            }
        })

        starIcons.add(findViewById<View>(R.id.star_ic_1) as ImageView)
        starIcons.add(findViewById<View>(R.id.star_ic_2) as ImageView)
        starIcons.add(findViewById<View>(R.id.star_ic_3) as ImageView)
        starIcons.add(findViewById<View>(R.id.star_ic_4) as ImageView)
        starIcons.add(findViewById<View>(R.id.star_ic_5) as ImageView)
    }

    /**
     * The player is released after the superclass teardown and nulled so later ?. calls become
     * no-ops.
     */
    override public fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        pauseTest()
    }

    public override fun onResume() {
        super.onResume()
        // For a paused test, the stored pause position is restored rather than replaying the clip;
        // a recreated screen's new player has no clip to seek.
        if (test.isPaused && currentVideo != null) {
            mediaPlayer?.seekTo(test.positionInPause)
        }
    }

    /**
     * Leaving the screen stores the current position in the Test through pauseTest.
     */
    public override fun onPause() {
        super.onPause()
        pauseTest()
    }

    /**
     * Stored under the same "Test" key that onCreate reads first.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("Test", test)
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows the playing layout right away, then loads the clip only after the asynchronous
     * VideoInfo lookup delivers.
     */
    private fun playClip() {
        this@VideoResultActivity.keepScreenAwake(true)
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.leftNavigation) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.seekbarView) as SeekBarView).visibility = View.VISIBLE

        videoRepository!!.getVideoInfo(test.currentResultClipName)
            .subscribe(Consumer { video ->
                currentVideo = video
                (findViewById<View>(R.id.circleView) as ResultCircleView).setVideo(currentVideo)
                (findViewById<View>(R.id.blinkView) as BlinkView).setVideo(currentVideo)
                (findViewById<View>(R.id.seekbarView) as SeekBarView).setVideo(currentVideo)
                (findViewById<View>(R.id.seekbarView) as SeekBarView).setResult(test.currentResult)
                // reset returns the player to idle, which is required before setDataSource when it
                // already held a clip, as on replay.
                mediaPlayer?.reset()

                val config = appModule(this).config
                // When the videos are not built into the app, the clip is read from the APK
                // expansion zip.
                if (!this@VideoResultActivity.resources.getBoolean(R.bool.isHptVideoBuildIn)) {
                    val expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
                        this@VideoResultActivity,
                        config.expansionMainVersion, config.expansionMainVersion
                    )
                    // The entry is looked up as the clip name plus ".mp4"; the !! below throws if
                    // the zip has no such entry.
                    val assetFileDescriptor = expansionFile.getAssetFileDescriptor(
                        currentVideo!!.name + ".mp4"
                    )
                    mediaPlayer?.setDataSource(
                        assetFileDescriptor!!.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length
                    )
                } else {
                    // The raw resource is found from the clip name, lowercased with hyphens turned
                    // into underscores; "Clip-01" becomes "clip_01".
                    val path =
                        "android.resource://" + packageName + "/" +
                                resources.getIdentifier(
                                    currentVideo!!.name!!.toLowerCase()
                                        .replace("-", "_"), "raw", packageName
                                )
                    mediaPlayer?.setDataSource(this@VideoResultActivity, Uri.parse(path))
                }
                // Preparation is asynchronous; the prepared listener set in onCreate starts
                // playback.
                mediaPlayer?.prepareAsync()
                test.playClip()
            })
    }

    /**
     * Halts playback and fills the result overlay for the test's current result.
     */
    private fun pauseTest() {
        this@VideoResultActivity.keepScreenAwake(false)
        // The position is recorded before pausing, and 0 is used once the player has been
        // released; onResume seeks back to this value.
        test.pauseClip(if (mediaPlayer != null) mediaPlayer!!.currentPosition else 0)
        mediaPlayer?.pause()
        (findViewById<View>(R.id.leftNavigation) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).startAnimation(
            mFadeInAnimation
        )
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).visibility =
            View.VISIBLE
        (findViewById<View>(R.id.seekbarView) as SeekBarView).visibility =
            View.GONE
        // The previous icon is dimmed to alpha 100 on the first clip and the next icon on the
        // last; both are fully opaque at 255 otherwise.
        if (test.isFirstClip) {
            com.midenia.hpt.util.Utils.setImageApha(findViewById<View>(R.id.prevIcon) as ImageView, 100)
        } else {
            com.midenia.hpt.util.Utils.setImageApha(findViewById<View>(R.id.prevIcon) as ImageView, 255)
        }
        if (test.isLastClip) {
            com.midenia.hpt.util.Utils.setImageApha(findViewById<View>(R.id.nextIcon) as ImageView, 100)
        } else {
            com.midenia.hpt.util.Utils.setImageApha(findViewById<View>(R.id.nextIcon) as ImageView, 255)
        }
        (findViewById<View>(R.id.clipTitle) as CustomTextView).text =
            String.format(
                getString(R.string.Clip_number_of_number),
                test.currentClipNumber + 1, test.results.size
            )
        // 0 hides the message, while 1 and 2 show their message. Any other value leaves the text
        // and visibility from the previous pause.
        when (test.currentResult.cheatingType) {
            0 -> {
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).setText(R.string.No_cheating_detected)
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).visibility =
                    View.GONE
            }
            1 -> {
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).setText(R.string.CheatingTooManyClick)
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).visibility =
                    View.VISIBLE
            }
            2 -> {
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).setText(R.string.CheatingClickingInPattern)
                (findViewById<View>(R.id.cheatingTypeText) as CustomTextView).visibility =
                    View.VISIBLE
            }
        }
        (findViewById<View>(R.id.numberOfClicksText) as CustomTextView).text = getString(
            R.string.Number_of_clicks_N, test.currentResult.clicks.size
        )
        // Stars with an index below the mark are white and opaque, and the rest are dark at alpha
        // 100; a mark of 3 lights indexes 0–2 and dims 3 and 4.
        val totalMark = test.currentResult.totalMark
        for (i in starIcons.indices) {
            if (totalMark > i) {
                starIcons[i].setImageResource(R.drawable.star_white)
                starIcons[i].setAlpha(255)
            } else {
                starIcons[i].setImageResource(R.drawable.star_dark_blue)
                starIcons[i].setAlpha(100)
            }
        }
        // A second lookup supplies the explanation texts; the destructuring takes VideoInfo's
        // fourth and fifth components.
        videoRepository!!.getVideoInfo(test.currentResultClipName)
            .subscribe(Consumer { video ->
                val (_, _, _, explanation, importantText) = video

                // An empty or null important text hides both its title and its body.
                if (!TextUtils.isEmpty(importantText)) {
                    (findViewById<View>(R.id.importantTitle) as CustomTextView).visibility =
                        View.VISIBLE
                    (findViewById<View>(R.id.importantText) as CustomTextView).visibility =
                        View.VISIBLE
                    (findViewById<View>(R.id.importantText) as CustomTextView).text =
                        importantText
                } else {
                    (findViewById<View>(R.id.importantTitle) as CustomTextView).visibility =
                        View.GONE
                    (findViewById<View>(R.id.importantText) as CustomTextView).visibility =
                        View.GONE
                }
                (findViewById<View>(R.id.explanationText) as CustomTextView).text =
                    explanation
                (findViewById<View>(R.id.pauseIcon) as ImageView).setImageResource(R.drawable.ic_play_circle_outline_white_36dp)
            })
    }

    /**
     * Continues the paused player from its current position rather than reloading the clip, and
     * refreshes the blink view's clip status.
     */
    private fun resumeTest() {
        this@VideoResultActivity.keepScreenAwake(true)
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.leftNavigation) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.seekbarView) as SeekBarView).visibility = View.VISIBLE
        (findViewById<View>(R.id.pauseIcon) as ImageView).setImageResource(R.drawable.ic_pause_circle_outline_white_36dp)
        (findViewById<View>(R.id.blinkView) as BlinkView).updateClipStatus()
        mediaPlayer?.start()
    }

    /**
     * The info button shows the result overlay the same way a pause does.
     */
    fun onBtnInfo(v: View) {
        pauseTest()
    }

    fun onBtnExitTest(v: View) {
        finish()
    }

    /**
     * Play continues from the paused position.
     */
    fun onBtnPlay(v: View) {
        resumeTest()
    }

    /**
     * Replay reloads the clip through the full lookup and restarts it from the beginning.
     */
    fun onBtnReplay(v: View) {
        playClip()
    }

    /**
     * Closes the overlay and restores the playing layout without starting the player.
     */
    fun onBtnExitInfo(v: View) {
        (findViewById<View>(R.id.resumeLayout) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.leftNavigation) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.seekbarView) as SeekBarView).visibility = View.VISIBLE
        (findViewById<View>(R.id.blinkView) as BlinkView).updateClipStatus()
    }

    /**
     * Toggles between pause and play, swapping the icon to show the action the next tap will take.
     */
    fun onBtnPause(v: View) {
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            (findViewById<View>(R.id.pauseIcon) as ImageView).setImageResource(R.drawable.ic_play_circle_outline_white_36dp)
            mediaPlayer?.pause()
        } else {
            (findViewById<View>(R.id.pauseIcon) as ImageView).setImageResource(R.drawable.ic_pause_circle_outline_white_36dp)
            mediaPlayer?.start()
        }
    }

    /**
     * Returns 0 after the player has been released in onDestroy.
     */
    override fun getCurrentPosition(): Int {
        return mediaPlayer?.currentPosition ?: 0
    }

    /**
     * Reports the container's laid-out size, not the video's own dimensions.
     */
    override fun getVideoHeight(): Int {
        return (findViewById<View>(R.id.container) as RelativeLayout).height
    }

    override fun getVideoWidth(): Int {
        return (findViewById<View>(R.id.container) as RelativeLayout).width
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }

    companion object {
        /**
         * Intent extra key read in onCreate; a true value hides the pause button.
         */
        const val hidePauseButton = "hidePauseButton"
        private const val FEATURE_SLIDER_INFO_WAS_SHOWED = "featureSliderInfoMessageWasShowed"
    }
}
