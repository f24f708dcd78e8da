/*
 * Shows the meetings returned for the user and company ids stored in shared preferences as a list.
 * On creation and on each swipe-to-refresh, getMeetingsDetails fetches them and hands them to
 * MyDiaryAdapter. The activity keeps one diaryDetails list for its whole life. A refresh clears
 * that list and notifies the current adapter before refetching. Each successful response appends
 * to the list, rewrites its items for date headers, and sets a new adapter over the same list,
 * while a failure only hides the progress bar.
 */
package com.torbezo.thawk.mydiary

import android.content.Intent
import android.os.Bundle
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyDiaryActivity : AppCompatActivity() {
    lateinit var mySharedPrefrence: MySharedPrefrence
    lateinit var commonThings: CommonThings
    /**
     * Every MyDiaryAdapter this activity creates shares this list, so clearing or filling it
     * changes what the current adapter shows.
     */
    lateinit var diaryDetails: ArrayList<MeetingResponse>
    var firstTime=true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_diary)
        mySharedPrefrence = MySharedPrefrence(this@MyDiaryActivity)
        commonThings = CommonThings()
        var dogImageView = findViewById<BlurImageView>(R.id.dogBlurImageView)
        dogImageView.setBlur(10)
        diaryDetails  = ArrayList<MeetingResponse>()
        getMeetingsDetails()
        findViewById<TextView>(R.id.add).setOnClickListener{
            // finish removes this screen, so the list is not kept behind AddMeetingActivity.
            startActivity(Intent(this@MyDiaryActivity, AddMeetingActivity::class.java))
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).apply {
            // The spinner is turned off at once rather than when the reload ends; the progress bar
            // from getMeetingsDetails shows the load instead.
            setOnRefreshListener {
                // Clearing before the refetch matters because onResponse appends with addAll;
                // without it a refresh would duplicate every meeting.
                diaryDetails.clear()
                (findViewById<ListView>(R.id.list_view).adapter as BaseAdapter?)?.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false;
                getMeetingsDetails()
            }
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun getMeetingsDetails() {
        commonThings.show_progress_bar(this@MyDiaryActivity)
        // Each !! throws if a preference key or its stored value is null, so the user id, company
        // id and access token must have been saved earlier; the two empty strings and the key
        // literal are sent as they stand.
        RestApi.getClient()!!.create(API::class.java)
            .getMeetingsDetails(
                mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!,
                mySharedPrefrence.getString(mySharedPrefrence.companyId!!)!!,
                "",
                "",
                "YOUR_APP_KEY",
                mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!
            ).enqueue(object : Callback<List<MeetingResponse>> {
                // No message is shown on a failure, and the list keeps whatever it held.
                override fun onFailure(call: Call<List<MeetingResponse>>, t: Throwable) {
                    commonThings.hide_progress_bar()
                }
                override fun onResponse(call: Call<List<MeetingResponse>>, response: Response<List<MeetingResponse>>) {
                    commonThings.hide_progress_bar()
                    // An error status (an expired token, say) has no body and shows the error dialog.
                    if (response .body() != null) {
                        diaryDetails.addAll(response.body()!!)
                        // The loop bounds are read once, which holds because removeAt followed by
                        // add at the same index keeps the size and order. Since j also reaches i
                        // and Kotlin's == is a null-safe equals, every item matches at least once
                        // and is replaced by a copy. Later matches copy it again from the already
                        // rewritten item.
                        for (i in 0 until diaryDetails.size ) {
                            for (j in 0 until diaryDetails.size ) {
                                if (diaryDetails[i].scheduledate==diaryDetails[j].scheduledate) {
                                    var meetingsDetails=MeetingResponse()
                                    meetingsDetails.client=diaryDetails[i].client
                                    meetingsDetails.clientId=diaryDetails[i].clientId
                                    meetingsDetails.id=diaryDetails[i].id
                                    meetingsDetails.managerId=diaryDetails[i].managerId
                                    meetingsDetails.userId=diaryDetails[i].userId
                                    meetingsDetails.user=diaryDetails[i].user
                                    meetingsDetails.nextMettings=diaryDetails[i].nextMettings
                                    meetingsDetails.previousMettings=diaryDetails[i].previousMettings
                                    meetingsDetails.remarks=diaryDetails[i].remarks
                                    meetingsDetails.remarks2=diaryDetails[i].remarks2
                                    meetingsDetails.manager=diaryDetails[i].manager
                                    meetingsDetails.status=diaryDetails[i].status
                                    // The copy keeps the item's current scheduledate in
                                    // selectedDate, and scheduledate becomes the header text,
                                    // because the adapter shows a date header only when it is not
                                    // "".
                                    meetingsDetails.selectedDate=diaryDetails[i].scheduledate
                                    // Only the first meeting of a date keeps the date header
                                    if (i==0){
                                        meetingsDetails.scheduledate=diaryDetails[i].scheduledate
                                    }else{
                                        // Compares item i's selectedDate before replacement with
                                        // item i-1's, which is already rewritten. For example, if
                                        // items 0 and 1 are both dated D, item 0 keeps D. Item 1
                                        // is copied again when j reaches 1, and its selectedDate D
                                        // then equals item 0's, so its scheduledate becomes "" and
                                        // no header is drawn.
                                        if (diaryDetails[i].selectedDate!=diaryDetails[i-1].selectedDate){
                                            meetingsDetails.scheduledate=diaryDetails[i].scheduledate
                                        }else{
                                            meetingsDetails.scheduledate=""

                                        }
                                    }
                                    diaryDetails.removeAt(i)
                                    diaryDetails.add(i,meetingsDetails)
                                    firstTime=false
                                }
                            }
                            firstTime=true
                        }
                        // A new adapter is made per response over the same list, so the refresh
                        // listener's notify reaches the adapter set here.
                        findViewById<ListView>(R.id.list_view).adapter =
                            MyDiaryAdapter(this@MyDiaryActivity, diaryDetails)
                    } else commonThings.showDialog(this@MyDiaryActivity, "Oop's something went wrong")
                }
            })
    }
}
