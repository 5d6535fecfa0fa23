/*
 * Shows the video list as sections of numbered clips and advert rows in a sticky-header grid, and
 * passes button taps and clip clicks to the presenter built in createPresenter. The presenter
 * answers through the View methods: showVideos, setHeader, setStartButtonEnabled, startTest and
 * requestReadStoragePermission. The adapter and layout manager are created in onViewCreated, so
 * the presenter's callbacks and setVideosSpanCount rely on that having run first. For storage
 * permission, one requestId is carried as the alert id and then as the system request code, so the
 * presenter gets the same id back in onReadStoragePermissionConfirmed.
 */
package com.midenia.refactoring.presentation.hpt.videos

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.expansion.zipfile.logger.Logger
import com.midenia.carlite.R
import com.midenia.hpt.Statistics
import com.midenia.hpt.Test
import com.midenia.hpt.statistics.StatisticsActivity
import com.midenia.hpt.ui.VideoTestActivityV2
import com.midenia.hpt.util.Utils
import com.midenia.refactoring.data.analytics.ExpansionFileNotFoundOnTestStart
import com.midenia.refactoring.data.analytics.ReadPermissionIsNotExist
import com.midenia.refactoring.data.analytics.ReadPermissionRejected
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.data.hpt.video.model.AdvertisementItem
import com.midenia.refactoring.data.hpt.video.model.SectionItem
import com.midenia.refactoring.data.hpt.video.model.VideoItem
import com.midenia.refactoring.presentation.AlertFragment
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.utils.fromHtml
import com.midenia.refactoring.utils.isBeforeDate
import com.midenia.refactoring.utils.isPermissionGranted
import com.midenia.theorytest.Injection
import com.midenia.theorytest.R as TheoryTestR
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.ui.views.CustomButton
import com.jay.widget.StickyHeadersGridLayoutManager

class VideosFragment: HeaderFragment<VideosContract.Presenter>(), VideosContract.View, AlertFragment.Listener {

    /**
     * Created in onViewCreated; showVideos diffs against its current items, and the span lookup
     * reads its view types.
     */
    private lateinit var adapter: VideosAdapter
    /**
     * Recreated on every onViewCreated; its span count and lookup are replaced whenever
     * setVideosSpanCount runs.
     */
    private lateinit var layoutManager: StickyHeadersGridLayoutManager<VideosAdapter>
    /**
     * Assigned in onCreate, before the superclass runs, so it exists for every later callback that
     * prints.
     */
    private lateinit var logger: Logger

    companion object {
        private const val isCombineApp = "isCombineApp"

        fun newInstance() = VideosFragment()
    }

    /**
     * The presenter gets this fragment as its view, along with the video repo, the shared
     * Statistics instance and an expansion interactor bound to this fragment's lifecycle.
     */
    override fun createPresenter(navigator: Navigator): VideosContract.Presenter = VideosPresenter(
        this,
        navigator,
        appModule.hptVideoRepo,
        Statistics.getInstance(context),
        Injection.expansionInteractor(context, lifecycle)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        logger = Logger(context)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hpt_videos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag defaults to true and is cleared before the dialog shows, so the welcome dialog
        // appears once even if it is never dismissed. Both OK and cancel chain to the next
        // message, so the two dialogs come one after the other.
        if (appModule.preferences.booleanValue("HPTPageFirstStart", true)) {
            appModule.preferences.changeValue("HPTPageFirstStart", false)
            AlertDialog.Builder(activity)
                .setMessage(R.string.HPT_firstStartMessage)
                .setTitle(R.string.HPT_firstStartTitle)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { _, _ -> showNew80VideosMessage() }
                .setOnCancelListener { showNew80VideosMessage() }
                .show()
        } else {
            showNew80VideosMessage()
        }

        // A missing counter reads as 1, so the first value stored is 2.
        val appStartTimes = appModule.preferences.intValue("AppStartTimes", 1)
        appModule.preferences.changeValue("AppStartTimes", appStartTimes + 1)

        requireView().findViewById<RecyclerView>(TheoryTestR.id.video_list).setHasFixedSize(true)
        adapter = VideosAdapter { presenter.onVideoClick(it) }
        requireView().findViewById<RecyclerView>(TheoryTestR.id.video_list).adapter = adapter

        layoutManager = StickyHeadersGridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(TheoryTestR.id.video_list).layoutManager = layoutManager
        // Must follow the adapter and layout manager assignments, because the span lookup uses
        // both.
        setVideosSpanCount()

        requireView().findViewById<CustomButton>(TheoryTestR.id.btn_statistics).setOnClickListener {
            startActivity(Intent(context, StatisticsActivity::class.java))
        }
        requireView().findViewById<CustomButton>(TheoryTestR.id.btn_play_introduction).setOnClickListener {
            presenter.onBtnIntroductionClick()
        }
        requireView().findViewById<CustomButton>(TheoryTestR.id.btn_start).setOnClickListener {
            presenter.onBtnStartClick()
        }
    }

    private fun showNew80VideosMessage() {
        // Only the Platinum and Gold theory types count as paid here.
        val isPaid = when (appModule.config.theoryType) {
            TheoryType.Platinum, TheoryType.Gold -> true
            else -> false
        }
        // Shown at most once, since the flag is set before the dialog opens, and only while
        // isBeforeDate returns true for its fixed arguments.
        if (isPaid && !appModule.preferences.booleanValue("new80VideosMessageWasShowed", false)
            && isBeforeDate(2020, 0, 20)) {
            appModule.preferences.changeValue("new80VideosMessageWasShowed", true)
            AlertDialog.Builder(activity)
                .setMessage(getString(R.string.new_hpt_80_videos_message).fromHtml())
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { _, _ -> /*do nothing*/ }
                .show()
        }
    }

