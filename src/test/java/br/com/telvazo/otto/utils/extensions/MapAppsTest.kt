/*
 * Both map URIs carry latitude then longitude; the Waze link URL-encodes the comma as %2C and the
 * navigation URI keeps it plain.
 */
package br.com.telvazo.otto.utils.extensions

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test

class MapAppsTest {

    @Test
    fun latitudeAndLongitudeFillEachAppsUri() {
        val at = LatLng(-23.5, 46.25)
        assertEquals("https://www.waze.com/ul?ll=-23.5%2C46.25", MapApps.WAZE.setLatLng(at))
        assertEquals("google.navigation:q=-23.5,46.25", MapApps.MAPS.setLatLng(at))
    }
}
