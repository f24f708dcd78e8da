/*
 * Shows a map screen that follows the device's position and lets the user check in or out of
 * attendance at that position. onCreate sets up a fused-location callback and a settings request,
 * then calls location() for a one-off last-known fix, which goes on to start periodic updates
 * through locationUpdate(), and asks the server for today's status. The latitude, longitude,
 * accuracy and Location object live in fields that the callbacks write and the submit button
 * reads. The check-in status cached in MySharedPrefrence holds the next action to send ("Logout"
 * while checked in, "Login" while checked out) and sets the button's label and colour. When GPS is
 * off, enableLocationSettings() opens the system resolution dialog under request code 1551, and
 * onActivityResult then either starts updates or asks again.
 */
package com.torbezo.thawk.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.ConnectionCheck
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import kotlinx.android.synthetic.main.activity_maps__home_.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapsHomeActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, so every location callback checks it before moving the
     * camera.
     */
    var mMap: GoogleMap? = null
    /**
     * Starts as an empty GPS-provider Location so that isMockLocation() can read it before any fix
     * arrives; each later fix replaces it.
     */
    lateinit var location: Location
    lateinit var mySharedPrefrence: MySharedPrefrence
    /**
     * Both stay 0.0 until a fix is stored, and the submit button treats either coordinate being
     * exactly 0.0 as "no fix yet".
     */
    var lati = 0.0
    var longi = 0.0
    var android_id = ""
    /**
     * Horizontal accuracy in meters, copied from Location.accuracy and shown in tv_accurcy.
     */
    var accuracy_ = 0.0f
    lateinit var commonThings: CommonThings
    lateinit var locationManager: LocationManager
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest
    lateinit var builder: LocationSettingsRequest.Builder
    lateinit var mLocationCallback: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps__home_)
        commonThings = CommonThings()

        mySharedPrefrence = MySharedPrefrence(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        location = Location(LocationManager.GPS_PROVIDER)
        android_id = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
        fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this@MapsHomeActivity)

        // Asks for a fix every 10000 ms (10 s), and no faster than that, at high-accuracy
        // priority. The settings builder built from it is reused by enableLocationSettings().
        locationRequest = LocationRequest.create()
            .setInterval(10000L)
            .setFastestInterval(10000L)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        // Receives each batch from requestLocationUpdates. The newest fix overwrites the shared
        // fields and recentres the map at zoom 15.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val locationList = locationResult.locations

                if (locationList.isNotEmpty()) {
                    //The last location in the list is the newest
                    val lastLocation: Location? = locationList[locationList.size - 1]
                    // A null newest entry stores nothing and calls locationUpdate(), which
                    // requests updates again with this same callback.
                    if(lastLocation!=null) {
                        location = lastLocation
                        lati = lastLocation.latitude
                        longi = lastLocation.longitude
                        accuracy_ = lastLocation.accuracy


                        val tv_accurcy = findViewById<TextView>(R.id.tv_accurcy)
                        tv_accurcy.text = "Accuracy : " + accuracy_ + " meter"


                        // for map
                        if (mMap != null) {
                            var latLng = LatLng(lati, longi)
                            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
                            // Clearing after the camera move removes anything drawn earlier, such
                            // as the marker placed by location(). This callback draws nothing new.
                            mMap!!.clear()
                        }
                    }
                    else{
                        locationUpdate()
                    }
                }
            }
        }

        // Location lookup and the server status request both run without waiting. The lines below
        // draw the button from the cached status first, and checkAttendenceStatus() redraws it
        // when its response arrives.
        location()

        checkAttendenceStatus()
        if (mySharedPrefrence.getString(mySharedPrefrence.checkInStatus!!) == "Logout") {
            btn_submit.background = ContextCompat.getDrawable(this, R.drawable.red_curve)
            btn_submit.text = "CHECK OUT"
            tv_status.text = "CURRENT STATUS : CHECKED IN"
        } else {
            btn_submit.background = ContextCompat.getDrawable(this, R.drawable.green_curve)
            btn_submit.text = "CHECK IN"
            tv_status.text = "CURRENT STATUS : CHECKED OUT"
        }


        // The map loads asynchronously. onMapReady receives it and stores it in mMap.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
            finish()
        }
        // Checks run in a fixed order: internet, then mock location, then a stored fix, then GPS
        // enabled, and only then the request is sent. For example, with lati = 0.0 the user gets
        // "Please wait we are fetching your location" and nothing is sent.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val tv_accurcy = findViewById<TextView>(R.id.tv_accurcy)
            tv_accurcy.text = "Accuracy : " + accuracy_ + " meter"
            if (ConnectionCheck(this).isConnectingToInternet()) {
                if (isMockLocation()) {
                    commonThings.showDialog(this, "Mock location is enabled")
                } else if (longi != 0.0 && lati != 0.0) {
                    // With GPS off, the tap only opens the settings dialog. The user has to tap
                    // again after enabling it.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        enableLocationSettings()
                    } else {
                        markAttandance(
                            lati.toString(),
                            longi.toString(),
                            android_id,
                            mySharedPrefrence.getString(mySharedPrefrence.checkInStatus!!)!!
                        )
                    }
                } else {
                    commonThings.showDialog(this, "Please wait we are fetching your location")
                }
            } else {
                commonThings.showDialog(this, "Please check your internet connection")
            }
        }
    }

    /**
     * Sends one check-in or check-out using the action string stored in preferences. A "true"
     * result flips the cached status and the button: sending "Login" stores "Logout" and shows
     * CHECK OUT / CHECKED IN. The reverse happens for any other type.
     */
    fun markAttandance(
        lat: String,
        lng: String,
        mac_address: String,
        attendence_type: String
    ) {
        commonThings.show_progress_bar(this)
        val apiService =
            RestApi.getClient()!!.create(API::class.java)
        // The API takes the longitude before the latitude, so the arguments are passed in that
        // order.
        apiService.markAttandance(
            attendence_type,
            lng,
            lat,
            mac_address,
            "API_KEY_PLACEHOLDER",
            mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!
        ).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {

                commonThings.hide_progress_bar()
                // A missing body or missing "result" key leaves status null, which falls into the
                // else branch and shows the raw body in a toast.
                var status = response?.body()?.asJsonObject?.get("result")?.asString
                if (status == "true") {
                    commonThings.hide_progress_bar()
                    if (attendence_type == "Login") {
                        btn_submit.background =
                            ContextCompat.getDrawable(this@MapsHomeActivity, R.drawable.red_curve)
                        mySharedPrefrence.putString(
                            mySharedPrefrence.checkInStatus,
                            "Logout"
                        )
                        btn_submit.text = "CHECK OUT"
                        tv_status.text = "CURRENT STATUS : CHECKED IN"

                    } else {
                        btn_submit.background =
                            ContextCompat.getDrawable(this@MapsHomeActivity, R.drawable.green_curve)
                        mySharedPrefrence.putString(
                            mySharedPrefrence.checkInStatus,
                            "Login"
                        )
                        btn_submit.text = "CHECK IN"
                        tv_status.text = "CURRENT STATUS : CHECKED OUT"

                    }


                } else {
                    commonThings.hide_progress_bar()
                    Toast.makeText(this@MapsHomeActivity, "" + response?.body(), Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                Toast.makeText(this@MapsHomeActivity, "" + t?.message, Toast.LENGTH_LONG)
                    .show()
            }
        })
        // Hides the progress bar after 7000 ms whatever the network state, so it never stays up
        // longer than about 7 s even if neither callback has run. Handler() binds to the main
        // looper because onCreate's click handler runs there.
        Handler().postDelayed({
            commonThings.hide_progress_bar()
        }, 7000)

    }


    /**
     * Read-only status query run once from onCreate, with no progress bar. A successful body
     * overwrites the cached checkInStatus and redraws the button to match the server.
     */
    private fun checkAttendenceStatus() {
        val apiService =
            RestApi.getClient()!!.create(API::class.java)
        apiService.checkTodayAttendance(
            "API_KEY_PLACEHOLDER",
            mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!
        ).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                // Same status mapping as markAttandance: "true" means already checked in today, so
                // the next action is "Logout". An error status (an expired token, say) has no body
                // and leaves the cached status on screen.
                if (response?.body() == null) return
                var status = response?.body()?.asJsonObject?.get("result")?.asString
                if (status == "true") {


                    btn_submit.background =
                        ContextCompat.getDrawable(this@MapsHomeActivity, R.drawable.red_curve)
                    mySharedPrefrence.putString(
                        mySharedPrefrence.checkInStatus,
                        "Logout"

                    )
                    btn_submit.text = "CHECK OUT"
                    tv_status.text = "CURRENT STATUS : CHECKED IN"
                } else {
                    btn_submit.background =
                        ContextCompat.getDrawable(this@MapsHomeActivity, R.drawable.green_curve)
                    mySharedPrefrence.putString(
                        mySharedPrefrence.checkInStatus,
                        "Login"
                    )
                    btn_submit.text = "CHECK IN"
                    tv_status.text = "CURRENT STATUS : CHECKED OUT"

                }
            }

            // A network failure leaves the cached status and the button as they were drawn in
            // onCreate.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()

            }
        })


    }


    /**
     * Dialog that cannot be dismissed by tapping outside it. Confirm starts the location-settings
     * resolution, and Cancel leaves the screen.
     */
    private fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("GPS is settings")
        alertDialog.setMessage("Unable to get your location, kindly confirm to reset your GPS")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("Confirm") { dialog, which ->
            alertDialog.create().dismiss()
            dialog.cancel()
            enableLocationSettings()
        }
        alertDialog.setNegativeButton("Cancel") { dialog, which ->
            dialog.cancel()
            onBackPressed()

        }
        alertDialog.show()
    }

    /**
     * Turns on the my-location layer only when fine location is granted on Android M and later.
     * Below M, permissions are granted at install.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap!!.uiSettings.isZoomControlsEnabled = true
        mMap!!.uiSettings.isZoomGesturesEnabled = true
        mMap!!.uiSettings.isCompassEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mMap!!.isMyLocationEnabled = true
            }
        } else {
            mMap!!.isMyLocationEnabled = true
        }
        // If no fix has arrived yet, lati and longi are still 0.0, so the camera opens at (0, 0)
        // with zoom 15 until a callback recentres it.
        val latLng = LatLng(lati, longi)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))

    }

    /**
     * Reads the mock flag of the last stored fix. Before any fix, that is the empty Location
     * created in onCreate.
     */
    private fun isMockLocation(): Boolean {
        return location!!.isFromMockProvider
    }

    /**
     * Pressing OK both closes the dialog and calls onBackPressed(), so the dialog also takes the
     * user off this screen.
     */
    fun showDialog(activity: Activity, msg: String) {
        AlertDialog.Builder(activity)
            .setTitle("tHawk")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                dialog.dismiss()
                onBackPressed()
            }
            .setIcon(R.mipmap.icon)
            .show()
    }

    /**
     * Checks whether the device's settings meet locationRequest. On success it only logs. On a
     * resolvable failure it launches the system dialog under request code 1551, which
     * onActivityResult handles.
     */
    private fun enableLocationSettings() {
        LocationServices.getSettingsClient(this@MapsHomeActivity)
            .checkLocationSettings(builder.build())
            .addOnSuccessListener(
                this@MapsHomeActivity
            ) { response -> Log.e("aaa", "" + response) }
            .addOnFailureListener(
                this@MapsHomeActivity
            ) { e ->
                if (e is ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        e.startResolutionForResult(
                            this@MapsHomeActivity,
                            1551
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
    }

    /**
     * 1551 must match the code used in enableLocationSettings(). A refusal triggers another
     * settings check, so the dialog keeps coming back until the user accepts or the check
     * succeeds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1551 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                locationUpdate()
            } else {
                enableLocationSettings()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Updates started by locationUpdate end with the screen.
        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Either fine or coarse permission is enough. Without both, the call returns silently, because
     * permission is never requested here.
     */
    fun locationUpdate() {
        // Request location updates only when a location permission is granted
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        val coarsePermission = Manifest.permission.ACCESS_COARSE_LOCATION

        if (ActivityCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                coarsePermission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Looper.myLooper() delivers the callbacks on the calling thread's looper. Every
            // caller here runs on the main thread, so the callback can touch views directly.
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                mLocationCallback,
                Looper.myLooper()
            )
        }
    }

    /**
     * Runs the one-off start-up fix. With no internet it shows the leave-screen dialog. With GPS
     * off it opens the settings resolution instead, so updates then start only from
     * onActivityResult. With no location permission it does nothing.
     */
    fun location(){
        if (ConnectionCheck(this@MapsHomeActivity).isConnectingToInternet()) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                enableLocationSettings()
            } else {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // lastLocation may be null on a fresh device or after location was off. In that
                // case the fields stay at their defaults.
                fusedLocationProviderClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            this.location = location!!

                            lati = location!!.latitude
                            longi = location!!.longitude
                            accuracy_ = location!!.accuracy


                            val tv_accurcy = findViewById<TextView>(R.id.tv_accurcy)
                            tv_accurcy.text = "Accuracy : " + accuracy_ + " meter"


                            // for map
                            if (mMap != null) {
                                var latLng = LatLng(lati, longi)
                                mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
                                mMap!!.clear()

                                // This marker lasts only until the next update callback clears the
                                // map.
                                mMap!!.addMarker(
                                    MarkerOptions()
                                        .position(latLng)
                                        .title("Your Location")
                                )
                            }

                        }
                        // Runs whether or not a cached fix was found, so periodic updates always
                        // start after the one-off read succeeds.
                        locationUpdate()
                    }
            }
        } else {
            showDialog(this@MapsHomeActivity, "Please check your internet connection")
        }

    }

}
