/*
 * Asks for fine and coarse location at launch. It then sends the user to the main screen when a
 * value is stored under the email key, or to login otherwise. finishAffinity closes the task's
 * activities, so Back cannot return here.
 */
package com.torbezo.thawk.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.login.LoginActivity

class SplashActivity : AppCompatActivity() {

    lateinit var mySharedPrefrence: MySharedPrefrence
    val PERMISSIONS_MULTIPLE_REQUEST = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mySharedPrefrence = MySharedPrefrence(this)

        //CHECK PERMISSIONS
        checkPermissions()
    }

    private fun checkPermissions() {
        // The callback runs once the permission request completes, and it routes the user without
        // checking whether access was granted.
        askForPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) {
            if (mySharedPrefrence.getString(mySharedPrefrence.email!!) != "") {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finishAffinity()
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finishAffinity()
            }
        }
    }
}
