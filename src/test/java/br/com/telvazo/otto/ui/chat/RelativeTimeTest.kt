/*
 * Checks relativeTime on dd/MM/yyyy HH:mm strings built back from the current clock. Each minute
 * offset in the ordered map must land in its text bucket, a time in the future yields null, and
 * text that does not parse yields an empty string.
 */
package br.com.telvazo.otto.ui.chat

import br.com.telvazo.otto.utils.extensions.relativeTime
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*
import org.junit.Test

class RelativeTimeTest {

    private fun minutesAgo(minutes: Long) =
        SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date(System.currentTimeMillis() - minutes * 60_000))

    @Test
    fun relativeTimeBuckets() {
        val expected = linkedMapOf(
            0L to "agora mesmo", 1L to "um minuto atrás", 59L to "59 minutos atrás", 61L to "uma hora atrás",
            150L to "2 horas atrás", 24 * 60L + 1 to "ontem", 5 * 24 * 60L to "5 dias atrás",
            45 * 24 * 60L to "um mês atrás", 100 * 24 * 60L to "3 meses atrás")
        // The minute count serves as the assertion message, which names the failing case.
        expected.forEach { (minutes, text) -> assertEquals("$minutes min", text, minutesAgo(minutes).relativeTime()) }
        assertNull(minutesAgo(-10).relativeTime())
        assertEquals("", "ontem".relativeTime())
    }
}
