/*
 * Shows a form for updating one meeting: the user picks a schedule date that can't be in the past
 * and types an optional remark, then the form sends both to the server. The meeting id comes from
 * the launching intent, and the user id comes from shared preferences. The date listener fills
 * `myCalendar` and `scheduledate` through `updateLabel1`. The submit button settles `remark` and
 * then calls `updateMeeting`, which runs the request in the background and closes the screen only
 * when the reply reports success.
 */
package com.torbezo.thawk.mydiary

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateMeetingActivity : AppCompatActivity() {
    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence
    lateinit var id: String
    /**
     * Sent to the server when the remark field is left empty. It is overwritten on every submit.
     */
    var remark: String = "Done"
    /**
     * If the user never picks a date, this initial value is sent as the schedule date.
     */
    var scheduledate: String = "0001-01-00"

    /**
     * Starts at the current time and keeps the last picked date, so the picker reopens on that
     * date.
     */
    val myCalendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_meeting)
        val dogBlurImageView = findViewById<BlurImageView>(R.id.dogBlurImageView);

        dogBlurImageView.setBlur(10);
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)

        // The launching intent must carry an "id" string extra; without it the `!!` throws and the
        // screen fails to open.
        id = intent.getStringExtra("id")!!
        val date1 = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {


                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                view!!.maxDate = System.currentTimeMillis()
                updateLabel1()
            }

        }
        findViewById<TextView>(R.id.tv_startDate).setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this,
                date1,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            )
            val datePicker = datePickerDialog.datePicker
            // Blocks days before now. The picker still opens on the date held in `myCalendar`.
            datePicker.minDate = System.currentTimeMillis()
            datePickerDialog.show();

        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Only a completely empty field falls back to "Done"; a remark of spaces is sent as
            // typed.
            if(findViewById<EditText>(R.id.ed_remark).text.toString().equals("")){
                remark = "Done"
            }
            else{
                remark=findViewById<EditText>(R.id.ed_remark).text.toString()
            }
            updateMeeting()
        }
    }

    private fun updateLabel1() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        findViewById<TextView>(R.id.tv_startDate).text = simpleDateFormat.format(myCalendar.time)
        // The label and the request share one format. `Calendar.MONTH` is zero-based and "MM" adds
        // one, so a picked month index of 0 is sent as "01". `Locale.US` keeps the digits ASCII.
        scheduledate = simpleDateFormat.format(myCalendar.time)
    }

    private fun updateMeeting() {
        // The progress bar is hidden again in both callbacks, so each submit shows it once and
        // clears it once.
        commonThings.show_progress_bar(this);
        val apiService = RestApi.getClient()!!.create(API::class.java)

        val call = apiService.updateMeeting(
            id,
            mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
            remark,scheduledate
        )

        // Runs the request in the background. On Android, Retrofit delivers these callbacks on the
        // main thread, so they can touch the views.
        call.enqueue(object : Callback<JsonElement> {
            // The screen stays open so the user can submit again.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@UpdateMeetingActivity, "Oop's something went wrong")

            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
             // Only a body whose text contains "success" closes the screen. Any other answer,
             // or an error status with no body, shows the error dialog and keeps the screen open.
             commonThings.hide_progress_bar()
             if (response.body()?.toString().orEmpty().contains("success")) {
                    Log.e("aaa", response.body().toString())
                 onBackPressed()
          } else commonThings.showDialog(this@UpdateMeetingActivity, "Oop's something went wrong")
            }
        })
    }
}
