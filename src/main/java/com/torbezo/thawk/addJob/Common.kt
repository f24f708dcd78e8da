package com.torbezo.thawk.addJob

import android.app.Activity
import android.view.WindowManager
import com.google.gson.JsonElement

/**
 * At most one dialog at a time; showListDialog does nothing while one is open. A dialog left behind
 * by a destroyed screen (recreated on rotation, say) is replaced.
 */
private var listDialog: ListDialog? = null

 fun showListDialog(
    message: String,
    list: ArrayList<JsonElement>,
        checkList: ArrayList<JobStatusPojo>,
        activity: Activity
    ) {
        if (listDialog == null || listDialog!!.ownerActivity!!.isDestroyed) {
            listDialog = ListDialog(activity, list,message,checkList)
            listDialog?.setOwnerActivity(activity)
            listDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            )
            listDialog?.show()
        }
    }

    fun hidelistDialog() {

        if (listDialog != null) {
            listDialog!!.dismiss()
            // Cleared so the next showListDialog call builds a new dialog.
            listDialog = null
        }
    }
