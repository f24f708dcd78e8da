/*
 * Shows one saved location on a map. onCreate splits the "lat" extra into lati and longi and
 * requests the map asynchronously. onMapReady runs later: it sets up the zoom and compass
 * controls, shows the device's own position when location access is granted, and drops a marker at
 * the saved point. The coordinates are therefore parsed before the map callback fires.
 */
package com.torbezo.thawk.today_attendence

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.MySharedPrefrence

class OnlyMap : AppCompatActivity(), OnMapReadyCallback {

    lateinit var mySharedPrefrence: MySharedPrefrence
    private var mMap: GoogleMap? = null
    var lati: Double = 0.0
    var longi: Double = 0.0
    lateinit var commonThings: CommonThings
    var android_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.only_map)

        // "lat" extra holds "latitude,longitude"
        val extras = intent.extras
        val lat = extras!!.getString("lat")
        val sep = lat?.split(",".toRegex())?.toTypedArray()
        lati = sep!![0].toDouble()
        longi = sep[1].toDouble()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
            finish()
        }

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap!!.getUiSettings().setZoomControlsEnabled(true)
        mMap!!.getUiSettings().setZoomGesturesEnabled(true)
        mMap!!.getUiSettings().setCompassEnabled(true)


        // From Android 6.0, location is a runtime permission that may be denied, so the
        // my-location layer is enabled only if it was granted; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mMap!!.setMyLocationEnabled(true)
            }
        } else {
            mMap!!.setMyLocationEnabled(true)
        }

        // Mark the passed location and move the camera to it
        val latLng = LatLng(lati, longi)
        mMap!!.addMarker(MarkerOptions().position(latLng).title("YOU WERE HERE"))
        // Zoom level 15 gives a street-level view centred on the marker.
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
