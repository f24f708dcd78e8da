/*
 * Fetches the signed-in employee's attendance records from the web service and lists them,
 * optionally narrowed to one month. onCreate builds the screen and starts myAttendance, whose
 * asynchronous callback appends the records to list and reverses them. If a month is already
 * stored in myDate, getMySortedMonth copies that month's entries into list2 and shows those
 * instead. Pull-to-refresh clears list and fetches again, and picking a date stores "yyyy-MM" in
 * myDate and refilters the records already loaded.
 */
package com.torbezo.thawk.myattendanceinfo

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_my_attendence_info.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAttendenceInfoActivity : AppCompatActivity() {

    companion object {
        /**
         * Kept in the companion object, so it outlives this activity instance; an empty value
         * means no month filter is applied.
         */
        var myDate: String = ""
    }

    lateinit var commonThings: CommonThings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_attendence_info)

        val blurImageView = findViewById<View>(R.id.dogBlurImageView) as BlurImageView

        blurImageView.setBlur(10)

        commonThings = CommonThings()
        // These lateinit fields must be set before myAttendance runs, because its callback and the
        // refresh listener use them.
        mySharedPrefrence = MySharedPrefrence(this)
        list = ArrayList()
        list2 = ArrayList()

        myAttendance()
        img_back.setOnClickListener {
            onBackPressed()
        }
        val c = Calendar.getInstance()

        // Calendar.MONTH is zero-based; pad single-digit months with a leading zero
        val month = c[Calendar.MONTH]
        // Calendar.MONTH is an index, so March gives 2, and 2 + 1 = 3 is shown as "-03".
        if (month + 1 <= 9) {
            tv_month_year.text = c[Calendar.YEAR].toString() + "-" + "0" + (month + 1)

        } else {
            tv_month_year.text = c[Calendar.YEAR].toString() + "-" + (month + 1).toString()

        }

        //This is the swipe and refresh
        swiperefresh.setOnRefreshListener {
            // onResponse appends with addAll, so without this clear a refresh would show every
            // record twice.
            list.clear()
            (list_view.adapter as BaseAdapter?)?.notifyDataSetChanged()
            swiperefresh.isRefreshing = false
            myAttendance()
        }

        // The picked month becomes myDate, and the list keeps that month's days.
        tv_month_year.setOnClickListener {
            // The dialog always opens on the Calendar captured in onCreate, not on the month
            // picked last.
            DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                myDate = String.format(Locale.US, "%d-%02d", year, monthOfYear + 1)
                tv_month_year.text = myDate
                getMySortedMonth(myDate)
            }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]).show()
        }
    }

    //Override on back pressed
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    lateinit var mySharedPrefrence: MySharedPrefrence
    lateinit var list: ArrayList<JsonElement>
    lateinit var list2: ArrayList<JsonElement>

    private fun myAttendance() {
        commonThings.show_progress_bar(this)
        val api = RestApi.getClient()!!.create(API::class.java)
        // The access token, company id and user id are read from shared preferences using their
        // stored keys.
        api.employeeDetails("YOUR_API_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!, mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!, mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@MyAttendenceInfoActivity, "Oop's something went wrong")
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {

                commonThings.hide_progress_bar()

                // A response counts as valid only if its serialized body contains the text
                // "userId"; anything else shows the generic error.
                if (response.body()?.asJsonObject?.toString()?.contains("userId") == true) {
                    list.addAll(response.body()?.asJsonObject?.getAsJsonArray("attendanceDetailsList")!!)

                    if (list.size > 0) {
                        // The records are reversed in place before they are displayed or filtered.
                        list.reverse()
                        if (myDate != "") {
                            getMySortedMonth(myDate)
                        } else {
                            list_view.adapter = MyAttendaceAdapter(this@MyAttendenceInfoActivity, list)
                        }

                    } else {
                        commonThings.showDialog(this@MyAttendenceInfoActivity, "No leave request")
                    }

                } else {
                    commonThings.showDialog(this@MyAttendenceInfoActivity, "Oop's something went wrong")
                }
            }
        })
    }

    // Shows only the entries whose "yyyy-MM" part of the date matches selectedDate
    fun getMySortedMonth(selectedDate: String) {
        // When nothing has loaded yet, the method does nothing: no dialog appears and the current
        // adapter stays.
        if (list.size > 0) {
            list2.clear()
            val context = this@MyAttendenceInfoActivity
            commonThings.show_progress_bar(context)
            for (i in list) {
                // Calling toString on a JSON string keeps its quote marks, which is why they are
                // stripped below.
                val current_day = i.asJsonObject.get("date").toString()
                val split_day = current_day.split("T")
                // A value like "yyyy-MM-ddThh:mm" is split at T, leaving "yyyy-MM-dd" (10
                // characters). Dropping the last 3 characters leaves "yyyy-MM".
                val my_date = split_day[0].replace("\"", "").substring(0, split_day[0].replace("\"", "").length - 3);

                if (my_date == selectedDate) {
                    list2.add(i)
                }
            }

            commonThings.hide_progress_bar()

            if (list2.size > 0) {
                list_view.adapter = MyAttendaceAdapter(context, list2)
            } else {
                commonThings.showDialog(context, "No result found")
                // The empty list2 is still set as the adapter, so the rows from the previously
                // chosen month disappear.
                list_view.adapter = MyAttendaceAdapter(context, list2)
            }
        }
    }
}
