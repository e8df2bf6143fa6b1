/*
 * Extension helpers that parse date strings with SimpleDateFormat patterns, reformat them, read
 * calendar fields, test dates against the current moment and build Portuguese relative-time
 * phrases. Most string helpers create a new formatter on each call and default to the pt-BR
 * locale. dateFromString is the shared parser: it feeds inMillis and calendarFromString, and
 * through inMillis it also feeds relativeTime. Parse failures are handled in different ways. Some
 * helpers catch the error and return null or an empty string, while getYear, getDay,
 * getMonthNumber and getDate let the parse exception propagate.
 */
package br.com.telvazo.otto.utils.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the instant back through a Calendar, so the result equals the date's epoch milliseconds.
 */
fun Date.inMillis(): Long{
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.timeInMillis
}

/**
 * Null when dateFromString cannot parse the text with the pattern, which is read in the pt-BR
 * locale and the local zone.
 */
fun String.inMillis(dateFormat: String): Long? =
        this.dateFromString(dateFormat)?.let { it.inMillis() }

/**
 * Any parse failure is logged and yields an empty string, and isUTC only changes the zone of the
 * output. Month and day names are read and written in the given locale.
 */
fun String.changeDateFormat(currentDateFormat : String,
                            newDateFormat: String,
                            locale: Locale = Locale("pt", "BR"),
                            isUTC: Boolean = false): String =
        try {
            SimpleDateFormat(currentDateFormat, locale).parse(this)
                    .run {
                        val formatNew = SimpleDateFormat(newDateFormat, locale)
                        if (isUTC) {
                            formatNew.timeZone = TimeZone.getTimeZone("gmt")
                        }
                        formatNew.format(this)
                    }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

/**
 * Returns null instead of throwing when the text does not match the format. With isUTC the text is
 * read as a UTC time.
 */
fun String.dateFromString(dateFormat: String,
                          locale: Locale = Locale("pt", "BR"),
                          isUTC: Boolean = false): Date? =
        try {

            val format = SimpleDateFormat(dateFormat, locale)
            if (isUTC) {
                format.timeZone = TimeZone.getTimeZone("gmt")
            }
            format.parse(this)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

/**
 * Compares year, month and day in the device's default time zone, so the time of day is ignored.
 */
fun Date.isToday() : Boolean{
    val today = Calendar.getInstance()
    val other = Calendar.getInstance()
    other.time = this

    return today.get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
            today.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
            today.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH)
}

/**
 * True only when the date lies strictly before the current instant.
 */
fun Date.isPast() : Boolean{
    val today = Calendar.getInstance()
    val other = Calendar.getInstance()
    other.time = this
    return today.after(other)
}

/**
 * These parsers use the default locale and rethrow the parse exception when the text does not
 * match the pattern.
 */
fun String.getYear(format: String): Int = Calendar.getInstance()
        .apply { time = SimpleDateFormat(format).parse(this@getYear) }
        .get(Calendar.YEAR)

fun String.getDay(format: String): Int = Calendar.getInstance()
        .apply { time = SimpleDateFormat(format).parse(this@getDay) }
        .get(Calendar.DAY_OF_MONTH)

/**
 * Calendar.MONTH is zero-based, so March gives 3 when startFromZero is false and 2 when it is
 * true.
 */
fun String.getMonthNumber(format: String, startFromZero: Boolean): Int = Calendar.getInstance()
        .run {
            time = SimpleDateFormat(format).parse(this@getMonthNumber)
            get(Calendar.MONTH) + if (startFromZero) 0 else 1
        }

fun String.getDate(format: String): Date? = Calendar.getInstance()
        .apply { time = SimpleDateFormat(format).parse(this@getDate) }
        .time


/**
 * Only the calendar's instant is passed on, so the formatter uses the default zone rather than the
 * calendar's own zone.
 */
fun Calendar.format(dateFormat: String, locale: Locale = Locale("pt", "BR")): String =
        SimpleDateFormat(dateFormat, locale).format(this.time)


/**
 * Formats with the device's default locale, and the trip through Calendar leaves the instant
 * unchanged.
 */
fun Date.displayName(format: String): String =
        SimpleDateFormat(format, Locale.getDefault()).format(
                this.let {
                    val calendar = Calendar.getInstance()
                    calendar.time = it
                    calendar.time
                }
        )

fun String.calendarFromString(dateFormat: String,
                              locale: Locale = Locale("pt", "BR"),
                              isUTC: Boolean = false): Calendar? =
        try {
            Calendar.getInstance()
                    .apply {
                        if (isUTC) {
                            timeZone = TimeZone.getTimeZone("gmt")
                        }
                        // An unparseable date fails here and yields null
                        this.time = this@calendarFromString.dateFromString(dateFormat, locale)
                    }

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

/**
 * Durations in milliseconds as Float, with a month fixed at 30 days.
 */
private const val SECOND_MILLIS = 1000f
private const val MINUTE_MILLIS: Float = (SECOND_MILLIS * 60)
private const val HOUR_MILLIS: Float = (MINUTE_MILLIS * 60)
private const val DAY_MILLIS: Float = (HOUR_MILLIS * 24)
private const val MONTH_MILLIS: Float = (DAY_MILLIS * 30)

/**
 * The returns inside let leave the whole function, so the empty string appears only when parsing
 * fails.
 */
fun String.relativeTime(format: String = "dd/MM/yyyy HH:mm"): String? =
        this.inMillis(format)
                ?.let { millis ->
                    val now = System.currentTimeMillis()

                    // Future times and non-positive epoch values yield null.
                    if (millis > now || millis <= 0) {
                        return null
                    }

                    val diff = (now - millis).toFloat()

                    // Branches are checked in order against upper bounds. For example, a
                    // 150-minute gap is 9,000,000 ms, which is past two hours (7,200,000) but
                    // under a day, and 9,000,000 / 3,600,000 = 2.5 truncates to "2 horas atrás".
                    return when {
                        diff < MINUTE_MILLIS -> "agora mesmo"
                        diff < (MINUTE_MILLIS * 2) -> "um minuto atrás"
                        diff < HOUR_MILLIS ->
                            "${(diff / MINUTE_MILLIS).toInt()} minutos atrás"
                        diff < (HOUR_MILLIS * 2) -> "uma hora atrás"
                        diff < DAY_MILLIS -> "${(diff / HOUR_MILLIS).toInt()} horas atrás"
                        diff < (DAY_MILLIS * 2) -> "ontem"
                        diff < MONTH_MILLIS -> "${(diff / DAY_MILLIS).toInt()} dias atrás"
                        diff < (MONTH_MILLIS * 2) -> "um mês atrás"
                        else -> "${(diff / MONTH_MILLIS).toInt()} meses atrás"
                    }
                } ?: ""
