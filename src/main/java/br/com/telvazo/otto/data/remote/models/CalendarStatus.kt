/*
 * Three calendar statuses are defined: FREE, BUSY and BLOCKED.
 */
package br.com.telvazo.otto.data.remote.models

enum class CalendarStatus {
    FREE,
    BUSY,
    BLOCKED
}
