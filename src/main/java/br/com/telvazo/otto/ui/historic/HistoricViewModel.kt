/*
 * Holds one-shot observable events for the history screen; loadPeriods publishes twelve month
 * dates, the current one last.
 */
package br.com.telvazo.otto.ui.historic

import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.EmployeeRepository
import java.util.Calendar
import java.util.Date

class HistoricViewModel(
    private val employeeRepository: EmployeeRepository
) : ViewModel() {
    val periods = SingleLiveEvent<List<Date>>()
    val isError = SingleLiveEvent<String>()
    val isLoading = SingleLiveEvent<Boolean>()

    fun loadPeriods() {
        val datesList = mutableListOf<Date>()

        val calendar = Calendar.getInstance()

        // current month and the 11 months before it
        for (i in 1..12) {
            // calendar.time returns a new Date each time, so the entries stay distinct as the
            // calendar moves.
            datesList.add(calendar.time)
            // Calendar clamps the day when the earlier month is shorter, so a 31st becomes the
            // 30th and later entries keep that day.
            calendar.add(Calendar.MONTH, -1)
        }

        // A reversed view puts the oldest month first.
        periods.value = datesList.asReversed()
    }

}
