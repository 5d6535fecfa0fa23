/*
 * Shows the driving schools both as map markers and as a list, with a tab bar switching which of
 * the two is visible. onViewCreated copies the schools from SchoolsManager into the schools field
 * and builds the list adapter from it. It then sets up the map only once location permission is
 * held, either at once or later from the permission result callback. The map callback adds markers
 * and opens a dialog on marker taps. On the first location fix it reorders the schools field by
 * distance, hands the distances to the adapter and fits the camera. Row taps, marker lookup and
 * the distance sort all read that same schools field.
 */
package com.midenia.refactoring.presentation.camrider.schools

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.camrider.School
import com.midenia.theorytest.camrider.SchoolListAdapter
import com.midenia.theorytest.camrider.SchoolsManager
import com.midenia.theorytest.camrider.ui.SchoolsInfoActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayout
import java.math.BigDecimal

class SchoolsFragment : HeaderFragment<SchoolsContract.Presenter>(), SchoolsContract.View {

    /**
     * Working copy of the schools in display order; it starts in SchoolsManager order and is
     * rearranged in place once by distance.
     */
    private var schools = ArrayList<School>()

    private var mapFragment: SupportMapFragment? = null

    /**
     * Set on the first location fix so the sort and camera fit run only once; later location
     * updates change nothing.
     */
    private var isSorted = false

    /**
     * Lets showMap and showList touch visibility only on a real change; it starts true, so
     * selecting tab 0 first does nothing.
     */
    private var mapDisplay = true

    /**
     * Pairs the location request made in checkAndRequestPermission with its result in
     * onRequestPermissionsResult.
     */
    private val requestLocationPermissionCode = 1001

    private var adapter: SchoolListAdapter? = null

    companion object {
        fun newInstance(): SchoolsFragment {
            return SchoolsFragment()
        }
    }

    /**
     * The presenter receives the navigator handed in by HeaderFragment.
     */
    override fun createPresenter(navigator: Navigator): SchoolsContract.Presenter = SchoolsPresenter(navigator)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.schools_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<HeaderView>(com.midenia.theorytest.R.id.header).setTitle(getString(R.string.Schools))
        view.findViewById<HeaderView>(com.midenia.theorytest.R.id.header).hideActionButton()

        // Filled before the map is set up, since the markers, dialog lookup and sort in
        // setupMapFragment all read this list.
        schools = ArrayList(SchoolsManager.instance(activity).schools)
        adapter = SchoolListAdapter(activity, schools)

        view.findViewById<ListView>(com.midenia.theorytest.R.id.schools_list).apply {
            setAdapter(this@SchoolsFragment.adapter)
        }

        view.findViewById<ListView>(com.midenia.theorytest.R.id.schools_list).apply {
            setOnItemClickListener { _, _, i, _ ->
                val intent = Intent(activity, SchoolsInfoActivity::class.java)
                // i is the row position and is used directly as an index into schools in its
                // current order.
                intent.putExtra("school", schools[i])
                startActivity(intent)
            }
        }

        view.findViewById<TabLayout>(com.midenia.theorytest.R.id.tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab 0 shows the map and tab 1 the list; any other position changes nothing.
                    if (tab.position == 0) showMap()
                    if (tab.position == 1) showList()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

        //  handling map loading
        if (checkAndRequestPermission())
            // Without permission, the map is set up later from onRequestPermissionsResult, and
            // only if the user grants it.
            setupMapFragment()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first requested permission's result decides; fine location is listed first
        // whenever it was missing.
        if (requestCode == requestLocationPermissionCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupMapFragment()
        }
    }

    /**
     * Returns true when fine and coarse location are both granted; otherwise it asks only for the
     * missing ones and returns false.
     */
    private fun checkAndRequestPermission(): Boolean {
        val finePermission = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
        val coarsePermission = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)

        val permissions = mutableListOf<String>()
        if (finePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        if (coarsePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)

        if (permissions.isNotEmpty()) {
            this.requestPermissions(permissions.toTypedArray(), requestLocationPermissionCode)
            return false
        }
        return true
    }

