/*
 * Shows a list of leave requests, each a JSON object, as rows with editable paid and unpaid day
 * counts and approve and reject buttons. A click calls leaveRequest, which first sends the day
 * counts. Only if that call reports a result of true does it call againApproval to post the
 * approved or rejected status. The progress bar is shown at the start of leaveRequest and hidden
 * in every callback. Both requests read the access token through mySharedPrefrence and report
 * through commonThings dialogs.
 */
package com.torbezo.thawk.leaveRequest

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveRequestAdapter(activity: Activity, list: ArrayList<JsonElement>): BaseAdapter() {

    var context=activity
    var mySharedPrefrence=MySharedPrefrence(context)
    private var mInflator: LayoutInflater = LayoutInflater.from(context)
    var commonThings = CommonThings()
    /**
     * The adapter keeps the list it is given, and getCount follows its current size.
     */
    var list = list
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Recycled rows are refilled in full and their click listeners are replaced, so a reused view
     * never keeps the previous row's data or leaveId.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.leave_request_adapter, parent, false)
        }

        // employeeName holds a name and a code joined by "<". For example, "Name<E12" splits into
        // ["Name","E12"]. dropLastWhile removes trailing empty parts, so "Name<" leaves ["Name"],
        // and an input with no "<" has no index 1, which makes reading employeeName[1] throw.
        val result = list[position].asJsonObject.get("employeeName").asString
        val employeeName = result.split("<").dropLastWhile { it.isEmpty() }.toTypedArray()
        val employeeCode = employeeName[1]
        convertView!!.findViewById<TextView>(R.id.tv_empName).text=employeeName[0]
        convertView.findViewById<TextView>(R.id.tv_empId).text=list[position].asJsonObject.get("employeeId").asString
        convertView.findViewById<TextView>(R.id.tv_appliedOn).text="Applied On : ${list[position].asJsonObject.get("leaveAppliedOn").asString}"
        convertView.findViewById<TextView>(R.id.tv_from).text="FROM : ${list[position].asJsonObject.get("leaveFrom").asString}"
        convertView.findViewById<TextView>(R.id.tv_to).text="TO : ${list[position].asJsonObject.get("leaveTo").asString}"
        convertView.findViewById<TextView>(R.id.tv_leaveType).text="Leave Type : ${list[position].asJsonObject.get("leaveCategories").asString}"
        // The server's counts prefill editable fields, so a manager can change them before
        // approving or rejecting.
        convertView.findViewById<EditText>(R.id.tv_paidLeave).setText(list[position].asJsonObject.get("paidDays").asString)
        convertView.findViewById<EditText>(R.id.tv_unpaidLeave).setText(list[position].asJsonObject.get("unpaidDays").asString)
        convertView.findViewById<TextView>(R.id.tv_reason).text="Reason : ${list[position].asJsonObject.get("reason").asString}"


        // A JSON null serializes to the text "null", so such a value shows an empty manager name.
        if (list[position].asJsonObject.get("approvedManagerName").toString()!="null"){
            convertView.findViewById<TextView>(R.id.tv_approvee).text="Approving Manager : ${list[position].asJsonObject.get("approvedManagerName").asString}"
        }else{
            convertView.findViewById<TextView>(R.id.tv_approvee).text="Approving Manager : "
        }


        // position is captured by the listener. The day counts are read from this row's fields at
        // click time, so any edits are what gets sent.
        convertView.findViewById<TextView>(R.id.tv_approve).setOnClickListener {

            val leaveId=list[position].asJsonObject.get("leaveId").asString
            val paidDays=convertView.findViewById<EditText>(R.id.tv_paidLeave).text.toString()
            val unPaidDays=convertView.findViewById<EditText>(R.id.tv_unpaidLeave).text.toString()
            leaveRequest(leaveId,"Approved","Request Accepted",paidDays,unPaidDays)
        }

        convertView.findViewById<TextView>(R.id.tv_rejected).setOnClickListener {
            val leaveId=list[position].asJsonObject.get("leaveId").asString
            val paidDays=convertView.findViewById<EditText>(R.id.tv_paidLeave).text.toString()
            val unPaidDays=convertView.findViewById<EditText>(R.id.tv_unpaidLeave).text.toString()
            leaveRequest(leaveId,"Rejected","Request Rejected",paidDays,unPaidDays)
        }
        return convertView

    }
    /**
     * Runs the first of two steps: it updates the paid and unpaid day counts for leaveId.
     * successMessage and leaveResponseStatus are only carried through to againApproval.
     */
    private fun leaveRequest(leaveId: String, leaveResponseStatus: String, successMessage: String, paidCount:String,unPaidCount:String) {

        commonThings.show_progress_bar(context)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        // Both !! calls throw if the token key or its stored value is null.
        apiService.updateLeaveDaysByManager(paidCount,unPaidCount,leaveId, "YOUR_SERVICE_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                commonThings.hide_progress_bar()
                // Comparing the serialized element means only a JSON boolean true matches. A
                // string "true" serializes with quotes and goes to the else branch.
                if (response?.body()?.asJsonObject?.get("result").toString()=="true"){
                    againApproval(leaveId,leaveResponseStatus,successMessage)
                }else{

                    commonThings.showDialog(context,response?.body()?.asJsonObject?.get("message")?.asString.toString())

                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(context,"Oop's something went wrong")
            }

        })

    }

    /**
     * Runs the second step, posting the approved or rejected status. leaveRequest calls it only
     * after the day counts were accepted.
     */
    fun againApproval(leaveId: String, leaveResponseStatus: String, successMessage: String) {
        val apiService = RestApi.getClient()!!.create(API::class.java)
        apiService.responseLeaveRequest(leaveId, leaveResponseStatus,  "YOUR_SERVICE_KEY", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                commonThings.hide_progress_bar()
                // On success it shows the message chosen by the button, "Request Accepted" or
                // "Request Rejected".
                if (response?.body()?.asJsonObject?.get("result").toString()=="true"){
                    commonThings.showDialog(context,successMessage)

                }else{
                    commonThings.showDialog(context,response?.body()?.asJsonObject?.get("message")?.asString.toString())

                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(context,"Oop's something went wrong")
            }

        })

    }

}
