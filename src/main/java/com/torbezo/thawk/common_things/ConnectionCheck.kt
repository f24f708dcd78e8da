/*
 * Reports whether the device's active network is connected or connecting, by asking the activity's
 * ConnectivityManager.
 */
package com.torbezo.thawk.common_things

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class ConnectionCheck(context:Activity) {
    var context: Activity? = context

    fun isConnectingToInternet():Boolean{
        var connectivityManager : ConnectivityManager = this.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo : NetworkInfo? = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, and that case reads as false.
        return (networkInfo!= null && networkInfo.isConnectedOrConnecting)
    }
}
