/*
 * Exercises the highway page screen. HighwayPageActivity is started for paragraph 0, page 0, and
 * its top fragment's title and pager are read. The HTML loaded into each page's WebView is
 * inspected through Robolectric's record of loadDataWithBaseURL. A rule link handed to the web
 * view client pushes a second page onto the back stack, and back presses unwind it before the
 * activity finishes. A second test checks HighwayWebViewClient on its own, with two lambdas
 * recording which listener each link reaches.
 */
package com.midenia.refactoring.presentation.main.highway

import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.HighwayTestContent
import com.midenia.refactoring.data.highway.HighwayTestContent.waitFor
import com.midenia.refactoring.presentation.main.highway.page.HighwayPageActivity
import com.midenia.refactoring.presentation.main.highway.page.HighwayWebViewClient
import com.midenia.refactoring.presentation.main.highway.page.viewpager.view.HighwayWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HighwayPageTest {

    @Before
    fun setUp() = HighwayTestContent.unlock()

    @Test
    fun opensPageAndFollowsLinkToAnother() {
        val context = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(HighwayPageActivity::class.java, HighwayPageActivity.intent(context, 0, 0)).setup()
        val activity = controller.get()
        // The last fragment in the manager is the one on top, so title() follows the linked page
        // once it is pushed.
        fun top() = activity.supportFragmentManager.fragments.last().requireView()
        fun title() = top().findViewById<TextView>(R.id.title).text.toString()
        waitFor { title().isNotEmpty() }
        assertEquals("Rule 1", title())
        // the pager holds every page of the paragraph: Rule 1, 2 (Paths) and 3 (Crossings)
        assertEquals(3, top().findViewById<ViewPager>(R.id.view_pager).adapter!!.count)

        // Searches the top fragment's HighwayWebViewFragment children for the WebView whose last
        // loaded HTML has an h1 naming the given rule. The call to first throws while no page
        // matches, and the waitFor calls below use runCatching to turn that into a retry.
        fun web(rule: String) = activity.supportFragmentManager.fragments.last().childFragmentManager.fragments
            .filterIsInstance<HighwayWebViewFragment>().map { it.requireView().findViewById<ViewGroup>(R.id.web_view_container).getChildAt(0) as WebView }
            .first { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("<h1>$rule</h1>") == true }
        waitFor { runCatching { web("Rule 1") }.isSuccess }
        val loaded = shadowOf(web("Rule 1")).lastLoadDataWithBaseURL
        // The bundled highway resources folder is the base URL, so relative references in the HTML
        // resolve there.
        assertEquals("file:///android_asset/highway/resources/", loaded.baseUrl)
        // The HTML must carry an inline style block and no literal _STYLE_ token.
        assertTrue(loaded.data.contains("<style type=\"text/css\">") && !loaded.data.contains("_STYLE_"))

        // a link to another rule opens its page above this one, which then jumps once to the anchor
        assertTrue(shadowOf(web("Rule 1")).webViewClient.shouldOverrideUrlLoading(web("Rule 1"), "https://internal/rule-2#verge"))
        waitFor { activity.supportFragmentManager.backStackEntryCount == 2 && title() == "Rule 2" }
        waitFor { runCatching { web("Rule 2") }.isSuccess }
        val rule2 = web("Rule 2")
        // onPageFinished is called directly to set off the single jump to the #verge anchor.
        shadowOf(rule2).webViewClient.onPageFinished(rule2, null)
        // The anchor is appended to the resources base URL.
        assertEquals("file:///android_asset/highway/resources/#verge", rule2.url)

        // back closes the linked page, then the activity
        activity.onBackPressed()
        // Idles the looper so the back stack pop completes before the title is read.
        shadowOf(getMainLooper()).idle()
        assertEquals("Rule 1", title())
        activity.onBackPressed()
        // With only the first page left, a second back press finishes the activity instead of
        // popping.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewClientHandsEveryLinkToItsListener() {
        val opened = mutableListOf<String>()
        // The first lambda receives rule links and the second receives every other link. Their
        // prefixes record which one was called.
        val client = HighwayWebViewClient({ opened += "rule $it" }, { opened += "external $it" })
        // Builds a main-frame GET request with a gesture around the given link, for the
        // WebResourceRequest overload.
        fun request(link: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        // the web view loads no link itself: a rule link goes to the rule listener, any other to the external one
        assertTrue(client.shouldOverrideUrlLoading(null, request("https://internal/rule-2#verge")))
        assertTrue(client.shouldOverrideUrlLoading(null, request("https://example.org/")))
        // older web views pass the bare string, which may be a phone link
        assertTrue(client.shouldOverrideUrlLoading(null, "tel:0123456789"))
        // The recorded order shows that each listener runs during its shouldOverrideUrlLoading
        // call and receives the full link, including the fragment.
        assertEquals(listOf("rule https://internal/rule-2#verge", "external https://example.org/", "external tel:0123456789"), opened)
    }
}
