/*
 * Formats a Double as money with the locale's currency NumberFormat, building a new formatter on
 * each call.
 */
package br.com.telvazo.otto.utils.extensions

import java.text.NumberFormat
import java.util.Locale

/**
 * 1234.56 gives "R$ 1.234,56".
 */
fun Double.formatCurrencyBRL(): String = formatToCurrency(Locale("pt", "BR"))

fun Double.formatToCurrency(locale: Locale): String =
        NumberFormat.getCurrencyInstance(locale).format(this)
