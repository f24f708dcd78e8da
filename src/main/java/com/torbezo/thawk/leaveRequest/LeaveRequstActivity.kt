/*
 * Fetches employees' leave requests from the web service and shows them in a list, with
 * pull-to-refresh and a back button. onCreate sets up the helpers and the shared list, then calls
 * leaveRequest. leaveRequest shows a progress bar, reads a token from shared preferences and
 * enqueues an asynchronous call. Its callback hides the progress bar and either fills the list and
 * binds a LeaveRequestAdapter or shows a dialog. A refresh empties the list, updates the current
 * adapter and then calls leaveRequest again.
 */
package com.torbezo.thawk.leaveRequest

import android.os.Bundle
import android.view.View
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveRequstActivity : AppCompatActivity() {
    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence
    /**
     * Backing rows shared with the adapter. onResponse appends to it and refresh clears it, so it
     * must be cleared before each reload or rows would appear twice.
     */
    lateinit var list:ArrayList<JsonElement>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_requst)
        findViewById<BlurImageView>(R.id.dogBlurImageView).setBlur(10)

        commonThings= CommonThings()
        mySharedPrefrence=com.torbezo.thawk.common_things.MySharedPrefrence(this)
        list=ArrayList()

        leaveRequest()

        findViewById<ImageView>(R.id.img_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                list.clear()
                (findViewById<ListView>(R.id.list_view).adapter as BaseAdapter?)?.notifyDataSetChanged()
                // The swipe spinner stops at once, and the progress bar shown by leaveRequest
                // marks loading instead.
                findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false
                leaveRequest()
                }
        })
    }

    private fun leaveRequest() {
        commonThings.show_progress_bar(this)
        var retrofit = RestApi.getClient()
        // getClient may return null, and then this !! throws.
        var api = retrofit!!.create(API::class.java)

        // the stored access token is used as the key of the actual token value
        var userToken:String = mySharedPrefrence.accessToken!!
        // The !! here and above throws if either preference entry is missing.
        val token:String = mySharedPrefrence.getString(userToken)!!
        val call:Call<JsonElement> = api.employeesLeaveRequest("<API_KEY>",token)

        call.enqueue(object :Callback<JsonElement>{
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                commonThings.hide_progress_bar()
                // An error status (an expired token, say) has no body to read.
                if (response.body()?.isJsonArray != true)
                    return commonThings.showDialog(this@LeaveRequstActivity, "Oop's something went wrong")

                // The check runs on the array's JSON text, so any element holding "employeeUserId"
                // counts as data.
                val contains = response.body()?.asJsonArray?.toString()?.contains("employeeUserId")
                // contains can only be null when the body is null, which the array check above
                // already rules out.
                if(contains!!){

                    list.addAll(response.body()?.asJsonArray!!)
                    if(list.size > 0){
                        val listView = findViewById<ListView>(R.id.list_view)

                        // Each successful load builds a new adapter over the same list and
                        // replaces the previous one.
                        val adapter = LeaveRequestAdapter(this@LeaveRequstActivity,list)
                        listView.adapter = adapter
                    }else{
                        commonThings.showDialog(this@LeaveRequstActivity,"No checked in employee")
                    }
                }else{
                    commonThings.showDialog(this@LeaveRequstActivity,"No pending leave request")
                }

            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // On a network failure only the progress bar is hidden. No message is shown, and
                // the list stays as it was, which is empty after a refresh.
                commonThings.hide_progress_bar()

            }
        })



    }
}