    private fun setVideosSpanCount() {
        // The count comes from a resource and can differ between configurations; with 3, a
        // view-type-1 row spans all 3 columns and other items sit three to a row.
        val spanCount = resources.getInteger(R.integer.hpt_videos_span_count)
        layoutManager.spanCount = spanCount
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            // items of view type 1 take the whole row
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == 1) spanCount else 1
        }
    }

    /**
     * Re-reads the resource so the grid follows orientation or size changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setVideosSpanCount()
    }

    /**
     * The header's action button opens help built from the help texts and their matching titles.
     */
    override fun onActionButtonClicked() {
        HelpDialogFragment.show(childFragmentManager, resources.getStringArray(R.array.HptHelp),
            resources.getStringArray(R.array.HptHelpTitles))
    }

    override fun showVideos(sections: List<SectionItem>, statistics: Statistics) {
        // Only VideoItem entries use up a number, and the count is not reset per section: sections
        // [video, advert, video] and [video] number the videos 1, 2, 3.
        var indexOfVideo = 1
        val items = sections.flatMap { section ->
            listOf(Header(section.name)) + section.clips.mapNotNull { clip ->
                when (clip) {
                    is VideoItem -> Clip(clip, indexOfVideo).also { indexOfVideo++ }
                    // The advert object is matched by equality and becomes one Advertisement row;
                    // any other clip type is dropped from the list.
                    AdvertisementItem -> Advertisement
                    else -> null
                }
            }
        }
        // The diff is computed against the old items before setData replaces them, and updates are
        // dispatched only after, so notifications match the new contents.
        val diffResult = DiffUtil.calculateDiff(VideoDiffUtilCallback(adapter.items, items, statistics))
        adapter.setData(items, statistics)
        diffResult.dispatchUpdatesTo(adapter)
    }

    override fun startTest(test: Test) {
        logger.print("trying startTest")
        val config = appModule.config
        // Before launching, checks that the video files for the configured expansion main version
        // exist; if they don't, it logs an analytics event and shows a toast instead.
        if (!Utils.checkVideoFilesAvailable(context, config.expansionMainVersion)) {
            logger.print("video is not found")
            appModule.analytics.logEvent(ExpansionFileNotFoundOnTestStart)
            Toast.makeText(activity, R.string.VideoNotFound, Toast.LENGTH_LONG)
                .show()
        } else {
            logger.print("startTest ${test.clips}")
            val intent = Intent(context, VideoTestActivityV2::class.java)
            // The whole Test goes to the test activity under the "Test" extra.
            intent.putExtra("Test", test)
            startActivity(intent)
        }
    }

    override fun showVideoNotFound() {
        Toast.makeText(activity, R.string.VideoNotFound, Toast.LENGTH_LONG).show()
    }

    override fun setHeader(numberOfSelectedVideos: Int, totalNumberOfVideos: Int) {
        // A positive count fills the selection header, e.g. 3 and 20 give selected and total; zero
        // falls back to the plain title.
        if (numberOfSelectedVideos > 0) {
            requireView().findViewById<HeaderView>(TheoryTestR.id.header).setTitle(
                String.format(getString(R.string.videoSelectonHeader), numberOfSelectedVideos, totalNumberOfVideos))
        } else {
            requireView().findViewById<HeaderView>(TheoryTestR.id.header).setTitle(getString(R.string.Videos))
        }
    }

    override fun setStartButtonEnabled(enabled: Boolean) {
        // A disabled button is dimmed to alpha 100 out of 255.
        requireView().findViewById<CustomButton>(TheoryTestR.id.btn_start).isEnabled = enabled
        com.midenia.theorytest.utils.Utils.setButtonAlpha(
            requireView().findViewById<CustomButton>(TheoryTestR.id.btn_start), if (enabled) 255 else 100)
    }

    override fun requestReadStoragePermission(requestId: Int) {
        val context = requireContext()
        // If permission is already granted, the explanation is skipped and the presenter is
        // confirmed at once.
        if (!context.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            appModule.analytics.logEvent(ReadPermissionIsNotExist)
            logger.print("read permission is not exist")
            AlertFragment.Builder().id(requestId)
                .message(getString(R.string.readStoragePermissionRequestExplanation))
                .positiveButtonText(getString(R.string.Proceed))
                .negativeButtonText(getString(R.string.Cancel))
                .show(childFragmentManager)
        } else {
            presenter.onReadStoragePermissionConfirmed(requestId)
        }
    }

    override fun onAlertButtonClicked(alertId: Int, buttonId: Int) {
        when (buttonId) {
            // Proceed starts the system request, reusing the alert id as the request code; Cancel
            // only logs the rejection, and other button ids are ignored.
            AlertFragment.POSITIVE_BUTTON_ID -> requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), alertId)
            AlertFragment.NEGATIVE_BUTTON_ID -> {
                appModule.analytics.logEvent(ReadPermissionRejected)
                logger.print("read permission rejected")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only one permission is requested, so only the first result is read; an empty result
        // array counts as a rejection.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.onReadStoragePermissionConfirmed(requestCode)
        } else {
            appModule.analytics.logEvent(ReadPermissionRejected)
            logger.print("read permission rejected")
        }
    }
}
