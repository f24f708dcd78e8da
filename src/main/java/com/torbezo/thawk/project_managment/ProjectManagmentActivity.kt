/*
 * Loads the job list for the stored user and company from the server and lets the user filter it
 * by client, service and employee, select jobs, and mark a job completed by swiping it left.
 * getJobDetail fills jobDetailList, builds the three spinner lists and one checkList entry per
 * job, then installs a PlanAdapter. getSortedData swaps in a PlanAdapter over the filtered
 * jobDetailListDuplicate. Row taps come back through onItemClicked, which keeps the two selection
 * lists in step and calls onResume to show or hide the allocate and timer buttons. Swipes go
 * through updateJobStatus, which removes a job only after the server answers.
 */
package com.torbezo.thawk.project_managment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.addJob.AddJobActivity
import com.torbezo.thawk.addJob.JobStatusPojo
import com.torbezo.thawk.addtimesheet.TimeSheetActivity
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All screen state lives in these fields. The lateinit lists are created empty in onCreate and
 * filled by getJobDetail, so they must not be read before onCreate has run.
 */
class ProjectManagmentActivity : AppCompatActivity() {
    /**
     * Adapter over the full jobDetailList. Once a filter is applied the RecyclerView shows a
     * different PlanAdapter, so code that needs the shown rows reads the RecyclerView's adapter
     * instead of this field.
     */
    lateinit var projectManagmentAdapter: PlanAdapter
    /**
     * Every job from the last getJobDetail response, in server order; a job is removed only after
     * the server confirms its completion.
     */
    lateinit var jobDetailList: ArrayList<JsonElement>
    /**
     * Rows that match the current filter, rebuilt by getSortedData. It holds the same element
     * objects as jobDetailList, so a job can be looked up or removed in either list.
     */
    lateinit var jobDetailListDuplicate: ArrayList<JsonElement>
    /**
     * Distinct client names, with the "Client" placeholder at index 0.
     */
    lateinit var clientList: ArrayList<String>
    lateinit var empList: ArrayList<String>
    lateinit var serviceList: ArrayList<String>
    /**
     * Ids of the selected jobs as strings, kept in step with selectedJobDetailList by
     * onItemClicked.
     */
    lateinit var selecedList: ArrayList<String>
    lateinit var selectedJobDetailList: ArrayList<JsonElement>
    /**
     * One JobStatusPojo per job, created in the same order as jobDetailList; getSortedData picks
     * entries by a job's index there.
     */
    lateinit var checkList: ArrayList<JobStatusPojo>
    /**
     * Current spinner values. All three are passed together to getSortedData, so a new choice in
     * one spinner combines with the other two.
     */
    var emp: String = ""
    var service_: String = ""
    var client: String = ""
    var currentDate: String = ""
    /**
     * Ids of the only selected job, or "" when zero or several are selected; they are handed to
     * TimeSheetActivity.
     */
    var selectedServiceId: String = ""
    var selectedServiceFrequencyId: String = ""
    var selectedClientId: String = ""
    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_managment)
        findViewById<BlurImageView>(R.id.dogBlurImageView).setBlur(10)
        // Today's date as four-digit year, month and day joined by dashes; it is sent with each
        // status update.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        currentDate = dateFormat.format(date)
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)
        // The lists must exist before getJobDetail runs, because its callback appends to them.
        jobDetailList = ArrayList()
        selectedJobDetailList = ArrayList()
        jobDetailListDuplicate = ArrayList()
        empList = ArrayList()
        serviceList = ArrayList()
        clientList = ArrayList()
        selecedList = ArrayList()
        checkList = ArrayList()
        // The request is enqueued and answers later, so the listeners below are in place before
        // any response arrives.
        getJobDetail()

        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ProjectManagmentActivity.onBackPressed()
            }
        })

        findViewById<TextView>(R.id.add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens AddJobActivity in add mode with an empty list and finishes this screen,
                // which removes it from the back stack.
                val intent = Intent(this@ProjectManagmentActivity, AddJobActivity::class.java)
                intent.putExtra("from", "addJob")
                intent.putExtra("list", "")
                startActivity(intent)
                finish()
            }
        })

        findViewById<TextView>(R.id.allocateResource)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@ProjectManagmentActivity, AddJobActivity::class.java)
                    intent.putExtra("from", "allocate")
                    // The ArrayList's toString form is sent, so ids 12 and 15 become "[12, 15]".
                    intent.putExtra("list", selecedList.toString())
                    startActivity(intent)
                    finish()
                }
            })

        findViewById<ImageView>(R.id.img_timer)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // These are the ids onItemClicked stores when exactly one job is selected;
                    // onResume shows this button only in that case.
                    val intent = Intent(this@ProjectManagmentActivity, TimeSheetActivity::class.java)
                    intent.putExtra("serviceId", selectedServiceId)
                    intent.putExtra("clientId", selectedClientId)
                    intent.putExtra("frequencyId", selectedServiceFrequencyId)
                    startActivity(intent)
                }
            })

        findViewById<Spinner>(R.id.emp_filter).onItemSelectedListener =
            object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    i: Int,
                    l: Long
                ) {
                    // The spinner's adapter is built over empList itself, so item i of the spinner
                    // is empList[i].
                    emp = empList[i]
                    // Choosing the placeholder calls nothing, so the list keeps showing the rows
                    // of the last filter.
                    if (emp != "Employee") getSortedData(client, service_, emp)
                    (adapterView.getChildAt(0) as TextView).setTextColor(
                        resources
                            .getColor(R.color.dard_blue)
                    )
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        findViewById<Spinner>(R.id.service_filter).onItemSelectedListener =
            object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    i: Int,
                    l: Long
                ) {
                    service_ = serviceList[i]
                    if (service_ != "Service")
                        getSortedData(client, service_, emp)
                    (adapterView.getChildAt(0) as TextView).setTextColor(
                        resources
                            .getColor(R.color.dard_blue)
                    )
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        findViewById<Spinner>(R.id.period_filter).onItemSelectedListener =
            object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    i: Int,
                    l: Long
                ) {
                    // The period_filter spinner is given the adapter over clientList in
                    // getJobDetail, so this spinner chooses the client.
                    client = clientList[i]
                    if (client != "Client")
                        getSortedData(client, service_, emp)
                    (adapterView.getChildAt(0) as TextView).setTextColor(
                        resources
                            .getColor(R.color.dard_blue)
                    )
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Every list is emptied before reloading, because getJobDetail appends with
                    // addAll and inserts the placeholders with add(0, ...).
                    jobDetailList.clear()
                    jobDetailListDuplicate.clear()
                    clientList.clear()
                    empList.clear()
                    serviceList.clear()
                    selecedList.clear()
                    selectedJobDetailList.clear()
                    checkList.clear()
                    // The shown list and spinners are told their lists are empty until the reload
                    // replaces their adapters, and the buttons for a selection are hidden.
                    findViewById<RecyclerView>(R.id.list_view).adapter?.notifyDataSetChanged()
                    for (spinner in listOf(R.id.period_filter, R.id.emp_filter, R.id.service_filter))
                        (findViewById<Spinner>(spinner).adapter as ArrayAdapter<*>?)?.notifyDataSetChanged()
                    onResume()
                    // The swipe spinner stops here, before the request completes; the progress bar
                    // shown by getJobDetail covers the wait.
                    findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                    getJobDetail()
                }
            })
        // Attaches the left-swipe handler defined in simpleItemTouchCallback to the job list.
        ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(findViewById(R.id.list_view))
    }

    fun onItemClicked(position: Int) {
        // Toggles the tapped job. position is a row of the shown list, filtered or not. Its id in
        // selecedList and its element in selectedJobDetailList are added or removed together, so
        // both lists stay in step.
        val job = (findViewById<RecyclerView>(R.id.list_view).adapter as PlanAdapter).jobDetailList[position]
        if (selecedList.contains(job.asJsonObject["id"].asString)) {
            selecedList.remove(job.asJsonObject["id"].asString)
            selectedJobDetailList.remove(job)
        } else {
            selecedList.add(job.asJsonObject["id"].asString)
            selectedJobDetailList.add(job)
        }
        // The single-job ids are kept only while exactly one job is selected. For example,
        // selecting a second job clears them, and deselecting it again refills them from the job
        // that remains.
        if (selectedJobDetailList.size == 1) {
            selectedServiceId = ""
            selectedClientId = ""
            selectedServiceFrequencyId = ""
            selectedServiceId = selectedJobDetailList[0].asJsonObject["serviceId"].asString
            selectedClientId = selectedJobDetailList[0].asJsonObject["clientId"].asString
            selectedServiceFrequencyId =
                selectedJobDetailList[0].asJsonObject["serviceFrequencyId"].asString
        } else {
            selectedServiceId = ""
            selectedClientId = ""
            selectedServiceFrequencyId = ""
        }
        // Called directly so the buttons match the new selection size.
        onResume()
    }

    /**
     * Besides the lifecycle, onItemClicked and the refresh listener call this to match the buttons
     * to the selection: allocate shows for one or more jobs, the timer only for exactly one. For
     * example, two selected jobs show allocate and hide the timer.
     */
    override fun onResume() {
        super.onResume()
        if (selecedList.size > 0) {
            findViewById<TextView>(R.id.allocateResource).visibility = View.VISIBLE
            if (selecedList.size == 1)
                findViewById<ImageView>(R.id.img_timer).visibility = View.VISIBLE
            else findViewById<ImageView>(R.id.img_timer).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.allocateResource).visibility = View.GONE
            findViewById<ImageView>(R.id.img_timer).visibility = View.GONE
        }
        Log.e("aaa", "-=-=-=$selecedList")
    }

    /**
     * Fetches jobs for the user and company ids kept in MySharedPrefrence; each !! throws if a key
     * or its stored value is null.
     */
    private fun getJobDetail() {
        commonThings.show_progress_bar(this@ProjectManagmentActivity)
        val apiService: API =
            RestApi.getClient()!!.create<API>(
                API::class.java
            )
        apiService.getJobDetail(
            mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
            mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!
        )
            .enqueue(object : Callback<JsonElement?> {
                override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                    commonThings.hide_progress_bar()
                    // An error status (an expired token, say) has no body to read.
                    if (response?.body()?.isJsonArray != true)
                        return commonThings.showDialog(this@ProjectManagmentActivity, "Oop's something went wrong")
                    // An empty array shows "No Record Found" and leaves the lists, spinners and
                    // shown list untouched.
                    if (response?.body()?.asJsonArray!!.size()
                            .compareTo(0) > 0
                    ) {
                        // Appends rather than replaces, so the caller must have emptied the lists
                        // first, as the refresh listener does.
                        jobDetailList.addAll(response?.body()?.asJsonArray!!)
                        // The range 1..size runs once per job, so 4 jobs give 4 entries, in the
                        // same order as jobDetailList.
                        for (i in 1..jobDetailList.size) {
                            val jobStatusPojo = JobStatusPojo()
                            checkList.add(jobStatusPojo)
                        }
                        // The placeholders go in first, so the distinct values gathered below
                        // follow them from index 1.
                        clientList.add(0, "Client")
                        empList.add(0, "Employee")
                        serviceList.add(0, "Service")
                        for (data in jobDetailList) {
                            // clientList holds distinct client names under the "Client"
                            // placeholder, each added once in first-seen order.
                            if (!clientList.contains(data.asJsonObject["client"].asString)) clientList.add(
                                data.asJsonObject["client"].asString
                            )
                            // A JSON null and a missing key both give the text "null" here, so
                            // such jobs add no employee.
                            if (data.asJsonObject["resources"].toString() != "null") {
                                // resources may hold several names joined by commas: "x,y" adds x
                                // and y, while the empty piece from "x," is skipped. Pieces are
                                // not trimmed, so "x, y" adds " y" with its leading space.
                                if (data.asJsonObject["resources"].asString.contains(",")) {
                                    val emp_list: Array<String> =
                                        data.asJsonObject["resources"].asString.split(",")
                                        .toTypedArray()
                                    for (emp in emp_list) {
                                        if (!empList.contains(emp) && emp != "")
                                            empList.add(emp)
                                    }
                                } else {
                                    if (!empList.contains(data.asJsonObject["resources"].asString) && data.asJsonObject["resources"].asString != "") empList.add(
                                        data.asJsonObject["resources"].asString
                                    )
                                }
                            }
                            if (!serviceList.contains(data.asJsonObject["service"].asString)) serviceList.add(
                                data.asJsonObject["service"].asString
                            )
                        }
                        // Each adapter is backed by its list itself, which is why the listeners
                        // can index the list with the spinner position.
                        val clientAdapter =
                            ArrayAdapter(
                                this@ProjectManagmentActivity,
                                android.R.layout.simple_spinner_item,
                                clientList
                            )
                        clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.period_filter).adapter = clientAdapter
                        if (empList.size > 0) {
                            val empAdapter =
                                ArrayAdapter(
                                    this@ProjectManagmentActivity,
                                    android.R.layout.simple_spinner_item,
                                    empList
                                )
                            empAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<Spinner>(R.id.emp_filter).adapter = empAdapter
                        }
                        val service_Adapter =
                            ArrayAdapter(
                                this@ProjectManagmentActivity,
                                android.R.layout.simple_spinner_item,
                                serviceList
                            )
                        service_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.service_filter).adapter = service_Adapter
                        findViewById<RecyclerView>(R.id.list_view).layoutManager =
                            LinearLayoutManager(this@ProjectManagmentActivity)
                        // checkList is passed as the same list object, so the entries used here
                        // are the ones getSortedData later picks by index.
                        projectManagmentAdapter =
                            PlanAdapter(this@ProjectManagmentActivity, jobDetailList, checkList, "pm")
                        findViewById<RecyclerView>(R.id.list_view).adapter = projectManagmentAdapter
                    } else commonThings.showDialog(this@ProjectManagmentActivity, "No Record Found")
                }

                // A network or conversion failure shows the same dialog as a non-array body and
                // leaves all lists as they were.
                override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(
                        this@ProjectManagmentActivity,
                        "Oop's something went wrong"
                    )
                }
            })

    }

    /**
     * Builds jobDetailListDuplicate from jobDetailList for the three values and shows it; nothing
     * happens while no jobs are loaded. The nested tests route by which values are placeholders:
     * with at least two, rows matching the remaining value are added; with exactly one, the other
     * two must both match; with none, all three must match. For example, client "A", "Service" and
     * employee "x" keep only rows of client A that list x.
     */
    fun getSortedData(
        client: String,
        service_: String,
        emp: String
    ) {
        if (jobDetailList.size > 0) {
            jobDetailListDuplicate.clear()
            commonThings.show_progress_bar(this@ProjectManagmentActivity)
            // "Client", "Service" and "Employee" are the spinners' placeholder entries and mean no filter
            if (client == "Client" || service_ == "Service" || emp == "Employee") {
                if (client == "Client" || service_ == "Service") {
                    if (service_ == "Service" || emp == "Employee") {
                        if (emp == "Employee" || client == "Client") {
                            // Reached when at least two values are placeholders. Each of the three
                            // tests can add the row on its own, so the one real value decides
                            // which rows go in.
                            for (data in jobDetailList) {
                                if (data.asJsonObject["client"].asString == client) jobDetailListDuplicate.add(
                                    data
                                )
                                if (data.asJsonObject["service"].asString == service_)
                                    jobDetailListDuplicate.add(data)
                                if (data.asJsonObject["resources"].asString.contains(",")) {
                                    val emp_list: Array<String> =
                                        data.asJsonObject["resources"].asString.split(",")
                                            .toTypedArray()
                                    // A name must equal one comma-split piece exactly, so "x"
                                    // matches "x,y" but not the piece " x".
                                    for (name in emp_list) {
                                        if (emp == name) jobDetailListDuplicate.add(data)
                                    }
                                } else {
                                    if (data.asJsonObject["resources"].asString == emp) jobDetailListDuplicate.add(
                                        data
                                    )
                                }
                            }
                        } else {
                            // Here emp and client are real and service_ is the placeholder, so
                            // both employee and client must match.
                            for (data in jobDetailList) {
                                if (data.asJsonObject["resources"].asString.contains(",")) {
                                    val emp_list: Array<String> =
                                        data.asJsonObject["resources"].asString.split(",")
                                            .toTypedArray()
                                    for (name in emp_list) {
                                        if (emp == name && data.asJsonObject["client"].asString == client) {
                                            jobDetailListDuplicate.add(data)
                                        }
                                    }
                                } else {
                                    if (data.asJsonObject["resources"].asString == emp && data.asJsonObject["client"].asString == client) jobDetailListDuplicate.add(
                                        data
                                    )
                                }
                            }
                        }
                    } else {
                        // Here emp and service_ are real and client is the placeholder.
                        for (data in jobDetailList) {
                            if (data.asJsonObject["resources"].asString.contains(",")) {
                                val emp_list: Array<String> =
                                    data.asJsonObject["resources"].asString.split(",")
                                        .toTypedArray()
                                for (name in emp_list) {
                                    if (emp == name && data.asJsonObject["service"].asString == service_) {
                                        jobDetailListDuplicate.add(data)
                                    }
                                }
                            } else {
                                if (data.asJsonObject["resources"].asString == emp && data.asJsonObject["service"].asString == service_) jobDetailListDuplicate.add(
                                    data
                                )
                            }
                        }
                    }
                } else {
                    // Only emp is the placeholder, so a row needs its client and service to match.
                    for (data in jobDetailList) {
                        if (data.asJsonObject["client"].asString == client && data.asJsonObject["service"].asString == service_) jobDetailListDuplicate.add(
                            data
                        )
                    }
                }
            } else {
                // No placeholder: a row must match client, service and one of its comma-separated
                // resource names.
                for (data in jobDetailList) {
                    if (data.asJsonObject["resources"].asString.contains(",")) {
                        val emp_list: Array<String> =
                            data.asJsonObject["resources"].asString.split(",")
                                .toTypedArray()
                        for (name in emp_list) {
                            if (emp == name && data.asJsonObject["client"].asString == client && data.asJsonObject["service"].asString == service_) {
                                jobDetailListDuplicate.add(data)
                            }
                        }
                    } else {
                        if (data.asJsonObject["resources"].asString == emp && data.asJsonObject["client"].asString == client && data.asJsonObject["service"].asString == service_) jobDetailListDuplicate.add(
                            data
                        )
                    }
                }
            }
            // Each filtered row is mapped back to its checkList entry by indexOf in jobDetailList;
            // the job at index 5 there brings checkList[5] along, so a row's entry is the same
            // object in both views.
            commonThings.hide_progress_bar()
            // The filtered rows go to a new PlanAdapter, with each row's own entry of checkList,
            // while projectManagmentAdapter keeps pointing at the full jobDetailList.
            findViewById<RecyclerView>(R.id.list_view).adapter =
                PlanAdapter(this@ProjectManagmentActivity, jobDetailListDuplicate,
                    ArrayList(jobDetailListDuplicate.map { checkList[jobDetailList.indexOf(it)] }), "pm")
        }
    }

    /**
     * Drag directions are 0 and only LEFT swipes are handled; because onMove returns false, a drag
     * never moves a row.
     */
    var simpleItemTouchCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                Toast.makeText(this@ProjectManagmentActivity, "on Move", Toast.LENGTH_SHORT).show()
                return false
            }

            // The toast appears as soon as the swipe ends, before the server has answered.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                Toast.makeText(this@ProjectManagmentActivity, "Job Completed ", Toast.LENGTH_SHORT)
                    .show()
                // The swiped row's job is looked up in the shown list, filtered or not. Its index
                // in jobDetailList is passed on so the job can be removed once the server answers.
                val job = (viewHolder.bindingAdapter as PlanAdapter).jobDetailList[viewHolder.bindingAdapterPosition]
                val id = job.asJsonObject["id"].asString
                updateJobStatus(id, jobDetailList.indexOf(job))
            }
        }

    /**
     * pos must be the job's index in jobDetailList at the time of the swipe, because the success
     * path removes that index.
     */
    private fun updateJobStatus(
        id: String,
        pos: Int
    ) {
        commonThings.show_progress_bar(this@ProjectManagmentActivity)
        val apiService: API =
            RestApi.getClient()!!.create<API>(
                API::class.java
            )
        // status "3" marks the job as completed
        apiService.updateJobStatus(
            id,
            "3",
            currentDate,
            mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
            mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!
        )
            .enqueue(object : Callback<JsonElement?> {
                // With no body the safe call gives null, and null.equals("success") is false, so
                // that case takes the error branch.
                override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>?) {
                    commonThings.hide_progress_bar()
                    // Only a body equal to "success" removes the job locally, from the full and
                    // the filtered list. Any other answer leaves both as they are, and the swiped
                    // row is drawn back.
                    if (response?.body()?.asString.equals("success")) {
                        // removeAt returns the removed job, which is then dropped from the
                        // filtered list as well; if that list does not hold it, nothing changes
                        // there.
                        jobDetailListDuplicate.remove(jobDetailList.removeAt(pos))
                    } else {
                        Toast.makeText(
                            this@ProjectManagmentActivity,
                            "Oop's something went wrong",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Redraws whichever adapter is shown, filtered or full, in both outcomes.
                    findViewById<RecyclerView>(R.id.list_view).adapter!!.notifyDataSetChanged()
                }

                override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                    // The lists are untouched on failure, and the redraw puts the swiped row back
                    // in place.
                    findViewById<RecyclerView>(R.id.list_view).adapter!!.notifyDataSetChanged()
                    commonThings.showDialog(
                        this@ProjectManagmentActivity,
                        "Oop's something went wrong"
                    )
                }
            })

    }

}
