/*
 * Drives the highway code list screen under Robolectric. A HighwayFragment is placed in a bare
 * Host activity, its paragraph list is expanded by tapping, and its search field is filled. Each
 * tap that should open a page is checked through the intent the activity last started. Rows are
 * read only after a forced measure and layout of the RecyclerView at a fixed size, so the expected
 * rows are bound as children. Both tests wait with waitFor until the adapter reaches the expected
 * count before they read any row.
 */
package com.midenia.refactoring.presentation.main.highway

import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.HighwayTestContent
import com.midenia.refactoring.data.highway.HighwayTestContent.waitFor
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.presentation.BaseActivity
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.highway.list.HighwayFragment
import com.midenia.refactoring.presentation.main.highway.page.HighwayPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class HighwayListTest {

    @Before
    fun setUp() = HighwayTestContent.unlock()

    /**
     * Measures with EXACTLY specs and lays out at 480 by 4000 pixels so the list binds a child for
     * each row. The tall height leaves room for the four rows expected after an expansion. It
     * returns the attached children in layout order, which callers compare against lists of
     * expected texts.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Builds and fully sets up a Host activity, then commits a new HighwayFragment into
     * R.id.container with commitNow. The fragment's views therefore exist before this returns, and
     * callers can look them up at once.
     */
    private fun openHighwayCode(): FragmentActivity {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, HighwayFragment.newInstance()).commitNow()
        return activity
    }

    /**
     * Pops the next activity start that Robolectric recorded, checks that it targets
     * HighwayPageActivity, and returns the paragraph, section and page int extras in that order. A
     * missing extra shows up as -1. Each call consumes one recorded start.
     */
    private fun FragmentActivity.startedPage(): List<Int> {
        val intent: Intent = shadowOf(this).nextStartedActivity
        assertEquals(HighwayPageActivity::class.java.name, intent.component!!.className)
        return listOf("paragraph", "section", "page").map { intent.getIntExtra(it, -1) }
    }

    @Test
    fun listsParagraphsAndOpensSectionPage() {
        val activity = openHighwayCode()
        val list = activity.findViewById<RecyclerView>(R.id.paragraphs_list)
        // Two rows means only the two paragraphs are shown, both collapsed.
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Walking (1 to 3)", "Cycling"), list.rows().map { it.text(R.id.text) })
        // A collapsed paragraph carries a ">" arrow.
        assertEquals(">", list.rows()[0].text(R.id.arrow))

        // Tapping the first paragraph inserts its two sections, Paths and Crossings, right after
        // it and turns its arrow to "v".
        list.rows()[0].performClick()
        assertEquals(listOf("Walking (1 to 3)", "Paths", "Crossings", "Cycling"), list.rows().map { it.text(R.id.text) })
        assertEquals("v", list.rows()[0].text(R.id.arrow))

        // After the expansion, index 2 is Crossings, the second section of the first paragraph. So
        // the extras are paragraph 0, section 1, page 0, which shows that sections are counted
        // from zero within their paragraph.
        list.rows()[2].performClick()
        assertEquals(listOf(0, 1, 0), activity.startedPage())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real line breaking, for the cut of a long result text
    fun searchesAndOpensFoundPage() {
        val activity = openHighwayCode()
        // A finger's tap, down and up through the view's touch handling (performClick would pass a disabled button).
        val tap = SystemClock.uptimeMillis()
        // Down and up share one event time, so the pair forms a plain tap at 10,10 in the button's
        // own coordinates.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.findViewById<View>(R.id.action_button).dispatchTouchEvent(MotionEvent.obtain(tap, tap, it, 10f, 10f, 0))
        }
        // The click is posted from the up event, so the looper is idled to let it and the work it
        // starts run before the search field is looked up.
        shadowOf(getMainLooper()).idle()
        val field = activity.findViewById<EditText>(R.id.search_field)
        val results = activity.findViewById<RecyclerView>(R.id.results_list)
        // a long text is cut to about three lines with the match in the middle and "..." at both cut ends
        field.setText("ZEBRA")
        waitFor { results.adapter?.itemCount ?: 0 > 0 }
        val text = results.rows()[0].findViewById<TextView>(R.id.text)
        val shown = text.text.toString()
        assertTrue(shown, shown.startsWith("...") && shown.endsWith("...") && text.lineCount <= 3)
        // Checks that the match sits in the centre: the characters before "zebra" equal those
        // after it. For example, "...ab zebra cd..." has "zebra" at 6 and length 17, so 17 - 6 - 5
        // = 6 characters follow it, matching the 6 before. The match shows in lower case although
        // the query was typed in upper case, so the search ignores case.
        assertEquals(shown, shown.length - shown.indexOf("zebra") - "zebra".length, shown.indexOf("zebra"))

        // a row tapped after the results were replaced, before they are laid out again, opens nothing
        field.setText("LIGHTS")
        waitFor { results.adapter?.itemCount == 3 }
        // Clicks the stale child directly rather than through rows(), because rows() would lay the
        // list out and rebind it.
        results.getChildAt(0).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // rows() lays the list out again here, and every one of the three results has the title
        // "Rule 4: Lights".
        assertEquals(listOf("Rule 4: Lights"), results.rows().map { it.text(R.id.title) }.distinct())

        results.rows()[0].performClick()
        // The first LIGHTS result opens paragraph 1, section 0, page 0.
        assertEquals(listOf(1, 0, 0), activity.startedPage())
    }
}

/**
 * Holds HighwayFragment in R.id.container as MainActivity.replaceFragment does (MainActivity itself waits for
 * the other areas' screens); the menu's navigation is not under test.
 */
class Host : BaseActivity(), Navigator {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The only view is a frame given the id R.id.container, which is where openHighwayCode
        // attaches the fragment.
        setContentView(FrameLayout(this).apply { id = R.id.container })
    }

    /**
     * Every Navigator callback in Host is empty, so any navigation the fragment asks for is
     * dropped without effect.
     */
    override fun handleMenuIntroItem(item: MenuIntroItem) {}
    override fun showInAppPurchase() {}
    override fun back() {}
    override fun updateMenu() {}
    override fun switchTheme(dark: Boolean) {}
    override fun restartApp() {}
    override fun showMenu() {}
    override fun showHelpIntro() {}
    override fun showPracticeSettings(selectedTopics: List<Int>) {}
    override fun inviteFriendByFacebook() {}
    override fun showTutorial() {}
    override fun showPrivacyPolicy() {}
    override fun showQuestionsResults(testId: Int) {}
    override fun showShareFragment() {}
    override fun showUpgradeFragment() {}
    override fun showIntroductionHptFragment() {}
}
