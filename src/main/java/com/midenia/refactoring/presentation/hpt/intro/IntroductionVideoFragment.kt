/*
 * Plays the introduction video on a SurfaceView through one MediaPlayer owned by the fragment. The
 * first surface triggers presenter.onSurfaceReady, which calls back showVideo. showVideo takes the
 * file either from a bundled raw resource or from the expansion zip, then prepares it
 * asynchronously; the player starts once prepared, and completion is reported back to the
 * presenter. onPause and onResume save and restore the position and the keep-awake flag, and
 * onDestroy releases the player.
 */
package com.midenia.refactoring.presentation.hpt.intro

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

import com.android.vending.expansion.zipfile.APKExpansionSupport
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.base.BaseFragmentImpl
import com.midenia.refactoring.presentation.hpt.HptNavigator
import com.midenia.refactoring.utils.keepScreenAwake

class IntroductionVideoFragment : BaseFragmentImpl<IntroductionVideoContract.Presenter>(), IntroductionVideoContract.View {
    /**
     * Set only when playback was running at pause, so onResume never starts a player that had not
     * begun or had already finished.
     */
    private var isPaused = false
    /**
     * Position in milliseconds, as MediaPlayer reports it.
     */
    private var pausePosition = 0
    private var isVideoRequested = false
    /**
     * Lives as long as the fragment and cannot be used after release in onDestroy.
     */
    private var mediaPlayer = MediaPlayer()

    /**
     * The host activity must implement HptNavigator, or the cast throws.
     */
    override fun createPresenter(): IntroductionVideoContract.Presenter =
        IntroductionVideoPresenter(this, activity as HptNavigator, appModule.hptVideoRepo)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_introduction_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SurfaceView>(com.midenia.theorytest.R.id.surfaceView).holder.
        addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // Each new surface is bound to the player, but the video is requested only with the
                // first: a surface recreated after a pause finds the player holding it.
                mediaPlayer.setDisplay(surfaceHolder)
                if (isVideoRequested) return
                isVideoRequested = true
                presenter.onSurfaceReady()
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            }
        })

        // prepareAsync returns before the player is ready, so start waits for this callback.
        mediaPlayer.setOnPreparedListener { it.start() }
        mediaPlayer.setOnCompletionListener { presenter.onVideoFinished() }
    }

    override fun onPause() {
        super.onPause()
        if (mediaPlayer.isPlaying) {
            activity?.let { keepScreenAwake(it, false) }
            isPaused = true
            mediaPlayer.pause()
            // For example, pausing 12 s into the video stores 12000, and onResume seeks there
            // before starting.
            pausePosition = mediaPlayer.currentPosition
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            activity?.let { keepScreenAwake(it, true) }
            isPaused = false
            mediaPlayer.seekTo(pausePosition)
            mediaPlayer.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    /**
     * Turns the screen keep-awake flag on for the whole playback, and onPause turns it off.
     */
    override fun showVideo(fileName: String, isBuildIn: Boolean) {
        activity?.let { keepScreenAwake(it, true) }

        val config = appModule.config

        if (isBuildIn) {
            val uri = "android.resource://" + context!!.packageName + "/" +
                    resources.getIdentifier("intro", "raw", context!!.packageName)

            mediaPlayer.setDataSource(context!!, Uri.parse(uri))
        }
        else {
            // Opens the expansion zip for the configured version and reads the named entry. The
            // offset and length locate the entry's bytes inside the zip file.
            val descriptor = APKExpansionSupport.getAPKExpansionZipFile(
                context, config.expansionMainVersion, config.expansionMainVersion
            ).getAssetFileDescriptor(fileName)

            mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        }

        mediaPlayer.prepareAsync()
    }

    companion object {
        fun createInstance() = IntroductionVideoFragment()
    }
 }
