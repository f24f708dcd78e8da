/*
 * Exercises leave requests from both sides: an employee applying through the form, a manager
 * approving or rejecting in the request list, and the server's own rules called through the API.
 * The helpers log in through the API to get tokens, fill the form's date pickers and reason, and
 * read list rows by building each adapter view. Server records and the pending-leave counts from
 * the user info call confirm what each step changed.
 */
package com.torbezo.thawk

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.torbezo.thawk.applyforleave.ApplyForLeaveActivity
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.leaveRequest.LeaveRequstActivity
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class LeaveTest : AppTest() {
    private fun api() = RestApi.getClient()!!.create(API::class.java)
    /**
     * Logs in through the API and returns the response body as the session token that the later
     * calls pass.
     */
    private fun token(email: String, password: String) = api().login(email, password, "k").execute().body()!!.asString

    private fun pickDate(screen: ApplyForLeaveActivity, field: Int, date: String) {
        tap(screen.findViewById(field))
        val d = LocalDate.parse(date)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so 2027-03-10 is set as (2027, 2, 10).
        picker.updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /**
     * Picks both dates, then fills the reason and submits; the form reports each outcome in a
     * dialog.
     */
    private fun apply(screen: ApplyForLeaveActivity, from: String, to: String, reason: String) {
        pickDate(screen, R.id.tv_startDate, from)
        pickDate(screen, R.id.tv_endDate, to)
        screen.findViewById<EditText>(R.id.ed_reason).setText(reason)
        tap(screen.findViewById(R.id.btn_submit))
    }

    private fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    @Test
    fun applyForLeaveSendsTheRequestToTheChosenManager() {
        val dashboard: MainActivity = logIn("ravi@torbezo.test", "ravi123")
        server.users.first { it.userId == 3 }.leave["sick"] = 3 // a sick day approved since login
        dashboard.findViewById<GridView>(R.id.grid_view).performItemClick(null, 1, 0)
        val screen: ApplyForLeaveActivity = next(dashboard)
        val managers = screen.findViewById<Spinner>(R.id.manager_spinner)
        waitFor("the managers") { managers.adapter != null }
        settle()
        // The category order fixes the spinner positions, so setSelection(1) picks Sick Leave,
        // which is stored as category 2.
        assertEquals(listOf("Casual Leave (5)", "Sick Leave(4)", "Privilege Leave(10)", "Other Leave(1)"), items(screen.findViewById(R.id.spinnr)))
        assertEquals(listOf("Mohan Das", "Lena Pinto"), items(managers))
        screen.findViewById<Spinner>(R.id.spinnr).setSelection(1)
        // Position 1 of the managers is Lena Pinto, stored as manager 5.
        managers.setSelection(1)
        settle()

        // The form checks in a fixed order: both dates present, end date not before start date,
        // then a non-empty reason.
        tap(screen.findViewById(R.id.btn_submit))
        assertDialog("Please select From Date and To Date")
        apply(screen, "2027-03-10", "2027-03-08", "Family function")
        assertDialog("To Date can not be less than From Date")
        apply(screen, "2027-03-08", "2027-03-10", "")
        assertDialog("Please enter Reason")
        apply(screen, "2027-03-08", "2027-03-10", "Family function")
        assertDialog("Request added successfully")
        // A successful submit clears the dates and the reason.
        assertEquals("", screen.findViewById<TextView>(R.id.tv_startDate).text.toString())
        assertEquals("", screen.findViewById<EditText>(R.id.ed_reason).text.toString())
        val leave = server.leaves.single()
        assertEquals(listOf(3, 2, 5, "Pending"), listOf(leave.userId, leave.category, leave.managerId, leave.status))
        assertEquals(LocalDate.parse("2027-03-08"), leave.from)

        // 2027-03-10 to 03-12 shares 03-10 with the stored request, so it is refused and nothing
        // more is stored.
        apply(screen, "2027-03-10", "2027-03-12", "More days")
        assertDialog("Leave already applied for selected date")
        apply(screen, "2027-01-25", "2027-01-27", "Long weekend")
        assertDialog("Leave applied date is already a Holiday")
        assertEquals(1, server.leaves.size)

        server.tokens.clear() // the session expires
        // With the session expired, the test expects the last message to stay the holiday one.
        apply(screen, "2027-06-01", "2027-06-02", "Trip")
        assertDialog("Leave applied date is already a Holiday")
        // A screen opened without a valid session is expected to leave no progress dialog behind.
        val expired = start(ApplyForLeaveActivity::class.java)
        settle()
        assertEquals(null, expired.commonThings.progressBarDialog)
    }

    /**
     * Builds every row from the adapter rather than from the laid-out children, so all rows can be
     * read whatever the list's height.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    private fun openRequests(): LeaveRequstActivity {
        val dashboard: MainActivity = logIn("manager@torbezo.test", "manager123")
        dashboard.findViewById<GridView>(R.id.grid_view).performItemClick(null, 4, 0)
        return next(dashboard)
    }

    /**
     * Reads the employee's pending casual days from the user info response.
     */
    private fun casualLeft(token: String) =
        api().getUserInfo("k", token).execute().body()!!.asJsonObject["employeeLeaveDetatilsView"].asJsonObject["pendingCasualLeaves"].asInt

    @Test
    fun decideLeaveRequestsApprovesWithPaidDaysAndRejects() {
        val ravi = token("ravi@torbezo.test", "ravi123")
        // Seeds two requests through the API. The second passes an empty last argument, which
        // shows below as a blank approving manager.
        api().addLeaveRequest("k", ravi, "2027-03-08", "2027-03-10", "1", "0", "0", "0", "1", "1", "Family function", "2").execute()
        api().addLeaveRequest("k", ravi, "2027-04-05", "2027-04-05", "2", "0", "0", "0", "2", "1", "Dentist", "").execute()
        val screen = openRequests()
        val list = screen.findViewById<ListView>(R.id.list_view)
        waitFor("the requests") { list.adapter != null }
        // Rows follow the order in which the requests were added.
        val (casual, sick) = rows(list)
        assertEquals("Ravi Kumar", casual.findViewById<TextView>(R.id.tv_empName).text.toString())
        assertEquals("TZ003", casual.findViewById<TextView>(R.id.tv_empId).text.toString())
        assertEquals("FROM : 2027-03-08", casual.findViewById<TextView>(R.id.tv_from).text.toString())
        assertEquals("Leave Type : Casual Leave", casual.findViewById<TextView>(R.id.tv_leaveType).text.toString())
        assertEquals("Approving Manager : Mohan Das", casual.findViewById<TextView>(R.id.tv_approvee).text.toString())
        assertEquals("Approving Manager : ", sick.findViewById<TextView>(R.id.tv_approvee).text.toString())

        // Nine paid days exceed the five pending casual days, so approval is refused. Then 2 paid
        // plus 1 unpaid is accepted and leaves 5 − 2 = 3.
        casual.findViewById<EditText>(R.id.tv_paidLeave).setText("9")
        tap(casual.findViewById(R.id.tv_approve))
        assertDialog("Only 5 days of Casual Leave are pending for this employee")
        casual.findViewById<EditText>(R.id.tv_paidLeave).setText("2")
        casual.findViewById<EditText>(R.id.tv_unpaidLeave).setText("1")
        tap(casual.findViewById(R.id.tv_approve))
        assertDialog("Request Accepted")
        assertEquals(3, casualLeft(ravi))
        tap(sick.findViewById(R.id.tv_rejected))
        assertDialog("Request Rejected")
        assertEquals(listOf("Approved", "Rejected"), server.leaves.map { it.status })
        server.tokens.clear() // the session expires: a refresh empties the list, then says so
        pullToRefresh(screen)
        assertEquals(0, list.count)
        assertDialog("Oop's something went wrong")

        // Both requests are decided, so a fresh list has nothing pending and no adapter.
        val again = openRequests()
        assertDialog("No pending leave request")
        assertEquals(null, again.findViewById<ListView>(R.id.list_view).adapter)
    }

    @Test
    fun serverChecksLeaveRules() {
        val ravi = token("ravi@torbezo.test", "ravi123")
        val manager = token("manager@torbezo.test", "manager123")
        // Every call applies as Ravi with the same arguments, and only the dates vary.
        fun apply(from: String, to: String) = api().addLeaveRequest("k", ravi, from, to, "3", "0", "0", "0", "3", "1", "Trip", "2").execute()
        assertEquals(200, apply("2027-05-03", "2027-05-07").code())
        // 05-07 to 05-09 overlaps the accepted 05-03 to 05-07 on 05-07, so the server refuses it
        // with a message.
        assertEquals("This date is already took for another leave request, Please verify",
            apply("2027-05-07", "2027-05-09").body()!!.asJsonObject["message"].asString)
        assertEquals(400, apply("2026-12-24", "2026-12-26").code())
        val id = server.leaves.single().id.toString()
        // Sets the paid days on the single stored request, acting as the given caller.
        fun days(paid: String, caller: String) = api().updateLeaveDaysByManager(paid, "0", id, "k", caller).execute().body()!!.asJsonObject
        assertEquals(false, days("2", ravi)["result"].asBoolean) // nobody decides their own leave
        // The server refuses a fractional count and a count of 11, but accepts 4. Once approved,
        // the pending privilege days drop from 10 to 10 − 4 = 6.
        assertEquals(false, days("1.5", manager)["result"].asBoolean)
        assertEquals(false, days("11", manager)["result"].asBoolean)
        assertEquals(true, days("4", manager)["result"].asBoolean)
        assertEquals(true, api().responseLeaveRequest(id, "Approved", "k", manager).execute().body()!!.asJsonObject["result"].asBoolean)
        assertEquals(6, api().getUserInfo("k", ravi).execute().body()!!.asJsonObject["employeeLeaveDetatilsView"].asJsonObject["pendingPrevilegeLeaves"].asInt)
        // decided once: neither step takes it again, and a rejected request frees its dates
        assertEquals(false, api().responseLeaveRequest(id, "Rejected", "k", manager).execute().body()!!.asJsonObject["result"].asBoolean)
        assertEquals(400, apply("2027-01-01", "2027-01-01").code())
    }
}
