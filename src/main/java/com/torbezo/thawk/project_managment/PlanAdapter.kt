/*
 * Lists jobs from JSON objects in a `RecyclerView`, one card per job, showing the client, service,
 * frequency, resources and first note. In "pm" mode, tapping a card flips that row's flag in
 * `checkList`, recolours the card and tells a hosting `ProjectManagmentActivity` which position
 * was tapped. In any other mode, rows only display data.
 */
package com.torbezo.thawk.project_managment

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.addJob.JobStatusPojo

import java.util.ArrayList

/**
 * checkList holds one entry per row of jobDetailList, at the same position, when mode is "pm".
 */
class PlanAdapter(
    val activity: Activity,
    val jobDetailList: ArrayList<JsonElement>,
    var checkList: ArrayList<JobStatusPojo>,
    var mode: String
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(activity)
        return ViewHolder(layoutInflater.inflate(R.layout.project_managment_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each element must be a JSON object with string fields "client", "service", "frequency"
        // and "resources" and a "notes" array; a missing field throws during binding.
        holder.client.setText(jobDetailList[position].asJsonObject.get("client").asString)
        holder.service.setText(jobDetailList[position].asJsonObject.get("service").asString)
        holder.frequency.setText(jobDetailList[position].asJsonObject.get("frequency").asString)
        holder.resour.setText(jobDetailList[position].asJsonObject.get("resources").asString)
        // Only the first entry of notes is shown; a job without notes empties the recycled field.
        if (jobDetailList[position].asJsonObject.get("notes").asJsonArray.size() > 0)
            holder.notes.setText(
                jobDetailList[position].asJsonObject.get("notes").asJsonArray[0].asJsonObject.get(
                    "note"
                ).asString
            )
        else holder.notes.setText("")

        if (mode.equals("pm")) {

            // The colour is set on every bind from the stored flag, so a recycled card never keeps
            // the previous row's highlight.
            if (checkList.get(position).chec == true) {
                holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.dard_blue))
            } else {
                holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.transparnt))
            }

            // The tap updates the flag and repaints this card directly, without notifying the
            // adapter. The position used is the one captured when the card was bound.
            holder.linear.setOnClickListener {

                if (checkList.get(position).chec == true) {
                    checkList.get(position).chec = false
                    holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.transparnt))
                } else {
                    checkList.get(position).chec = true
                    holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.dard_blue))
                }

                // Called after the flag has changed, so the activity sees the new selection state;
                // hosts of other types get no callback.
                if(activity is ProjectManagmentActivity){
                    activity.onItemClicked(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return jobDetailList.size
    }

}
