/*
 * Tests the diary screens against the API server. It checks the meeting list with one date header
 * per day, adding meetings through the form and its list dialogs, and recording a meeting's
 * outcome. diary logs in, opens a dashboard tile and waits until the list has an adapter. rows
 * then builds every row view from that adapter, so assertions read all rows without scrolling.
 * Several steps clear server.tokens to expire the session and then expect the error dialog.
 */
package com.torbezo.thawk

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.mydiary.AddMeetingActivity
import com.torbezo.thawk.mydiary.MyDiaryActivity
import com.torbezo.thawk.mydiary.UpdateMeetingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DiaryTest : AppTest() {
    /**
     * The tile index depends on the user: 8 opens the diary for the manager, 6 for Ravi.
     */
    private fun diary(email: String, password: String, tile: Int): MyDiaryActivity {
        val dashboard: MainActivity = logIn(email, password)
        dashboard.findViewById<GridView>(R.id.grid_view).performItemClick(null, tile, 0)
        val diary: MyDiaryActivity = next(dashboard)
        waitFor("the meetings") { diary.findViewById<ListView>(R.id.list_view).adapter != null }
        return diary
    }

    private fun rows(diary: Activity): List<View> {
        val list = diary.findViewById<ListView>(R.id.list_view)
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    /**
     * A row shows its date only while the ll block is visible. A hidden header reads as "", so
     * same-day meetings after the first can be told apart.
     */
    private fun header(row: View) = if (row.findViewById<View>(R.id.ll).visibility == View.VISIBLE) text(row, R.id.tv_date) else ""

    private fun pickDate(screen: Activity, date: LocalDate) {
        tap(screen.findViewById(R.id.tv_startDate))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // LocalDate months are 1-based and the picker's are 0-based, hence the minus one.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun myDiaryListsMeetingsWithOneHeaderPerDay() {
        val rows = rows(diary("manager@torbezo.test", "manager123", 8))
        // The first two meetings share a day, so only the first carries a header. Ravi sees only
        // his own two.
        assertEquals(listOf("Wed, Feb 03 2027", "", "Wed, Feb 10 2027"), rows.map { header(it) })
        assertEquals(listOf("Ravi Kumar", "Sara Khan", "Ravi Kumar"), rows.map { text(it, R.id.name) })
        assertEquals(listOf("Acme Traders", "Beta Foods", "Acorn Mills"), rows.map { text(it, R.id.client) })
        assertEquals("Collect ledgers", text(rows[0], R.id.ed_remark))
        assertEquals(listOf("Acme Traders", "Acorn Mills"), rows(diary("ravi@torbezo.test", "ravi123", 6)).map { text(it, R.id.client) })
    }

    @Test
    fun addMeetingChecksTheFormAndSetsOneMeetingPerResource() {
        val diary = diary("manager@torbezo.test", "manager123", 8)
        tap(diary.findViewById(R.id.add))
        val add: AddMeetingActivity = next(diary)
        waitFor("the lists") { add.resourceList.isNotEmpty() }
        add.findViewById<EditText>(R.id.ed_remark).setText("Budget review")
        // With remarks but no date the form refuses and shows a toast.
        tap(add.findViewById(R.id.btn_submit))
        assertToast("Please enter date and remarks")

        val day = LocalDate.now().plusDays(3)
        pickDate(add, day)
        tap(add.findViewById(R.id.ed_clientName))
        // Picking two clients is refused, because a meeting takes one client.
        pickInListDialog(listOf("Acme Traders", "Beta Foods"))
        tap(add.findViewById(R.id.btn_submit))
        assertToast("Please select only one client")
        tap(add.findViewById(R.id.ed_clientName))
        pickInListDialog(listOf("Acme Traders")) // unticks it, leaving Beta Foods
        tap(add.findViewById(R.id.ed_resource))
        // Two resources make two meetings, one each, both with the picked client.
        pickInListDialog(listOf("Ravi Kumar", "Sara Khan"))
        tap(add.findViewById(R.id.btn_submit))
        assertDialog("Meeting added successfully")
        assertEquals("", add.findViewById<TextView>(R.id.tv_startDate).text.toString())
        // A successful submit clears the date. The second submit, with no client picked, must
        // fail.
        pickDate(add, day) // a second meeting, with no client picked this time
        add.findViewById<EditText>(R.id.ed_remark).setText("Budget review")
        tap(add.findViewById(R.id.btn_submit))
        assertDialog("Oop's something went wrong")

        // Skips the three seeded meetings; the added ones must be for users 3 and 4 with client 2,
        // manager 2, the picked day and the remark.
        val added = server.meetings.drop(3)
        assertEquals(listOf(3, 4), added.map { it.userId })
        assertTrue(added.all { it.clientId == 2 && it.managerId == 2 && it.date == day && it.remarks == "Budget review" })
        add.onBackPressed()
        val again: MyDiaryActivity = next(add)
        waitFor("the meetings") { again.findViewById<ListView>(R.id.list_view).adapter != null }
        // Going back opens a fresh diary showing the three seeded meetings plus the two added.
        assertEquals(5, rows(again).size)

        server.tokens.clear() // the session expires
        // With no valid token the form's lists stay empty and the error dialog shows.
        val expired = start(AddMeetingActivity::class.java)
        assertDialog("Oop's something went wrong")
        assertTrue(expired.resourceList.isEmpty())
    }

    @Test
    fun updateMeetingSendsTheOutcomeAndClosesTheScreen() {
        val diary = diary("ravi@torbezo.test", "ravi123", 6)
        // Row 1 of Ravi's diary is server.meetings[2], and the update screen must receive its id.
        rows(diary)[1].findViewById<View>(R.id.linear).performClick()
        val update: UpdateMeetingActivity = next(diary)
        assertEquals(server.meetings[2].id.toString(), update.id)
        update.findViewById<EditText>(R.id.ed_remark).setText("Counted; two bins short")
        val nextDay = LocalDate.now().plusDays(7)
        pickDate(update, nextDay)
        tap(update.findViewById(R.id.btn_submit))
        waitFor("the screen to close") { update.isFinishing }
        assertEquals("Counted; two bins short", server.meetings[2].remarks2)
        assertEquals(nextDay, server.meetings[2].nextMeeting)

        pullToRefresh(diary)
        waitFor("the outcome") { rows(diary).size == 2 && text(rows(diary)[1], R.id.remark_two) == "Counted; two bins short" }
        assertEquals(nextDay.toString(), text(rows(diary)[1], R.id.next_meeting))

        rows(diary)[0].findViewById<View>(R.id.linear).performClick()
        val done: UpdateMeetingActivity = next(diary)
        // Submitting without a remark or a next date must store Done and no next meeting.
        tap(done.findViewById(R.id.btn_submit))
        waitFor("the screen to close") { done.isFinishing }
        assertEquals("Done", server.meetings[0].remarks2)
        assertEquals(null, server.meetings[0].nextMeeting)

        server.tokens.clear() // the session expires: a refresh empties the list, then says so
        pullToRefresh(diary)
        assertEquals(0, diary.findViewById<ListView>(R.id.list_view).count)
        assertDialog("Oop's something went wrong")
    }
}
