/*
 * Card brand constants plus None, carrying no data or behavior.
 */
package br.com.telvazo.otto.utils.extensions

enum class CreditCardType {
    Visa,
    Mastercard,
    AmericanExpress,
    Diners,
    Discovers,
    JCB,
    None
}
