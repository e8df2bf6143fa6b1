/*
 * Holds a service's title, address and epoch-millisecond time, and derives day, month and hour
 * strings from it with the patterns dd, MMM and HH:mm.
 */
package br.com.telvazo.otto.data.local.model

import br.com.telvazo.otto.utils.extensions.displayName
import java.util.Calendar

data class ServiceModel(
    val title: String,
    val dateMillis: Long,
    val address: String
) {
    /**
     * Builds a fresh Calendar on each read, so day, month and hour each make their own.
     */
    val dateCal: Calendar
        get() = Calendar.getInstance().also { it.timeInMillis = dateMillis }

    val day: String
        get() = dateCal.time.displayName("dd")

    val month: String
        get() = dateCal.time.displayName("MMM")


    val hour: String
        get() = dateCal.time.displayName("HH:mm")

}
