/*
 * Runs a timed video clip test: a Test object, from saved state or the launching intent, drives
 * which clip plays on a SurfaceView through one MediaPlayer, and taps during playback are passed
 * to it as clicks. Control starts when the surface is created, goes to playClip or to the
 * between-clips screen, and each completion hands the clip back to Test before either showing that
 * screen again or opening the results. One overlay layout serves as both the pause screen and the
 * between-clips screen, and its resume button reviews the previous clip when no clip is under way.
 * The player lives from construction until onDestroy releases it, after which calls through
 * mediaPlayer?. do nothing.
 */
package com.midenia.hpt.ui

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.android.vending.expansion.zipfile.APKExpansionSupport
import com.android.vending.expansion.zipfile.ZipResourceFile
import com.android.vending.expansion.zipfile.logger.Logger
import com.midenia.carlite.R
import com.midenia.hpt.Test
import com.midenia.hpt.videosresults.VideosResultsActivity
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.hpt.video.HptVideoRepository
import com.midenia.refactoring.utils.appModule
import com.midenia.refactoring.utils.keepScreenAwake
import com.midenia.theorytest.ui.views.CustomButton
import com.midenia.theorytest.ui.views.CustomTextView
import com.midenia.theorytest.utils.Utils
import java.util.Locale
import com.midenia.theorytest.R as TheoryR

/**
 * The activity is both the touch listener of the surface and the completion listener of the
 * player, so taps and clip ends arrive here directly.
 */
class VideoTestActivityV2 : AppCompatActivity(), View.OnTouchListener, MediaPlayer.OnCompletionListener {

//    Loaded from intent
    private lateinit var test: Test

//    Loaded from appModule
    private lateinit var videoRepository: HptVideoRepository
    private lateinit var config: Config

//    Loaded from resources
    private lateinit var mFadeInAnimation: Animation
    private lateinit var mFadeOutAnimation: Animation

//  Logger
    private lateinit var logger: Logger


    /**
     * Created without a looper argument, so it posts to the thread that builds the activity; it
     * carries only the delayed end of the cheating notice.
     */
    private val handler = Handler()
    /**
     * Milliseconds the cheating notice stays on screen before the test moves on.
     */
    private val CHEATING_MESSEGE_DISPLAY_LENGTH = 5000

    /**
     * One player per activity instance; a recreated activity starts with a fresh one that holds no
     * clip.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()

    /**
     * Whether playClip gave this player a clip; a recreated activity's new player holds none.
     */
    private var isClipLoaded = false

    /**
     * Epoch milliseconds of the last handled completion; starting at 0 lets the first completion
     * always pass the two-second check.
     */
    private var onCompletionTime: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        val theme = Utils.getTheme(this).getTheme()
        this.setTheme(theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hpt_test)

        logger = Logger(this)

        videoRepository = appModule(this).hptVideoRepo
        config = appModule(this).config

        logger.print("onCreate")

        // Saved state is preferred over the intent so a recreated activity keeps its clip
        // progress; a missing Test throws here.
        if (savedInstanceState != null) {
            test = savedInstanceState.getParcelable("Test")!!
        } else {
            test = intent.extras!!.getParcelable("Test")!!
        }

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.animation)
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation)

