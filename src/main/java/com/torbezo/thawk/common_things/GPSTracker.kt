package com.torbezo.thawk.common_things

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * Reads the device's last known fix once, when built: from the GPS provider, else the network one.
 * Without a fix, latitude and longitude stay 0.0 and the accuracy 0.
 */
class GPSTracker(private val activity: Activity) {
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var location: Location? = null
    var latitude = 0.0
    var longitude = 0.0

    init {
        if (canGetLocation() && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            latitude = location?.latitude ?: 0.0
            longitude = location?.longitude ?: 0.0
        }
    }

    // A provider that is switched on can give a location.
    fun canGetLocation(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    // The fix's accuracy in metres.
    fun accuarcy(): Float {
        return location?.accuracy ?: 0f
    }

    fun isMockLocation(): Boolean {
        return location?.isFromMockProvider == true
    }

    // Confirm opens the device's location settings.
    fun showSettingsAlert() {
        AlertDialog.Builder(activity)
            .setTitle("GPS is settings")
            .setMessage("GPS is not enabled. Do you want to go to settings menu?")
            .setPositiveButton("Settings") { dialog, which ->
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
            .show()
    }
}
