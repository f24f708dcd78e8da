/*
 * Binds each meeting in the shared diaryDetails list to a my_diary_adapter row. Text fields are
 * filled from the item's values, a date header is shown or hidden from scheduledate, and tapping
 * the row opens UpdateMeetingActivity with the meeting's id. Rows are reused through convertView,
 * so every bind sets each field, the header visibility and the click listener again.
 */
package com.torbezo.thawk.mydiary

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.torbezo.thawk.R

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The list is held by reference, so getCount follows its current size, and the activity's clear
 * plus notify empties the list view.
 */
class MyDiaryAdapter(var activity:Activity , var diaryDetails: ArrayList<MeetingResponse>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        lateinit var view : View
        var inflator = LayoutInflater.from(activity)
        if (convertView==null){
            view = inflator.inflate(R.layout.my_diary_adapter,parent,false)
        }else{
            view=convertView
        }
        // String templates turn a null field into the text "null"; the replaces then drop quote
        // characters and that text, so a missing value shows as an empty field.
        view.findViewById<TextView>(R.id.next_meeting).setText("${diaryDetails[position].nextMettings}".replace("\"","").replace("\"","").replace("null",""))
        view.findViewById<TextView>(R.id.name).setText("${diaryDetails[position].user}".replace("\"","").replace("\"","").replace("null",""))
        view.findViewById<TextView>(R.id.client).setText("${diaryDetails[position].client}".replace("\"","").replace("\"","").replace("null",""))
        view.findViewById<TextView>(R.id.ed_remark).setText("${diaryDetails[position].remarks}".replace("\"","").replace("\"","").replace("null",""))
        view.findViewById<TextView>(R.id.prv_meeting).setText("${diaryDetails[position].previousMettings}".replace("\"","").replace("\"","").replace("null",""))
        view.findViewById<TextView>(R.id.remark_two).setText("${diaryDetails[position].remarks2}".replace("\"","").replace("\"","").replace("null",""))
        // MyDiaryActivity sets scheduledate to "" when the header should not repeat, so only a
        // non-empty value shows the header.
        if ("${diaryDetails[position].scheduledate}"!=""){
            view.findViewById<LinearLayout>(R.id.ll).visibility=View.VISIBLE
            // The value, with quotes stripped, must match yyyy-MM-dd'T'HH:mm:ss; it is reformatted
            // as weekday, month name, day and year in the default locale.
            var sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val dateFormatter = SimpleDateFormat("E, MMM dd yyyy")
            var da = sdf.parse("${diaryDetails[position].scheduledate}".replace("\"",""))
            var finalString = dateFormatter.format(da)
            view.findViewById<TextView>(R.id.tv_date).setText(finalString)

        }else{
            view.findViewById<LinearLayout>(R.id.ll).visibility=View.GONE

        }
        view.findViewById<LinearLayout>(R.id.linear).setOnClickListener {
            // position is captured per bind, so a reused row opens the meeting it currently shows.
            activity.startActivity(Intent(activity,UpdateMeetingActivity::class.java).putExtra("id","${diaryDetails[position].id}".replace("\"","").replace("\"","")))
        }
        return view
    }
    /**
     * Returns a constant, since rows read diaryDetails directly and not through getItem.
     */
    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
       return diaryDetails.size
    }
}