//        Config onClickListeners and callbacks for playerView and mediaPlayer
        findViewById<CustomButton>(TheoryR.id.resumeButton).setOnClickListener {
            resumeTest()
        }
        findViewById<CustomButton>(TheoryR.id.btnFinish)    .setOnClickListener{
            onBtnFinishTest()
        }
        findViewById<CustomButton>(TheoryR.id.nextClipButton).setOnClickListener{
            onBtnNextClip()
        }

        findViewById<SurfaceView>(TheoryR.id.surfaceView).setOnTouchListener(this)

        val surfaceHolder = findViewById<SurfaceView>(TheoryR.id.surfaceView).holder
        // The surface can be created again after the activity returns to the foreground, so the
        // display is reattached each time; a paused test then waits for the resume button, a
        // started clip is loaded again, and otherwise the between-clips screen is shown.
        surfaceHolder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mediaPlayer?.setDisplay(surfaceHolder)

                if (test.isPaused())
                    return

                if (test.isCurrentClipStarted())
                    playClip()
                else
                    beforeNextClip()

            }
            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) { }
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) { }})

        // playClip prepares asynchronously, so playback begins here once the player reports it is
        // ready.
        mediaPlayer?.setOnPreparedListener { mediaPlayer ->  mediaPlayer.start()}
        mediaPlayer?.setOnCompletionListener(this)

    }
    override fun onStart() {
        super.onStart()
        logger.print("onStart. Current clip ${test.getCurrentClipNumber()}")
    }
    override fun onResume() {
        super.onResume()
//        Restore the playback position if the test was paused
        if (test.isPaused() && isClipLoaded) {
            // Returns the player to where the clip was paused; a new player has no clip to seek.
            mediaPlayer?.seekTo(test.getPositionInPause())
        }
    }
    override fun onPause() {
        super.onPause()
        logger.print("onPause. Current clip ${test.getCurrentClipNumber()}")
        // Only a started clip has a position worth keeping; between clips there is nothing to
        // pause.
        if (test.isCurrentClipStarted()) { pauseTest() }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Leaving the test drops a pending end of the cheating notice, so it opens no results.
        if (isFinishing) handler.removeCallbacksAndMessages(null)
        // The player is released on every destroy, including recreation, which is why isClipLoaded
        // exists.
        mediaPlayer?.release()
        mediaPlayer = null
    }
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored under the same key onCreate reads, so the restored Test carries clip number,
        // pause state and results.
        savedInstanceState.putParcelable("Test", test)
        logger.print("onSaveInstanceState. Current clip ${test.getCurrentClipNumber()}")
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (mediaPlayer?.isPlaying() == true) {
            // The player position in milliseconds is handed to Test, with 0 if the player is gone;
            // only a click Test accepts adds a flag.
            val isSuccessClick = test.click(mediaPlayer?.getCurrentPosition()?:0)
            if (isSuccessClick) {
                val imageView = ImageView(this)
                imageView.setImageResource(R.drawable.flag)
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // Each flag is a twenty-fifth of the screen width by 50 px, e.g. 1080 px wide
                // gives 43 px by integer division.
                imageView.setLayoutParams(ViewGroup.LayoutParams(width / 25, 50))
                imageView.setPadding(2,0,2,0)
                findViewById<LinearLayout>(TheoryR.id.footer).addView(imageView)
            }
        }
        // Returning false leaves the event unconsumed, so it also goes on to the view's own
        // handling.
        return false
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        logger.print("onCompletion. Current clip ${test.getCurrentClipNumber()} " + "prevOnCompletionTime $onCompletionTime")
        // Screen wake is dropped before the duplicate check, so even an ignored completion lets
        // the screen sleep.
        keepScreenAwake(this, false)

