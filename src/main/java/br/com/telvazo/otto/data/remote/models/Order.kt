/*
 * Wraps one order from the remote side and derives display text from its raw fields: date parts
 * from `from`, start and end times, the address line, checklist instructions and service name
 * lists. Nothing is cached, so every getter recomputes from the constructor values, and the date
 * getters all go through dateCal.
 */
package br.com.telvazo.otto.data.remote.models

import br.com.telvazo.otto.utils.extensions.capitalizeFirstLetter
import br.com.telvazo.otto.utils.extensions.concatList
import br.com.telvazo.otto.utils.extensions.dateFromString
import br.com.telvazo.otto.utils.extensions.displayName

import java.io.Serializable
import java.util.Calendar
import kotlin.math.abs

data class Order(
  val id: String,
  val address: Address?,
  val card: Any?,
  val client_name: String?,
  val coupon_discount: Int?,
  val created_at: String?,
  val from: String?,
  val to: String?,
  val order_number: Int?,
  val period: String?,
  val total: Double?,
  val service_items: List<ServiceItem>?,
  val pictures: List<Picture>?,
  val observation: String?,
  val start_time: String?,
  val end_time: String?,
  val extra_items: List<ServiceItem>?,
  val had_problem: Boolean
) : Serializable {
  val title: String
    get() = client_name ?: ""

  val addressTitle: String
    get() { 
      // Builds "street,number" and adds ", complement" only when complement is non-null; street
      // Rua A, number 10, complement Apto 2 gives "Rua A,10, Apto 2".
      return  "" +
          "${address?.street}," +
          "${address?.number}${if(address?.complement != null) ", ${address?.complement}" else ""}"
    }

  // Check-in is allowed within one hour before or after the scheduled start
  val checkinIsEnabled: Boolean
    get() = abs(dateCal.timeInMillis - System.currentTimeMillis()) <= 3600 * 1000

  /**
   * A new Calendar is built on every access from `from`, parsed as "dd/MM/yyyy HH:mm", so day,
   * month, hour and checkinIsEnabled each parse it again. A missing or unreadable `from` leaves
   * the current time.
   */
  val dateCal: Calendar
    get() {
      // Because a missing `from` leaves the current time, checkinIsEnabled reads true for such
      // orders.
      return Calendar.getInstance().apply { 
        from?.dateFromString("dd/MM/yyyy HH:mm")?.let { time = it }
      }
    }

  val day: String
    get() = dateCal.time.displayName("dd")

  val month: String
    get() = dateCal.time.displayName("MMMM").capitalizeFirstLetter()

  val hour: String
    get() = "${(dateCal.time?.displayName("H") ?: "")}h"

  val startTimeFormatted: String
    get() {
      // Empty when start_time is null; otherwise it is parsed with the same pattern as `from` and
      // shown again with the "h:mm a" pattern, as endTimeFormatted does for end_time.
      return if(start_time != null) {
        Calendar.getInstance().apply {
          time = start_time.dateFromString("dd/MM/yyyy HH:mm")
        }.time.displayName("h:mm a")
      } else {
        ""
      }
    }

  val endTimeFormatted: String
    get() {
      return if(end_time != null) {
        Calendar.getInstance().apply {
          time = end_time.dateFromString("dd/MM/yyyy HH:mm")
        }.time.displayName("h:mm a")
      } else {
        ""
      }
    }

  /**
   * Only the first service item supplies instructions; a null or empty list, or a missing service,
   * gives an empty string.
   */
  val startInstructions: String
    get() = service_items?.firstOrNull()?.service?.checklist_before ?: ""

  val endInstructions: String
    get() = service_items?.firstOrNull()?.service?.checklist_after ?: ""

  /**
   * This is the id of the first service item, not of its nested service.
   */
  val mainServiceId: String?
    get() = service_items?.firstOrNull()?.id

  val mainServiceIcon: String?
    get() = service_items?.firstOrNull()?.service?.category?.icon

  val extraServices: String
    get() { 
      return createExtraServices()
    }


  val servicesNames: String
    get() {
      // Each name is followed by a blank line, a null list becomes "-", and only the final
      // trailing "\n\n" is removed. Extras read their own name here, while extraServices reads
      // service?.name.
      val servicesNames = service_items?.map {
        "${it.service?.name ?: "-"}\n\n"
      }?.concatList() ?: "-"
      val extraNames = extra_items?.map {
        "${it.name ?: "-"}\n\n"
      }?.concatList() ?: "-"

      return (servicesNames + extraNames).removeSuffix("\n\n")
    }

  private fun createExtraServices(): String {
    return StringBuilder("").apply { 
      // Each extra adds a line such as "2x Name;\n" for quantity 2; with no extras the builder
      // stays blank and "" is returned.
      extra_items?.forEach { 
        append("${it.quantity}x ")
        append("${it.service?.name}")
        append(";\n")
      }
    }.let {
      if(it.isBlank()) ""
      else it.toString()
    }
  }
}
