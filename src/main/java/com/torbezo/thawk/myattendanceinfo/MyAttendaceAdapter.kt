/*
 * Shows a list of daily attendance records, each a Gson JSON object, as rows with the check-in
 * time, check-out time, total hours, date and the stored first name. getView fills each row from
 * the object at its position. Rows whose "login" is JSON null get orange-red placeholders, and the
 * others get lime-green values. Tapping the check-in or check-out address opens OnlyMap with that
 * record's coordinates as a "lat,long" string, or shows a dialog when no coordinates were
 * recorded.
 */
package com.torbezo.thawk.myattendanceinfo

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.today_attendence.OnlyMap

class MyAttendaceAdapter(
    activity: Activity,
    list: ArrayList<JsonElement>
) :
    BaseAdapter() {
    /**
     * The records to show, one JSON object per row. The constructor replaces this empty list with
     * the caller's list.
     */
    var list = ArrayList<JsonElement>()
    var context: Activity
    private val mInflator: LayoutInflater
    var commonThings = CommonThings()
    /**
     * Read in getView for the first name shown on every row, so all rows show the same name.
     */
    var mySharedPrefrence: MySharedPrefrence

    init {
        context = activity
        mySharedPrefrence = MySharedPrefrence(activity)
        mInflator = LayoutInflater.from(context)
        this.list = list
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Inflates a new row only when convertView is null. A recycled row keeps its old colours,
     * texts and listeners, so both branches below must set every one of them again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        if (view == null) {
            view = mInflator.inflate(R.layout.my_attendence_adapter_, parent, false)!!
        }


        // A JSON null serializes to the string "null", so this branch covers records with no login
        // value.
        if (list[position].asJsonObject.get("login").toString() == "null") {
            (view.findViewById<TextView>(R.id.tv_checkInTime))
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red))
            (view.findViewById<TextView>(R.id.tv_checkOutTime))
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red))
            (view.findViewById<TextView>(R.id.tv_totalTime))
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red))
            (view.findViewById<TextView>(R.id.tv_checkInTime)).text = "In : 0:00 am"
            (view.findViewById<TextView>(R.id.tv_checkOutTime)).text = "Out : 0:00 pm"
            (view.findViewById<TextView>(R.id.tv_totalTime)).text =
                "Total Hrs : " + 0

        } else {
            (view.findViewById<TextView>(R.id.tv_checkInTime))
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green))
            (view.findViewById<TextView>(R.id.tv_checkOutTime))
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green))
            (view.findViewById<TextView>(R.id.tv_totalTime))
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green))
            (view.findViewById<TextView>(R.id.tv_checkInTime)).text =
                "In : " + list[position].asJsonObject.get("login").asString
            (view.findViewById<TextView>(R.id.tv_checkOutTime)).text =
                "Out : " + list[position].asJsonObject.get("logout").asString
            (view.findViewById<TextView>(R.id.tv_totalTime)).text =
                "Total Hrs : " + list[position].asJsonObject.get("hours").asString

        }

        // toString keeps the JSON quotes, so a value like "\"aTb\"" splits at "T" into "\"a" and
        // "b\"". The replace below then strips the leftover quote, leaving "a".
        var date: String = (list[position] as JsonObject).get("date").toString()
        var date_: List<String> = date.split("T")
        (view.findViewById<TextView>(R.id.tv_empId))
            .setText("Date : ${date_[0].replace("\"", "")}")
        (view.findViewById<TextView>(R.id.tv_empName)).setText(mySharedPrefrence.getString(mySharedPrefrence.firstName!!))

        (view.findViewById<TextView>(R.id.tv_checkInAdress)).setOnClickListener(object : View.OnClickListener{
            // Each getView call sets a new listener, so its captured position always matches the
            // row's current record, even after recycling.
            override fun onClick(view: View?) {
                // The raw text includes quotes, so a value such as "\"12.5\"" has length 6 and
                // passes. A JSON null gives "null", which has length 4 and passes the length test
                // but fails the "null" test.
                if (list[position].asJsonObject.get("longitute").toString().length > 3 &&
                    (list[position].asJsonObject.get("longitute").toString().length != 0 && !list[position].asJsonObject.get("longitute").toString().contains("null"))) {
                    val intent = Intent(context, OnlyMap::class.java)
                    // asString drops the quotes, so the extra is the plain text
                    // "latitude,longitude".
                    intent.putExtra(
                        "lat",
                        "${ list[position].asJsonObject.get("latitute").asString},${ list[position].asJsonObject.get("longitute").asString}"
                    )
                    context.startActivity(intent)
                } else {
                    commonThings.showDialog(context, "User Has Not Checked In")
                }
            }
        })

        (view.findViewById<TextView>(R.id.tv_checkOutAddress)).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Uses the same quote and null tests as the check-in listener, but reads the
                // logout coordinate keys instead.
                if (list[position].asJsonObject.get("logOutLongitute").toString().length > 3 &&
                    (list[position].asJsonObject.get("logOutLongitute").toString().length != 0 && !list[position].asJsonObject.get("logOutLongitute").toString().contains("null"))) {
                    val intent = Intent(context, OnlyMap::class.java)
                    intent.putExtra(
                        "lat",
                        "${ list[position].asJsonObject.get("logOutLatitute").asString},${ list[position].asJsonObject.get("logOutLongitute").asString}"
                    )
                    context.startActivity(intent)
                } else {
                    commonThings.showDialog(context, "User Has Not Checked Out")
                }
            }
        })

        // Returns the view that was reused or inflated, now fully filled with this position's
        // data.
        return view
    }


}
