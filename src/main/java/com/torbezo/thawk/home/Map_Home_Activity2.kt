/*
 * Runs a map screen where the user checks in or out for attendance from the device location.
 * onCreate styles the button from the cached check-in status and asks the server for today's
 * status. onResume takes a fresh fix, and an 8-second handler loop repeats it by calling onResume
 * again. A tap passes a chain of checks before markAttandance posts the fix. The
 * shared-preferences check-in status holds the next action to send ("Login" or "Logout"); both
 * server callbacks overwrite it, and the button and status label are restyled to match.
 */
package com.torbezo.thawk.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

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
import com.torbezo.thawk.common_things.GPSTracker
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi

import kotlinx.android.synthetic.main.activity_maps__home_.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Map_Home_Activity2 : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, so onResume must test it before moving the camera.
     */
    private var mMap:GoogleMap? = null
    var sdk:Int = 0
    lateinit var gpsTracker: GPSTracker
    var android_id = ""
    /**
     * Last fix copied in onResume; both stay 0.0 until a fix is read, so the map can first center
     * on 0,0.
     */
    var lati = 0.0
    var longi = 0.0
    lateinit var commonThings:CommonThings
    lateinit var mySharedPrefrence:MySharedPrefrence
    /**
     * Created in onCreate on the main thread, so the refresh runnable posts to the main looper and
     * may touch views.
     */
    lateinit var handler: Handler
    lateinit var myRunnable:Runnable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps__home_)
        sdk= Build.VERSION.SDK_INT
        commonThings = CommonThings()
        mySharedPrefrence = MySharedPrefrence(this)
        handler = Handler()
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only schedules the first refresh 8 seconds out; gpsTracker itself is first created in
        // onResume, which runs after onCreate.
        showAccuracy()
        // The request is asynchronous and its callback runs on the main thread after onCreate
        // returns, so the server's answer overrides the cached styling set just below.
        checkAttendenceStatus()
        // "Logout" stored means the user is checked in, so the button offers CHECK OUT; any other
        // value, including an unset one, falls to the CHECK IN branch.
        if (mySharedPrefrence.getString(mySharedPrefrence.checkInStatus!!).equals("Logout",false)){
            // The background property setter needs API 16, so older devices use the deprecated
            // setter.
            if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.red_curve))
            }
            else{
                btn_submit.background = ContextCompat.getDrawable(this, R.drawable.red_curve)

            }
            btn_submit.text = "CHECK OUT"
            tv_status.text = "CURRENT STATUS : CHECKED IN"
        }
        else{
            if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.green_curve))
            }
            else{
                btn_submit.background = ContextCompat.getDrawable(this, R.drawable.green_curve)

            }
            btn_submit.text = "CHECK IN"
            tv_status.text = "CURRENT STATUS : CHECKED OUT"
        }
        val mapFragment:SupportMapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // onBackPressed already finishes this activity, so the extra finish has no further effect.
        img_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
                finish()
            }
        })
        btn_submit.setOnClickListener {
            // Tapping also restarts the 8-second timer, because showAccuracy drops the pending run
            // before it schedules a new one.
            tv_accurcy.setText("Accuracy : "+gpsTracker.accuarcy()+" meter")
            showAccuracy()
            val connectionCheck = ConnectionCheck(this@Map_Home_Activity2)
            if (!connectionCheck.isConnectingToInternet()){
                commonThings.showDialog(this@Map_Home_Activity2,"Please check your internet connection")
            }
            else{
                if (gpsTracker.isMockLocation()){
                    commonThings.showDialog(this@Map_Home_Activity2,"Mock location is enabled")
                }
                else{
                    // Accuracy is in meters, so a 350 m fix is rejected and a 300 m fix passes.
                    if (gpsTracker.accuarcy()>300){
                        commonThings.showDialog(this@Map_Home_Activity2,"Please reset gps as your location is not accurate")
                    }
                    else if (!(gpsTracker.latitude!=0.0) || !(gpsTracker.longitude!=0.0)){
                        commonThings.showDialog(this@Map_Home_Activity2,"Unable to get your location.Please rest your gps")
                    }
                    else{
                        // The GPS provider is checked only after the fix has passed, and a
                        // disabled provider opens the settings prompt instead of an error dialog.
                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            gpsTracker.showSettingsAlert()
                        }
                        else{
                            if (mySharedPrefrence.getString(mySharedPrefrence.accessToken!!).equals("")){
                                commonThings.showDialog(this@Map_Home_Activity2,"User Authentication failed, Please logout and login once again")
                            }
                            else{
                                // The cached status is sent as the attendance type, so the stored
                                // next action decides whether this request checks in or out.
                                markAttandance(gpsTracker.latitude.toString(), gpsTracker.longitude.toString(), android_id, mySharedPrefrence.getString(mySharedPrefrence.checkInStatus!!)!!)
                            }
                        }
                    }
                }
            }
        }

    }
    // Refreshes the location and accuracy every 8 seconds
    fun showAccuracy(){
        // A loop already waiting is replaced, so taps and restarts never run more than one.
        if (::myRunnable.isInitialized) handler.removeCallbacks(myRunnable)
        myRunnable = object :Runnable{
            override fun run() {
                // Calling onResume rebuilds gpsTracker, rereads the coordinates and accuracy, and
                // recenters the map; showAccuracy then schedules the next run.
                onResume()
                showAccuracy()
            }
        }
        handler.postDelayed(myRunnable,8000)
    }
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        mMap!!.uiSettings.setZoomControlsEnabled(true)
        mMap!!.uiSettings.setZoomGesturesEnabled(true)
        mMap!!.uiSettings.setCompassEnabled(true)
        // Before Android 6 location permission is granted at install, so only newer versions need
        // the runtime check. Without it, the blue-dot layer stays off, but the marker and camera
        // are still set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap!!.isMyLocationEnabled = true
            }
        } else {
            mMap!!.isMyLocationEnabled = true
        }
        // The marker is added only here, from whatever fix onResume last stored; later refreshes
        // move the camera but leave this marker where it was.
        val latLng = LatLng(lati, longi)
        // Tapping the blue dot shows the map's own fix accuracy in the label that the refresh loop
        // also writes.
        mMap!!.setOnMyLocationClickListener { location -> tv_accurcy.setText("Accuracy : "+location.getAccuracy()+" meter") }
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
        mMap!!.addMarker(MarkerOptions().position(latLng).title("Your Location"))
    }
    fun markAttandance(lat:String,lng:String,mac_address:String,attendence_type:String){
        commonThings.show_progress_bar(this)
        val apiService = RestApi.getClient()!!.create(API::class.java)
        // Arguments go as type, longitude, latitude, then the device id in the mac_address slot,
        // followed by the key and the stored token.
        apiService.markAttandance(attendence_type,lng ,lat , mac_address, "API_KEY_PLACEHOLDER", mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!).enqueue(object :Callback<JsonElement>{
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                commonThings.hide_progress_bar()
                // Success needs a body whose "result" is the exact lowercase string "true"; a
                // missing body or field makes the chain null, so the else branch runs.
                if (response?.body()?.asJsonObject?.get("result")?.asString.equals("true",false)){
                    // After a successful check-in the next action becomes "Logout"; any other type
                    // that succeeds resets it to "Login".
                    if (attendence_type.equals("Login")){
                        if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                            btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.red_curve))
                        }
                        else{
                            btn_submit.background = ContextCompat.getDrawable(this@Map_Home_Activity2, R.drawable.red_curve)

                        }
                        mySharedPrefrence.putString(mySharedPrefrence.checkInStatus,"Logout")
                        btn_submit.text = "CHECK OUT"
                        tv_status.text = "CURRENT STATUS : CHECKED IN"
                    }
                    else{
                        if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                            btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.green_curve))
                        }
                        else{
                            btn_submit.background = ContextCompat.getDrawable(this@Map_Home_Activity2, R.drawable.green_curve)

                        }
                        mySharedPrefrence.putString(mySharedPrefrence.checkInStatus,"Login")
                        btn_submit.text = "CHECK IN"
                        tv_status.text = "CURRENT STATUS : CHECKED OUT"
                    }
                }
                else{
                    commonThings.hide_progress_bar()
                    // With no body this shows the text "null", since toString is called on the
                    // nullable body.
                    Toast.makeText(this@Map_Home_Activity2,response?.body().toString(), Toast.LENGTH_LONG).show()
                }
            }

            // On a network failure the stored status and button stay unchanged, so the same action
            // can be retried.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                Toast.makeText(this@Map_Home_Activity2,t?.message.toString(), Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // A new tracker is built on every resume and every refresh tick, so each 8-second run
        // reads a fresh fix.
        gpsTracker = GPSTracker(this)
        // Read on each resume and sent to the server as the device identifier.
        android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        tv_accurcy.setText("Accuracy : "+gpsTracker.accuarcy()+" meter")
        // If no fix is available the previous coordinates are kept; because the loop calls
        // onResume, the settings alert can appear again every 8 seconds.
        if (gpsTracker.canGetLocation()){
            lati = gpsTracker.latitude
            longi = gpsTracker.longitude
        }
        else{
            gpsTracker.showSettingsAlert()
        }
        // The map may not be ready on the first resume; onMapReady centers the camera itself in
        // that case.
        if (mMap!=null){
            val latLng = LatLng(lati, longi)
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
        }

    }
    private fun checkAttendenceStatus() {
        val apiService = RestApi.getClient()!!.create(API::class.java)
        apiService.checkTodayAttendance("API_KEY_PLACEHOLDER",  mySharedPrefrence.getString(mySharedPrefrence.accessToken!!)!!).enqueue(object :Callback<JsonElement>{
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                // A "true" result means today's check-in already exists, so the next action
                // becomes "Logout". Any other reply resets the status to "Login"; an error status
                // (an expired token, say) has no body and leaves the cached status.
                if (response?.body() == null) return
                if (response?.body()?.asJsonObject?.get("result")?.asString.equals("true",false)){
                    if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                        btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.red_curve))
                    }
                    else{
                        btn_submit.background = ContextCompat.getDrawable(this@Map_Home_Activity2, R.drawable.red_curve)

                    }
                    mySharedPrefrence.putString(mySharedPrefrence.checkInStatus,"Logout")
                    btn_submit.text = "CHECK OUT"
                    tv_status.text = "CURRENT STATUS : CHECKED IN"
                }
                else{
                    if (sdk<Build.VERSION_CODES.JELLY_BEAN){
                        btn_submit.setBackgroundDrawable(resources.getDrawable(R.drawable.green_curve))
                    }
                    else{
                        btn_submit.background = ContextCompat.getDrawable(this@Map_Home_Activity2, R.drawable.green_curve)

                    }
                    mySharedPrefrence.putString(mySharedPrefrence.checkInStatus,"Login")
                    btn_submit.text = "CHECK IN"
                    tv_status.text = "CURRENT STATUS : CHECKED OUT"
                }
            }

            // A failed status request leaves the button styled from the cached value set in
            // onCreate.
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
            }

        })

    }

    override fun onStop() {
        super.onStop()
        // This stops the refresh loop while the screen is hidden; onRestart starts it again.
        handler.removeCallbacks(myRunnable)
    }

    override fun onRestart() {
        super.onRestart()
        showAccuracy()
    }
}
