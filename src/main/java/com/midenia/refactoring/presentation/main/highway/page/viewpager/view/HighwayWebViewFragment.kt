/*
 * Shows one highway page inside a WebView and passes user actions to a presenter. onCreate builds
 * the presenter from the page model stored in the arguments by newInstance, the host activity as
 * Navigator and an injected interactor. The WebView is built in onCreateView and put into the
 * layout's container in onViewCreated. Its client sends link taps and page-load completion to the
 * presenter. The presenter calls back through showPage, jumpToAnchor,
 * showExternalUrlOpeningMessage and openExternalUrl. An external link goes through a yes/no
 * SimpleDialog that carries the URL and returns it in onButtonClicked.
 */
package com.midenia.refactoring.presentation.main.highway.page.viewpager.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.model.Page
import com.midenia.refactoring.presentation.main.highway.page.Navigator
import com.midenia.refactoring.presentation.main.highway.page.model.PageModel
import com.midenia.refactoring.presentation.main.highway.page.viewpager.presenter.HighwayWebViewPresenter
import com.midenia.refactoring.presentation.main.highway.page.viewpager.presenter.Presenter
import com.midenia.refactoring.utils.createWebView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.ui.dialogs.SimpleDialog

/**
 * Serves as the presenter's View and as the listener for results from the confirmation dialog.
 */
class HighwayWebViewFragment : Fragment(), View, SimpleDialog.Listener {

    /**
     * Built in code rather than inflated, so it stays null until onCreateView runs.
     */
    private var webView: WebView? = null
    private var presenter: Presenter? = null
    /**
     * Base URL for loaded HTML, so relative asset paths in a page resolve under the highway
     * resources folder; anchor jumps are built on it too.
     */
    private val resourcesUrl = "file:///android_asset/highway/resources/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created through newInstance, or the missing argument throws
        // NullPointerException; the hosting activity must implement Navigator, or the cast fails.
        presenter = HighwayWebViewPresenter(
            arguments?.getParcelable(PAGE_MODEL) ?: throw NullPointerException(),
            this,
            this.activity as Navigator,
            Injection.provideHighwayInteractor(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        // The inflated layout holds only the container; the WebView itself is created here and
        // added in onViewCreated.
        webView = createWebView(context)
        return inflater.inflate(R.layout.fragment_highway_web_view, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        requireView().findViewById<FrameLayout>(com.midenia.theorytest.R.id.web_view_container).addView(webView)

        webView?.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from navigating by itself, so the presenter decides
            // what every tapped link does; a null url throws here.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                presenter?.onUrlClicked(url!!)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Lets the presenter act only once the content has finished loading.
                presenter?.onPageFinished()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing true also deletes the disk cache before the WebView is destroyed along with the
        // view.
        webView?.clearCache(true)
        webView?.destroy()
    }

    override fun showPage(page: Page) {
        // The "_STYLE_" placeholder in the page HTML is replaced by the CSS block, so
        // "<head>_STYLE_</head>" becomes "<head><style type=...>...</style></head>"; no history
        // URL is given.
        webView?.loadDataWithBaseURL(
            resourcesUrl,
            page.html.replace("_STYLE_", CSS),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
    }

    override fun jumpToAnchor(anchor: String) {
        webView?.loadUrl(resourcesUrl + "#" + anchor)
    }

    override fun showExternalUrlOpeningMessage(url: String) {
        // The URL rides along as extraData so that onButtonClicked gets it back.
        SimpleDialog.Factory
            .create(
                message = getString(R.string.External_url_opening_message),
                positiveButton = getString(R.string.Yes),
                negativeButton = getString(R.string.No),
                extraData = url
            )
            .show(childFragmentManager, SimpleDialog.Factory.TAG)
    }

    override fun onButtonClicked(dialogId: Int, buttonId: Int, extraData: String?) {
        // Only the positive button confirms; any other button just closes the dialog with no call
        // to the presenter.
        if (buttonId == SimpleDialog.Factory.POSITIVE_BUTTON_ID) {
            presenter?.onExternalUrlOpeningConfirm(extraData ?: throw NullPointerException())
        }
    }

    override fun openExternalUrl(url: String) {
        // ACTION_VIEW hands the URL to whichever installed app handles it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private var PAGE_MODEL = "pageModel"
        /**
         * Style block put in place of the "_STYLE_" placeholder by showPage.
         */
        private var CSS = """<style type="text/css">body {background-color:#ffffff;padding:8px,8px,8px,8px;}img {max-width:95%; display:block; margin-left: auto; margin-right: auto; max-height: 30%;}h1 {color:#225ea0;font-size: 14pt; text-align: center;font-weight:bold;padding-top:8px;}h2 {color:#225ea0;font-size: 14pt; text-align:center;}h3 {color:#225ea0;}.green {color:#259338 }.red {color:#f74109}figure {display: block; margin: 20px; border-radius:10px; align:center;}figure img { vertical-align: top; padding-top: 8px;}figure figcaption {padding-top:8px; font-weight:bold; text-align: center;}.seatbeltTable td{border-bottom:1pt solid #0645AD;padding-top:5pt;padding-bottom:5pt;}.headerRow td {border-top:1pt solid #0645AD;color:#0645AD;background-color:#E1F5FE;}.seatbeltTable {width:100%;}a {color:#0288D1;}div.headerDiv {font-size: 10pt; font-weight:regular;color:rgba(0, 0, 0, 0.7);}.h1 {font-size:1.2em;}</style>"""

        fun getCSS() = CSS
        /**
         * The model is stored as a Parcelable argument, which onCreate reads back.
         */
        fun newInstance(pageModel: PageModel): HighwayWebViewFragment {
            val fragment = HighwayWebViewFragment()
            val args = Bundle()
            args.putParcelable(PAGE_MODEL, pageModel)
            fragment.arguments = args
            return fragment
        }
    }
}
