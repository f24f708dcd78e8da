/*
 * Lets a user request leave: two date pickers fill the start and end fields, one spinner picks the
 * leave type and another the manager, and the submit button checks the input and posts the
 * request. onCreate starts two asynchronous calls and does not wait for either one. The first
 * refreshes the user's profile and pending leave counts in MySharedPrefrence, and the second loads
 * the manager list. The leave-type labels are built at once from counts already stored.
 * getManagerList fills managerName and managerElement in the same order, so a spinner position
 * picks the matching JSON object and its userId becomes managerId. applyLeave turns the chosen
 * label into a type code, sends it with the dates, reason, company id and managerId, and reports
 * the server's answer in a dialog.
 */
package com.torbezo.thawk.applyforleave

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_apply_for_leave.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ApplyForLeaveActivity : AppCompatActivity(), View.OnTouchListener {
    /**
     * One calendar is shared by both pickers, so each dialog opens on the last date picked in
     * either one; after choosing a start date, the end picker starts on that same day.
     */
    val myCalendar = Calendar.getInstance()

    lateinit var mySharedPrefrence: MySharedPrefrence

    /**
     * Stays empty until the manager spinner reports a selection, and applyLeave sends it as it is.
     */
    var managerId = ""
    lateinit var commonThings: CommonThings
    /**
     * Filled together by getManagerList: entry i here is the label for entry i of managerElement,
     * and onItemSelected relies on that pairing.
     */
    lateinit var managerName: ArrayList<String>
    lateinit var managerElement: ArrayList<JsonElement>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_leave)

        mySharedPrefrence = MySharedPrefrence(this)
        commonThings = CommonThings()

        dogBlurImageView.setBlur(10)

        managerElement = ArrayList<JsonElement>()
        managerName = ArrayList<String>()

        // Both requests run asynchronously. getManagerList reads companyId and userId from
        // preferences right away, so it uses values stored earlier, not the ones getUserInfo is
        // about to save.
        getUserInfo()
        getManagerList()

        // date1 and date2 differ only in which text field they update after writing the picked day
        // into myCalendar.
        val date1 = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel1()
            }
        }
        val date2 = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel2()
            }
        }
        // Touching the root layout hides the soft keyboard through onTouch.
        rr_main.setOnTouchListener(this)

        img_back.setOnClickListener {
            onBackPressed()
        }

        // The counts are read from preferences once, here. The exact spacing of each label is what
        // the prefix checks in applyLeave depend on.
        val list = arrayListOf(
            "Casual Leave (" + mySharedPrefrence.getString(mySharedPrefrence.pendingCasualLeaves!!) + ")",
            "Sick Leave" + "(" + mySharedPrefrence.getString(mySharedPrefrence.pendingSickLeaves!!) + ")",
            "Privilege Leave" + "(" + mySharedPrefrence.getString(mySharedPrefrence.pendingPrevilegeLeaves!!) + ")",
            "Other Leave" + "(" + mySharedPrefrence.getString(mySharedPrefrence.pendingOtherLeaves!!) + ")"
        )
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, list
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnr.adapter = adapter


        tv_startDate.setOnClickListener {
            DatePickerDialog(
                this@ApplyForLeaveActivity, date1, myCalendar.get(Calendar.YEAR), myCalendar.get(
                    Calendar.MONTH
                ), myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        tv_endDate.setOnClickListener {
            DatePickerDialog(
                this@ApplyForLeaveActivity, date2, myCalendar.get(Calendar.YEAR), myCalendar.get(
                    Calendar.MONTH
                ), myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        manager_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
                managerId = ""
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes managerElement directly. That is correct only because both
                // lists were appended in the same loop order.
                managerId = managerElement.get(position).asJsonObject.get("userId").asString
            }
        }

        btn_submit.setOnClickListener{
            // Both dates must be picked (they are also blank after a request is added).
            if (tv_startDate.text.isEmpty() || tv_endDate.text.isEmpty())
                return@setOnClickListener commonThings.showDialog(this@ApplyForLeaveActivity, "Please select From Date and To Date")
            // Same pattern the date labels are written with, so parsing the text they hold
            // succeeds.
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val firstDate = formatter.parse(tv_startDate.text.toString())
            val secondDate = formatter.parse(tv_endDate.text.toString())
            val milliseconds = secondDate.time - firstDate.time
            // toDays truncates the millisecond gap: picks one day apart give 1, and the same day
            // picked twice gives 0.
            val diff = TimeUnit.MILLISECONDS.toDays(milliseconds)
            // Checks run in order: reversed dates first, then an empty reason. Only when both pass
            // is the request sent.
            if (secondDate.before(firstDate)){
                commonThings.showDialog(this@ApplyForLeaveActivity,"To Date can not be less than From Date")
            } else if (ed_reason.text.toString().length == 0){
                commonThings.showDialog(this@ApplyForLeaveActivity,"Please enter Reason")
            } else{
                applyLeave(tv_startDate.text.toString(),
                tv_endDate.text.toString(), ed_reason.text.toString(), spinnr.selectedItem.toString(), ""+diff)
            }
        }
    }


    private fun updateLabel1() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        // Written in yyyy-MM-dd with Locale.US, so the digits parse back with the formatter in the
        // submit handler.
        tv_startDate.text =sdf.format(myCalendar.getTime()).toString()
    }private fun updateLabel2() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tv_endDate.text =sdf.format(myCalendar.getTime()).toString()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Returns true, so the touch is consumed once the keyboard is hidden.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)

        return true
    }

    private fun applyLeave( str_date:String, end_date:String,reason:String,leave_ype:String,days:String){
        var leavetype =""
        // Maps the chosen label to a type code by the name before its pending count, which
        // getUserInfo may have changed since onCreate built the labels. The text must match those
        // labels, including the space before "(" that only the casual label has. Any label not
        // matching the first three becomes "4".
        if (leave_ype.startsWith("Casual Leave (")){
            leavetype = "1"
        }else if (leave_ype.startsWith("Sick Leave" + "(")){
            leavetype = "2"
        }else if (leave_ype.startsWith("Privilege Leave" + "(")){
            leavetype = "3"
        }else{
            leavetype = "4"
        }
        // Hidden again in both callbacks below, whether the call fails or answers.
        commonThings.show_progress_bar(this)
        val retrofit: Retrofit = RestApi.getClient()!!
        val apiService = retrofit.create(API::class.java)
        // The type code fills two of the parameters and three are fixed at "0". The access token
        // and company id come from preferences.
        apiService.addLeaveRequest("YOUR_API_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!,
            str_date, end_date,leavetype, "0","0", "0",leavetype,
            mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!,reason,managerId)
            .enqueue(object : Callback<JsonElement> {
                override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(this@ApplyForLeaveActivity, "Oop's something went wrong")
                }
                override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                    commonThings.hide_progress_bar()
                    // Success is judged by the text of the body. A null body becomes the string
                    // "null", which has no "id", so it falls to the error branches. On success the
                    // form is cleared, which is why the submit check then finds blank dates.
                    if ((response?.body()?.asJsonObject).toString().contains("id")) {
                        commonThings.showDialog(this@ApplyForLeaveActivity, "Request added successfully")
                        tv_startDate.text = ""
                        tv_endDate.text = ""
                        ed_reason.setText("")
                        spinnr.setSelection(0)
                    } else {
                        // Retrofit leaves body() null for non-2xx responses. A 400 therefore gets
                        // its own dialog, and the message check below only sees successful
                        // responses whose body lacks "id".
                        if (response?.code() == 400) {
                            commonThings.showDialog(this@ApplyForLeaveActivity, "Leave applied date is already a Holiday")
                        } else {
                            val body = response?.body()?.asJsonObject
                            // toString keeps the JSON quotes around the message, which contains
                            // still matches. A missing message gives null, so the comparison with
                            // true is false and the holiday text is shown.
                            if (body?.get("message")?.toString()?.contains("This date is already took for another leave request, Please verify") == true) {
                                commonThings.showDialog(this@ApplyForLeaveActivity, "Leave already applied for selected date")
                            } else {
                                commonThings.showDialog(this@ApplyForLeaveActivity, "Leave applied date is already a Holiday")
                            }
                        }
                    }
                }
            })
    }

    private fun getUserInfo() {
        commonThings.show_progress_bar(this)
        val retrofit: Retrofit = RestApi.getClient()!!
        val apiService = retrofit.create(API::class.java)
        apiService.getUserInfo("YOUR_API_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!)
            .enqueue(object : Callback<JsonElement> {
                // A failure only hides the progress bar, and the stored values stay as they were.
                override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                }
                override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                    commonThings.hide_progress_bar()
                    // Every field is read by a fixed path. The company name, id and features come
                    // from the first entry of companyDetails, inside its nested companyDetails
                    // object.
                    if (response?.body() != null) {
                        mySharedPrefrence.putString(mySharedPrefrence.userId, response.body()!!.asJsonObject.get("userId").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.companyName, response.body()!!.asJsonObject.get("companyDetails").asJsonArray
                            .get(0).asJsonObject
                            .get("companyDetails").asJsonObject
                            .get("companyName").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.firstName, response.body()!!.asJsonObject.get("firstName").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.role, response.body()!!.asJsonObject.get("userPermissionGroups").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.companyId, response.body()!!.asJsonObject.get("companyDetails").asJsonArray.get(0).asJsonObject.get("companyDetails").asJsonObject.get("id").asString)

                        mySharedPrefrence.putString(mySharedPrefrence.features, response.body()!!.asJsonObject.get("companyDetails").asJsonArray.get(0).asJsonObject.get("companyDetails").asJsonObject.get("features").asString)

                        // Pending counts saved here are what onCreate puts into the leave-type
                        // labels the next time this screen is created.
                        mySharedPrefrence.putString(mySharedPrefrence.pendingCasualLeaves, response.body()!!.asJsonObject.get("employeeLeaveDetatilsView").asJsonObject.get("pendingCasualLeaves").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.pendingSickLeaves, response.body()!!.asJsonObject.get("employeeLeaveDetatilsView").asJsonObject.get("pendingSickLeaves").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.pendingOtherLeaves, response.body()!!.asJsonObject.get("employeeLeaveDetatilsView").asJsonObject.get("pendingOtherLeaves").asString)
                        mySharedPrefrence.putString(mySharedPrefrence.pendingPrevilegeLeaves, response.body()!!.asJsonObject.get("employeeLeaveDetatilsView").asJsonObject.get("pendingPrevilegeLeaves").asString)
                    }
                }
            })
    }

    private fun getManagerList(){
        commonThings.show_progress_bar(this)
        val retrofit: Retrofit = RestApi.getClient()!!
        val apiService = retrofit.create(API::class.java)
        apiService.getManagersList(mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!, "YOUR_API_KEY",
            mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!,mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!)
            .enqueue(object : Callback<JsonElement> {
                override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                }
                override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                    commonThings.hide_progress_bar()
                    // Only an array body is handled. Otherwise the manager spinner stays empty and
                    // managerId stays "".
                    if (response?.body()?.isJsonArray == true) {
                        Log.e("aaa", "" + response.body())

                        // Appends without clearing, so both lists would grow if this call ran
                        // again.
                        for (element in response.body()!!.asJsonArray) {
                            managerName.add(element.asJsonObject.get("userName").asString)
                        }
                        managerElement.addAll(response.body()!!.asJsonArray)
                        val adapter = ArrayAdapter(
                            this@ApplyForLeaveActivity,
                            android.R.layout.simple_spinner_item, managerName
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // Setting an adapter with items normally makes the spinner report position
                        // 0. managerId therefore takes the first manager's userId without the user
                        // touching the spinner.
                        manager_spinner.adapter = adapter
                    }
                }
            })
    }
}
