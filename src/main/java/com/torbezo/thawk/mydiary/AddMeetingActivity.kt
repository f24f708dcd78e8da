/*
 * Screen for adding a meeting: on create it fetches clients and resources from the job master
 * endpoint, and the user picks them through list dialogs, chooses a date and types a remark before
 * submitting through addMeeting. Picks come back as EventBus events handled in onEvent, which
 * turns the chosen items into comma-joined names for the fields and comma-joined ids stored in
 * clientIds and userIdsList. The check lists passed to showListDialog are kept the same size as
 * the loaded lists and are rebuilt after each successful submit. Events arrive only between
 * onStart and onStop, when the activity is registered.
 */
package com.torbezo.thawk.mydiary

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.addJob.CommonEventBus
import com.torbezo.thawk.addJob.JobStatusPojo
import com.torbezo.thawk.addJob.clientListPop
import com.torbezo.thawk.addJob.resourcesListPop
import com.torbezo.thawk.addJob.showListDialog
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_add_meeting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMeetingActivity : AppCompatActivity() {

    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence
    lateinit var clientList: ArrayList<JsonElement>
    lateinit var serviceList: ArrayList<JsonElement>
    lateinit var resourceList: ArrayList<JsonElement>
    lateinit var resourceCheck: ArrayList<JobStatusPojo>
    lateinit var serviceNameList: ArrayList<String>
    lateinit var clientNameCheck: ArrayList<JobStatusPojo>
    /**
     * "0" means nothing picked; onEvent replaces it with ids joined by ", ", for example "7, 9".
     */
    var userIdsList = "0"
    /**
     * Same "0" rule as userIdsList, but the submit handler refuses any value holding a comma, so
     * only one client can be sent.
     */
    var clientIds = "0"
    /**
     * Holds the chosen day; it also sets the date the picker opens on, which is today until the
     * user chooses one.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_meeting)
        val dogImageView = findViewById<BlurImageView>(R.id.dogBlurImageView)
        dogImageView.setBlur(10)

        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)
        clientList = arrayListOf()
        serviceList = arrayListOf()
        resourceList = arrayListOf()
        resourceCheck = arrayListOf()
        serviceNameList = arrayListOf()
        clientNameCheck = arrayListOf()

        // The request is asynchronous, so the lists stay empty until it returns, and the dialog
        // clicks below do nothing before then.
        getJobDetail()


        // Writes the chosen day into myCalendar first, because updateLabel1 formats from
        // myCalendar, not from the listener arguments.
        val date1 =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    view.maxDate = System.currentTimeMillis()
                    updateLabel1()
                }

        img_back.setOnClickListener {
            val intent = Intent(this, MyDiaryActivity::class.java)
            startActivity(intent)
            finish()
        }

        tv_startDate.setOnClickListener {
            val dialog = DatePickerDialog(
                    this, date1, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
            )
            // Setting the minimum to now stops the user from choosing a day in the past.
            dialog.datePicker.minDate = System.currentTimeMillis()
            dialog.show()
        }


        btn_submit.setOnClickListener {
            // Both the date label and the remark must be non-empty, but the client and resource
            // fields are optional.
            if (tv_startDate.text.toString() != "" && ed_remark.text.toString() != "") {

                // "0" means no resource was picked. In that case the current user's own id is sent
                // instead. Once replaced, the value stays for later submits until a meeting is added.
                if (userIdsList == "0") userIdsList =
                    mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!

                // Two picked clients give clientIds such as "3, 8". The comma stops the submit
                // before any network call is made.
                if (clientIds.contains(",")) {
                    Toast.makeText(
                            this,
                            "Please select only one client",
                            Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                addMeetingApi()
            } else {
                Toast.makeText(
                        this,
                        "Please enter date and remarks",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Tapping the background closes the soft keyboard.
        rr_main.setOnClickListener {
            commonThings.hideSoftKeyboard(this)
        }


        ed_clientName.setOnClickListener {
            // Opens the dialog only after getJobDetail has filled the list. The title string is
            // also the event message that onEvent matches.
            if (clientList.size > 0) {
                showListDialog("Clients List", clientList, clientNameCheck, this)
            }
        }

        ed_resource.setOnClickListener {

            if (resourceList.size > 0) {
                showListDialog("Resource List", resourceList, resourceCheck, this)
            }

        }


    }

    /**
     * Back always opens MyDiaryActivity and finishes this screen, the same as the back image.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@AddMeetingActivity, MyDiaryActivity::class.java))
        finish()
    }

    /**
     * Sends the resource ids, the current user's id, the client ids, the remark and the date label
     * in that order. The progress bar shown here is hidden on every callback path.
     */
    private fun addMeetingApi() {
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        val call = apiService.addMeeting(
                userIdsList,
                mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
                clientIds,
                ed_remark.text.toString(),
                tv_startDate.text.toString()
        )
        call.enqueue(object : Callback<JsonElement?> {

            override fun onResponse(
                    call: Call<JsonElement?>?,
                    response: Response<JsonElement?>?
            ) {
                // Only a body that is the JSON string "success" counts as success. A null body
                // makes the comparison false and shows the error dialog.
                if (response?.body()?.asString.equals("success")) {
                    commonThings.showDialog(this@AddMeetingActivity, "Meeting added successfully")

                    // Replaces every check entry with a fresh JobStatusPojo, which clears the last
                    // selection while keeping one entry per list item.
                    clientNameCheck.clear()
                    resourceCheck.clear()
                    for (i in 1..clientList.size) {
                        val jobStatusPojo = JobStatusPojo()
                        clientNameCheck.add(jobStatusPojo)
                    }
                    for (i in 1..resourceList.size) {
                        val jobStatusPojo = JobStatusPojo()
                        resourceCheck.add(jobStatusPojo)
                    }

                    ed_clientName.text = ""
                    ed_resource.text = ""
                    ed_remark.text.clear()
                    tv_startDate.text = ""
                    // Empties the shared pop lists and resets both ids to "0", so the next meeting
                    // starts with no picks and falls back to the user's own id.
                    clientListPop.clear()
                    resourcesListPop.clear()
                    clientIds = "0"
                    userIdsList = "0"
                    commonThings.hide_progress_bar()
                } else {
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(this@AddMeetingActivity, "Oop's something went wrong")
                }
            }

            override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@AddMeetingActivity, "Oop's something went wrong")
            }
        })
    }


    /**
     * Locale.US keeps the digits ASCII whatever the device locale, giving a four-digit year, then
     * a two-digit month and day.
     */
    private fun updateLabel1() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tv_startDate.text = sdf.format(myCalendar.time)
    }


    /**
     * Requests the job master data with a fixed id and the stored access token, and fills
     * clientList, serviceList and resourceList from the reply.
     */
    private fun getJobDetail() {

        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        val call = apiService.getJobMasterApi(
                "00000000-0000-0000-0000-000000000000",
                mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!
        )

        call.enqueue(object : Callback<JsonElement?> {

            override fun onResponse(
                    call: Call<JsonElement?>?, response: Response<JsonElement?>
            ) {

                commonThings.hide_progress_bar()
                // An error status (an expired token, say) has no body to read.
                if (response.body() == null)
                    return commonThings.showDialog(this@AddMeetingActivity, "Oop's something went wrong")
                // Reads the first object of the body array. A missing key makes the !! throw, and
                // a body that is not an array throws from asJsonArray.
                clientList.addAll(
                        response.body()?.asJsonArray?.get(0)?.asJsonObject?.get("companyClientName")?.asJsonArray!!
                )
                serviceList.addAll(
                        response.body()?.asJsonArray?.get(0)?.asJsonObject?.get("companyService")?.asJsonArray!!
                )

                resourceList.addAll(
                        response.body()?.asJsonArray?.get(0)?.asJsonObject?.get("userProfileViewModal")?.asJsonArray!!
                )




                // Adds one check entry per loaded item, so index i in clientNameCheck matches
                // index i in clientList.
                for (i in 1..clientList.size) {
                    val jobStatusPojo = JobStatusPojo()
                    clientNameCheck.add(jobStatusPojo)
                }
                // Same pairing for resourceList and resourceCheck. An empty list gives the empty
                // range 1..0, so no entries are added.
                for (i in 1..resourceList.size) {
                    val jobStatusPojo = JobStatusPojo()
                    resourceCheck.add(jobStatusPojo)
                }


            }

            override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@AddMeetingActivity, "Oop's something went wrong")
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so picks made while the screen is
        // hidden are not delivered.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Empties the shared pop lists whenever the screen stops, even without a submit.
        clientListPop.clear()
        resourcesListPop.clear()
    }

    /**
     * Runs on the main thread, so it can write to the views directly. It rebuilds both lists from
     * the whole event payload each time, replacing earlier picks instead of adding to them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CommonEventBus) {

        val userNameList = ArrayList<String>()
        val userIdList = ArrayList<String>()

        when (event.message) {

            "Clients List" -> {

                // Every picked item must have both keys. A missing key makes get return null, and
                // the call on it then throws.
                for (s in event.jsonResult) {
                    userNameList.add(
                            s.asJsonObject.get("companyClientName").asString
                    )
                    userIdList.add(
                            s.asJsonObject.get("companyClientId").asString
                    )
                }


                // Stripping the brackets from the list's toString gives "A, B" for names A and B,
                // and an empty string when nothing was picked.
                ed_clientName.text =
                    userNameList.toString().replace("[", "").replace("]", "")

                clientIds = userIdList.toString().replace("[", "").replace("]", "")

            }


            else -> {


                // Any message other than "Clients List", including "Resource List", is handled as
                // a resource pick.
                for (s in event.jsonResult) {
                    userNameList.add(
                            s.asJsonObject.get("userProfileName").asString
                    )
                    userIdList.add(
                            s.asJsonObject.get("userProfileId").asString
                    )
                }


                ed_resource.text =
                    userNameList.toString().replace("[", "").replace("]", "")

                // Unlike clientIds, several resource ids are allowed here and are sent to
                // addMeeting as they are.
                userIdsList = userIdList.toString().replace("[", "").replace("]", "")


            }
        }



    }
}