    private fun setupMapFragment() {

        //  add map fragment to the container and get fragment; a recreated view gets back the one
        //  the child fragment manager restored
        mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as? SupportMapFragment
        if (mapFragment == null) {
            mapFragment = SupportMapFragment()
            childFragmentManager.beginTransaction()
                .add(R.id.map_container, mapFragment!!)
                .commit()
        }
        // The callback runs once the map is ready, so markers and listeners are attached after
        // this method returns.
        mapFragment?.getMapAsync { map ->

            for (s in schools) {
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(s.latitude, s.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                )
            }

            // Returning true consumes the tap, so the map skips its default marker behaviour of
            // showing an info window and centring.
            map.setOnMarkerClickListener {

                //  show school info dialog if user clicks on marker
                //  open full info activity if user clicks "VIEW"
                val school = findSchoolByPosition(it.position)
                AlertDialog.Builder(requireContext())
                    .setTitle(school!!.provider)
                    .setMessage(school.office)
                    .setIcon(school.logo)
                    .setPositiveButton(R.string.View) { _, _ ->
                        val intent = Intent(activity, SchoolsInfoActivity::class.java)
                        intent.putExtra("school", school)
                        startActivity(intent)
                    }
                    .create()
                    .show()
                true
            }

            // Turns on the location layer whose updates drive the listener below; setupMapFragment
            // is reached only after the permission checks.
            map.isMyLocationEnabled = true

            map.setOnMyLocationChangeListener { location ->

                //  closest school list computing
                if (!isSorted) {
                    isSorted = true

                    val dis = DoubleArray(schools.size)
                    val schoolLoc = Location("schoolLocation")

                    for (i in schools.indices) {

                        //  computing distance from location to each school, in miles
                        schoolLoc.latitude = schools[i].latitude
                        schoolLoc.longitude = schools[i].longitude
                        // distanceTo gives metres; dividing by 1609.344 gives miles, rounded to
                        // two places half-down. For example, 2414 m becomes 1.49999 miles and then
                        // 1.50.
                        dis[i] = location.distanceTo(schoolLoc).toDouble()
                        dis[i] = dis[i] / 1609.344
                        val bd = BigDecimal(dis[i])
                        dis[i] = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()
                    }

                    // A separate copy is needed because the sort marks used entries in comDis
                    // while it overwrites dis with the sorted values.
                    val comDis = DoubleArray(dis.size) //  distance comparison source
                    comDis.forEachIndexed { i, item -> comDis[i] = dis[i] }

                    val indexes = IntArray(schools.size)
                    // Selection sort: each pass takes the smallest remaining distance, marks it
                    // used with Double.MAX_VALUE and records its index. With equal distances the
                    // lower index wins because the test is strict. For [3.0, 1.5, 2.0], indexes
                    // becomes [1, 2, 0] and dis becomes [1.5, 2.0, 3.0].
                    for (i in schools.indices) {

                        //  sorting distances
                        var min = Double.MAX_VALUE
                        var minIndex = 0
                        for (j in schools.indices) {
                            if (min > comDis[j]) {
                                min = comDis[j]
                                minIndex = j
                            }
                        }
                        comDis[minIndex] = Double.MAX_VALUE
                        indexes[i] = minIndex
                        dis[i] = min
                    }
                    // Refilled in place rather than replaced, so it stays the same list object the
                    // adapter was built with and the click handlers read.
                    schools.clear()

                    val manager = SchoolsManager.instance(activity)
                    // The indexes are positions in schools, which still holds SchoolsManager order
                    // at this point, so manager.schools[i] picks the same school; this is why the
                    // sort may run only once.
                    for (i in indexes) {
                        schools.add(manager.schools[i])
                    }

                    //  set the distances for the adapter
                    adapter?.setDistances(dis)
                    // dis is now in the same order as the refilled schools list.
                    adapter?.notifyDataSetChanged()

                    //  move camera to show user location and all schools
                    val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                    // The user's position is included with every school so the camera frames both;
                    // 50 is the padding in pixels around the bounds.
                    builder.include(LatLng(location.latitude, location.longitude))
                    for (s in schools) builder.include(LatLng(s.latitude, s.longitude))
                    map.moveCamera(
                        CameraUpdateFactory
                            .newLatLngBounds(builder.build(), 50)
                    )
                }
            }
        }
    }

    private fun showMap() {
        if (!mapDisplay) {
            mapDisplay = true
            view?.findViewById<FrameLayout>(com.midenia.theorytest.R.id.map_container)?.visibility = FrameLayout.VISIBLE
            view?.findViewById<ListView>(com.midenia.theorytest.R.id.schools_list)?.visibility = ListView.GONE
        }
    }

    private fun showList() {
        if (mapDisplay) {
            mapDisplay = false
            view?.findViewById<FrameLayout>(com.midenia.theorytest.R.id.map_container)?.visibility = FrameLayout.GONE
            view?.findViewById<ListView>(com.midenia.theorytest.R.id.schools_list)?.visibility = ListView.VISIBLE
        }
    }

    /**
     * Matches by exact coordinate equality, which works because each marker was placed at its
     * school's own latitude and longitude; returns the first match or null.
     */
    fun findSchoolByPosition(position: LatLng): School? {
        for (s in schools) {
            if (s.latitude == position.latitude && s.longitude == position.longitude)
                return s
        }
        return null
    }
}
