/*
 * Mutable pair of flags, compared by identity only.
 */
package br.com.telvazo.otto.data.local.model

class CalendarBlockModel(var display: Boolean, var isBlocking: Boolean)
