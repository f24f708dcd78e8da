/*
 * Covers login, password reset, the dashboard's tiles and logout. The tests drive the screens
 * through their views and check the dialogs, the started activities, the saved preferences and the
 * fake server's records. The tile tests tie each grid position to the activity its click starts,
 * both for fixed accounts and for role and feature strings written straight into preferences.
 */
package com.torbezo.thawk

import android.content.DialogInterface
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torbezo.thawk.addtimesheet.TimeSheetActivity
import com.torbezo.thawk.applyforleave.ApplyForLeaveActivity
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.dashboard.MainAdapter
import com.torbezo.thawk.forgot_password.ForgotPasswordActivity
import com.torbezo.thawk.home.MapsHomeActivity
import com.torbezo.thawk.leaveRequest.LeaveRequstActivity
import com.torbezo.thawk.login.LoginActivity
import com.torbezo.thawk.myattendanceinfo.MyAttendenceInfoActivity
import com.torbezo.thawk.mydiary.MyDiaryActivity
import com.torbezo.thawk.project_managment.ProjectManagmentActivity
import com.torbezo.thawk.today_attendence.TodaysAttendence_Activity
import com.torbezo.thawk.todaycompletejob.TodayCompletedJobActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {
    /**
     * Fills both fields and clicks submit directly, without the tap helper.
     */
    private fun typeAndSubmit(login: LoginActivity, email: String, password: String) {
        login.findViewById<TextView>(R.id.ed_email).text = email
        login.findViewById<TextView>(R.id.ed_password).text = password
        login.findViewById<TextView>(R.id.btn_submit).performClick()
    }

    @Test
    fun logInChecksTheFieldsAndThePasswordThenStoresTheSession() {
        val login = start(LoginActivity::class.java)
        // A password of only spaces counts as missing, so the form asks for the details.
        typeAndSubmit(login, "ravi@torbezo.test", "  ")
        assertDialog("Please enter the following details")
        typeAndSubmit(login, "ravi@torbezo.test", "wrong")
        assertDialog("Please check your login details")
        // Neither failed attempt may start another screen.
        assertNull(shadowOf(login).peekNextStartedActivity())

        val dashboard: MainActivity = logIn("ravi@torbezo.test", "ravi123")
        val prefs = MySharedPrefrence(dashboard)
        // The stored token must be one the server issued for this email, and the other keys hold
        // Ravi's id, role, company, casual balance and check-in state.
        assertTrue(server.tokens[prefs.getString(prefs.accessToken!!)]!!.email == "ravi@torbezo.test")
        assertEquals("3", prefs.getString(prefs.userId!!))
        assertEquals("Employee", prefs.getString(prefs.role!!))
        assertEquals("1", prefs.getString(prefs.companyId!!))
        assertEquals("5", prefs.getString(prefs.pendingCasualLeaves!!))
        assertEquals("Login", prefs.getString(prefs.checkInStatus!!))
    }

    @Test
    fun forgotPasswordMailsKnownAddressesOnly() {
        val login = start(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.tv_forgot).performClick()
        val forgot: ForgotPasswordActivity = next(login)
        forgot.findViewById<TextView>(R.id.ed_email).text = "nobody@torbezo.test"
        forgot.findViewById<TextView>(R.id.btn_submit).performClick()
        // An unknown address gets a dialog, and no mail is queued.
        assertDialog("Please confirm you email id")
        assertTrue(server.outbox.isEmpty())

        // Dismisses the dialog so that the next assertion sees the new one.
        ShadowDialog.getLatestDialog().dismiss()
        // The padded address is still accepted, and the mail goes to Sara and carries her
        // password.
        forgot.findViewById<TextView>(R.id.ed_email).text = " sara@torbezo.test "
        forgot.findViewById<TextView>(R.id.btn_submit).performClick()
        assertDialog("Password has sent to your email id")
        assertTrue(server.outbox.single().startsWith("To: sara@torbezo.test"))
        assertTrue(server.outbox.single().contains("sara123"))
    }

    /**
     * Builds each tile's view from the adapter and reads its label.
     */
    private fun tileLabels(dashboard: MainActivity): List<String> {
        val adapter = dashboard.findViewById<GridView>(R.id.grid_view).adapter
        return (0 until adapter.count).map {
            adapter.getView(it, null, dashboard.findViewById(R.id.grid_view)).findViewById<TextView>(R.id.tv_label).text.toString()
        }
    }

    /**
     * Clicks a tile and returns the class name of the activity it started. nextStartedActivity
     * also removes that intent, so each call sees only its own click.
     */
    private fun opens(dashboard: MainActivity, position: Int): String {
        val grid = dashboard.findViewById<GridView>(R.id.grid_view)
        grid.performItemClick(null, position, 0)
        return shadowOf(dashboard).nextStartedActivity.component!!.className
    }

    @Test
    fun dashboardShowsTheUserAndEachTileOpensItsScreen() {
        val dashboard: MainActivity = logIn("manager@torbezo.test", "manager123")
        // The user's name is shown with a trailing space.
        assertEquals("Mohan ", dashboard.findViewById<TextView>(R.id.tv_userName).text.toString())
        assertEquals("Torbezo Accounting", dashboard.findViewById<TextView>(R.id.tv_c_name).text.toString())
        val screens = listOf(MapsHomeActivity::class, ApplyForLeaveActivity::class, TodaysAttendence_Activity::class,
            MyAttendenceInfoActivity::class, LeaveRequstActivity::class, TimeSheetActivity::class,
            ProjectManagmentActivity::class, TodayCompletedJobActivity::class, MyDiaryActivity::class)
        assertEquals(9, tileLabels(dashboard).size)
        // Each tile label serves as the failure message, so a mismatch names the tile.
        screens.forEachIndexed { i, screen -> assertEquals(tileLabels(dashboard)[i], screen.java.name, opens(dashboard, i)) }
    }

    @Test
    fun tilesFollowTheRoleAndFeatureFour() {
        val dashboard = start(MainActivity::class.java)
        val prefs = MySharedPrefrence(dashboard)
        // Writes the role and features into preferences and sets a fresh adapter, so the grid's
        // tiles are rebuilt from them.
        fun tiles(role: String, features: String): List<String> {
            prefs.putString(prefs.role, role)
            prefs.putString(prefs.features, features)
            dashboard.findViewById<GridView>(R.id.grid_view).adapter = MainAdapter(dashboard)
            return tileLabels(dashboard)
        }
        // Feature 4 adds three tiles for an employee, from 4 to 7. With features 1,2,3 a manager
        // gets 6 tiles and an admin 3, and with 4 the admin also reaches 6.
        assertEquals(listOf("Mark\nAttendance", "Apply\nfor Leave", "My Attendence\nInfo", "Add\nTimesheet"), tiles("Employee", "1,2,3"))
        assertEquals(7, tiles("Employee", "1,2,3,4").size)
        assertEquals(6, tiles("CompanyManager", "1,2,3").size)
        assertEquals(listOf("Today's\nAttendance", "Leave\nRequests", "Add\nTimesheet"), tiles("CompanyAdmin", "1,2,3"))
        val admin = tiles("CompanyAdmin", "1,2,3,4")
        assertEquals(6, admin.size)
        // the admin's click branch follows the admin's tiles
        val adminScreens = listOf(TodaysAttendence_Activity::class, LeaveRequstActivity::class, TimeSheetActivity::class,
            ProjectManagmentActivity::class, TodayCompletedJobActivity::class, MyDiaryActivity::class)
        // Clicks on a rebuilt grid must follow the current role: the admin's position 0 opens
        // today's attendance, and after switching back to Employee, position 0 opens the map
        // screen.
        adminScreens.forEachIndexed { i, screen -> assertEquals(screen.java.name, opens(dashboard, i)) }
        val employeeScreens = listOf(MapsHomeActivity::class, ApplyForLeaveActivity::class, MyAttendenceInfoActivity::class,
            TimeSheetActivity::class, ProjectManagmentActivity::class, TodayCompletedJobActivity::class, MyDiaryActivity::class)
        tiles("Employee", "1,2,3,4")
        employeeScreens.forEachIndexed { i, screen -> assertEquals(screen.java.name, opens(dashboard, i)) }
    }

    @Test
    fun logOutAsksFirstAndClearsTheSession() {
        val dashboard: MainActivity = logIn("ravi@torbezo.test", "ravi123")
        dashboard.findViewById<android.view.View>(R.id.img_logout).performClick()
        assertDialog("Do you want to exit?")
        // Declining keeps the dashboard open and starts nothing.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        assertFalse(dashboard.isFinishing)
        assertNull(shadowOf(dashboard).peekNextStartedActivity())

        dashboard.findViewById<android.view.View>(R.id.img_logout).performClick()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        assertTrue(dashboard.isFinishing)
        val prefs = MySharedPrefrence(dashboard)
        // Confirming leaves the token and the email as empty strings.
        assertEquals("", prefs.getString(prefs.accessToken!!))
        assertEquals("", prefs.getString(prefs.email!!))
    }
}
