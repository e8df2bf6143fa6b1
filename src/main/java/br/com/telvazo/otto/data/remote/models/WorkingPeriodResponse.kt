/*
 * Groups three non-null WorkingDate ranges, named morning, afternoon and day.
 */
package br.com.telvazo.otto.data.remote.models

data class WorkingPeriodResponse(
    val morning: WorkingDate,
    val afternoon: WorkingDate,
    val day: WorkingDate
)
