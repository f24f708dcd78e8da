/*
 * Drives the job, time-sheet and completed-job screens through the running app and checks what the
 * fake server stored. Each test logs in through the inherited helpers, opens a dashboard tile by
 * grid position, waits for the screen's lists to load, then acts on views and compares the
 * server's records with the expected ids, dates and texts. The server's three seeded jobs read as
 * Acme Traders, Beta Foods and Acorn Mills, in that order. Several tests change these jobs in
 * place, so each expectation depends on what earlier steps in the same test did.
 */
package com.torbezo.thawk

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torbezo.thawk.addJob.AddJobActivity
import com.torbezo.thawk.addJob.ListDialog
import com.torbezo.thawk.addtimesheet.TimeSheetActivity
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.project_managment.PlanAdapter
import com.torbezo.thawk.project_managment.ProjectManagmentActivity
import com.torbezo.thawk.project_managment.ViewHolder
import com.torbezo.thawk.todaycompletejob.TodayCompletedJobActivity
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1280dp") // a tall screen, so every job's row is laid out
class JobsTest : AppTest() {
    /**
     * Builds a client for the API interface so a test can change server state directly, without
     * going through a screen.
     */
    private fun api() = RestApi.getClient()!!.create(API::class.java)

    /**
     * Clicks the tile at the given grid position as if tapped and returns the activity it starts.
     * Positions depend on the user's role: on Ravi's dashboard, 3 opens the time sheet and 4 the
     * jobs screen, as the casts below show.
     */
    private fun openTile(email: String, password: String, position: Int): Activity {
        val dashboard: MainActivity = logIn(email, password)
        dashboard.findViewById<GridView>(R.id.grid_view).performItemClick(null, position, 0)
        return next(dashboard)
    }

