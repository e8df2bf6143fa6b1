/*
 * Sets the default zone to São Paulo so that UTC and local parsing disagree. It compares
 * dateFromString(isUTC = true) with a formatter pinned to UTC, then restores the zone in finally.
 */
package br.com.telvazo.otto.utils.extensions

import java.text.SimpleDateFormat
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class DateExtensionsTest {

    @Test
    fun aUtcTextIsReadAsUtcOnADeviceInAnotherZone() {
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            val noonUtc = SimpleDateFormat("dd/MM/yyyy HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse("10/03/2031 12:00")
            assertEquals(noonUtc, "10/03/2031 12:00".dateFromString("dd/MM/yyyy HH:mm", isUTC = true))
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }
}
