package br.com.telvazo.otto.utils.extensions

import java.util.Locale

/**
 * Keeps only the digits 0-9, so "123.456.789-09" gives "12345678909".
 */
fun String.unmask(): String = replace(Regex("[^0-9]"), "")

/**
 * "março" gives "Março"; the rest of the text is left as it is.
 */
fun String.capitalizeFirstLetter(): String =
        replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale("pt", "BR")) else it.toString() }

/**
 * Joins the items with no separator; the items carry their own line breaks.
 */
fun List<String>.concatList(): String = joinToString(separator = "")
