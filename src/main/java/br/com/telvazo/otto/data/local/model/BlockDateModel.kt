/*
 * Bundles a calendar day with an OrderDate and a WorkingPeriodResponse as one immutable value.
 */
package br.com.telvazo.otto.data.local.model

import br.com.telvazo.otto.data.remote.models.OrderDate
import br.com.telvazo.otto.data.remote.models.WorkingPeriodResponse
import java.util.Calendar

data class BlockDateModel(
    val calendar: Calendar,
    val orderDate: OrderDate,
    val options: WorkingPeriodResponse
)
