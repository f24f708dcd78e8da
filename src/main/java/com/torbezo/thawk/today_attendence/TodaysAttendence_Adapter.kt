/*
 * Binds a list of attendance records, each a JSON object, into rows of the
 * today_attendence_adapter_ layout. getView reads the fields of the record at the given position
 * and fills name, id, check-in and check-out times, total hours and addresses. A record with a
 * null check-in time is shown with orange-red placeholders, and any other record in lime green
 * with its own values. The two address views get click listeners that open OnlyMap with the stored
 * location string, or show a dialog when the location is empty or null.
 */
package com.torbezo.thawk.today_attendence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence

class TodaysAttendence_Adapter(activity: Activity, list: ArrayList<JsonElement>) : BaseAdapter() {
    private var mInflator: LayoutInflater=LayoutInflater.from(activity)
    /**
     * The Activity is kept because it is needed both to resolve colours and to start OnlyMap from
     * a row click.
     */
    var context=activity
    var list=list
    var commonThings=CommonThings()
    var mySharedPrefrence= MySharedPrefrence(activity)
    /**
     * Every element must be a JSON object, since getView calls asJsonObject on each one it shows.
     */
    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns a constant 0 for every position, so callers cannot get a record through getItem;
     * rows read list directly.
     */
    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        // A recycled convertView keeps whatever text, colour and enabled state the row it last
        // showed left behind.
        if (view == null) {
            view = mInflator.inflate(R.layout.today_attendence_adapter_, parent, false)
        }

        // a JSON null check-in time means the employee has not checked in today
        if(list[position].asJsonObject.get("lastCheckInDateTime").toString()=="null"){
            // Both branches set colour and text on all three time fields, so a recycled row never
            // shows the previous record's values.
            view!!.findViewById<TextView>(R.id.tv_checkInTime)
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red));
            view!!.findViewById<TextView>(R.id.tv_checkOutTime)
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red));
            view!!.findViewById<TextView>(R.id.tv_totalTime)
                .setTextColor(ContextCompat.getColor(context, R.color.orange_red));

            view!!.findViewById<TextView>(R.id.tv_checkInTime).setText("In : 0:00 am");
            view!!.findViewById<TextView>(R.id.tv_checkOutTime).setText("Out : 0:00 pm");
            view!!.findViewById<TextView>(R.id.tv_totalTime).setText("Total Hrs : 0");

        }else{
            view!!.findViewById<TextView>(R.id.tv_checkInTime)
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green));
            view!!.findViewById<TextView>(R.id.tv_checkOutTime)
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green));
            view!!.findViewById<TextView>(R.id.tv_totalTime)
                .setTextColor(ContextCompat.getColor(context, R.color.lime_green));


            // In this branch each time and hours field is read with asString and prefixed with its
            // label.
            view!!.findViewById<TextView>(R.id.tv_checkInTime).setText("In : "+list[position].asJsonObject.get("lastCheckInDateTime").asString)
            view!!.findViewById<TextView>(R.id.tv_checkOutTime).setText("Out : "+list[position].asJsonObject.get("lastCheckOutDateTime").asString)
            view!!.findViewById<TextView>(R.id.tv_totalTime).setText("Total Hrs : "+list[position].asJsonObject.get("hours").asString)

        }

        view!!.findViewById<TextView>(R.id.tv_empName)
            .setText(list[position].asJsonObject.get("employeeName").asString);

        view!!.findViewById<TextView>(R.id.tv_empId)
            .setText(list[position].asJsonObject.get("employeeId").asString);



            // With no address, a placeholder is shown and the view is enabled. With an address,
            // the view is disabled. A disabled view does not deliver clicks, so the listener set
            // below fires only on rows whose address was null.
            if(list[position].asJsonObject.get("lastCheckInDateAddress").toString()=="null"){
view!!.findViewById<TextView>(R.id.tv_checkInAdress).setText("view in location");
                view!!.findViewById<TextView>(R.id.tv_checkInAdress).setEnabled(true);
                view!!.findViewById<TextView>(R.id.tv_checkInAdress).isClickable=true
            } else{
                view!!.findViewById<TextView>(R.id.tv_checkInAdress).setEnabled(false);
                view!!.findViewById<TextView>(R.id.tv_checkInAdress).setText(list[position].asJsonObject.get("lastCheckInDateAddress").asString);
            }


        if(list[position].asJsonObject.get("lastCheckOutDateAddress").toString()=="null"){
            view!!.findViewById<TextView>(R.id.tv_checkOutAddress).setText("view out location");
            view!!.findViewById<TextView>(R.id.tv_checkOutAddress).setEnabled(true);
            view!!.findViewById<TextView>(R.id.tv_checkOutAddress).isClickable=true
        } else{
            view!!.findViewById<TextView>(R.id.tv_checkOutAddress).setEnabled(false);
            view!!.findViewById<TextView>(R.id.tv_checkOutAddress).setText(list[position].asJsonObject.get("lastCheckOutDateAddress").asString);
        }


        // The listener is replaced on every bind and captures the current position, so a recycled
        // view opens the location of the record it now shows.
        view!!.findViewById<TextView>(R.id.tv_checkInAdress).setOnClickListener(View.OnClickListener {
            // toString on a string JsonPrimitive includes the quotes, so a location of 12.9,77.5
            // gives a string of length 11, which passes the length>3 test. A JSON null gives
            // "null", which the contains check rejects.
            if(list[position].asJsonObject.get("lastCheckInDateLocation").toString().length>3 && list[position].asJsonObject.get("lastCheckInDateLocation").toString().length!=0 && !list[position].asJsonObject.get("lastCheckInDateLocation").toString().contains("null")) {
                // The whole location string is passed under the key "lat"; OnlyMap gets no
                // separate longitude extra.
                var intent = Intent(context, OnlyMap::class.java)
                intent.putExtra(
                    "lat",
                    list[position].asJsonObject.get("lastCheckInDateLocation").asString
                )
                context.startActivity(intent)
            }else{
                commonThings.showDialog(context,"User Has Not Checked In")

            }

        })


        // Mirrors the check-in listener, using the check-out location and its own dialog message.
        view!!.findViewById<TextView>(R.id.tv_checkOutAddress).setOnClickListener(View.OnClickListener {
            if(list[position].asJsonObject.get("lastCheckOutDateLocation").toString().length>3 && list[position].asJsonObject.get("lastCheckOutDateLocation").toString().length!=0 && !list[position].asJsonObject.get("lastCheckOutDateLocation").toString().contains("null")) {
                var intent = Intent(context, OnlyMap::class.java)
                intent.putExtra(
                    "lat",
                    list[position].asJsonObject.get("lastCheckOutDateLocation").asString
                )
                context.startActivity(intent)
            }else{
                commonThings.showDialog(context,"User Has Not Checked Out")

            }

        })




        return view
    }
}
