/*
 * Three constants, BEFORE, AFTER and MID, carrying no data.
 */
package br.com.telvazo.otto.utils.extensions

enum class CustomString {
    BEFORE, AFTER, MID
}
