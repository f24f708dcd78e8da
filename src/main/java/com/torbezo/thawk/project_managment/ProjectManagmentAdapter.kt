/*
 * Fills a `ListView` from the same job JSON and the same row layout as `PlanAdapter`, but with no
 * selection or tap handling. `getView` reuses a recycled row when one is given and rewrites every
 * text field from `jobDetailList`, so nothing carries over from the row's previous job.
 */
package com.torbezo.thawk.project_managment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence

import java.util.ArrayList

class ProjectManagmentAdapter(activity: ProjectManagmentActivity, jobDetailList:ArrayList<JsonElement>): BaseAdapter(){
  var jobDetailList: ArrayList<JsonElement> = jobDetailList
  var commonThings = CommonThings()
  var context: Activity = activity
  private val mInflator: LayoutInflater
  var mySharedPrefrence: MySharedPrefrence=MySharedPrefrence(context)



  init {
    this.mInflator = LayoutInflater.from(context)
  }

  override fun getCount(): Int {
    return jobDetailList.size
  }

  /**
   * Returns 0 for any position, so row data has to be read from `jobDetailList` rather than
   * through the adapter.
   */
  override fun getItem(position: Int): Any {
    return 0
  }

  override fun getItemId(position: Int): Long {
    return 0
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

    var view = convertView
    // Inflates only when the list has no recycled row to offer; otherwise the old row is reused
    // and overwritten below.
    if (convertView == null) {
      view = this.mInflator.inflate(R.layout.project_managment_adapter, parent, false)

    }
    // Requires each element to be a JSON object with string "client", "service", "frequency" and
    // "resources" fields; a missing field throws here.
    view!!.findViewById<TextView>(R.id.client).setText(jobDetailList[position].asJsonObject.get("client").asString)
    view!!.findViewById<TextView>(R.id.service).setText(jobDetailList[position].asJsonObject.get("service").asString)
    view!!.findViewById<TextView>(R.id.frequency).setText(jobDetailList[position].asJsonObject.get("frequency").asString)
    view!!.findViewById<TextView>(R.id.resour).setText(jobDetailList[position].asJsonObject.get("resources").asString)
    // Only the first note is shown; a job without notes empties the recycled row's field.
    if(jobDetailList[position].asJsonObject.get("notes").asJsonArray.size()>0)
    view!!.findViewById<TextView>(R.id.notes).setText(jobDetailList[position].asJsonObject.get("notes").asJsonArray[0].asJsonObject.get("note").asString)
    else view!!.findViewById<TextView>(R.id.notes).setText("")
    return view
  }


}
