/*
 * Shows a list of Gson JSON elements in a list or spinner widget, one text row per element. The
 * name passed in picks which field of each JSON object is shown. Each row is built new from
 * time_sheet_adapter and its textView is filled from the element at that position.
 */
package com.torbezo.thawk.addtimesheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.gson.JsonElement
import com.torbezo.thawk.R

/**
 * name picks the JSON key: "clientName" shows companyClientName, and "companyService",
 * "companyActivity" and "companyFrequency" show the key of the same name. Any other value also
 * shows companyClientName.
 */
class TimeSheetAdapter(var activity: Activity, var list:ArrayList<JsonElement>, var name:String) : BaseAdapter() {

    var inflter: LayoutInflater;

    init {
        this.inflter = LayoutInflater.from(activity)
    }

    override fun getCount(): Int {
        // The row count follows the list's current size, so changes to list appear once the widget
        // is told to refresh.
        return list.size;
    }

    override fun getItem(position: Int): Any? {
        return 0;
    }

    override fun getItemId(position: Int): Long {
        return 0;
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var v = inflter.inflate(R.layout.time_sheet_adapter, null)
        if(name.equals("clientName")){
            var tv = v.findViewById(R.id.textView) as TextView
            // Each element must be a JSON object that has this key with a string value. If the key
            // is absent, get returns null and asString then throws.
            tv.text = list[position].asJsonObject.get("companyClientName").asString
        }else if(name.equals("companyService")){
            var tv = v.findViewById(R.id.textView) as TextView
            tv.text = list[position].asJsonObject.get("companyService").asString
        }
        else if(name.equals("companyActivity")){
            var tv = v.findViewById(R.id.textView) as TextView
            tv.text = list[position].asJsonObject.get("companyActivity").asString
        }
        else if(name.equals("companyFrequency")){
            var tv = v.findViewById(R.id.textView) as TextView
            tv.text = list[position].asJsonObject.get("companyFrequency").asString
        }
        else{
            var tv = v.findViewById(R.id.textView) as TextView
            tv.text = list[position].asJsonObject.get("companyClientName").asString
        }

        return v;
    }
}
