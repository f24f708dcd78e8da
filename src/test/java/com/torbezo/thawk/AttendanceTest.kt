/*
 * Drives the attendance screens against the test API server with a simulated GPS provider. The
 * tests cover check-in and check-out on MapsHomeActivity, the settings prompt when GPS is off, and
 * the server accepting only marks that flip the state. They also cover Map_Home_Activity2's
 * accuracy check, the manager's list of today's attendance, the one-marker OnlyMap and the
 * month-filtered personal history. Each test logs in through AppTest, opens a dashboard tile by
 * its grid position and runs the main looper until the server's answers land. JUnit runs AppTest's
 * reset before this class's @Before, which fixes the device id and turns the GPS provider on.
 */
package com.torbezo.thawk

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.home.Map_Home_Activity2
import com.torbezo.thawk.home.MapsHomeActivity
import com.torbezo.thawk.myattendanceinfo.MyAttendenceInfoActivity
import com.torbezo.thawk.today_attendence.OnlyMap
import com.torbezo.thawk.today_attendence.TodaysAttendence_Activity
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AttendanceTest : AppTest() {
    /**
     * A getter, so every use fetches the service from the current test's application.
     */
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun device() {
        // The direct API calls below send this same value as their device argument.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Builds a GPS fix whose wall-clock time and elapsed realtime are both the current moment.
     */
    private fun fix(latitude: Double, longitude: Double, accuracy: Float) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        this.accuracy = accuracy
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Relies on getMapAsync calling back before it returns; otherwise map would still be null and
     * the !! would throw.
     */
    private fun mapOf(activity: androidx.fragment.app.FragmentActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        return map!!
    }

    private fun button(activity: android.app.Activity) = activity.findViewById<Button>(R.id.btn_submit)
    private fun status(activity: android.app.Activity) = activity.findViewById<TextView>(R.id.tv_status).text.toString()

    /**
     * Position is the tile's index in the dashboard grid, and the screen it opens depends on who
     * is logged in. Index 2 opens today's attendance for the manager but the personal history for
     * Ravi.
     */
    private fun openTile(dashboard: MainActivity, position: Int): android.app.Activity {
        dashboard.findViewById<GridView>(R.id.grid_view).performItemClick(null, position, 0)
        return next(dashboard)
    }

    private fun api() = RestApi.getClient()!!.create(API::class.java)
    /**
     * Logs in through the API rather than the UI and takes the body string as the session token.
     */
    private fun token(email: String, password: String) = api().login(email, password, "k").execute().body()!!.asString
    /**
     * Checks Ravi in on the server before any screen loads, so the lists show a check-in for today
     * with these coordinates.
     */
    private fun checkInRavi() = api().markAttandance("Login", "77.5946", "12.9716", "device-7", "k", token("ravi@torbezo.test", "ravi123")).execute()

    @Test
    fun markAttendanceChecksInAndOutWithTheFix() {
        val home = openTile(logIn("ravi@torbezo.test", "ravi123"), 0) as MapsHomeActivity
        waitFor("the status") { status(home) == "CURRENT STATUS : CHECKED OUT" }
        // The first tap comes before any fix exists, so the screen only asks the user to wait.
        tap(button(home))
        assertDialog("Please wait we are fetching your location")

        // Delivering a fix moves the map camera onto it, and the second tap then sends the mark.
        shadowOf(locationManager).simulateLocation(fix(12.9716, 77.5946, 8f))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12.9716, mapOf(home).cameraPosition.target.latitude, 1e-9)
        tap(button(home))
        waitFor("check-in") { button(home).text == "CHECK OUT" }
        assertEquals("CURRENT STATUS : CHECKED IN", status(home))
        val prefs = MySharedPrefrence(home)
        // After check-in, the stored status is the next mark to send (Logout); after check-out it
        // is Login again.
        assertEquals("Logout", prefs.getString(prefs.checkInStatus!!))
        assertTrue(server.checkedIn(server.users.first { it.userId == 3 }))

        val tokens = server.tokens.toMap()
        // The tokens are saved, then cleared, so a second screen's status request fails. That
        // screen must still show CHECK OUT from the stored status, and the tokens are restored
        // before check-out.
        server.tokens.clear() // the session expires: another screen keeps the cached status
        val controller = Robolectric.buildActivity(MapsHomeActivity::class.java).setup()
        settle()
        assertEquals("CHECK OUT", button(controller.get()).text)
        server.tokens.putAll(tokens)
        // Destroying the second screen must remove exactly one location listener.
        val listening = shadowOf(locationManager).locationUpdateListeners.size
        controller.destroy() // its location updates end with it
        assertEquals(listening - 1, shadowOf(locationManager).locationUpdateListeners.size)

        tap(button(home))
        waitFor("check-out") { button(home).text == "CHECK IN" }
        assertEquals("CURRENT STATUS : CHECKED OUT", status(home))
        assertEquals("Login", prefs.getString(prefs.checkInStatus!!))
        // Only user 3's marks dated today count. They must be Login then Logout, and the first
        // carries the fix's latitude and longitude as strings.
        val today = server.marks.filter { it.userId == 3 && it.time.toLocalDate() == java.time.LocalDate.now() }
        assertEquals(listOf("Login", "Logout"), today.map { it.type })
        assertEquals(listOf("12.9716", "77.5946"), listOf(today[0].latitude, today[0].longitude))
    }

    @Test
    fun markAttendanceWithGpsOffAsksForTheLocationSettings() {
        logIn<MainActivity>("ravi@torbezo.test", "ravi123")
        // GPS is switched off after login, so opening the screen must start the location settings
        // for a result with request code 1551.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val home = start(MapsHomeActivity::class.java)
        waitFor("the settings screen") { shadowOf(home).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.action)
        assertEquals(1551, asked.requestCode)
    }

    @Test
    fun serverTakesOnlyTheMarkThatFlipsTheState() {
        val token = token("ravi@torbezo.test", "ravi123")
        // Both helpers read the boolean result field of the body under one token.
        fun mark(type: String) = api().markAttandance(type, "77.5", "12.9", "device-7", "k", token).execute().body()!!.asJsonObject["result"].asBoolean
        fun checkedIn() = api().checkTodayAttendance("k", token).execute().body()!!.asJsonObject["result"].asBoolean
        // A Logout before any Login is refused, a repeated Login is refused, and an unknown token
        // gets HTTP 401.
        assertFalse(mark("Logout"))
        assertTrue(mark("Login"))
        assertTrue(checkedIn())
        assertFalse(mark("Login"))
        assertTrue(mark("Logout"))
        assertFalse(checkedIn())
        assertEquals(401, api().checkTodayAttendance("k", "not-a-token").execute().code())
    }

    @Test
    fun secondScreenRefusesAnInaccurateFix() {
        logIn<MainActivity>("sara@torbezo.test", "sara123")
        // A fix with 500 m accuracy must be refused with the reset-GPS dialog.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(12.9, 77.6, 500f))
        val home = start(Map_Home_Activity2::class.java)
        waitFor("the status") { button(home).text == "CHECK IN" }
        tap(button(home))
        assertDialog("Please reset gps as your location is not accurate")

        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(12.9, 77.6, 20f))
        // idleFor advances the looper clock 8 seconds, so the screen's own timer rereads the 20 m
        // fix before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)) // the screen's own refresh
        tap(button(home))
        waitFor("check-in") { button(home).text == "CHECK OUT" }
        assertEquals("CURRENT STATUS : CHECKED IN", status(home))
        assertTrue(server.checkedIn(server.users.first { it.userId == 4 }))
    }

    @Test
    fun todaysAttendanceListsEveryoneAndOpensTheirPlace() {
        checkInRavi()
        // The manager sees five rows. Ravi has an in time and an empty out time, while Sara, who
        // never checked in, shows 0:00 am.
        val today = openTile(logIn("manager@torbezo.test", "manager123"), 2) as TodaysAttendence_Activity
        val list = today.findViewById<ListView>(R.id.list_view)
        waitFor("the rows") { list.adapter != null }
        assertEquals(5, list.adapter.count)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        val ravi = rows.single { it.findViewById<TextView>(R.id.tv_empName).text == "Ravi Kumar" }
        assertTrue(ravi.findViewById<TextView>(R.id.tv_checkInTime).text.matches(Regex("In : \\d+:\\d\\d [ap]m")))
        assertEquals("Out : ", ravi.findViewById<TextView>(R.id.tv_checkOutTime).text.toString())
        val sara = rows.single { it.findViewById<TextView>(R.id.tv_empName).text == "Sara Khan" }
        assertEquals("In : 0:00 am", sara.findViewById<TextView>(R.id.tv_checkInTime).text.toString())

        // Tapping an address opens a map with the extra lat as "latitude,longitude". A user with
        // no check-in gets a dialog instead.
        ravi.findViewById<TextView>(R.id.tv_checkInAdress).performClick()
        assertEquals("12.9716,77.5946", shadowOf(today).nextStartedActivity.getStringExtra("lat"))
        sara.findViewById<TextView>(R.id.tv_checkInAdress).performClick()
        assertDialog("User Has Not Checked In")
    }

    @Test
    fun onlyMapMarksThePlaceItIsGiven() {
        // The extra uses the same "latitude,longitude" form the lists send.
        val map = start(OnlyMap::class.java, Intent(app, OnlyMap::class.java).putExtra("lat", "12.5,77.25"))
        val marker = mapOf(map).markers.single()
        assertEquals("YOU WERE HERE", marker.title)
        assertEquals(12.5, marker.position.latitude, 1e-9)
        assertEquals(77.25, marker.position.longitude, 1e-9)
        assertEquals(77.25, mapOf(map).cameraPosition.target.longitude, 1e-9)
    }

    /**
     * Reads each row's date label, which the row shows in its tv_empId view.
     */
    private fun dates(list: ListView) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_empId).text.toString() }

    /**
     * Opens the month picker from the label and confirms the given year and zero-based month on
     * day 1.
     */
    private fun pickMonth(info: MyAttendenceInfoActivity, year: Int, month: Int) {
        tap(info.findViewById(R.id.tv_month_year))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, 1)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun myAttendanceListsMyDaysNewestFirstAndByMonth() {
        checkInRavi()
        val info = openTile(logIn("ravi@torbezo.test", "ravi123"), 2) as MyAttendenceInfoActivity
        val list = info.findViewById<ListView>(R.id.list_view)
        waitFor("the days") { list.adapter != null }
        // Newest first: today's check-in, then the server's seeded days.
        assertEquals(listOf("Date : ${LocalDate.now()}", "Date : 2026-11-13", "Date : 2026-11-12", "Date : 2026-10-05"), dates(list))
        assertEquals("Out : ", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tv_checkOutTime).text.toString())

        // Month index 9 shows as 2026-10 and keeps one day. Index 8 below finds none, shows a
        // dialog and empties the list.
        pickMonth(info, 2026, 9)
        assertEquals("2026-10", info.findViewById<TextView>(R.id.tv_month_year).text.toString())
        assertEquals(listOf("Date : 2026-10-05"), dates(list))
        list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tv_checkInAdress).performClick()
        assertEquals("12.9716,77.5946", shadowOf(info).nextStartedActivity.getStringExtra("lat"))

        pickMonth(info, 2026, 8)
        assertDialog("No result found")
        assertEquals(0, list.adapter.count)
    }
}
