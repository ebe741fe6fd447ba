/*
 * Reads app settings from a bundled properties file and answers two location checks: whether the
 * GPS provider is enabled and whether fine location permission is granted.
 */
package ua.com.wl.data.properties

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import java.util.Properties

class Configurator(private val context: Context) {

    private val properties = Properties().apply {
        // Loaded once, when the object is built; a missing resource makes construction throw at
        // the !!.
        Configurator::class.java.getResourceAsStream("/config.properties")!!.use { load(it) }
    }

    /**
     * Throws when the key is absent or its value is not a whole number.
     */
    fun regionId() = properties.getProperty("region.id").toInt()

    fun isGpsEnabled(): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun hasLocationPermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