    /**
     * Reads the client name of every row the adapter holds, in order.
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the cast
     * then fails, which is why the class asks for a tall screen.
     */
    private fun jobsShown(screen: Activity): List<String> {
        settle()
        val list = screen.findViewById<RecyclerView>(R.id.list_view)
        return (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it) as ViewHolder).client.text.toString() }
    }

    private fun row(screen: Activity, position: Int) =
        screen.findViewById<RecyclerView>(R.id.list_view).findViewHolderForAdapterPosition(position) as ViewHolder

    /**
     * Selects the first entry whose text equals item. first throws if no entry matches, so a
     * misspelt name fails the test at once, and settle lets the selection take effect before the
     * caller reads the list.
     */
    private fun choose(screen: Activity, spinner: Int, item: String) {
        val view = screen.findViewById<Spinner>(spinner)
        view.setSelection((0 until view.adapter.count).first { view.adapter.getItem(it).toString() == item })
        settle()
    }

    /**
     * Opens the jobs screen as Ravi and waits until the list has an adapter, since the rows arrive
     * only after the server answers.
     */
    private fun jobsInProgress(): ProjectManagmentActivity {
        val screen = openTile("ravi@torbezo.test", "ravi123", 4) as ProjectManagmentActivity
        waitFor("the jobs") { screen.findViewById<RecyclerView>(R.id.list_view).adapter != null }
        return screen
    }

    private fun visible(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun addTimeSheetEntryStoresIt() {
        val form = openTile("ravi@torbezo.test", "ravi123", 3) as TimeSheetActivity
        waitFor("the lists") { form.findViewById<Spinner>(R.id.activity_spinner).adapter != null }
        settle()
        tap(form.findViewById(R.id.tv_date))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at zero, so month 11 is December and the stored date is
        // 2026-12-14.
        picker.updateDate(2026, 11, 14)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        form.findViewById<Spinner>(R.id.client_spinner).setSelection(1) // Beta Foods
        // After the second client is chosen, the service list is expected to hold Audit then
        // Payroll, so position 1 below is Payroll.
        assertEquals(listOf("Audit", "Payroll"), (0..1).map {
            form.findViewById<Spinner>(R.id.service_spinner).adapter.getView(it, null, null).findViewById<TextView>(R.id.textView).text.toString() })
        form.findViewById<Spinner>(R.id.service_spinner).setSelection(1)
        form.findViewById<Spinner>(R.id.activity_spinner).setSelection(1)
        form.findViewById<EditText>(R.id.ed_hours).setText("2")
        form.findViewById<EditText>(R.id.ed_minutes).setText("30")
        form.findViewById<EditText>(R.id.ed_comments).setText("Payroll inputs")
        form.findViewById<EditText>(R.id.ed_budget).setText("3")
        tap(form.findViewById(R.id.btn_submit))
        assertDialog("Time sheet added successfully")
        // single fails unless exactly one entry was stored.
        val entry = server.timeSheets.single()
        // Expected order: user 3, the picked date, client 2, service 2, frequency 1, activity 2,
        // then 2 h 30 min, the comment and the budget as text.
        assertEquals(listOf(3, LocalDate.parse("2026-12-14"), 2, 2, 1, 2, 2, 30, "Payroll inputs", "3"),
            listOf(entry.userId, entry.date, entry.clientId, entry.serviceId, entry.frequencyId, entry.activityId,
                entry.hours, entry.minutes, entry.comments, entry.budget))
    }

    @Test
    fun jobsInProgressFilterSelectAndCompleteBySwipe() {
        // Empties the second job's notes so the rebinding below can check that a row keeps no
        // stale notes.
        server.jobs[1].notes.clear()
        val screen = jobsInProgress()
        assertEquals(listOf("Acme Traders", "Beta Foods", "Acorn Mills"), jobsShown(screen))
        assertEquals("Ravi Kumar,Sara Khan", row(screen, 0).resour.text.toString())
        assertEquals("Year-end audit", row(screen, 0).notes.text.toString())
        val adapter = screen.findViewById<RecyclerView>(R.id.list_view).adapter as PlanAdapter
        adapter.onBindViewHolder(row(screen, 0), 1) // the row recycled for a job with no notes
        // Binding position 1 must clear the notes left from position 0, and binding position 0
        // again restores the row for the taps that follow.
        assertEquals("", row(screen, 0).notes.text.toString())
        adapter.onBindViewHolder(row(screen, 0), 0)

        // One selected job shows both the allocate and timer buttons. A second selection hides the
        // timer, and clearing both selections hides allocate.
        tap(row(screen, 0).linear)
        assertEquals(listOf(true, true), listOf(visible(screen, R.id.allocateResource), visible(screen, R.id.img_timer)))
        tap(row(screen, 1).linear)
        assertEquals(listOf(true, false), listOf(visible(screen, R.id.allocateResource), visible(screen, R.id.img_timer)))
        tap(row(screen, 0).linear)
        tap(row(screen, 1).linear)
        assertEquals(false, visible(screen, R.id.allocateResource))

        // A left swipe marks the swiped job complete: the server then holds status 3 and today's
        // date, and the list shrinks from 3 jobs to 2.
        screen.simpleItemTouchCallback.onSwiped(row(screen, 1), ItemTouchHelper.LEFT)
        waitFor("the job to leave") { screen.jobDetailList.size == 2 }
        assertEquals(listOf("Acme Traders", "Acorn Mills"), jobsShown(screen))
        assertEquals(listOf(3, LocalDate.now()), server.jobs[1].let { listOf(it.status, it.completionDate) })

        // Filters combine. Sara Khan alone keeps Acme Traders, adding Acorn Mills on the
        // period_filter spinner leaves nothing, and Ravi Kumar with Acorn Mills keeps that one
        // job.
        choose(screen, R.id.emp_filter, "Sara Khan")
        assertEquals(listOf("Acme Traders"), jobsShown(screen))
        choose(screen, R.id.period_filter, "Acorn Mills") // client and employee must both match
        assertEquals(emptyList<String>(), jobsShown(screen))
        choose(screen, R.id.emp_filter, "Ravi Kumar")
        assertEquals(listOf("Acorn Mills"), jobsShown(screen))
        // The service filter narrows further: Payroll removes Acorn Mills and Audit brings it
        // back.
        choose(screen, R.id.service_filter, "Payroll")
        assertEquals(emptyList<String>(), jobsShown(screen))
        choose(screen, R.id.service_filter, "Audit")
        assertEquals(listOf("Acorn Mills"), jobsShown(screen))

        tap(row(screen, 0).linear) // a filtered row acts on its own job
        // Position 0 of the filtered list is Acorn Mills, so the selection must hold its id 3 and
        // not the id of Acme Traders, which is at position 0 of the full list.
        assertEquals(listOf("3", "3"), listOf(screen.selecedList.single(), screen.selectedClientId))
        screen.simpleItemTouchCallback.onSwiped(row(screen, 0), ItemTouchHelper.LEFT)
        waitFor("the job to leave") { screen.jobDetailList.size == 1 }
        assertEquals(emptyList<String>(), jobsShown(screen))
        // Only the swiped job changes: the first job keeps status 1 and the third now has 3.
        assertEquals(listOf(1, 3), listOf(server.jobs[0].status, server.jobs[2].status))
    }

    @Test
    fun addJobFromPickedClientsPeriodsAndResources() {
        val jobs = jobsInProgress()
        tap(jobs.findViewById(R.id.add))
        val add: AddJobActivity = next(jobs)
        waitFor("the lists") { add.resourceList.isNotEmpty() }
        settle()
        // Submitting before any client is chosen is refused with a toast.
        tap(add.findViewById(R.id.btn_submit))
        assertToast("Select client")

        tap(add.findViewById(R.id.ed_clientName))
        // The search text "ac" narrows the dialog to the two clients that contain it, and their
        // ids are joined with ", " into "1, 3".
        pickInListDialog(listOf("Acme Traders", "Acorn Mills"), search = "ac")
        assertEquals("Acme Traders, Acorn Mills", add.findViewById<TextView>(R.id.ed_clientName).text.toString())
        assertEquals("1, 3", add.clientIds)
        tap(add.findViewById(R.id.ed_period))
        pickInListDialog(listOf("Quarterly"))
        tap(add.findViewById(R.id.ed_resource))
        pickInListDialog(listOf("Sara Khan", "Lena Pinto"))
        // The two picked resources become "4, 5" in pick order.
        assertEquals("4, 5", add.userIdsList)
        choose(add, R.id.ed_serviceName, "Payroll")
        add.findViewById<EditText>(R.id.ed_remark).setText("New engagement")
        tap(add.findViewById(R.id.btn_submit))
        assertDialog("Job added successfully")
        tap(add.findViewById(R.id.btn_submit)) // again, with the emptied form
        assertToast("Select client")

        // The seeded jobs fill the first three slots, so drop(3) keeps what this submit added: one
        // job per picked client, each with service 2 and frequency 2, the picked resources and the
        // remark.
        val added = server.jobs.drop(3)
        assertEquals(listOf(1, 3), added.map { it.clientId })
        assertEquals(listOf(2, 2, 2, 2), added.flatMap { listOf(it.serviceId, it.frequencyId) })
        assertEquals(listOf(4, 5), added[0].resources)
        assertEquals(listOf("New engagement"), added[1].notes)
        // A fresh jobs screen lists the three seeded jobs followed by the two new ones.
        assertEquals(listOf("Acme Traders", "Beta Foods", "Acorn Mills", "Acme Traders", "Acorn Mills"), jobsShown(jobsInProgress()))
    }

    @Test
    fun addJobListDialogOpensAgainOnARecreatedScreenAndAnExpiredSessionIsReported() {
        logIn<MainActivity>("ravi@torbezo.test", "ravi123")
        // Starts the add screen directly with the extras that the jobs screen would pass.
        val intent = Intent(app, AddJobActivity::class.java).putExtra("from", "addJob").putExtra("list", "")
        val screen = Robolectric.buildActivity(AddJobActivity::class.java, intent).setup()
        waitFor("the lists") { screen.get().resourceList.isNotEmpty() }
        tap(screen.get().findViewById(R.id.ed_clientName))
        screen.recreate() // a rotation while the dialog is open
        waitFor("the lists") { screen.get().resourceList.isNotEmpty() }
        tap(screen.get().findViewById(R.id.ed_clientName))
        // The dialog opened after recreation must belong to the new activity instance, not the
        // destroyed one.
        assertEquals(screen.get(), (ShadowDialog.getLatestDialog() as ListDialog).ownerActivity)

        // Clearing the server's tokens makes the stored session invalid. The lists then fail to
        // load, an error dialog appears and resourceList stays empty.
        server.tokens.clear()
        val expired = start(AddJobActivity::class.java, intent)
        assertDialog("Oop's something went wrong")
        assertEquals(0, expired.resourceList.size)
    }

    @Test
    fun allocateResourcesToTheSelectedJobs() {
        val jobs = jobsInProgress()
        settle()
        // Selecting rows 1 and 2 makes the allocate button open the add screen in allocation mode
        // for both jobs.
        tap(row(jobs, 1).linear)
        tap(row(jobs, 2).linear)
        tap(jobs.findViewById(R.id.allocateResource))
        val allocate: AddJobActivity = next(jobs)
        assertEquals("Allocate Job", allocate.findViewById<TextView>(R.id.title_).text.toString())
        waitFor("the lists") { allocate.resourceList.isNotEmpty() }
        tap(allocate.findViewById(R.id.ed_resource))
        pickInListDialog(listOf("Lena Pinto", "Sara Khan"))
        allocate.findViewById<EditText>(R.id.ed_remark).setText("Extra hands")
        tap(allocate.findViewById(R.id.btn_submit))
        assertDialog("Resource allocated successfully")
        tap(allocate.findViewById(R.id.btn_submit)) // again, with the emptied form
        assertToast("Select resource")
        // Both selected jobs gain users 4 and 5, and the third job keeps its own user 3 ahead of
        // them. The unselected first job keeps 3 and 4, and the remark becomes the first of the
        // third job's notes.
        assertEquals(listOf(listOf(4, 5), listOf(3, 4, 5)), server.jobs.drop(1).map { it.resources })
        assertEquals("Extra hands", server.jobs[2].notes.first())
        assertEquals(listOf(3, 4), server.jobs[0].resources)
    }

    @Test
    fun timerOpensTheTimeSheetForTheSelectedJob() {
        val jobs = jobsInProgress()
        settle()
        tap(row(jobs, 1).linear)
        pullToRefresh(jobs) // drops the selection and its buttons
        assertEquals(listOf(false, false), listOf(visible(jobs, R.id.allocateResource), visible(jobs, R.id.img_timer)))
        settle()
        // Selecting the third job preselects its client, service and frequency on the time-sheet
        // form that the timer opens.
        tap(row(jobs, 2).linear)
        tap(jobs.findViewById(R.id.img_timer))
        val form: TimeSheetActivity = next(jobs)
        waitFor("the lists") { form.findViewById<Spinner>(R.id.activity_spinner).adapter != null }
        settle()
        val chosen = listOf(R.id.client_spinner, R.id.service_spinner, R.id.frequency_spinner).map { form.findViewById<Spinner>(it).selectedItemPosition }
        assertEquals(listOf(2, 0, 1), chosen) // Acorn Mills, Audit, Quarterly
        tap(form.findViewById(R.id.tv_date))
        // The picker is confirmed without a change, so the entry takes the picker's initial date.
        tap((ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        form.findViewById<EditText>(R.id.ed_hours).setText("1")
        form.findViewById<EditText>(R.id.ed_minutes).setText("0")
        tap(form.findViewById(R.id.btn_submit))
        assertDialog("Time sheet added successfully")
        // The stored ids match the third job's client 3, service 1 and frequency 2.
        assertEquals(listOf(3, 1, 2), server.timeSheets.single().let { listOf(it.clientId, it.serviceId, it.frequencyId) })
    }

    @Test
    fun todaysCompletedJobsListsTodaysAndFilters() {
        // With no completed job yet, the screen reports this and sets no adapter.
        val none = openTile("admin@torbezo.test", "admin123", 4) as TodayCompletedJobActivity
        assertDialog("No completed job")
        assertEquals(null, none.findViewById<RecyclerView>(R.id.list_view).adapter)

        val today = LocalDate.now().toString()
        // Only the two jobs completed today are listed, and the one dated yesterday is left out.
        listOf("1", "3").forEach { api().updateJobStatus(it, "3", today, "1", "1").execute() }
        api().updateJobStatus("2", "3", LocalDate.now().minusDays(1).toString(), "1", "1").execute()
        val done = openTile("admin@torbezo.test", "admin123", 4) as TodayCompletedJobActivity
        waitFor("the jobs") { done.findViewById<RecyclerView>(R.id.list_view).adapter != null }
        assertEquals(listOf("Acme Traders", "Acorn Mills"), jobsShown(done))
        // Here the period filter takes a frequency: Quarterly keeps only Acorn Mills, and adding
        // Sara Khan as employee leaves nothing.
        choose(done, R.id.period_filter, "Quarterly")
        assertEquals(listOf("Acorn Mills"), jobsShown(done))
        choose(done, R.id.emp_filter, "Sara Khan")
        assertEquals(emptyList<String>(), jobsShown(done))
    }
}
