/*
 * Holds an order request and derives display text from it: day, month and hour range come from
 * parsing order_from and order_to as dd/MM/yyyy HH:mm, and the address and services text come from
 * the nested address and order_title.
 */
package br.com.telvazo.otto.data.remote.models

import br.com.telvazo.otto.utils.extensions.dateFromString
import br.com.telvazo.otto.utils.extensions.displayName
import br.com.telvazo.otto.utils.extensions.capitalizeFirstLetter
import java.io.Serializable
import java.util.Calendar

data class OrderSolicitation(
    var order_id: String?,
    var client_name: String?,
    var order_address: AddressResponse?,
    var order_period:String?,
    var order_from: String?,
    var order_to: String?,
    var expiration: Int?,
    var order_title: String?
): Serializable {

    fun getDateCal(): Calendar =
        Calendar
            .getInstance()
            .apply {
                time = order_from?.dateFromString("dd/MM/yyyy HH:mm")
            }

    /**
     * Gives the same value as getDateCal; both read order_from.
     */
    fun getDateFrom(): Calendar = getDateCal()

    fun getDateTo(): Calendar = Calendar.getInstance().apply {
        time = order_to?.dateFromString("dd/MM/yyyy HH:mm")
    }

    fun getDay(): String = getDateCal().time.displayName("dd")

    fun getMonth(): String = getDateCal().time.displayName("MMMM").capitalizeFirstLetter()

    fun getHourDesc(): String {
        val period = order_period
        val leftHour = getDateFrom().time.displayName("HH")
        val rightHour = getDateTo().time.displayName("HH")
        // With start hour 08 and end hour 12 this yields "<period> (08h às 12h)"; a null
        // order_period is printed as "null".
        return "$period (${leftHour}h às ${rightHour}h)"
    }

    fun getAddressTitle(): String {
        // Each missing part becomes empty, so a null address gives ", - ".
        return "${order_address?.street ?: ""}, ${order_address?.number ?: ""} - ${order_address?.neighborhood ?: ""}"
    }

    /**
     * "A|B" becomes A and B separated by a blank line; a null title gives "-".
     */
    fun getServicesNames(): String =
        order_title?.replace("|", "\n\n") ?: "-"

}
