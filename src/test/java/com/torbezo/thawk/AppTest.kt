package com.torbezo.thawk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apistub.ApiServer
import com.torbezo.thawk.addJob.ListDialog
import com.torbezo.thawk.addJob.MyListAdapter
import com.torbezo.thawk.addJob.clientListPop
import com.torbezo.thawk.addJob.hidelistDialog
import com.torbezo.thawk.addJob.periodListPop
import com.torbezo.thawk.addJob.resourcesListPop
import com.torbezo.thawk.login.LoginActivity
import com.torbezo.thawk.myattendanceinfo.MyAttendenceInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the app's tests share: the API server, the main looper, and the way a user moves on. */
abstract class AppTest {
    companion object {
        // One server for the test JVM; RestApi reads its address when first used.
        val server: ApiServer by lazy { ApiServer().start().also { System.setProperty("thawk.baseUrl", it.baseUrl) } }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetServer() {
        server.reset()
        // the app keeps the list dialog state and the picked month in static variables, as long as the process
        hidelistDialog()
        listOf(clientListPop, periodListPop, resourcesListPop).forEach { it.clear() }
        MyAttendenceInfoActivity.myDate = ""
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    fun waitFor(what: String = "the condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets the calls in flight come back. */
    fun settle() {
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** Starts the screen that [from] asked for, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started")
        return start(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Logs in through LoginActivity and returns the dashboard it opens. */
    fun <T : Activity> logIn(email: String, password: String): T {
        val login = start(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.ed_email).text = email
        login.findViewById<TextView>(R.id.ed_password).text = password
        login.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor("the dashboard") { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    /** Taps a view and lets what it posts run. */
    fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks rows in the open ListDialog (after an optional search) and saves them. */
    fun pickInListDialog(names: List<String>, search: String? = null) {
        val dialog = ShadowDialog.getLatestDialog() as ListDialog
        search?.let { dialog.findViewById<EditText>(R.id.search).setText(it) }
        settle()
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until rows.adapter!!.itemCount) {
            val row = rows.findViewHolderForAdapterPosition(i) as MyListAdapter.ViewHolder
            if (row.textView.text in names) {
                row.checkBox.isPressed = true // a finger on it, as the adapter requires
                row.checkBox.performClick()
                row.checkBox.isPressed = false
            }
        }
        tap(dialog.findViewById(R.id.save))
    }

    /** Pulls the screen's list down, as a finger would. */
    fun pullToRefresh(screen: Activity) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(screen.findViewById(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun latestDialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun assertDialog(message: String) {
        waitFor("the dialog \"$message\"") { latestDialogMessage() == message }
    }

    fun assertToast(message: String) = assertEquals(message, ShadowToast.getTextOfLatestToast())
}
