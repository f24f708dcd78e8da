/*
 * Shows the signed-in user's dashboard: after loading the layout it fills the name and company
 * labels from stored preferences and fills the grid from MainAdapter. A grid tap is routed by the
 * stored role, and then by tile position, to the screen that tile opens. The position numbers in
 * each role's branch must follow the order of that role's list in MainAdapter, or a tile will open
 * the wrong screen. The logout icon asks for confirmation, clears all stored preferences and
 * returns to the login screen with the dashboard closed.
 */
package com.torbezo.thawk.dashboard

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.torbezo.thawk.R
import com.torbezo.thawk.addtimesheet.TimeSheetActivity
import com.torbezo.thawk.applyforleave.ApplyForLeaveActivity
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.home.MapsHomeActivity
import com.torbezo.thawk.leaveRequest.LeaveRequstActivity
import com.torbezo.thawk.login.LoginActivity
import com.torbezo.thawk.myattendanceinfo.MyAttendenceInfoActivity
import com.torbezo.thawk.mydiary.MyDiaryActivity
import com.torbezo.thawk.project_managment.ProjectManagmentActivity
import com.torbezo.thawk.today_attendence.TodaysAttendence_Activity
import com.torbezo.thawk.todaycompletejob.TodayCompletedJobActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Set in onCreate before anything reads it. The click handler and logout both go through it,
    // so neither may run before onCreate.
    lateinit var mySharedPrefrence: MySharedPrefrence


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        dogBlurImageView.setBlur(10)

        // Create a shared preference object:
        mySharedPrefrence = MySharedPrefrence(this)


        // Each key is a nullable property of the preference helper, and !! throws
        // NullPointerException if it is null, which ends onCreate. A space is added after the
        // first name.
        tv_userName.text = mySharedPrefrence.getString(mySharedPrefrence.firstName!!) + " "
        tv_c_name.text = mySharedPrefrence.getString(mySharedPrefrence.companyName!!)
        img_logout.setOnClickListener { logout() }


        // The adapter picks its tile lists once, when it is built, from the stored feature flags,
        // so the branches below only hold while those lists keep their order.
        grid_view.adapter = MainAdapter(this)


        // Only the position i is used. The role is read again on every tap with the same exact,
        // case-sensitive string checks the adapter uses, so the screen opened matches the tile
        // shown. A position that has no branch does nothing.
        grid_view.setOnItemClickListener { adapterView, view, i, l ->


            if (mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyManager")) {


                // Follows the adapter's manager_list. With feature 4 there are nine tiles
                // (positions 0 to 8); without it there are six, so branches 6 to 8 are never
                // reached.
                when (i) {

                    0
                    ->
                    {   // MARK ATTENDANCE
                        val intent = Intent(this, MapsHomeActivity::class.java)
                        startActivity(intent)
                    }

                    1
                    ->
                    {   // This i used for "Apply For Leave"
                        val intent = Intent(this, ApplyForLeaveActivity::class.java)
                        startActivity(intent)
                    }


                    2
                    -> {   // This i used for "TODAY'S ATTENDANCE"

                        val intent = Intent(this, TodaysAttendence_Activity::class.java)
                        startActivity(intent)
                    }

                    3
                    -> {  // This i used for "My Attendence Info"
                        val intent = Intent(this, MyAttendenceInfoActivity::class.java) // MyAttendenceInfo
                        startActivity(intent)

                    }

                    4
                    ->
                    {   // This i used for "LEAVE REQUEST"

                        val intent = Intent(this, LeaveRequstActivity::class.java)
                        startActivity(intent)
                    }

                    5
                    ->
                    {   // This i used for "ADD TIMESHEET"

                        val intent = Intent(this, TimeSheetActivity::class.java)
                        startActivity(intent)
                    }

                    // The adapter labels this tile "Jobs In Progress", and it opens the project
                    // management screen.
                    6
                    ->
                    {   // PROJECT MANAGEMENT
                        val intent = Intent(this, ProjectManagmentActivity::class.java)
                        startActivity(intent)
                    }

                    7
                    ->
                    {   //Todays complete job
                        val intent = Intent(this, TodayCompletedJobActivity::class.java)
                        startActivity(intent)
                    } // TodayCompetedJob

                    8
                    ->
                    {   //My Diary
                        val intent = Intent(this, MyDiaryActivity::class.java)
                        startActivity(intent)
                    } // MyDairy

                }
            }

            else

            {

                // Any stored role other than the two strings checked here falls through to the
                // employee menu in the else branch.
                if (mySharedPrefrence.getString(mySharedPrefrence.role!!).equals("CompanyAdmin")) {


                    // Follows admin_list: six tiles with feature 4, otherwise three, in which case
                    // only positions 0 to 2 can be tapped.
                    when(i) {

                        0-> {   // This i used for "TODAY'S ATTENDANCE"

                            val intent = Intent(this, TodaysAttendence_Activity::class.java)
                            startActivity(intent)
                        } // TodaysAttendence_Activity


                        1-> {   // This i used for "LEAVE REQUEST"

                            val intent = Intent(this, LeaveRequstActivity::class.java)
                            startActivity(intent)
                        }// LeaveRequstActivity


                        2-> {   // This i used for "Add Timesheet"

                            val intent = Intent(this, TimeSheetActivity::class.java)
                            startActivity(intent)
                        } // TimeSheetActivity

                        // Labelled "Jobs In Progress" in the adapter.
                        3-> {   // This i used for "PROJECT MANAGEMENT"

                            val intent = Intent(this, ProjectManagmentActivity::class.java)
                            startActivity(intent)
                        } // ProjectManagmentActivity

                        4-> {   // This i used for "TODAY'S COMPLETED JOBS"

                            val intent = Intent(this, TodayCompletedJobActivity::class.java)
                            startActivity(intent)
                        } // TodayCompetedJob

                        5-> {   // This i used for "MY DIARY"

                            val intent = Intent(this, MyDiaryActivity::class.java)
                            startActivity(intent)
                        } // MyDairy

                    }



                } else {

                    // Follows employee_list: seven tiles with feature 4, otherwise four (Mark
                    // Attendance, Apply for Leave, My Attendance Info, Add Timesheet).
                    when(i) {

                        0 -> {   // MARK ATTENDANCE
                            val intent = Intent(this, MapsHomeActivity::class.java)
                            startActivity(intent)
                        } // MapsHomeActivity

                        1 -> {   // This i used for "Apply For Leave"

                            val intent = Intent(this, ApplyForLeaveActivity::class.java)
                            startActivity(intent)
                        }// ApplyForLeaveActivity


                        2 -> {  // This i used for "MY ATTENDENCE INFO"


                            val intent = Intent(this, MyAttendenceInfoActivity::class.java) // MyAttendenceInfo
                            startActivity(intent)

                        }// MyAttendenceInfo


                        3 -> {   // This i used for "ADD TIMESHEET"
                            val intent = Intent(this, TimeSheetActivity::class.java)
                            startActivity(intent)
                        } // TimeSheetActivity

                        // Labelled "Jobs In Progress" in the adapter.
                        4 -> {   // This i used for "PROJECT MANAGEMENT"
                            val intent = Intent(this, ProjectManagmentActivity::class.java)
                            startActivity(intent)
                        } // ProjectManagmentActivity

                        5 -> {   // This i used for "TODAY'S COMPLETED JOBS"

                            val intent = Intent(this, TodayCompletedJobActivity::class.java)
                            startActivity(intent)
                        } // TodayCompetedJob

                        6 -> {   // This i used for "MY DIARY"

                            val intent = Intent(this, MyDiaryActivity::class.java)
                            startActivity(intent)
                        } // MyDairy

                    }
                }

            }


        }


    }

    // Only asks for confirmation. Nothing is cleared unless the user taps Yes, and "No" just
    // closes the dialog and leaves the user on the dashboard.
    fun logout()
    {
        var pDialog = AlertDialog.Builder(this)
        pDialog.setTitle(R.string.app_name)
        pDialog.setIcon(R.mipmap.icon)
        // With setCancelable(false), the back key and taps outside the dialog do not close it, so
        // the user must pick one of the two buttons.
        pDialog.setMessage("Do you want to exit?").setCancelable(false)
            .setPositiveButton("Yes",
                { dialogInterface, i ->
                    mySharedPrefrence.removeAll()
                    // Every stored value, including role and name, is removed before the login
                    // screen starts, so that screen begins with empty preferences.
                    intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    // finishAffinity closes this activity and every activity below it in the task
                    // with the same affinity, so pressing back on the login screen does not return
                    // to the dashboard.
                    finishAffinity()
                }).setNegativeButton("No",
                { dialogInterface, i ->
                    dialogInterface.cancel()


                })

        var dialog=pDialog.create()
        dialog.show()


    }


}
