/*
 * Shows a pick-list of JSON rows, one checkbox each, with save, cancel and, for the client list
 * only, a search box. The title string decides which kind of list it is. On creation the rows and
 * their check states are copied into the shared mainList and mainCheckList, then handed to
 * MyListAdapter, which records each tap in that kind's shared selection list. Searching rebuilds
 * the adapter over the matching rows, taking their check states from mainCheckList. Save posts the
 * selection list on the default EventBus and clears the dialog through hidelistDialog, while
 * cancel only clears it.
 */
package com.torbezo.thawk.addJob

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.torbezo.thawk.R
import org.greenrobot.eventbus.EventBus

class ListDialog(context: Context,var list: ArrayList<JsonElement>,var message: String,var checkList:ArrayList<JobStatusPojo>) : Dialog(context) {





    var adapter: MyListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_dialog)
        getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The shared lists are emptied first so they hold only this dialog's rows. mainCheckList
        // receives the same JobStatusPojo objects as checkList, so ticks made in the unfiltered
        // view change both.
        mainList.clear()
        mainCheckList.clear()
        mainCheckList.addAll(checkList)
        mainList.addAll(list)

        findViewById<TextView>(R.id.title).text=message

        adapter = MyListAdapter(list,message,checkList)

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

// The search box is shown only for the client list, with the title matched ignoring case, because
// filter reads companyClientName, the field the adapter shows for clients.
if(message.equals("Clients List",true)){
  findViewById<EditText>(R.id.search).visibility=View.VISIBLE
}else{
  findViewById<EditText>(R.id.search).visibility=View.GONE
}




        // Save posts the global selection list for this kind itself, not a copy, then drops the
        // dialog reference so that showListDialog can open a new one.
        findViewById<Button>(R.id.save).setOnClickListener {

            if (message == "Clients List") {

                EventBus.getDefault().post(CommonEventBus(clientListPop,message))
                hidelistDialog()

            } else if (message == "Period List") {

                EventBus.getDefault().post(CommonEventBus(periodListPop,message))
                hidelistDialog()

            } else {

                EventBus.getDefault().post(CommonEventBus(resourcesListPop,message))

                hidelistDialog()
            }

        }

        findViewById<Button>(R.id.cancel).setOnClickListener {

            hidelistDialog()


        }

        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
            }
            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }
        })






    }

    /**
     * Builds a fresh adapter over the rows whose companyClientName contains text, ignoring case.
     * Each kept row gets a new JobStatusPojo whose flag is taken from mainCheckList at the same
     * index. Example: for the names Acme, Beta and Acorn, the text "ac" keeps indices 0 and 2 with
     * their flags. Empty text keeps every row.
     */
    fun filter(text: String) {


        // creating a new array list to filter our data.
        val filteredlist = ArrayList<JsonElement>()
        val checklist= ArrayList<JobStatusPojo>()

        // running a for loop to compare elements.
        for (i in 0..(list.size) - 1) {

            if (list[i].asJsonObject.get("companyClientName").asString.contains(text, true)) {

                //code to check checked items while filtering
                if (mainCheckList[i].chec) {
                    checklist.add(
                        JobStatusPojo().apply {
                            chec = true
                        }
                    )
                } else {
                    checklist.add(
                        JobStatusPojo().apply {
                            chec = false
                        }
                    )
                }
                filteredlist.add(list[i])
            }
        }
        // passing filtered list to adapter class.
        adapter = MyListAdapter(filteredlist,message,checklist)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }






    /**
     * A touch-down that falls outside the hit rect of the window's decor view returns false before
     * the base Dialog handler sees it, and that handler is where touch-outside cancelling is
     * decided. All other touches go to the base handler.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        //on touch outside dialog, the dialog wont dismiss
        if (event.action == MotionEvent.ACTION_DOWN) {
            val dialogBounds = Rect()
            window!!.decorView.getHitRect(dialogBounds)
            if (!dialogBounds.contains(event.x.toInt(), event.y.toInt())) {
                return false
            }
        }


        return super.onTouchEvent(event)

    }


    // to restrict the procedure works on back press button
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back is consumed and does nothing. Every other key returns false without reaching
        // Dialog's own key handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
            }
            else -> return false
        }
        return true
    }




}
