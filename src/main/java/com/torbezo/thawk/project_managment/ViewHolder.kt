/*
 * Holds one row's views, each looked up by id once when the holder is built, so binding code only
 * has to set their contents.
 */
package com.torbezo.thawk.project_managment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbezo.thawk.R

/**
 * A missing id makes findViewById return null, and construction then fails because each property
 * is declared non-null.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val client: TextView = view.findViewById(R.id.client)
    val service: TextView = view.findViewById(R.id.service)
    val frequency: TextView = view.findViewById(R.id.frequency)
    val resour: TextView = view.findViewById(R.id.resour)
    val notes: TextView = view.findViewById(R.id.notes)
    val cardView: CardView = view.findViewById(R.id.card_view)
    val linear: LinearLayout = view.findViewById(R.id.ll)
}
