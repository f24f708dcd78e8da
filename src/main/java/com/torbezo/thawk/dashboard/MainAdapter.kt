/*
 * Supplies the dashboard grid's tiles, each with a label, icon and background colour, chosen by
 * the stored role and feature flags. The construction step picks a short or long set of lists
 * once, from whether the features value contains "4". Each later call to getCount, getItem and
 * getView reads the role again and indexes that role's lists by position. MainActivity maps the
 * same positions to screens, so the order of each list is fixed by that mapping.
 */
package com.torbezo.thawk.dashboard

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.MySharedPrefrence

class MainAdapter(var context: Activity) : BaseAdapter() {
/**
 * Built from the same activity. Properties and init blocks run in declaration order, so this
 * helper exists before the second init block reads the features through it.
 */
var mySharedPrefrence=MySharedPrefrence(context)
    /**
     * Assigned in the first init block, before getView can be called.
     */
    private var mInflator: LayoutInflater

    init {
        mInflator = LayoutInflater.from(context)
    }

    /**
     * These lists have no initial value. Both branches of the second init block must assign every
     * one of them, or the class will not compile.
     */
    var employee_list : ArrayList<String>
    var emp_icons_list : ArrayList<Int>

    var manager_list : ArrayList<String>
    var manager_icons_list : ArrayList<Int>

    var admin_list : ArrayList<String>
    var admin_icons_list : ArrayList<Int>

    /**
     * One colour list is shared by all roles and indexed by position. The long branch has 10
     * entries, enough for the nine manager tiles, and the short branch has 7, enough for six, so
     * it must stay at least as long as the longest role list.
     */
    var colorList : ArrayList<Int>

    /**
     * The features check is a substring test: a value of "1,4" or "14" both count as feature 4.
     * Both the key and the stored value pass through !!, so a null in either one throws here.
     */
    init {

            // Feature "4" adds the job and diary entries to every role's menu
            if(mySharedPrefrence.getString(mySharedPrefrence.features!!)!!.contains("4"))
            {

                 // Each label list is paired index by index with the icon list below it and has
                 // the same length: 7 for employee, 9 for manager and 6 for admin in this branch.
                 employee_list = arrayListOf("Mark\nAttendance", "Apply\nfor Leave", "My Attendence\nInfo", "Add\nTimesheet","Jobs In Progress\n\n","Today's Completed Job\n","My Diary\n")
                emp_icons_list = arrayListOf(R.mipmap.markattendance, R.mipmap.apply_leave, R.mipmap.my_attendence,R.mipmap.add_timesheet, R.mipmap.apply_leave, R.mipmap.approve_leave, R.mipmap.my_attendence)


               manager_list= arrayListOf("Mark\nAttendance", "Apply\nfor Leave", "Today's\nAttendance", "My Attendance\nInfo","Leave\nRequests", "Add\nTimesheet","Jobs In Progress\n\n","Today's Completed Job\n","My Diary\n")
                manager_icons_list = arrayListOf(R.mipmap.markattendance,R.mipmap.apply_leave, R.mipmap.today_attendence, R.mipmap.my_attendence,R.mipmap.approve_leave, R.mipmap.add_timesheet, R.mipmap.apply_leave, R.mipmap.approve_leave, R.mipmap.my_attendence)


                 admin_list = arrayListOf("Today's\nAttendance","Leave\nRequests", "Add\nTimesheet","Jobs In Progress\n\n","Today's Completed Job\n","My Diary\n")
                 admin_icons_list  = arrayListOf(R.mipmap.today_attendence,R.mipmap.apply_leave, R.mipmap.add_timesheet, R.mipmap.apply_leave, R.mipmap.approve_leave, R.mipmap.my_attendence)


                colorList =  arrayListOf(R.color.dard_blue, R.color.dard_blue, R.color.light_blue,R.color.light_blue, R.color.dard_blue, R.color.dard_blue,R.color.light_blue,R.color.light_blue, R.color.dard_blue, R.color.light_blue)

            }
            else
            {
                 // In the short set, an employee gets 4 tiles, a manager 6 and an admin 3.
                 employee_list = arrayListOf("Mark\nAttendance", "Apply\nfor Leave", "My Attendence\nInfo", "Add\nTimesheet")
                 emp_icons_list = arrayListOf(R.mipmap.markattendance, R.mipmap.apply_leave, R.mipmap.my_attendence,R.mipmap.add_timesheet)


                 manager_list = arrayListOf("Mark\nAttendance", "Apply\nfor Leave", "Today's\nAttendance", "My Attendance\nInfo","Leave\nRequests", "Add\nTimesheet")
                 manager_icons_list = arrayListOf(R.mipmap.markattendance, R.mipmap.apply_leave,R.mipmap.today_attendence, R.mipmap.my_attendence,R.mipmap.approve_leave, R.mipmap.add_timesheet)


                 admin_list = arrayListOf("Today's\nAttendance", "Leave\nRequests","Add\nTimesheet")
                 admin_icons_list = arrayListOf(R.mipmap.today_attendence,R.mipmap.apply_leave,R.mipmap.add_timesheet)

                 colorList = arrayListOf(R.color.dard_blue, R.color.dard_blue, R.color.light_blue,R.color.light_blue, R.color.dard_blue, R.color.dard_blue, R.color.light_blue)
            }


    }




    /**
     * Counts the icon list rather than the label list, which works only because each pair has the
     * same length. The role is read on each call, but the lists stay as they were chosen when the
     * adapter was built.
     */
    override fun getCount(): Int {

        return when {
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyManager") -> manager_icons_list.size
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyAdmin") -> admin_icons_list.size
            else -> {
                emp_icons_list.size
            }
        }
    }

    /**
     * Returns the tile's icon resource id as a boxed Int. A position past the end throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Any {
        return when {
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyManager") -> manager_icons_list[position]
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyAdmin") -> admin_icons_list[position]
            else -> {
                emp_icons_list[position]
            }
        }
    }

    /**
     * Always 0. MainActivity's click handler uses the position and ignores this id.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * A recycled row is reused when one is offered. Background, label and icon are all set again
     * on every call, so a reused row never keeps another tile's values.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: View = convertView ?: mInflator.inflate(R.layout.list_row, parent, false)



        when {
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyManager") -> {

                // For manager position 8, the last tile with feature 4, this takes colorList[8],
                // the ninth of its ten colours.
                vi.findViewById<CardView>(R.id.card_view).setBackgroundResource(colorList[position])


                vi.findViewById<TextView>(R.id.tv_label).text =manager_list[position]
                vi.findViewById<ImageView>(R.id.img_icon).setImageDrawable(context.resources.getDrawable(manager_icons_list[position]))

            }
            mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyAdmin") -> {
                vi.findViewById<CardView>(R.id.card_view).setBackgroundResource(colorList[position])


                vi.findViewById<TextView>(R.id.tv_label).text =admin_list[position]
                vi.findViewById<ImageView>(R.id.img_icon).setImageDrawable(context.resources.getDrawable(admin_icons_list[position]))
            }
            else -> {
                vi.findViewById<CardView>(R.id.card_view).setBackgroundResource(colorList[position])


                vi.findViewById<TextView>(R.id.tv_label).text =employee_list[position]
                vi.findViewById<ImageView>(R.id.img_icon).setImageDrawable(context.resources.getDrawable(emp_icons_list[position]))
            }
        }



        return vi
    }




}
