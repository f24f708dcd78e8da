/*
 * Loads the client, service, frequency and activity lists into four spinners and posts a time
 * sheet built from the spinners' picks, a picked date and four typed fields. onCreate creates the
 * empty lists before getTimeSheet runs. That call's callback fills the lists and then the
 * spinners, and it preselects items from the intent extras. addTimeSheet maps each spinner's
 * position back into the same list through selectedId, so a spinner's adapter and its list must
 * stay in step. Both network calls show the progress bar first and hide it in both callbacks.
 */
package com.torbezo.thawk.addtimesheet

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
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

/**
 * Time sheet form. ProjectManagmentActivity's timer opens it with the extras serviceId, clientId and
 * frequencyId, which preselect that job's client, service and frequency.
 */
class TimeSheetActivity : AppCompatActivity() {
    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence
    /**
     * Each list holds the raw JSON objects shown in one spinner, and a spinner position indexes
     * straight into its list.
     */
    lateinit var clientList: ArrayList<JsonElement>
    lateinit var serviceList: ArrayList<JsonElement>
    lateinit var frequencyList: ArrayList<JsonElement>
    lateinit var activityList: ArrayList<JsonElement>
    /**
     * Keeps the last picked date, so the picker reopens on it. It starts at the time the screen is
     * built.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_sheet)
        findViewById<BlurImageView>(R.id.dogBlurImageView).setBlur(10)
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)
        // The lists must exist before getTimeSheet, because its callback appends to them.
        clientList = ArrayList()
        serviceList = ArrayList()
        frequencyList = ArrayList()
        activityList = ArrayList()
        // The call is asynchronous, so the spinners stay empty until the answer arrives. A submit
        // before then sends "" for every id.
        getTimeSheet()

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        // The picker's month is zero-based like Calendar's, so it is stored unchanged; monthOfYear
        // 0 shows as month 01 in the text.
        val date1 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Locale.US keeps the digits ASCII on any device locale. This text is exactly what
            // addTimeSheet sends as the date.
            findViewById<TextView>(R.id.tv_date).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myCalendar.time)
        }
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            // The dialog opens on myCalendar's current year, month and day.
            DatePickerDialog(this, date1, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            addTimeSheet()
        }
    }

    private fun getTimeSheet() {
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        apiService.getTimeSheet("YOUR_API_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!)
            .enqueue(object : Callback<JsonElement> {
                override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                    commonThings.hide_progress_bar()
                    // Element 0 of the response array carries the four lists, as in GetJobMasterApi.
                    val lists = response?.body()?.asJsonArray?.get(0)?.asJsonObject
                    // The lists are appended to, not replaced; getTimeSheet is called only from
                    // onCreate.
                    clientList.addAll(lists?.get("companyClientName")?.asJsonArray!!)
                    serviceList.addAll(lists.get("companyService").asJsonArray)
                    frequencyList.addAll(lists.get("companyFrequency").asJsonArray)
                    activityList.addAll(lists.get("companyActivity").asJsonArray)
                    // Each call names the JSON key whose value the spinner shows and the key that
                    // identifies an item. A missing extra is null, which matches no id.
                    showList(R.id.client_spinner, clientList, "clientName", "companyClientId", intent.getStringExtra("clientId"))
                    showList(R.id.service_spinner, serviceList, "companyService", "companyServiceId", intent.getStringExtra("serviceId"))
                    showList(R.id.frequency_spinner, frequencyList, "companyFrequency", "companyFrequencyId", intent.getStringExtra("frequencyId"))
                    // The activity spinner gets no preselection and keeps its default item.
                    showList(R.id.activity_spinner, activityList, "companyActivity", "companyActivityId", null)
                }

                // On failure the lists and spinners stay empty, so a later submit sends "" ids.
                override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(this@TimeSheetActivity, "Oop's something went wrong")
                }
            })
    }

    // Fills a spinner and selects the item whose id equals the given one, if any.
    private fun showList(spinnerId: Int, list: ArrayList<JsonElement>, name: String, idKey: String, selectedId: String?) {
        val spinner = findViewById<Spinner>(spinnerId)
        spinner.adapter = TimeSheetAdapter(this, list, name)
        // Ids are compared as strings, so an extra "3" matches an id "3". A null selectedId equals
        // no string, which leaves position at -1 and the default selection in place.
        val position = list.indexOfFirst { it.asJsonObject.get(idKey).asString == selectedId }
        if (position >= 0) spinner.setSelection(position)
    }

    // The id of the spinner's chosen item, or "" while its list is empty.
    private fun selectedId(spinnerId: Int, list: ArrayList<JsonElement>, idKey: String): String {
        // An empty spinner reports INVALID_POSITION (-1), and the indices check turns that into
        // "".
        val position = findViewById<Spinner>(spinnerId).selectedItemPosition
        return if (position in list.indices) list[position].asJsonObject.get(idKey).asString else ""
    }

    private fun addTimeSheet() {
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        // Arguments are positional and follow API.addTimeSheet's order. Hours, minutes, comments
        // and budget go as typed, even when empty.
        apiService.addTimeSheet(
            mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
            findViewById<TextView>(R.id.tv_date).text.toString(),
            selectedId(R.id.client_spinner, clientList, "companyClientId"),
            selectedId(R.id.service_spinner, serviceList, "companyServiceId"),
            selectedId(R.id.frequency_spinner, frequencyList, "companyFrequencyId"),
            selectedId(R.id.activity_spinner, activityList, "companyActivityId"),
            findViewById<EditText>(R.id.ed_hours).text.toString(),
            findViewById<EditText>(R.id.ed_minutes).text.toString(),
            findViewById<EditText>(R.id.ed_comments).text.toString(),
            findViewById<EditText>(R.id.ed_budget).text.toString()
        ).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                commonThings.hide_progress_bar()
                // Only a body that is the JSON string success counts. equals on the nullable
                // result is false when the body is null.
                if (response?.body()?.asString.equals("success")) {
                    commonThings.showDialog(this@TimeSheetActivity, "Time sheet added successfully")
                    // Only the date and the text fields are cleared; the spinners keep their picks
                    // for the next entry.
                    findViewById<TextView>(R.id.tv_date).text = ""
                    findViewById<EditText>(R.id.ed_hours).text.clear()
                    findViewById<EditText>(R.id.ed_minutes).text.clear()
                    findViewById<EditText>(R.id.ed_comments).text.clear()
                    findViewById<EditText>(R.id.ed_budget).text.clear()
                } else {
                    commonThings.showDialog(this@TimeSheetActivity, "Oop's something went wrong")
                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@TimeSheetActivity, "Oop's something went wrong")
            }
        })
    }
}
