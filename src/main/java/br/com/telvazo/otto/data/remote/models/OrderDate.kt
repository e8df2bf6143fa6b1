/*
 * Describes one calendar day from the server, with separate morning and afternoon availability
 * strings, and derives a Calendar and a combined status from them.
 */
package br.com.telvazo.otto.data.remote.models

import br.com.telvazo.otto.utils.extensions.dateFromString

import java.util.Calendar

data class OrderDate(
  val date: String,
  val morning: String?,
  val afternoon: String?
) {
  val calendar: Calendar
    get() = Calendar.getInstance().apply {
      time = date.dateFromString("dd/MM/yyyy")
    }

  /**
   * Morning ordinal followed by afternoon ordinal, so ordinals 0 and 1 give "01"; isUnblocked
   * checks this text for a 2.
   */
  val status: String
    get() = "" + morningStatus.ordinal + afternoonStatus.ordinal

  val isUnblocked: Boolean
    get() = (!status.contains("2"))


  private val morningStatus: CalendarStatus
    get() { 
      return getStatus(morning)
    }

  private val afternoonStatus: CalendarStatus
    get() =  getStatus(afternoon)

  /**
   * Anything other than "busy" or "blocked", including null, counts as FREE.
   */
  private fun getStatus(serverStatus: String?): CalendarStatus {
    return when(serverStatus) {
      "busy" -> CalendarStatus.BUSY
      "blocked" -> CalendarStatus.BLOCKED
      else -> CalendarStatus.FREE
    }
  }

}
