/*
 * Shows the user's completed jobs, fetched from a web service, and lets three spinners narrow the
 * list by period, service and employee. getJobDetail sends the stored user and company ids, keeps
 * the returned JSON array in jobDetailList, builds each spinner's distinct values from it and
 * shows every job through PlanAdapter. Each spinner listener stores its selection in period,
 * service_ or emp and, unless the selection is the placeholder, calls getSortedData. getSortedData
 * rebuilds jobDetailListDuplicate from jobDetailList using the current selections.
 * Swipe-to-refresh clears all lists and fetches again.
 */
package com.torbezo.thawk.todaycompletejob

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.addJob.JobStatusPojo
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.project_managment.PlanAdapter
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_today_completed_job.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodayCompletedJobActivity:AppCompatActivity() {
    /**
     * Distinct "frequency" values of the loaded jobs, with the "Period" placeholder at index 0.
     * The spinner adapter wraps this same list object, so clearing it empties period_filter.
     */
    lateinit var periodList:ArrayList<String>
    /**
     * Distinct employee names taken from each job's comma-separated "resources" value, with the
     * "Employee" placeholder at index 0.
     */
    lateinit var empList:ArrayList<String>
    lateinit var selecedList:ArrayList<String>
    /**
     * One JobStatusPojo per loaded job, so its size equals jobDetailList's after a load. It is
     * handed to PlanAdapter for both the full and the filtered view.
     */
    lateinit var checkList:ArrayList<JobStatusPojo>
    /**
     * Distinct "service" values, with the "Service" placeholder at index 0.
     */
    lateinit var serviceList :ArrayList<String>
    lateinit var commonThings:CommonThings
    lateinit var mySharedPrefrence:MySharedPrefrence
    /**
     * Current spinner selections. They start empty and are set by the listeners before
     * getSortedData reads them.
     */
    var emp:String=""
    var service_:String=""
    var period:String=""
    lateinit var projectManagmentAdapter:PlanAdapter
    /**
     * Full job array from the last successful response; getSortedData only reads it.
     */
    lateinit var jobDetailList:ArrayList<JsonElement>
    /**
     * Filtered subset rebuilt by each getSortedData call.
     */
    lateinit var jobDetailListDuplicate:ArrayList<JsonElement>
    var currentDate:String=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_completed_job)
        dogBlurImageView.setBlur(10)
        val dateformat = SimpleDateFormat("yyyy-MM-dd")
        currentDate = dateformat.format(Date())
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this@TodayCompletedJobActivity)
        jobDetailList = ArrayList()
        jobDetailListDuplicate = ArrayList()

        empList = ArrayList()
        serviceList = ArrayList()
        periodList = ArrayList()
        selecedList = ArrayList()
        checkList = ArrayList()
        getJobDetail()
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }


        })
        emp_filter.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Android reports the initial selection (position 0, the placeholder) once an
                    // adapter is attached, so the placeholder check below keeps that event from
                    // starting a filter.
                    emp = empList.get(position)
                    if (emp != "Employee") {
                        getSortedData(period, service_, emp)
                    }
                    (parent.getChildAt(0) as TextView).setTextColor(
                        resources.getColor(
                            R.color.dard_blue
                        )
                    )

                }


            }
        service_filter.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    service_ = serviceList.get(position)
                    if (service_ != "Service") {
                        getSortedData(period, service_, emp)
                    }
                    (parent.getChildAt(0) as TextView).setTextColor(
                        resources.getColor(
                            R.color.dard_blue
                        )
                    )


                }


            }
        period_filter.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    period = periodList.get(position)
                    if (period != "Period") {
                        getSortedData(period, service_, emp)
                    }
                    (parent.getChildAt(0) as TextView).setTextColor(
                        resources.getColor(
                            R.color.dard_blue
                        )
                    )


                }


            }
        // Each pull resets all state and reloads; nothing from the previous response survives.
        swiperefresh.setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                jobDetailList.clear()
                jobDetailListDuplicate.clear()
                periodList.clear()
                empList.clear()
                serviceList.clear()
                selecedList.clear()
                checkList.clear()
                // The shown list and spinners are told their lists are empty until the reload
                // replaces their adapters.
                list_view.adapter?.notifyDataSetChanged()
                for (spinner in listOf(period_filter, emp_filter, service_filter))
                    (spinner.adapter as ArrayAdapter<*>?)?.notifyDataSetChanged()
                // The spinner is stopped at once because getJobDetail shows its own progress bar
                // during the reload.
                swiperefresh.isRefreshing = false

                getJobDetail()
            })

    }

    /**
     * Fetches the user's completed jobs asynchronously and fills the lists, spinners and job list
     * from the response. The progress bar shown first is hidden in both callbacks.
     */
    private fun getJobDetail() {
        commonThings.show_progress_bar(this@TodayCompletedJobActivity)
        val apiService: API =
            RestApi.getClient()!!.create(
                API::class.java
            )
        // Both ids must already be stored: a null from either preference lookup throws here,
        // before any request is sent.
        val call1: Call<JsonElement> =
            apiService.getCompletedJobDetail(mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!)
        call1.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(
                    this@TodayCompletedJobActivity,
                    "Oop's something went wrong"
                )
            }

            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>
            ) {
                commonThings.hide_progress_bar()
                // An error status (an expired token, say) has no body to read.
                if (response.body()?.isJsonArray != true)
                    return commonThings.showDialog(this@TodayCompletedJobActivity, "Oop's something went wrong")
                // An empty array only shows "No completed job". The spinners and list keep
                // whatever adapters they had, which after a refresh wrap the just-cleared lists.
                if (response.body()!!.asJsonArray.size() > 0) {
                    jobDetailList.addAll(response.body()!!.asJsonArray)
                    // Adds one fresh JobStatusPojo per job, e.g. three jobs give three entries, so
                    // checkList's indices match jobDetailList's.
                    for (i in 1..jobDetailList.size) { var pojo = JobStatusPojo()

                        checkList.add(pojo)

                    }

                    // Placeholders go in first so each spinner opens on them, and the listeners
                    // skip filtering for that initial selection.
                    periodList.add(0, "Period")
                    empList.add(0, "Employee")
                    serviceList.add(0, "Service")
                    for (item in jobDetailList) {

                        // contains keeps each value once, in first-seen order; the check is
                        // linear, so building the list grows quadratically with the number of
                        // distinct values.
                        if (!periodList.contains(item.asJsonObject.get("frequency").asString)) {
                            periodList.add(item.asJsonObject.get("frequency").asString)
                        }
                        // Multiple employees are stored as one comma-separated string. "Ann,Bob"
                        // adds "Ann" and "Bob", while "Ann," splits into "Ann" and "", and the
                        // empty name is skipped. Names are not trimmed, so "Ann, Bob" adds " Bob"
                        // with its space.
                        if (item.asJsonObject.get("resources").asString.contains(",")) {
                            for (emp_name in item.asJsonObject.get("resources").asString.split(
                                ","
                            )) {

                                if (!empList.contains(emp_name) && emp_name != "") {
                                    empList.add(emp_name)
                                }
                            }
                        } else {
                            if (!empList.contains(item.asJsonObject.get("resources").asString) && item.asJsonObject.get(
                                    "resources"
                                ).asString != ""
                            ) {
                                empList.add(item.asJsonObject.get("resources").asString)
                            }
                        }


                        if (!serviceList.contains(item.asJsonObject.get("service").asString)) {
                            serviceList.add(item.asJsonObject.get("service").asString)
                        }

                    }
                    // Each ArrayAdapter wraps the list object itself, not a copy, which is what
                    // lets the refresh handler empty a spinner by clearing its list and notifying.
                    var periodAdapter = ArrayAdapter<String>(
                        this@TodayCompletedJobActivity,
                        android.R.layout.simple_spinner_item,
                        periodList
                    )
                    periodAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    period_filter.adapter = periodAdapter

                    var empAdapter = ArrayAdapter<String>(
                        this@TodayCompletedJobActivity,
                        android.R.layout.simple_spinner_item,
                        empList
                    )

                    empAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    emp_filter.adapter = empAdapter

                    var serviceAdapter = ArrayAdapter<String>(
                        this@TodayCompletedJobActivity,
                        android.R.layout.simple_spinner_item,
                        serviceList
                    )
                    serviceAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    service_filter.adapter = serviceAdapter

                    list_view.layoutManager = LinearLayoutManager(this@TodayCompletedJobActivity)
                    // The unfiltered view uses the "pm" tag; filtered views built in getSortedData
                    // pass "c" instead.
                    projectManagmentAdapter =
                        PlanAdapter(
                            this@TodayCompletedJobActivity,
                            jobDetailList,
                            checkList,
                            "pm"
                        )
                    list_view.adapter = projectManagmentAdapter
                } else {
                    commonThings.showDialog(this@TodayCompletedJobActivity, "No completed job")

                }
            }
        })
    }

    /**
     * Filters jobDetailList by whichever selections are real values, treating the strings
     * "Period", "Service" and "Employee" as "no filter", then shows the result in a new
     * PlanAdapter. The filtering runs synchronously on the calling thread.
     */
    fun getSortedData(period: String,service_: String,emp:String){
        // Before a non-empty load this does nothing, so selections made then leave the list
        // unchanged.
        if(jobDetailList.size>0) {
            // Cleared first so repeated filtering starts from nothing instead of appending to the
            // last result.
            jobDetailListDuplicate.clear()
            commonThings.show_progress_bar(this@TodayCompletedJobActivity)

            // All three criteria must match. Employee names match when equal to one
            // comma-separated part of "resources". Example: with period "Weekly", service
            // "Cleaning", emp "Ann", a job with resources "Ann,Bob", frequency "Weekly" and
            // service "Cleaning" is added when the split reaches "Ann".
            if (period != "Period" && service_ != "Service" && emp != "Employee") {
                for (item in jobDetailList) {
                    if (item.asJsonObject.get("resources").asString.contains(",")) {
                        for (emp_name in item.asJsonObject.get("resources").asString.split(",")) {

                            if (emp == emp_name && item.asJsonObject.get("frequency").asString == period && item.asJsonObject.get(
                                    "service"
                                ).asString == service_
                            ) {

                                jobDetailListDuplicate.add(item)
                            }
                        }
                    } else if (item.asJsonObject.get("resources").asString == emp && item.asJsonObject.get(
                            "frequency"
                        ).asString == period && item.asJsonObject.get("service").asString == service_
                    ) {
                        jobDetailListDuplicate.add(item)
                    }
                }


            } else if (period != "Period" && service_ != "Service") {
                for (item in jobDetailList) {
                    if (item.asJsonObject.get("frequency").asString == period && item.asJsonObject.get(
                            "service"
                        ).asString == service_
                    ) {
                        jobDetailListDuplicate.add(item)
                    }

                }
            } else if (service_ != "Service" && emp != "Employee") {
                for (item in jobDetailList) {
                    if (item.asJsonObject.get("resources").asString.contains(",")) {
                        for (emp_name in item.asJsonObject.get("resources").asString.split(",")) {

                            if (emp == emp_name && item.asJsonObject.get("service").asString == service_){
                                jobDetailListDuplicate.add(item)
                            }
                        }
                    } else if (item.asJsonObject.get("resources").asString == emp  && item.asJsonObject.get(
                            "service"
                        ).asString == service_
                    ) {
                        jobDetailListDuplicate.add(item)
                    }
                }

            } else if (emp != "Employee" && period != "Period") {
                for (item in jobDetailList) {

                    if (item.asJsonObject.get("resources").asString.contains(",")) {
                        for (emp_name in item.asJsonObject.get("resources").asString.split(",")) {

                            if (emp == emp_name && item.asJsonObject.get("frequency").asString == period){
                                jobDetailListDuplicate.add(item)
                            }
                        }
                    } else if (item.asJsonObject.get("resources").asString == emp && item.asJsonObject.get(
                            "frequency"
                        ).asString == period
                    ) {
                        jobDetailListDuplicate.add(item)
                    }
                }
            } else {
                for (item in jobDetailList) {
                    if (item.asJsonObject.get("frequency").asString == period) {
                        jobDetailListDuplicate.add(item)
                    }
                    if (item.asJsonObject.get("service").asString == service_) {
                        jobDetailListDuplicate.add(item)
                    }
                    if (item.asJsonObject.get("resources").asString.contains(",")) {
                        for (emp_name in item.asJsonObject.get("resources").asString.split(
                            ","
                        )) {

                            if (emp == emp_name) {
                                jobDetailListDuplicate.add(item)
                            }
                        }
                    } else if (item.asJsonObject.get("resources").asString == emp) {
                        jobDetailListDuplicate.add(item)
                    }
                }

            }
            commonThings.hide_progress_bar()
            // A new adapter is built for every filter; projectManagmentAdapter still refers to the
            // full list.
            list_view.adapter =
                PlanAdapter(
                    this@TodayCompletedJobActivity,
                    jobDetailListDuplicate,
                    checkList,
                    "c"
                )
        }

    }
}
