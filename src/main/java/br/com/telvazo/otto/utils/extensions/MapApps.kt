/*
 * Pairs each navigation app's package name with a URI template for a coordinate.
 */
package br.com.telvazo.otto.utils.extensions

import com.google.android.gms.maps.model.LatLng

enum class MapApps(val packageName: String,
                   private val uriScheme: String) {

    WAZE("com.waze",
         "https://www.waze.com/ul?ll=$%2C#"),

    MAPS("com.google.android.apps.maps",
         "google.navigation:q=$,#");

    /**
     * Substitutes latitude for "$" and longitude for "#" in the template.
     */
    fun setLatLng(latLng: LatLng): String =
            uriScheme.replace("$", latLng.latitude.toString())
                    .replace("#", latLng.longitude.toString())
}
