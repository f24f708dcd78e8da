/*
 * Lets a user either create a job or allocate resources to existing jobs, chosen by the "from"
 * extra. onCreate sets the mode, then getJobDetail loads clients, services, periods and resources
 * into lists that feed a spinner and three selection dialogs opened through showListDialog. The
 * dialogs' choices come back as CommonEventBus events to onEvent, which shows the chosen names in
 * the text fields and stores comma-separated ids in clientIds, frequencyIds and userIdsList.
 * Submit checks those ids, then calls addNewJob or allocateResource, and each clears its
 * selections on success. The EventBus subscription exists only between onStart and onStop.
 */
package com.torbezo.thawk.addJob

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonElement
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.project_managment.ProjectManagmentActivity
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddJobActivity : AppCompatActivity() {
    /**
     * Comma-separated ids of the chosen resources, written by onEvent; it stays empty until a
     * resource pick arrives, and while empty, submit shows "Select resource" in both modes.
     */
    var userIdsList : String =""
     /**
      * Raw JSON entries from the job master response; each list is filled once in getJobDetail and
      * never cleared, so dialog positions stay stable.
      */
     lateinit  var clientList :ArrayList<JsonElement>
     lateinit  var serviceList :ArrayList<JsonElement>
     lateinit  var periodList :ArrayList<JsonElement>
     lateinit  var resourceList :ArrayList<JsonElement>
     lateinit  var commonThings : CommonThings
     lateinit  var mySharedPrefrence : MySharedPrefrence
     /**
      * Parallel to clientList, periodList and resourceList: one JobStatusPojo per entry, handed to
      * showListDialog with its data list.
      */
     lateinit  var clientNameCheck :ArrayList<JobStatusPojo>
     lateinit  var periodCheck :ArrayList<JobStatusPojo>
     lateinit  var resourceCheck :ArrayList<JobStatusPojo>
    /**
     * Set from the spinner position. Unlike the other ids, it is not cleared after a job is added,
     * because the spinner keeps its selection.
     */
    var serviceId : String =""
    var frequencyIds : String =""
    var clientIds : String =""
    var from : String =""
    /**
     * Job ids as passed in the "list" extra, still with their brackets; allocateResource strips
     * them.
     */
    var jobIdList : String =""
    lateinit  var serviceNameList :ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_job)
        val blurImageView = findViewById<BlurImageView>(R.id.dogBlurImageView)
        blurImageView.setBlur(10)
        // Both extras must be present; if either is missing, the !! throws and the activity fails
        // at start.
        from =intent.extras?.getString("from")!!
        jobIdList =intent.extras?.getString("list")!!
        // Only "addJob" opens add mode. Any other value opens allocate mode, which hides the
        // client, period and service inputs because allocation needs only resources and a remark.
        if (from.equals("addJob")){
            findViewById<TextView>(R.id.ed_clientName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ed_period).visibility = View.VISIBLE
            findViewById<Spinner>(R.id.ed_serviceName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.title_).text ="Add Job"
            findViewById<Button>(R.id.btn_submit).text ="Add Job"

        }
        else {
            findViewById<TextView>(R.id.ed_clientName).visibility = View.GONE
            findViewById<TextView>(R.id.ed_period).visibility = View.GONE
            findViewById<Spinner>(R.id.ed_serviceName).visibility = View.GONE
            findViewById<TextView>(R.id.title_).text ="Allocate Job"
            findViewById<Button>(R.id.btn_submit).text ="Allocate Job"

        }
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)
        clientList =ArrayList()
        serviceList =ArrayList()
        periodList =ArrayList()
        resourceList =ArrayList()
        clientNameCheck =ArrayList()
        periodCheck =ArrayList()
        resourceCheck =ArrayList()
        serviceNameList =ArrayList()
        getJobDetail()

        // A tap does nothing until getJobDetail has filled the list. Before that the dialog has no
        // entries to show.
        findViewById<TextView>(R.id.ed_clientName).setOnClickListener(){
            if (clientList.size>0){
                showListDialog("Clients List",clientList,clientNameCheck,this) }
        }
        findViewById<TextView>(R.id.ed_period).setOnClickListener(){
            if (periodList.size>0){
                showListDialog("Period List",periodList,periodCheck,this) }
        }
        findViewById<TextView>(R.id.ed_resource).setOnClickListener(){
            if (resourceList.size>0){
                showListDialog("Resource List",resourceList,resourceCheck,this) }
        }

        findViewById<ImageView>(R.id.img_back_).setOnClickListener(){
            var intent =Intent(this,ProjectManagmentActivity::class.java)
            startActivity(intent)
            finish()
        }

        findViewById<Spinner>(R.id.ed_serviceName).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }



            // The position indexes serviceList directly. This works because serviceNameList, which
            // backs the spinner, was built from serviceList in the same order.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, selected: Int, id: Long) {
                serviceId =  serviceList.get(selected).asJsonObject.get("companyServiceId").asString
            }
        }


        findViewById<Button>(R.id.btn_submit).setOnClickListener(){
            // In add mode the checks run client, then period, then resource, and only the first
            // missing one gets a toast. The service is not checked here.
            if (from.equals("addJob")){
                if (!clientIds.equals("")){
                if (!frequencyIds.equals("")){
                if (!userIdsList.equals("")){
                    addNewJob()
                }else{ Toast.makeText(this,"Select resource",Toast.LENGTH_LONG).show()}}
                else{ Toast.makeText(this,"Select period",Toast.LENGTH_LONG).show()}}
                else{ Toast.makeText(this,"Select client",Toast.LENGTH_LONG).show()}

            }else{
                if (!userIdsList.equals("")){
                    allocateResource()
                }else{ Toast.makeText(this,"Select resource",Toast.LENGTH_LONG).show()}
            }
        }
    }

    private  fun getJobDetail(){
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        // The access token is read from shared preferences; the !! means a missing token throws
        // before the request is sent.
        val call: Call<JsonElement> = apiService.getJobMasterApi("00000000-0000-0000-0000-000000000000",mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!)
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>?,
                response: Response<JsonElement>?
            ) {
                // The progress bar is hidden before the body check, so it goes away on both the
                // error path and the success path.
                commonThings.hide_progress_bar()
                // An error status (an expired token, say) has no body to read.
                if (response?.body() == null)
                    return commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong")

                // All four arrays come from the first element of the response array. A missing key
                // or array makes the !! throw inside the callback.
                clientList.addAll(response?.body()?.asJsonArray?.get(0)?.asJsonObject?.get("companyClientName")?.asJsonArray!!)

                serviceList.addAll(response?.body()?.asJsonArray?.get(0)?.asJsonObject?.get("companyService")?.asJsonArray!!)

                periodList.addAll(response?.body()?.asJsonArray?.get(0)?.asJsonObject?.get("companyFrequency")?.asJsonArray!!)


                resourceList.addAll(response?.body()?.asJsonArray?.get(0)?.asJsonObject?.get("userProfileViewModal")?.asJsonArray!!)


                // The range 1..size is empty when a list has no entries, so an empty list gets an
                // empty check list and the sizes still match.
                for(i in 1..clientList.size)
                {
                    var checked = JobStatusPojo()
                    clientNameCheck.add(checked)
                }
                for(i in 1..periodList.size)
                {
                    var checked = JobStatusPojo()
                    periodCheck.add(checked)
                }
                for(i in 1..resourceList.size)
                {
                    var checked = JobStatusPojo()
                    resourceCheck.add(checked)
                }

                // serviceNameList holds only the display names, in serviceList order, so a spinner
                // position maps back to the same service's JSON.
                for (n in serviceList){
                    serviceNameList.add(n.asJsonObject.get("companyService").asString)
                    val adapter = ArrayAdapter(this@AddJobActivity, android.R.layout.simple_spinner_item, serviceNameList)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.ed_serviceName).adapter = adapter
                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong")
            }
        })
    }
    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so onEvent receives dialog results
        // only while the activity is started.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

        // The three pop lists are also emptied whenever the activity stops.
        clientListPop.clear()
        periodListPop.clear()
        resourcesListPop.clear()
    }
    /**
     * Back does not return to the previous screen. It opens ProjectManagmentActivity and finishes,
     * matching the back image's handler.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,ProjectManagmentActivity::class.java))
        finish()
    }

    private  fun addNewJob(){
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        val remark = findViewById<EditText>(R.id.ed_remark).text.toString()
        // serviceId is passed as it stands, so the service sent is whatever the spinner last
        // reported.
        val call: Call<JsonElement> = apiService.addJobApi(serviceId,clientIds,frequencyIds,userIdsList,remark,mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!)
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>?,
                response: Response<JsonElement>?
            ) {
                // A null body or a body other than "success" compares unequal and falls through to
                // the error dialog. String?.equals returns false for null.
                if (response?.body()?.asString.equals("success")) {
                    commonThings.showDialog(this@AddJobActivity,"Job added successfully")
                    // The check lists are rebuilt with fresh default entries at their old sizes,
                    // which drops the previous selection state while keeping positions aligned
                    // with the data lists.
                    clientNameCheck.clear()
                    periodCheck.clear()
                    resourceCheck.clear()

                    for(i in 1..clientList.size)
                    {
                        var checked = JobStatusPojo()
                        clientNameCheck.add(checked)
                    }
                    for(i in 1..periodList.size)
                    {
                        var checked = JobStatusPojo()
                        periodCheck.add(checked)
                    }
                    for(i in 1..resourceList.size)
                    {
                        var checked = JobStatusPojo()
                        resourceCheck.add(checked)
                    }
                    findViewById<TextView>(R.id.ed_clientName).setText("")
                    findViewById<TextView>(R.id.ed_period).setText("")
                    findViewById<TextView>(R.id.ed_resource).setText("")
                    findViewById<EditText>(R.id.ed_remark).text.clear()

                    clientListPop.clear()
                    resourcesListPop.clear()
                    periodListPop.clear()
                    // Clearing the ids makes the next submit demand new client, period and
                    // resource choices.
                    clientIds = ""
                    frequencyIds = ""
                    userIdsList = ""

                    commonThings.hide_progress_bar()
                }
                else{
                    commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong")
                    commonThings.hide_progress_bar()
                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong")
            }
        })
    }

    private  fun allocateResource(){
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        // Strips the brackets from the list text; for example "[12, 15]" becomes "12, 15", which
        // is sent as one comma-separated string.
        val jobId = jobIdList.replace("[", "").replace("]", "")
        val remark = findViewById<EditText>(R.id.ed_remark).text.toString()
        val call: Call<JsonElement> = apiService.allocateUser(jobId,userIdsList,remark,mySharedPrefrence.getString(mySharedPrefrence.userId!!)!!)
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>?,
                response: Response<JsonElement>?
            ) {
                commonThings.hide_progress_bar()
                if (response?.body()?.asString.equals("success")) {
                    commonThings.showDialog(this@AddJobActivity,"Resource allocated successfully")
                    // Only the resource choice and the remark are reset. jobIdList stays as it is,
                    // so a second allocation targets the same jobs.
                    findViewById<TextView>(R.id.ed_resource).setText("")
                    findViewById<EditText>(R.id.ed_remark).text.clear()
                    userIdsList = ""
                }
                else{
                    commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong") }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@AddJobActivity,"Oop's something went wrong")
            }
        })
    }



    // Hides the keyboard when a touch ends outside the focused EditText.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Focus is read before dispatch so the check below runs only when an EditText held focus
        // as the touch arrived.
        val view: View? = getCurrentFocus()
        val ret = super.dispatchTouchEvent(event)
        if (view is EditText) {
            val w: View? = getCurrentFocus()
            val scrcoords = IntArray(2)
            w!!.getLocationOnScreen(scrcoords)
            // Converts the raw screen position into the view's parent coordinates so it can be
            // compared with left, right, top and bottom. For example, if rawX is 40, left is 20
            // and the screen x is 50, then x = 40 + 20 - 50 = 10, which is less than 20, so the
            // touch counts as outside.
            val x: Float = event.rawX + w.left - scrcoords[0]
            val y: Float = event.rawY + w.top - scrcoords[1]
            // Only ACTION_UP is checked, so the keyboard hides once, when the finger lifts, and
            // not on every move.
            if (event.action == MotionEvent.ACTION_UP && (x < w.left || x >= w.right || y < w.top || y > w.bottom)) {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.currentFocus!!.windowToken, 0)
            }
        }
        return ret
    }
    /**
     * MAIN thread mode lets this method set text views directly. The message selects the branch by
     * matching the title given to showListDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CommonEventBus) {
    var list = ArrayList<String>()
    var id = ArrayList<String>()
     if (event.message.equals("Clients List")) {
         for (n in event.jsonResult){
             list.add(n.asJsonObject.get("companyClientName").asString)
             id.add(n.asJsonObject.get("companyClientId").asString)
         }

         // toString gives "[A, B]", and stripping the brackets leaves "A, B". The ids go through
         // the same steps, so ids 7 and 9 become "7, 9".
         findViewById<TextView>(R.id.ed_clientName).setText(list.toString().replace("[", "").replace("]", ""))
         clientIds = id.toString().replace("[", "").replace("]", "")

     }
        else if (event.message.equals("Period List")) {
         for (n in event.jsonResult){
             list.add(n.asJsonObject.get("companyFrequency").asString)
             id.add(n.asJsonObject.get("companyFrequencyId").asString)
         }

         findViewById<TextView>(R.id.ed_period).setText(list.toString().replace("[", "").replace("]", ""))
         frequencyIds = id.toString().replace("[", "").replace("]", "")

     }
     else {
       for (n in event.jsonResult){
           list.add(n.asJsonObject.get("userProfileName").asString)
           id.add(n.asJsonObject.get("userProfileId").asString)
       }

         findViewById<TextView>(R.id.ed_resource).setText(list.toString().replace("[", "").replace("]", ""))
         userIdsList = id.toString().replace("[", "").replace("]", "")

     }
    }}
