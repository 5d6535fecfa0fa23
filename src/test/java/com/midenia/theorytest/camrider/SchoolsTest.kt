/*
 * These tests open the driving-schools screen from the main menu, with location permission
 * granted. setUp switches the screen to its list tab and lays the list out so rows exist as child
 * views. The tests read School items straight from the adapter. They check the order of the list
 * before and after a simulated location fix, the school page that a row opens, and that recreating
 * the activity leaves a single map.
 */
package com.midenia.theorytest.camrider

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.midenia.carlite.R
import com.midenia.insurance.MainMenu
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.presentation.main.activity.MainActivity
import com.midenia.refactoring.presentation.camrider.schools.SchoolsFragment
import com.midenia.theorytest.camrider.ui.SchoolsInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Driving schools from the main menu: the list, a school's page, nearest first once the location is known. */
@RunWith(RobolectricTestRunner::class)
class SchoolsTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var list: ListView

    @Before
    fun setUp() {
        // Permissions are granted before the activity starts, so the schools screen can use the
        // location from its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        controller = MainMenu.launch()
        main = controller.get()
        MainMenu.open(main, Action.ShowSchools)
        val view = (MainMenu.current(main) as SchoolsFragment).requireView()
        // Tab 1 shows the list and hides map_container, as listOpensASchoolsPage asserts.
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        list = view.findViewById(R.id.schools_list)
        // Measuring with 0 specs means UNSPECIFIED. The layout at 1000×2000 then creates child
        // rows, which getChildAt needs.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
    }

    /**
     * Reads the providers in the adapter's current order.
     */
    private fun providers() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as School).provider }

    @Test
    fun listOpensASchoolsPage() {
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, MainMenu.current(main)!!.requireView().findViewById<View>(R.id.map_container).visibility)
        // With no location known, the list keeps its default order, headed by First Gear.
        assertEquals("First Gear Driving School", providers()[0])
        assertEquals(5, list.adapter.count)

        // Clicking row 1 starts SchoolsInfoActivity for that school.
        list.performItemClick(list.getChildAt(1), 1, 1)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SchoolsInfoActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(SchoolsInfoActivity::class.java, intent).setup().get()
        assertEquals("Clear Road Driving School", page.findViewById<TextView>(R.id.school_provider).text.toString())
    }

    @Test
    fun nearestFirstOnceTheLocationIsKnown() {
        // The fix carries the current time, so it is recent when the screen receives it.
        val leeds = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 53.79; longitude = -1.54; time = System.currentTimeMillis()
        }
        shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(leeds)
        // Runs the location callback and the list update that it posts.
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("Green Light Driving School", "Mirror Signal Driving School", "Clear Road Driving School",
            "Roundabout Driving School", "First Gear Driving School"), providers())
        // getView with no convertView builds a fresh row for position 0. Its distance is visible
        // and reads like "0.83 miles".
        val first = list.adapter.getView(0, null, list).findViewById<TextView>(R.id.school_distance)
        assertEquals(View.VISIBLE, first.visibility)
        assertTrue(first.text.toString(), Regex("0\\.8\\d miles").matches(first.text))
    }

    @Test
    fun turningTheDeviceKeepsOneMap() {
        // Recreating stands in for turning the device. The fragment must then be looked up again
        // in the new activity.
        controller.recreate()
        shadowOf(getMainLooper()).idle()
        val schools = MainMenu.current(controller.get()) as SchoolsFragment
        // Exactly one child fragment and one view in map_container, so recreating did not add a
        // second map.
        assertEquals(1, schools.childFragmentManager.fragments.size)
        assertEquals(1, schools.requireView().findViewById<ViewGroup>(R.id.map_container).childCount)
    }
}