//      Ignore this call if the previous onCompletion was less than 2 sec ago
        if ( (System.currentTimeMillis() - onCompletionTime) < 2 * 1000 )
            return
        onCompletionTime = System.currentTimeMillis()

        test.clipFinished(videoRepository)

        // When Test flags cheating, the notice fades in and the next step runs 5000 ms later
        // instead of at once, either finishing the test or fading the notice out and showing the
        // between-clips screen.
        if (test.isCheatingDetectedAtPreviousClip()) {
            findViewById<LinearLayout>(TheoryR.id.cheatingLayout).startAnimation(mFadeInAnimation)
            findViewById<LinearLayout>(TheoryR.id.cheatingLayout).visibility = View.VISIBLE
            handler.postDelayed(
                {
                    if (test.isFinished()) {
                        finishTest()
                    } else {
                        findViewById<LinearLayout>(TheoryR.id.cheatingLayout).startAnimation(mFadeOutAnimation)
                        findViewById<LinearLayout>(TheoryR.id.cheatingLayout).visibility = View.GONE
                        beforeNextClip()
                    }
                }, CHEATING_MESSEGE_DISPLAY_LENGTH.toLong()
            )
        } else {
            if (test.isFinished()) {
                finishTest()
            } else {
                beforeNextClip()
            }
        }

        logger.print("onCompletion end. Current clip ${test.getCurrentClipNumber()}")
    }

    /**
     * Loads the current clip from the start; reset returns the player to its idle state, which
     * setDataSource needs, and the footer flags of the previous run are cleared.
     */
    private fun playClip() {
        logger.print("playClip. Current clip ${test.getCurrentClipNumber()}")
        keepScreenAwake(this, true)

        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).visibility = View.GONE

        findViewById<LinearLayout>(TheoryR.id.footer).visibility = View.VISIBLE
        findViewById<LinearLayout>(TheoryR.id.footer).removeAllViews()

        findViewById<ImageView>(TheoryR.id.pausePlay)
            .setImageDrawable( resources.getDrawable(R.drawable.ic_pause_circle_outline_white_36dp) )

        mediaPlayer?.reset()

        // Clips come either from the expansion zip or from raw resources, as chosen by a build
        // resource.
        if (!resources.getBoolean(R.bool.isHptVideoBuildIn)) {
            val filename = test.getCurrentClipName() + ".mp4"
            // The descriptor gives the entry's offset and length inside the zip, so the player
            // reads the clip in place.
            val fileDescriptor = getExpansionZipFile().getAssetFileDescriptor(filename)

            mediaPlayer?.setDataSource(fileDescriptor.getFileDescriptor(),
                fileDescriptor.getStartOffset(), fileDescriptor.getLength() )
        } else {
            // The raw resource name is the clip name in lower case with hyphens turned to
            // underscores, e.g. Clip-01 becomes clip_01.
            val uri: Uri = Uri.parse(
                "android.resource://" + packageName + "/" + resources.getIdentifier(
                    test.getCurrentClipName().lowercase(Locale.getDefault())
                        .replace("-", "_"),
                    "raw", packageName
                )
            )
            mediaPlayer?.setDataSource(this, uri)
        }

        // prepareAsync returns at once; the prepared listener set in onCreate starts playback.
        mediaPlayer?.prepareAsync()
        isClipLoaded = true

        test.playClip()

    }


    private fun getExpansionZipFile(): ZipResourceFile {
        // Opens the expansion zip using config.expansionMainVersion for both version arguments.
        return APKExpansionSupport.getAPKExpansionZipFile(this, config.expansionMainVersion, config.expansionMainVersion)

    }


    private fun pauseTest() {
        keepScreenAwake(this, false)

        // The position is handed to Test before pausing, so onResume can seek back to it.
        test.pauseClip(mediaPlayer?.currentPosition?: 0)

        mediaPlayer?.pause()

        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).startAnimation(mFadeInAnimation)

        setPauseLayout()

    }

    private fun setPauseLayout() {
        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).visibility = View.VISIBLE

        findViewById<LinearLayout>(TheoryR.id.footer).visibility = View.GONE

        findViewById<ImageView>(TheoryR.id.pausePlay)
            .setImageDrawable( resources.getDrawable(R.drawable.ic_play_circle_outline_white_36dp) )

        findViewById<CustomButton>(TheoryR.id.resumeButton).setText(R.string.Resume)

        // Alpha 216 of 255 leaves the paused video faintly visible behind the overlay.
        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).getBackground().setAlpha(216)

        // There is no next clip to skip to on the last one, so the button is hidden.
        findViewById<CustomButton>(TheoryR.id.nextClipButton).visibility = if (!test.isLastClip()) View.VISIBLE else View.GONE
        // The clip index is zero based, so index 2 of 10 is passed as 3 and 10.
        findViewById<CustomTextView>(TheoryR.id.headerText).text = String.format(
            getString(R.string.Clip_number_of_number)
            ,test.getCurrentClipNumber() + 1
            ,test.getNumberOfClips() )

        findViewById<CustomTextView>(TheoryR.id.leftTimeText).text = String.format(
            getString(R.string.Minutes_of_videos_left)
            ,com.midenia.hpt.util.Utils.minsToString(test.getMinutesLeft()) )

    }

    /**
     * Between clips the resume button reviews the previous clip; during a clip it continues
     * playback.
     */
    private fun resumeTest() {
        if (!test.isCurrentClipStarted()) {
            // Before the first clip there is none to review.
            if (test.getCurrentClipNumber() == 0) return

            // A fresh Test over the same durations and clips receives only the previous clip's
            // result, e.g. at clip 3 index 2 is copied and opened for review.
            val testFromPrevClip =
                Test.createTest(test.getDurations(), test.getClips())
            val currClipNumberToBeReviewed = test.getCurrentClipNumber() - 1
            testFromPrevClip.getResults()[currClipNumberToBeReviewed] = test.getResults()[currClipNumberToBeReviewed]

            testFromPrevClip.startViewResults(currClipNumberToBeReviewed)

            val intent = Intent(this, VideoResultActivity::class.java)
            intent.putExtra(VideoResultActivity.hidePauseButton, true)
            intent.putExtra("Test", testFromPrevClip)
            startActivity(intent)
            return
        }


        // A recreated activity's new player holds no clip: it is loaded again and plays from 0.
        if (!isClipLoaded) {
            playClip()
            return
        }

        // Here the clip is started and loaded, so the player continues from where onResume placed
        // it.
        logger.print("resumeTest. Current clip ${test.getCurrentClipNumber()}")
        keepScreenAwake(this, true)

        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).visibility = View.GONE

        findViewById<LinearLayout>(TheoryR.id.footer).visibility = View.VISIBLE

        findViewById<ImageView>(TheoryR.id.pausePlay)
            .setImageDrawable( resources.getDrawable(R.drawable.ic_pause_circle_outline_white_36dp) )

        mediaPlayer?.start()

    }


    private fun finishTest() {
        logger.print("finishTest. Current clip ${test.getCurrentClipNumber()}")
        // Test is finished before it is put in the intent, so the results screen receives the
        // final state.
        test.finish(this)

        val intent = Intent(this, VideosResultsActivity::class.java)
        intent.putExtra("Test", test)
        startActivity(intent)

        // The activity is closed so back from the results does not return to the test.
        finish()
    }

    private fun beforeNextClip() {
        logger.print("beforeNextClip. Current clip ${test.getCurrentClipNumber()}")
        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).startAnimation(mFadeInAnimation)
        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).visibility = View.VISIBLE

        findViewById<LinearLayout>(TheoryR.id.footer).visibility = View.GONE

        findViewById<ImageView>(TheoryR.id.pausePlay)
            .setImageDrawable( resources.getDrawable(R.drawable.ic_play_circle_outline_white_36dp) )
        findViewById<CustomButton>(TheoryR.id.resumeButton).setText(R.string.Review_last_clip)
        // Fully opaque here, unlike the pause screen, so the surface behind is hidden between
        // clips.
        findViewById<RelativeLayout>(TheoryR.id.resumeLayout).getBackground().setAlpha(255)

        // Unlike the pause screen the clip number is passed without adding one.
        findViewById<CustomTextView>(TheoryR.id.headerText).text = String.format(
            getString(R.string.Clip_number_of_number)
            ,test.getCurrentClipNumber()
            ,test.getNumberOfClips() )

        findViewById<CustomTextView>(TheoryR.id.leftTimeText).text = String.format(
            getString(R.string.Minutes_of_videos_left)
            ,com.midenia.hpt.util.Utils.minsToString(test.getMinutesLeft()) )
    }



    /**
     * Pauses while playing; otherwise resumeTest decides between continuing, reloading or
     * reviewing.
     */
    fun onBtnPausePlaying(view: View) {
        if (mediaPlayer?.isPlaying() == true) {
            pauseTest()
        } else {
            resumeTest()
        }
    }

    /**
     * During a clip it ends that clip and loads the next, except on the last clip, where nothing
     * happens; between clips it starts the current clip.
     */
    private fun onBtnNextClip() {
        if (test.isCurrentClipStarted()) {
            if (!test.isLastClip()) {
                    test.clipFinished(videoRepository)
                    playClip()
            }
        } else {
            playClip()
        }
    }

    /**
     * The dialog cannot be dismissed without a choice; a clip under way is closed in Test before
     * the test is finished.
     */
    private fun onBtnFinishTest() {
        AlertDialog.Builder(this)
            .setTitle(R.string.FinishTestTitle)
            .setCancelable(false)
            .setPositiveButton(R.string.FinishTest) { _, _ ->
                if (test.isCurrentClipStarted()) {
                    test.clipFinished(videoRepository)
                }
                finishTest()
            }
            .setNegativeButton(R.string.ContinueTest) { _, _ -> }
            .show()
    }

    /**
     * Playback is paused before asking; leaving finishes without results, and onDestroy then drops
     * any pending cheating callback.
     */
    fun onBtnExitTest(view: View) {

        if (mediaPlayer?.isPlaying() == true) { pauseTest() }

        AlertDialog.Builder(this)
            .setMessage(R.string.ExitTestMessage)
            .setCancelable(true)
            .setPositiveButton(R.string.Exit) { _, _ -> finish() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * super is not called, so back never leaves the test; it only pauses a playing clip.
     */
    override fun onBackPressed() {
        if (mediaPlayer?.isPlaying() == true) {
            pauseTest()
        }
    }
}
