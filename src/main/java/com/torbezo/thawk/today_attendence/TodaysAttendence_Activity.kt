/*
 * Loads today's check-in list from the server into a list view. onCreate formats today's date, and
 * checkDailyAtendance sends it with the stored access token through an enqueued Retrofit call. The
 * callback fills the shared list and attaches an adapter, or shows a dialog. Pulling to refresh
 * empties the list, tells the current adapter so the old rows disappear, and fetches again.
 */
package com.torbezo.thawk.today_attendence

import android.os.Bundle
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodaysAttendence_Activity : AppCompatActivity() {

    lateinit var mySharedPrefrence: MySharedPrefrence
    lateinit var commonThings: CommonThings
    lateinit var currentDate: String
    /**
     * The refresh handler and the response callback share this list, and the callback appends with
     * addAll, so the list must be cleared before each refetch to avoid duplicate rows.
     */
    lateinit var list: ArrayList<JsonElement>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todays_attendence_)

        findViewById<BlurImageView>(R.id.dogBlurImageView).setBlur(10)

        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)

        // Uses the device's default time zone and locale and gives a four-digit year, month and
        // day joined by slashes.
        currentDate = SimpleDateFormat("yyyy/MM/dd").format(Date())
        list = ArrayList()
        checkDailyAtendance()

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipeRefresh.setOnRefreshListener {
            list.clear()
            (findViewById<ListView>(R.id.list_view).adapter as BaseAdapter?)?.notifyDataSetChanged()
            // The swipe spinner stops at once, and the progress bar shown in checkDailyAtendance
            // covers the wait instead.
            swipeRefresh.isRefreshing = false
            checkDailyAtendance()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun checkDailyAtendance() {
        commonThings.show_progress_bar(this)
        val retrofit = RestApi.getClient()!!
        val api = retrofit.create(API::class.java)
        val call = api.checkDailyAtendance(
            "YOUR_APP_ID",
            mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!,
            currentDate
        )
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                commonThings.hide_progress_bar()
                // Success is detected by the text userFormTokenValues appearing anywhere in the
                // response JSON, not by the HTTP status; a null body makes the test false and
                // shows the error dialog.
                if (response.body()?.asJsonObject?.toString()?.contains("userFormTokenValues") == true) {
                    val jsonArray = response.body()?.asJsonObject?.getAsJsonArray("dashboardCheckInStatusList")
                    // Throws if the marker text is present but dashboardCheckInStatusList is
                    // missing.
                    list.addAll(jsonArray!!)
                    if (list.size > 0) {
                        val listView: ListView = findViewById(R.id.list_view)
                        // Each successful load sets a new adapter over the same list.
                        listView.adapter = TodaysAttendence_Adapter(this@TodaysAttendence_Activity, list)
                    } else {
                        commonThings.showDialog(
                            this@TodaysAttendence_Activity,
                            "No checked in employee"
                        )
                    }
                } else
                    commonThings.showDialog(this@TodaysAttendence_Activity, "Oop's something went wrong")
            }

            // A failure hides the progress bar and shows the error dialog.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@TodaysAttendence_Activity, "Oop's something went wrong")
            }
        })
    }

}
