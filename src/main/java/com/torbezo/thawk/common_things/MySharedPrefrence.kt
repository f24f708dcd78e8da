/*
 * Wraps the app's private "my_shared_prefrence" preferences file and stores strings and longs
 * under key names held in fields. The init block opens the file, so the accessors can rely on
 * sharedPreferences as long as activity was non-null. Every write uses commit, which saves to disk
 * before returning.
 */
package com.torbezo.thawk.common_things

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class MySharedPrefrence(activity: Activity) {
    var activity: Activity? = activity
    var sharedPreferences: SharedPreferences? = null

    init {
        createSharedPreferences()
    }

    fun createSharedPreferences() {
        sharedPreferences = activity?.getSharedPreferences("my_shared_prefrence", Context.MODE_PRIVATE)
    }

    // Preference keys
    var email: String? = "email_"
    /**
     * Each field holds a key name to pass to the getters and setters, not a stored value.
     */
    var accessToken: String? = "access_token_"
    var checkInStatus: String? = "check_in_status"
    var userId: String? = "userId_"
    var firstName: String? = "firstName_"
    var companyName: String? = "companyAddress_"
    var role: String? = "role_"
    var companyId: String? = "companyID_"
    var features: String? = "features_"
    var pendingCasualLeaves: String? = "pendingCasualLeaves_"
    var pendingSickLeaves: String? = "pendingSickLeaves_"
    var pendingPrevilegeLeaves: String? = "pendingPrevilegeLeaves_"
    var pendingOtherLeaves: String? = "pendingOtherLeaves_"

    // put string
    fun putString(key: String?, value: String) {
        sharedPreferences!!.edit().putString(key, value).commit()
    }

    // get string
    fun getString(key: String): String? {
        // An absent key returns the default given here instead of null.
        return sharedPreferences!!.getString(key, "")
    }

    // remove string
    fun removeString(key: String) {
        sharedPreferences!!.edit().remove(key).commit()
    }

    // remove all keys
    fun removeAll() {
        // Removes every key in this file, including the access token and the user fields.
        sharedPreferences!!.edit().clear().commit()
    }

    // put long
    fun putLong(key: String, value: Long) {
        sharedPreferences!!.edit().putLong(key, value).commit()
    }

    // get long
    fun getLong(key: String): Long {
        // An absent key reads as 0.
        return sharedPreferences!!.getLong(key, 0)
    }

}
