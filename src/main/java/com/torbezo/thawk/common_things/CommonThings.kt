/*
 * Gives activities shared UI helpers: a blocking progress dialog, soft keyboard hiding and a
 * one-button message dialog. The progress dialog lives in progressBarDialog, so show_progress_bar
 * and hide_progress_bar must run on the same CommonThings instance. A show while a dialog is held
 * does nothing, and a hide clears the field so the next show builds a new dialog.
 */
package com.torbezo.thawk.common_things

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.torbezo.thawk.R

class CommonThings {
    /**
     * Non-null only between a show_progress_bar call and the matching hide_progress_bar call.
     */
    var progressBarDialog : Dialog? = null

    fun show_progress_bar(activity : Activity){
        if (progressBarDialog == null){
            val inflater : LayoutInflater = LayoutInflater.from(activity)
            val v : View = inflater.inflate(R.layout.progress_bar,null)
            progressBarDialog = Dialog(activity)
            // Android requires requestFeature to run before setContentView, so this order must
            // stay.
            progressBarDialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            progressBarDialog?.setContentView(v)
            // The transparent background leaves only the progress_bar layout visible, without the
            // default dialog frame.
            progressBarDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside taps can't close it, so only hide_progress_bar does.
            progressBarDialog?.setCancelable(false)
            progressBarDialog?.show()
        }
    }



    fun hide_progress_bar(){
        if (progressBarDialog != null){
            if (progressBarDialog!!.isShowing){
                progressBarDialog?.dismiss()
            }
            // The field is cleared even when the dialog was no longer showing, so the next show
            // creates a new one.
            progressBarDialog = null
        }
    }

    fun hideSoftKeyboard(activity: Activity){
        val inputMethodManager : InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()!!.getWindowToken(), 0);
        }
    }

    fun showDialog(activity : Activity, msg:String){
        // The dialog can't be cancelled, so only the positive button, which uses the system "yes"
        // text, closes it.
        AlertDialog.Builder(activity)
                .setTitle("tHawk")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, {dialog, which ->
                    dialog.dismiss()
        })
         .setIcon(R.mipmap.icon)
        .show()
    }

}
