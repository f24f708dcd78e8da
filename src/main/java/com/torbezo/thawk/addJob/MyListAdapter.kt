/*
 * Binds JSON rows to checkbox rows and records taps. The title string picks both the label field
 * and the shared selection list that a tap adds to or removes from. checkLis holds the per-row
 * flags at the same positions as listdata. For clients, each tap is also copied into mainCheckList
 * at the row's index in mainList, which is what the dialog's search reads when it rebuilds.
 */
package com.torbezo.thawk.addJob

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.torbezo.thawk.R

class MyListAdapter(
    val listdata: ArrayList<JsonElement>,
    val message: String,
    val checkLis: ArrayList<JobStatusPojo>
) : RecyclerView.Adapter<MyListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        var textView: TextView = itemView.findViewById(R.id.text)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem: View = layoutInflater.inflate(R.layout.muliple_selection_spinner, parent, false)
        return ViewHolder(listItem)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The checkbox is set while a recycled holder still carries its previous listener. The
        // isPressed check below keeps this programmatic change from toggling anything.
        holder.checkBox.isChecked = checkLis.get(position).chec

        // The label field depends on the title: Clients List shows companyClientName, Period List
        // shows companyFrequency, and any other title shows userProfileName.
        if (message == "Clients List") {
            holder.textView.text = listdata.get(position).asJsonObject.get("companyClientName").asString

        } else if (message == "Period List") {
            holder.textView.text = listdata.get(position).asJsonObject.get("companyFrequency").asString

        } else {
            holder.textView.text = listdata.get(position).asJsonObject.get("userProfileName").asString
        }

        holder.checkBox.setOnCheckedChangeListener { compoundButton, checked ->

            if (compoundButton.isPressed) {
                holder.checkBox.isChecked = checked

                if (message == "Clients List") {

                    // indexOf matches by JsonElement equality, so it finds the row's place in the
                    // unfiltered list even when this adapter shows a filtered subset.
                    val mainIndex = mainList.indexOf(listdata.get(position).asJsonObject)

                    // The flag flips from the stored state rather than from checked, and the row's
                    // JsonElement is added to or removed from clientListPop in step with it.
                    if (checkLis.get(position).chec) {
                        checkLis.get(position).chec = false
                        clientListPop.remove(listdata.get(position))

                        //setting the position
                        mainCheckList.get(mainIndex).chec = false

                    } else {
                        checkLis.get(position).chec = true
                        clientListPop.add(listdata.get(position))

                        //setting the position
                        mainCheckList.get(mainIndex).chec = true
                    }

                } else if (message == "Period List") {

                    // Period and resource taps update only checkLis and their own list, because
                    // the search that reads mainCheckList is shown only for the client list.
                    if (checkLis.get(position).chec) {
                        checkLis.get(position).chec = false
                        periodListPop.remove(listdata.get(position))

                    } else {
                        checkLis.get(position).chec = true
                        periodListPop.add(listdata.get(position))
                    }

                } else {

                    if (checkLis.get(position).chec) {
                        checkLis.get(position).chec = false
                        resourcesListPop.remove(listdata.get(position))

                    } else {
                        checkLis.get(position).chec = true
                        resourcesListPop.add(listdata.get(position))
                    }
                }
            }
        }
    }
    override fun getItemCount(): Int {
        return listdata.size
    }


}
